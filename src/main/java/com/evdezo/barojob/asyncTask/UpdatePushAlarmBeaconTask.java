/*
 * Sends a push-alarm id and a beacon id to the server's push-alarm beacon update endpoint from a
 * background thread, then reports the parsed reply to an IUpdatePushAlarmBeaconListener. The three
 * AsyncTask stages work in order. onPreExecute shows a progress dialog, doInBackground performs
 * the POST and parses the JSON, and onPostExecute delivers the result and then dismisses the
 * dialog. The RequestResult is built from the first element of the response's "list" array and is
 * null on any failure.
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

public class UpdatePushAlarmBeaconTask extends AsyncTask<Void, Void, RequestResult> {
    private Context context;
    private String beacon_id;
    private String pushalarm_id;
    private CustomProgressDialog progressDialog;
    private IUpdatePushAlarmBeaconListener iUpdatePushAlarmBeaconListener;

    /**
     * pushalarm_id comes before beacon_id in this signature. Both are Strings, so swapping them at
     * a call site still compiles but sends the ids under the wrong keys.
     */
    public UpdatePushAlarmBeaconTask(Context context, String pushalarm_id, String beacon_id, IUpdatePushAlarmBeaconListener iUpdatePushAlarmBeaconListener) {
        this.context = context;
        this.pushalarm_id = pushalarm_id;
        this.beacon_id = beacon_id;
        this.iUpdatePushAlarmBeaconListener = iUpdatePushAlarmBeaconListener;
    }

    @Override
    protected void onPreExecute() {
        // The progress dialog is shown on the UI thread before doInBackground and is closed in
        // onPostExecute.
        progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
        super.onPreExecute();
    }

    @Override
    protected RequestResult doInBackground(Void... params) {
        HttpClient httpclient = new DefaultHttpClient();
        try {
            // The endpoint path is substituted into the base_url format resource.
            String url = context.getString(R.string.base_url, "/mobile/pushalarm/updatePushAlarmBeacon.do");
            HttpPost httpPost = new HttpPost(url);
            // Authentication relies solely on the session cookie stored in MainApplication's
            // preferences.
            httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("pushalarm_id", pushalarm_id));
            // Both ids are sent exactly as given, without any checks in this class.
            nameValuePairs.add(new BasicNameValuePair("beacon_id", beacon_id));

            LogUtil.d("aa", "푸시알림 비콘 수정 url=" + url + "?pushalarm_id=" + pushalarm_id + "&beacon_id=" + beacon_id);
            // The ids go in a UTF-8 URL-encoded form body. The query-style URL in the log above is
            // only for reading.
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

            // Connect and read timeouts come from StaticValues. When one expires, execute throws
            // and the task returns null.
            HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(httpclient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
            HttpResponse httpResponse = httpclient.execute(httpPost);

            HttpEntity httpEntity = httpResponse.getEntity();
            if (httpEntity != null) {
                String response = EntityUtils.toString(httpEntity);
                LogUtil.d("aa", "푸시알림 비콘 결과=" + response);
                // An empty body skips parsing and falls through to the null return at the end.
                if (response != null && !response.equals("")) {

                    // The response must be an object containing "list". For example,
                    // {"list":[{...},{...}]} yields only the first element as a RequestResult,
                    // {"list":[]} yields null, and a missing "list" throws into the catch.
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
            // Any exception is printed and turned into a null result.
            e.printStackTrace();
            return null;
        } finally {
            // This runs after every return in the try as well, so the connection manager is always
            // shut down.
            httpclient.getConnectionManager().shutdown();
        }
        return null;
    }

    @Override
    protected void onPostExecute(RequestResult requestResult) {
        super.onPostExecute(requestResult);
        if (iUpdatePushAlarmBeaconListener != null) {
            // The listener receives null on failure or an empty list, and it is called before the
            // dialog is dismissed.
            iUpdatePushAlarmBeaconListener.onUpdatePushAlarmBeacon(requestResult);
        }
        if (progressDialog != null) {
            try {
                // A failing dismiss is swallowed, so onPostExecute completes without throwing.
                progressDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Callback run on the UI thread with the server's parsed reply.
     */
    public interface IUpdatePushAlarmBeaconListener {
        void onUpdatePushAlarmBeacon(RequestResult requestResult);
    }
}
