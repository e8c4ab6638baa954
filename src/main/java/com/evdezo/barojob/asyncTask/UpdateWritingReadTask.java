/*
 * Marks a writing as read on the server: posts writing_id as a URL-encoded form with the stored
 * session cookie and login timeouts to the read-update endpoint, and parses the first entry of the
 * reply's "list" array into a RequestResult. On the UI thread the listener receives that result, a
 * success or failure toast follows based on its status, and the progress dialog shown in
 * onPreExecute is dismissed.
 */
package com.evdezo.barojob.asyncTask;

import android.content.Context;
import android.os.AsyncTask;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpResponse;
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

public class UpdateWritingReadTask extends AsyncTask<Void, Void, RequestResult> {
    private Context context;

    private long writing_id;
    private CustomProgressDialog progressDialog;

    private OnRequestWritingReadListener onRequestWritingReadListener;

    public interface OnRequestWritingReadListener {
        /**
         * requestResult is null when the request fails, the reply is empty or its "list" array is
         * empty.
         */
        public void onResultWritingRead(RequestResult requestResult);
    }

    public UpdateWritingReadTask(Context context, long writing_id, OnRequestWritingReadListener onRequestWritingReadListener) {
        this.context = context;
        this.writing_id = writing_id;
        this.onRequestWritingReadListener = onRequestWritingReadListener;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
        super.onPreExecute();
    }

    @Override
    protected RequestResult doInBackground(Void... vs) {
        // Declared outside the try so the finally block can shut down its connection manager; the
        // null check covers a failure before assignment.
        HttpClient httpClient = null;
        try {
            httpClient = new DefaultHttpClient();
            String url = context.getString(R.string.base_url, "/mobile/writing/updateWritingRead.do");
            HttpPost httpPost = new HttpPost(url);
            httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            // A writing_id of 0 or less is not added, so the form is posted with no fields.
            if(writing_id > 0)
                params.add(new BasicNameValuePair("writing_id", String.valueOf(writing_id)));
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

            LogUtil.d("aa","글 읽음 url=" + url + "?" + "writing_id=" + writing_id);

            // Timeouts are applied to the client's parameters before execute.
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity responseEntity = response.getEntity();
            if(responseEntity != null){
                String result = EntityUtils.toString(responseEntity);
                LogUtil.d("aa", "글 읽음 결과=" + result);
                if(result == null || result.equals(""))
                    return null;
                JSONObject jObject = new JSONObject(result);
                // A reply without a "list" key makes getJSONArray throw, ending in the catch with
                // null.
                JSONArray jArrayList = jObject.getJSONArray("list");
                RequestResult requestResult = new RequestResult();
                Gson gson = new Gson();
                if(jArrayList.length() > 0){
                    requestResult = gson.fromJson(jArrayList.get(0).toString(), RequestResult.class);
                    return requestResult;
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Shuts down the connection manager whether execute succeeded or threw.
            if(httpClient != null)
                httpClient.getConnectionManager().shutdown();
        }
    }

    @Override
    protected void onPostExecute(RequestResult requestResult) {
        super.onPostExecute(requestResult);
        if(onRequestWritingReadListener != null)
            onRequestWritingReadListener.onResultWritingRead(requestResult);

        if(requestResult != null){
            // Status "0" selects confirm_writing_success_msg and any other status, null included,
            // selects confirm_writing_fail_msg; a null result shows no toast at all.
            if("0".equals(requestResult.get_STATUS())){
                ToastUtil.show(context, context.getString(R.string.confirm_writing_success_msg));
            } else {
                ToastUtil.show(context, context.getString(R.string.confirm_writing_fail_msg));
            }
        }

        // Dismissal comes last, after the listener and toast, with any dismiss error ignored.
        if(progressDialog != null){
            try{
                progressDialog.dismiss();
            }catch (Exception e){}
        }
    }
}
