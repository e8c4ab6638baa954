/*
 * Sends a phone-number change to the server as a background POST and passes the parsed outcome
 * back to the caller on the UI thread. The constructor stores the context, number and listener.
 * onPreExecute shows a progress dialog. doInBackground performs the request and turns the first
 * entry of the response's "list" array into a RequestResult. onPostExecute passes that result,
 * which may be null, to IUpdatePhone and then closes the dialog. Each instance sends one request,
 * because an AsyncTask can be executed only once.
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

public class UpdatePhoneTask extends AsyncTask<Void, Void, RequestResult> {
    private Context context;
    private String phone;
    private CustomProgressDialog progressDialog;
    private IUpdatePhone iUpdatePhone;

    public UpdatePhoneTask(Context context, String phone, IUpdatePhone iUpdatePhone) {
        this.context = context;
        this.phone = phone;
        this.iUpdatePhone = iUpdatePhone;
    }

    @Override
    protected void onPreExecute() {
        // The dialog is created on the UI thread before doInBackground starts, and it is kept in
        // progressDialog so that onPostExecute can dismiss it.
        progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
        super.onPreExecute();
    }

    @Override
    protected RequestResult doInBackground(Void... params) {
        HttpClient httpclient = new DefaultHttpClient();
        try {
            // base_url is a format string resource, and the endpoint path is substituted into it
            // to form the full request URL.
            String url = context.getString(R.string.base_url, "/mobile/user/updatePhone.do");

            HttpPost httpPost = new HttpPost(url);

            // Attaches the session cookie held in MainApplication's preferences; this header is
            // the only credential the request carries.
            httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("phone", phone));

            LogUtil.d("aa", "휴대폰번호 수정 url=" + url + "?phone=" + phone);

            // The phone number travels in a URL-encoded UTF-8 form body, not in the query string.
            // The URL logged above only shows it in query form.
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

            // Both the connect timeout and the socket read timeout come from StaticValues. When
            // either expires, execute throws and the catch below turns this into a null result.
            HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(httpclient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
            HttpResponse httpResponse = httpclient.execute(httpPost);

            HttpEntity httpEntity = httpResponse.getEntity();
            if (httpEntity != null) {
                // Reads the whole body into a String. An empty body skips parsing and ends at the
                // null return at the bottom.
                String response = EntityUtils.toString(httpEntity);
                LogUtil.d("aa", "휴대폰번호 수정 결과=" + response);
                if (response != null && !response.equals("")) {

                    // The body must be a JSON object with a "list" array, or a JSONException sends
                    // control to the catch. For example, {"list":[{...},{...}]} yields a
                    // RequestResult built from the first object only, while {"list":[]} falls
                    // through to null.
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
            // Every failure, whether in the network call or in parsing, is printed and reported to
            // the caller as null.
            e.printStackTrace();
            return null;
        } finally {
            // This runs on every exit, including the returns inside the try, so the client's
            // connection manager is shut down each time.
            httpclient.getConnectionManager().shutdown();
        }
        return null;
    }

    @Override
    protected void onPostExecute(RequestResult requestResult) {
        super.onPostExecute(requestResult);
        if (iUpdatePhone != null) {
            // The listener receives null when the request failed or the list was empty. It runs
            // while the dialog is still showing.
            iUpdatePhone.onUpdatePhone(requestResult);
        }
        if (progressDialog != null) {
            try {
                // Any exception from dismiss is swallowed, so it cannot escape onPostExecute after
                // the listener has already run.
                progressDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Callback supplied by the code that starts the task; onUpdatePhone is invoked on the UI
     * thread.
     */
    public interface IUpdatePhone {
        void onUpdatePhone(RequestResult requestResult);
    }

}
