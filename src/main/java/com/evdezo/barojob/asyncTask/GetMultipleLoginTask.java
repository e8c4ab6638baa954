/*
 * Asks the server which user_gb value belongs to a phone number's login and hands that integer to
 * a callback. AsyncTask runs doInBackground on a worker thread, which POSTs the phone as a form
 * field with the session cookie held by the application. It then reads user_gb from the first
 * entry of the JSON "list" array. onPostExecute delivers the value on the UI thread. Cancellation
 * before the request, a missing or empty body, an empty list, or any exception all come back as
 * -1, so callers must read -1 as "no answer" rather than as a user type.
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

import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.R;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.LogUtil;
import com.evdezo.barojob.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetMultipleLoginTask extends AsyncTask<Void, Void, Integer> {
    private Context context;
    private String phone;
    private CustomProgressDialog progressDialog;
    private IGetMultipleLogin iGetMultipleLogin;

    public GetMultipleLoginTask(Context context, String phone, IGetMultipleLogin iGetMultipleLogin) {
        this.context = context;
        this.phone = phone;
        this.iGetMultipleLogin = iGetMultipleLogin;
    }

    /**
     * Callback for the looked-up user_gb, or -1 when none could be read; it runs on the UI thread
     * because onPostExecute calls it.
     */
    public interface IGetMultipleLogin {
        public void onGetMultipleLogin(int userGb);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Integer doInBackground(Void... vs) {

        // Cancellation is checked only here, before the request starts; a cancel that arrives
        // during the network call does not interrupt it.
        if(isCancelled()) return -1;

        HttpClient client = new DefaultHttpClient();
        try{
            String postURL = context.getString(R.string.base_url, "/mobile/user/searchMultipleLogin.do");
            HttpPost post = new HttpPost(postURL);
            // Sends the cookie stored in the shared preferences so this request runs in the same
            // server session as the app's other calls.
            post.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("phone", phone));

            LogUtil.d("aa", "중복 로그인 조회 url=" + postURL);

            UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params, "UTF-8");
            post.setEntity(ent);

            // Uses the login timeout constants for both the connection and socket reads, so a slow
            // server ends in an exception and a result of -1.
            HttpConnectionParams.setConnectionTimeout(client.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(client.getParams(), StaticValues.TIMEOUT_SO_LOGIN);

            HttpResponse responsePost = client.execute(post);
            HttpEntity resEntity = responsePost.getEntity();
            // A null entity skips parsing and reaches the final return of -1.
            if(resEntity != null){
                String result = EntityUtils.toString(resEntity);
                LogUtil.d("aa", "중복 로그인 결과=" + result);

                //결과 파싱처리
                if(result != null&& !result.equals("")){
                    JSONObject json = new JSONObject(result);
                    JSONArray list = json.getJSONArray("list");
                    // Only the first element is used; for a body such as {"list":[]} this call
                    // throws JSONException, and the catch turns that into -1.
                    JSONObject jsonU = list.getJSONObject(0);

                    // A missing or non-numeric user_gb also throws and ends as -1.
                    int user_gb = jsonU.getInt("user_gb");

                    return user_gb;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            return -1;
        }finally{
            // The finally block runs after both the success return and the catch return, so the
            // client's connections are shut down on every path.
            client.getConnectionManager().shutdown();
        }

        return -1;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);

        // The callback is skipped when none was supplied, and the task's result is then dropped.
        if(iGetMultipleLogin != null){
            iGetMultipleLogin.onGetMultipleLogin(result);
        }

        try {
            if (progressDialog != null) progressDialog.dismiss();

        } catch (Exception e) {}



    }
}
