/*
 * Replaces the sensing locations attached to a push alarm by POSTing a ready-made JSON string to
 * the location update endpoint in the background. It then reports the parsed reply to an
 * IUpdatePushAlarmLocationListener. onPreExecute shows a progress dialog. doInBackground sends the
 * form and converts the first element of the response's "list" array into a RequestResult.
 * onPostExecute hands that result, or null on failure, to the listener and then dismisses the
 * dialog. The location data is not parsed or checked on the client side.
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
import ch.boye.httpclientandroidlib.protocol.HTTP;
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

public class UpdatePushAlarmLocationTask extends AsyncTask<Void, Void, RequestResult> {
    private Context context;
    private String pushalarm_id;
    private String sensingLocationJson;
    private CustomProgressDialog progressDialog;
    private IUpdatePushAlarmLocationListener iUpdatePushAlarmLocationListener;

    /**
     * sensingLocationJson must already be serialized JSON text, because this class forwards it as
     * a plain string.
     */
    public UpdatePushAlarmLocationTask(Context context, String pushalarm_id, String sensingLocationJson, IUpdatePushAlarmLocationListener iUpdatePushAlarmLocationListener) {
        this.context = context;
        this.pushalarm_id = pushalarm_id;
        this.sensingLocationJson = sensingLocationJson;
        this.iUpdatePushAlarmLocationListener = iUpdatePushAlarmLocationListener;
    }

    @Override
    protected void onPreExecute() {
        // The dialog is created before the background work and is kept for dismissal in
        // onPostExecute.
        progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
        super.onPreExecute();
    }

    @Override
    protected RequestResult doInBackground(Void... params) {
        HttpClient httpclient = new DefaultHttpClient();
        try {
            // The endpoint path fills the placeholder in the base_url format resource.
            String url = context.getString(R.string.base_url, "/mobile/location/updatePushAlarmLocation.do");
            HttpPost httpPost = new HttpPost(url);
            // The session cookie from MainApplication's preferences is the only credential
            // attached.
            httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // tb_nm is fixed to "pushalarm" and tb_id carries pushalarm_id, so this task sends
            // locations only for push alarms.
            nameValuePairs.add(new BasicNameValuePair("tb_nm", "pushalarm"));
            nameValuePairs.add(new BasicNameValuePair("tb_id", pushalarm_id));
            // The whole location list travels as a single form field, and URL form encoding
            // escapes its braces and quotes.
            nameValuePairs.add(new BasicNameValuePair("sensingLocationJson", sensingLocationJson));

            LogUtil.d("aa", "푸시알림 위치 수정 url=" + url + "?tb_id=" + pushalarm_id + "&tb_nm=pushalarm&sensingLocationJson=" + sensingLocationJson);
            // The body is URL-encoded as UTF-8. The query-style log line above merely mirrors
            // these fields.
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

            // Connect and read timeouts come from StaticValues. On timeout, execute throws and the
            // result becomes null.
            HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(httpclient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
            HttpResponse httpResponse = httpclient.execute(httpPost);

            HttpEntity httpEntity = httpResponse.getEntity();
            if (httpEntity != null) {
                String response = EntityUtils.toString(httpEntity);
                LogUtil.d("aa", "푸시알림 위치 결과=" + response);
                // An empty body bypasses JSON parsing and reaches the final return null.
                if (response != null && !response.equals("")) {

                    // For example, a reply {"list":[{...}]} becomes a RequestResult from that
                    // first object, and {"list":[]} returns null. A reply without "list" throws
                    // JSONException into the catch.
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray list = jsonObject.getJSONArray("list");

                    RequestResult requestResult = new RequestResult();
                    Gson gson = new Gson();
                    if (list.length() > 0) {
                        requestResult = gson.fromJson(list.get(0).toString(), RequestResult.class);
                        return requestResult;
                    }

                }
            }

        } catch (Exception e) {
            // Every failure is printed and reported to the listener as null.
            e.printStackTrace();
            return null;
        } finally {
            // This executes on all exit paths, including the return inside the try, and shuts down
            // the client's connection manager.
            httpclient.getConnectionManager().shutdown();
        }
        return null;
    }

    @Override
    protected void onPostExecute(RequestResult requestResult) {
        super.onPostExecute(requestResult);
        if (iUpdatePushAlarmLocationListener != null) {
            // Called with null when the request failed or the list was empty, while the dialog is
            // still visible.
            iUpdatePushAlarmLocationListener.onUpdatePushAlarmLocation(requestResult);
        }
        if (progressDialog != null) {
            try {
                // Any exception thrown while dismissing is ignored, so it does not propagate out
                // of onPostExecute.
                progressDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Callback delivered on the UI thread with the parsed server reply.
     */
    public interface IUpdatePushAlarmLocationListener {
        void onUpdatePushAlarmLocation(RequestResult requestResult);
    }
}
