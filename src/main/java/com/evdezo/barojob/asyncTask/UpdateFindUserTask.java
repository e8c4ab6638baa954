/*
 * Posts a user's new password along with identifying details to the server on a background thread
 * and forwards the parsed RequestResult to a listener. The details are phone, name and user type,
 * plus business number and store name for type 1. onPreExecute shows a progress dialog when
 * isVisibleProgressbar is set. doInBackground builds the form, sends it with the stored cookie and
 * reads the first element of the response's "list" array. onPostExecute hands the result, null on
 * any failure, to the listener and closes the dialog; no toast is shown here, so the listener owns
 * all user feedback.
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
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.LogUtil;
import com.evdezo.barojob.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 아이디 비번 찾기
 */
public class UpdateFindUserTask extends AsyncTask<Void, Void, RequestResult> {
    private Context context;
    private CustomProgressDialog progressDialog;
    private IUpdateFindUserListener receivedListener;

    /**
     * The default User is replaced by the constructor argument before any use.
     */
    private User user = new User();
    /**
     * Set true again in the constructor, so the dialog is shown on every run.
     */
    private boolean isVisibleProgressbar = true;

    public UpdateFindUserTask(Context context, User user,
                              IUpdateFindUserListener receivedListener) {
        this.context = context;
        this.user = user;
        this.receivedListener = receivedListener;
        isVisibleProgressbar = true;
    }

    @Override
    protected void onPreExecute() {
        if (isVisibleProgressbar) {
            progressDialog = CustomProgressDialog.show(context, "", "", true,
                    true, null);
        }
        super.onPreExecute();
    }

    @Override
    protected RequestResult doInBackground(Void... voids) {
        // Declared outside the try so the finally block can reach it; the null check there covers
        // a failure while constructing the client.
        HttpClient mHttpClient = null;
        try {
            mHttpClient = new DefaultHttpClient();
            String url = context.getString(R.string.base_url,
                    "/mobile/user/updateFind.do");
            HttpPost httpPost = new HttpPost(url);
            httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie()); // 쿠키

            List<NameValuePair> params = new ArrayList<NameValuePair>(); // 파라미터

            // Password, phone and name are taken from User and sent as-is.
            params.add(new BasicNameValuePair("user_pw", user.getUser_pw()));
            params.add(new BasicNameValuePair("phone", user.getPhone()));
            params.add(new BasicNameValuePair("user_nm", user.getUser_nm()));
            // user_gb goes as a decimal string, e.g. 1 becomes "1".
            params.add(new BasicNameValuePair("user_gb", String.valueOf(user.getUser_gb())));
            // 사업자 회원은 사업자번호와 상호를 함께 전송
            if(user.getUser_gb() == 1) {
                // Business number and store name are added only when user_gb is 1; any other
                // value, e.g. 0, sends just the four fields above.
                params.add(new BasicNameValuePair("business_num", user.getBusiness_num()));
                params.add(new BasicNameValuePair("store_nm", user.getStore_nm()));
            }

            // Only the URL is logged; the form fields, including the password, are not written to
            // the log.
            LogUtil.d("aa", "비밀번호 변경 url=" + url);
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

            // Timeouts are the login values from StaticValues, applied to this client only.
            HttpConnectionParams.setConnectionTimeout(mHttpClient.getParams(),
                    StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(mHttpClient.getParams(),
                    StaticValues.TIMEOUT_SO_LOGIN);
            HttpResponse httpResponse = mHttpClient.execute(httpPost);
            HttpEntity entity = httpResponse.getEntity();
            if (entity != null) {
                String responseString = EntityUtils.toString(entity);
                LogUtil.d("aa", "비밀번호 변경 결과=" + responseString);
                // An empty body makes the listener receive null.
                if (responseString == null || responseString.equals(""))
                    return null;
                JSONObject obj = new JSONObject(responseString);
                JSONArray array = obj.getJSONArray("list");
                RequestResult result = new RequestResult();
                Gson gson = new Gson();
                // Only the first list entry becomes the result; an empty list leads to null.
                if (array.length() > 0) {
                    result = gson.fromJson(array.get(0).toString(),
                            RequestResult.class);
                    return result;
                }
            }
        } catch (Exception ex) {
            // Any exception is printed and swallowed, and the method returns null.
            ex.printStackTrace();
        } finally {
            if (mHttpClient != null) {
                mHttpClient.getConnectionManager().shutdown();
            }
        }
        return null;

    }

    @Override
    protected void onPostExecute(RequestResult result) {
        super.onPostExecute(result);
        // The listener gets the result even when it is null, so it decides what to show on
        // failure.
        if (receivedListener != null) {
            receivedListener.onUpdateFindUser(result);
        }
        // progressDialog stays null when isVisibleProgressbar is false, which this check covers;
        // dismiss errors are ignored.
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Called on the UI thread with the parsed result or null.
     */
    public interface IUpdateFindUserListener {
        void onUpdateFindUser(RequestResult result);
    }


}
