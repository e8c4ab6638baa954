/*
 * Posts a membership-status change for one or more members to the server and hands the parsed
 * reply back to a listener on the UI thread. onPreExecute shows a progress dialog. doInBackground
 * sends a form POST with the stored cookie and the id and user_st fields, then turns the first
 * element of the JSON "list" array into a RequestResult with Gson. onPostExecute passes that
 * result, or null, to the listener along with the posted values, then closes the dialog. The
 * constructor values are the only input, and every failure path ends in null rather than an
 * exception.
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

/**
 * 회원 가입상태 변경: sets user_st (R 정회원, S 가입대기, P 가입보류) of one or more members.
 */
public class UpdateUserStTask extends AsyncTask<Void, Void, RequestResult> {
    private Context context;
    private CustomProgressDialog progressDialog;
    private IUpdateUserStListener iUpdateUserStListener;

    /**
     * ids is one user id or a comma list of them ("12,34").
     */
    private String ids = "";
    /**
     * Sent as given, with no check against the known status codes.
     */
    private String user_st = "";

    public UpdateUserStTask(Context context, String ids, String user_st,
                            IUpdateUserStListener iUpdateUserStListener) {
        this.context = context;
        this.ids = ids;
        this.user_st = user_st;
        this.iUpdateUserStListener = iUpdateUserStListener;
    }

    @Override
    protected void onPreExecute() {
        // Created on the UI thread before doInBackground starts, and kept in a field so
        // onPostExecute can dismiss it.
        progressDialog = CustomProgressDialog.show(context, "", "", true,
                true, null);
        super.onPreExecute();
    }

    @Override
    protected RequestResult doInBackground(Void... voids) {
        // A new client for each run; the finally block shuts its connection manager down whether
        // the request succeeds or throws.
        HttpClient mHttpClient = new DefaultHttpClient();
        try {
            // base_url is a format string, and the path fills its placeholder to form the full
            // endpoint.
            String url = context.getString(R.string.base_url,
                    "/mobile/user/updateUserSt.do");
            HttpPost httpPost = new HttpPost(url);
            // The cookie string kept in the app preferences is the only credential this request
            // carries.
            httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie()); // 쿠키

            List<NameValuePair> params = new ArrayList<>(); // 파라미터
            // The server field is named id even when ids holds a comma list, which is sent as one
            // value.
            params.add(new BasicNameValuePair("id", ids));
            params.add(new BasicNameValuePair("user_st", user_st));

            LogUtil.logHttpParameters("aa", "가입상태 수정", url, params);
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

            // The login timeout constants are set on the client's params before execute, so they
            // apply to this request.
            HttpConnectionParams.setConnectionTimeout(mHttpClient.getParams(),
                    StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(mHttpClient.getParams(),
                    StaticValues.TIMEOUT_SO_LOGIN);
            HttpResponse httpResponse = mHttpClient.execute(httpPost);
            HttpEntity entity = httpResponse.getEntity();
            if (entity != null) {
                String responseString = EntityUtils.toString(entity);
                LogUtil.d("aa", "가입상태 수정 결과=" + responseString);
                // An empty body, a missing "list" key or an empty array each give null.
                if (responseString == null || responseString.equals(""))
                    return null;
                // A body that is not a JSON object throws here and reaches the catch, so the task
                // returns null.
                JSONObject obj = new JSONObject(responseString);
                JSONArray array = obj.getJSONArray("list");
                Gson gson = new Gson();
                if (array.length() > 0) {
                    // Only the first element is used; for {"list":[{"_STATUS":"0"},{...}]} the
                    // first object becomes the RequestResult and the rest are ignored.
                    return gson.fromJson(array.get(0).toString(), RequestResult.class);
                }
            }
        } catch (Exception ex) {
            // Network, JSON and Gson errors all end here; the trace is printed and control falls
            // through to return null.
            ex.printStackTrace();
        } finally {
            // Runs on every path, after the body has been read.
            mHttpClient.getConnectionManager().shutdown();
        }
        return null;
    }

    @Override
    protected void onPostExecute(RequestResult result) {
        super.onPostExecute(result);
        if (iUpdateUserStListener != null) {
            // The same ids and user_st that were posted, with result null on any failure.
            iUpdateUserStListener.onUpdateUserSt(result, ids, user_st);
        }
        // Dismissed only after the listener has run; any exception from dismiss is swallowed, so
        // the callback is not followed by a crash.
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Called on the UI thread. result can be null; a non-null result still needs its _STATUS
     * checked ("0" = success).
     */
    public interface IUpdateUserStListener {
        void onUpdateUserSt(RequestResult result, String ids, String user_st);
    }
}
