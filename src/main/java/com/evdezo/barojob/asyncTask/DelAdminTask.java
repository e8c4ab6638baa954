/*
 * Deletes an admin record on the server by id in the background and reports the result on the UI
 * thread. onPreExecute shows a progress dialog. doInBackground posts the id with the session
 * cookie to the delete endpoint and maps the first element of the response's "list" array to a
 * RequestResult, returning null on any failure. onPostExecute forwards a non-null result to the
 * IDelAdmin listener. Without a listener it handles the result itself, finishing the hosting
 * activity on success, and then it closes the dialog.
 */
package com.evdezo.barojob.asyncTask;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.entity.UrlEncodedFormEntity;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;
import ch.boye.httpclientandroidlib.params.HttpConnectionParams;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import com.google.gson.Gson;
import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.R;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.LogUtil;
import com.evdezo.barojob.utils.ToastUtil;
import com.evdezo.barojob.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DelAdminTask extends AsyncTask<Void, Void, RequestResult> {

    private Context context;
    private long id;
    /**
     * Optional. When it is null, onPostExecute treats context as an Activity and finishes it on
     * success, so callers that pass no listener must pass an Activity.
     */
    private IDelAdmin iDelCompleteListener;
    private CustomProgressDialog progressDialog;

    public DelAdminTask(Context context, long id, IDelAdmin iDelCompleteListener){
        this.context = context;
        this.id = id;
        this.iDelCompleteListener = iDelCompleteListener;
    }

    @Override
    protected void onPreExecute() {

        // Shown on the UI thread before the request starts and dismissed at the end of
        // onPostExecute.
        progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
        super.onPreExecute();
    }

    @Override
    protected RequestResult doInBackground(Void... params) {
        HttpClient client = new DefaultHttpClient();
        try {
            // Fills the endpoint path into the base_url format string.
            String url = context.getString(R.string.base_url, "/mobile/admin/del.do");
            HttpPost post = new HttpPost(url);
            post.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
            List<NameValuePair> data = new ArrayList<>();
            data.add(new BasicNameValuePair("id", String.valueOf(id)));

            post.setEntity(new UrlEncodedFormEntity(data, "UTF-8"));
            // Timeouts are applied to the client params before execute; a timeout exception is
            // caught and returns null.
            HttpConnectionParams.setConnectionTimeout(client.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(client.getParams(), StaticValues.TIMEOUT_SO_LOGIN);

            // 요청결과를 HttpResponse로 한다.
            HttpResponse res = client.execute(post);

            // HttpResponse에서 결과값을 가져오기
            HttpEntity resEntity = res.getEntity();
            if (resEntity != null) {
                String result = null;
                result = EntityUtils.toString(resEntity);
                LogUtil.d("aa", "사원 삭제 결과=" + result);
                if (result != null && !result.equals("")) {
                    JSONObject jsonObject = new JSONObject(result);
                    // Throws if "list" is absent, and the catch converts that to null; an empty
                    // array also gives null.
                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                    RequestResult requestResult = new RequestResult();
                    Gson gson = new Gson();
                    if (jsonArray.length() > 0){
                        String model = jsonArray.get(0).toString();
                        // Only the first list element is deserialized; any further elements are
                        // ignored.
                        requestResult = gson.fromJson(model,  RequestResult.class);
                        return requestResult;
                    }
                }
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Shuts down this task's own connection manager on every path, including early returns
            // and exceptions.
            client.getConnectionManager().shutdown();
        }
    }

    @Override
    protected void onPostExecute(RequestResult result) {
        super.onPostExecute(result);

        // A null result skips both branches and shows the failure message; the listener is not
        // called.
        if (result != null) {

            if (this.iDelCompleteListener == null){
                // Only a status of "0" counts as success here. Any other value, including null,
                // shows the failure toast and leaves the activity open.
                if("0".equals(result.get_STATUS())) {
                    ((Activity)context).setResult(Activity.RESULT_OK);
                    ((Activity)context).finish();

                    // Reached after setResult(RESULT_OK) and finish(), so whatever started this
                    // activity receives the success code while the toast reports it.
                    ToastUtil.show(context, context.getString(R.string.del_success_msg));
                }else{
                    ToastUtil.show(context, context.getString(R.string.del_fail_msg));
                }
            }else{
                // With a listener present, the listener alone reacts to the result, including a
                // non-zero status; no toast is shown and no finish happens here.
                iDelCompleteListener.onDelAdmin(result);
            }

        } else {
            ToastUtil.show(context, context.getString(R.string.del_fail_msg));
        }
        if(progressDialog !=null)
        {
            // Errors from dismiss are ignored so that closing the dialog cannot throw out of
            // onPostExecute.
            try{progressDialog.dismiss();}catch (Exception ex){}
        }
    }

    public interface IDelAdmin {
        public void onDelAdmin(RequestResult requestResult);
    }
}
