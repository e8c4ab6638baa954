/*
 * Asks the server to set a writing's approval status: posts writing_id and approval_st as a
 * URL-encoded form with the stored session cookie and login timeouts, and parses the first entry
 * of the reply's "list" array into a RequestResult. On the UI thread, the listener receives that
 * result together with the requested status, a success or failure toast follows based on the
 * result's status, and the progress dialog shown in onPreExecute is dismissed.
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

public class UpdateWritingApprovalTask extends AsyncTask<Void, Void, RequestResult> {
    private Context context;

    private long writing_id;
    /**
     * Sent as-is and echoed to the listener, so the caller knows which status the result refers
     * to.
     */
    private String approval_st;
    private CustomProgressDialog progressDialog;

    private OnRequestWritingApprovalListener onRequestWritingApprovalListener;

    public interface OnRequestWritingApprovalListener {
        /**
         * requestResult is null on any failure; approval_st is the value passed in, not one read
         * from the reply.
         */
        public void onResultWritingApproval(RequestResult requestResult, String approval_st);
    }

    public UpdateWritingApprovalTask(Context context, long writing_id, String approval_st, OnRequestWritingApprovalListener onRequestWritingApprovalListener) {
        this.context = context;
        this.writing_id = writing_id;
        this.approval_st = approval_st;
        this.onRequestWritingApprovalListener = onRequestWritingApprovalListener;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
        super.onPreExecute();
    }

    @Override
    protected RequestResult doInBackground(Void... vs) {
        // Created before the try, so the finally block can always shut it down without a null
        // check.
        HttpClient httpClient = new DefaultHttpClient();
        try {
            String url = context.getString(R.string.base_url, "/mobile/writing/updateWritingApproval.do");
            HttpPost httpPost = new HttpPost(url);
            httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            // A writing_id of 0 or less is left out, so only approval_st is posted.
            if(writing_id > 0)
                params.add(new BasicNameValuePair("writing_id", String.valueOf(writing_id)));
            params.add(new BasicNameValuePair("approval_st", approval_st));
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

            LogUtil.d("aa","글 결재 url=" + url + "?" + "writing_id=" + writing_id + "?" + "approval_st=" + approval_st);

            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity responseEntity = response.getEntity();
            // A missing entity, empty body or empty "list" array gives null, as does any exception
            // through the catch.
            if(responseEntity != null){
                String result = EntityUtils.toString(responseEntity);
                LogUtil.d("aa", "글 결재 결과=" + result);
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
            // Releases the client's connections whether the request succeeded or threw.
            httpClient.getConnectionManager().shutdown();
        }
    }

    @Override
    protected void onPostExecute(RequestResult requestResult) {
        super.onPostExecute(requestResult);
        if(onRequestWritingApprovalListener != null)
            onRequestWritingApprovalListener.onResultWritingApproval(requestResult, approval_st);

        if(requestResult != null){
            // Status "0" shows the success message and any other status, including null, the
            // failure message; calling equals on the literal keeps a null status from throwing. A
            // null result shows no toast, so network and parse failures reach the caller only as
            // the listener's null.
            if("0".equals(requestResult.get_STATUS())){
                ToastUtil.show(context, context.getString(R.string.confirm_writing_success_msg));
            } else {
                ToastUtil.show(context, context.getString(R.string.confirm_writing_fail_msg));
            }
        }

        // Dismiss errors are ignored so a dialog whose window is already gone does not crash the
        // callback.
        if(progressDialog != null){
            try{
                progressDialog.dismiss();
            }catch (Exception e){}
        }
    }
}
