/*
 * Deletes beacons on the server in the background, either one Beacon or an id string the caller
 * builds, and reports the result on the UI thread. The constructor picks the id source: a Beacon
 * supplies its own id, and otherwise checkIds is sent as is. doInBackground posts that value with
 * the session cookie and turns the first element of the response's "list" array into a
 * RequestResult, or into null on failure. onPostExecute forwards a non-null result to the
 * IDelCompleteListener, or without one finishes the hosting activity on success. It then closes
 * the progress dialog.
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
import com.evdezo.barojob.model.Beacon;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.LogUtil;
import com.evdezo.barojob.utils.ToastUtil;
import com.evdezo.barojob.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DelBeaconTask extends AsyncTask<Void, Void, RequestResult> {

    private Context context;
    /**
     * When non-null, its id is sent and checkIds is ignored.
     */
    private Beacon beacon;
    /**
     * Sent verbatim as the id parameter, but only when beacon is null.
     */
    private String checkIds;
    private IDelCompleteListener iDelCompleteListener;
    private CustomProgressDialog progressDialog;

    /**
     * Sets no listener, so onPostExecute casts context to Activity and finishes it on success.
     */
    public DelBeaconTask(Context context, Beacon beacon){
        this.context = context;
        this.beacon = beacon;
    }

    /**
     * Leaves beacon null, which makes doInBackground send checkIds. As with the other
     * listener-less constructor, context must be an Activity.
     */
    public DelBeaconTask(Context context, String checkIds){
        this.context = context;
        this.checkIds = checkIds;
    }

    /**
     * The only constructor that sets a listener; the result then goes to it instead of finishing
     * the activity.
     */
    public DelBeaconTask(Context context, Beacon beacon, IDelCompleteListener iDelCompleteListener){
        this.context = context;
        this.beacon = beacon;
        this.iDelCompleteListener = iDelCompleteListener;
    }

    @Override
    protected void onPreExecute() {

        // Displayed on the UI thread before the request and dismissed at the end of onPostExecute.
        progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
        super.onPreExecute();
    }

    @Override
    protected RequestResult doInBackground(Void... params) {
        HttpClient client = new DefaultHttpClient();
        try {
            String url = context.getString(R.string.base_url, "/mobile/beacon/del.do");
            HttpPost post = new HttpPost(url);
            post.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
            List<NameValuePair> data = new ArrayList<>();
            // The same beacon null check chooses both the posted value and the log line; for
            // example, a Beacon with id 7 posts id=7.
            if (beacon == null){
                data.add(new BasicNameValuePair("id", checkIds));
            }else {
                data.add(new BasicNameValuePair("id", String.valueOf(beacon.getId())));
            }

            if (beacon == null){
                LogUtil.d("aa", "비콘 삭제 url=" + url + "?id=" + checkIds);
            }else{
                LogUtil.d("aa", "비콘 삭제 url=" + url + "?id=" + beacon.getId());
            }
            post.setEntity(new UrlEncodedFormEntity(data, "UTF-8"));
            HttpConnectionParams.setConnectionTimeout(client.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            // Both timeouts go on the client params before execute; a timeout throws, is caught
            // and returns null.
            HttpConnectionParams.setSoTimeout(client.getParams(), StaticValues.TIMEOUT_SO_LOGIN);

            // 요청결과를 HttpResponse로 한다.
            HttpResponse res = client.execute(post);

            // HttpResponse에서 결과값을 가져오기
            HttpEntity resEntity = res.getEntity();
            if (resEntity != null) {
                String result = null;
                result = EntityUtils.toString(resEntity);
                LogUtil.d("aa", "비콘 삭제 결과=" + result);
                if (result != null && !result.equals("")) {
                    JSONObject jsonObject = new JSONObject(result);
                    // A missing "list" key throws JSONException, which the catch turns into null;
                    // an empty list also returns null.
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
            // Releases this task's own client connections on every exit path, including early
            // returns and exceptions.
            client.getConnectionManager().shutdown();
        }
    }

    @Override
    protected void onPostExecute(RequestResult result) {
        super.onPostExecute(result);

        // On a null result a failure toast is shown and the dialog is closed.
        if (result != null) {
            if (this.iDelCompleteListener == null){
                // Only status "0" counts as success; any other status shows the failure toast and
                // keeps the activity open.
                if("0".equals(result.get_STATUS())) {

                    ((Activity)context).setResult(Activity.RESULT_OK);
                    ((Activity)context).finish();

                    // Follows setResult(RESULT_OK) and finish(), so whatever opened this activity
                    // receives the success code.
                    ToastUtil.show(context, context.getString(R.string.del_success_msg));
                }else{
                    ToastUtil.show(context, context.getString(R.string.del_fail_msg));
                }
            }else{
                // The listener handles every non-null result itself, including failure statuses,
                // so no toast is shown here.
                iDelCompleteListener.OnDelCompleted(result);
            }

        } else {
            ToastUtil.show(context, context.getString(R.string.del_fail_msg));
        }
        if(progressDialog !=null)
        {
            // Exceptions from dismiss are swallowed so that closing the dialog cannot throw out of
            // onPostExecute.
            try{progressDialog.dismiss();}catch (Exception ex){}
        }
    }

    public interface IDelCompleteListener {
        public void OnDelCompleted(RequestResult result);
    }
}
