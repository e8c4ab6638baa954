/*
 * Deletes a category on the server by numeric id in the background and hands the outcome to a
 * listener on the UI thread. onPreExecute shows a progress dialog. doInBackground posts the id
 * with the stored session cookie and maps the first element of the response's "list" array to a
 * RequestResult. onPostExecute passes that result, or null on any failure, to the
 * IDelCategoryListener before dismissing the dialog. The HTTP client is created for each run and
 * shut down in a finally block.
 */
package com.evdezo.barojob.asyncTask;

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
import com.evdezo.barojob.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DelCategoryTask extends AsyncTask<Void, Void, RequestResult> {

    private Context context;
    private long id;
    /**
     * Called from onPostExecute with a result that may be null; if the listener itself is null,
     * nothing is reported, but the dialog still closes.
     */
    private IDelCategoryListener iDelCompleteListener;
    private CustomProgressDialog progressDialog;

    public DelCategoryTask(Context context, long id, IDelCategoryListener iDelCompleteListener){
        this.context = context;
        this.id = id;
        this.iDelCompleteListener = iDelCompleteListener;
    }

    @Override
    protected void onPreExecute() {

        // Shown on the UI thread before the request so it covers the whole network call.
        progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
        super.onPreExecute();
    }

    @Override
    protected RequestResult doInBackground(Void... params) {
        HttpClient client = new DefaultHttpClient();
        try {
            // The endpoint path is substituted into the base_url format string.
            String url = context.getString(R.string.base_url, "/mobile/category/del.do");
            HttpPost post = new HttpPost(url);
            post.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
            List<NameValuePair> data = new ArrayList<>();
            // Sent as the form field id; for example, a task built with 5 posts id=5.
            data.add(new BasicNameValuePair("id", String.valueOf(id)));

            post.setEntity(new UrlEncodedFormEntity(data, "UTF-8"));
            // Timeouts must be set on the client params before execute; a timeout exception ends
            // in the catch and returns null.
            HttpConnectionParams.setConnectionTimeout(client.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(client.getParams(), StaticValues.TIMEOUT_SO_LOGIN);

            // 요청결과를 HttpResponse로 한다.
            HttpResponse res = client.execute(post);

            // HttpResponse에서 결과값을 가져오기
            HttpEntity resEntity = res.getEntity();
            if (resEntity != null) {
                String result = null;
                result = EntityUtils.toString(resEntity);
                LogUtil.d("aa", "그룹 삭제 결과=" + result);
                // A null entity or an empty body skips parsing and falls through to return null.
                if (result != null && !result.equals("")) {
                    JSONObject jsonObject = new JSONObject(result);
                    // Throws if "list" is missing, which the catch maps to null; an empty array
                    // also returns null, and only element 0 is read.
                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                    RequestResult requestResult = new RequestResult();
                    Gson gson = new Gson();
                    if (jsonArray.length() > 0){
                        String model = jsonArray.get(0).toString();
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
            // Runs whether the method returns normally or throws, so this client's connections are
            // always released.
            client.getConnectionManager().shutdown();
        }
    }

    @Override
    protected void onPostExecute(RequestResult result) {
        super.onPostExecute(result);

        if (iDelCompleteListener != null) {
            // The listener receives null for every failure case, so it must handle null.
            iDelCompleteListener.onDelCategory(result);
        }
        if(progressDialog !=null)
        {
            // Errors from dismiss are ignored so that closing the dialog cannot crash
            // onPostExecute.
            try{progressDialog.dismiss();}catch (Exception ex){}
        }
    }

    public interface IDelCategoryListener {
        public void onDelCategory(RequestResult requestResult);
    }
}
