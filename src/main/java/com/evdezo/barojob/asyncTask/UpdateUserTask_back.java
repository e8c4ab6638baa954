/*
 * Posts the user's name (under the key nickname), message and id as a URL-encoded form to the user
 * update endpoint through an HttpClient, with the stored session cookie and the login timeouts.
 * The first entry of the reply's "list" array is parsed into a RequestResult and handed, with the
 * user, to the listener on the UI thread, after which the progress dialog shown in onPreExecute is
 * dismissed. The user given to the listener is always the constructor's object, since nothing here
 * replaces it.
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
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.LogUtil;
import com.evdezo.barojob.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateUserTask_back extends AsyncTask<Void, Void, RequestResult> {
    private Context context;

    private User user;
    private CustomProgressDialog progressDialog;

    private IUpdateUserListener iUpdateUserListener;

    public interface IUpdateUserListener {
        public void onUpdateUser(RequestResult requestResult, User user);
    }

    public UpdateUserTask_back(Context context, User user, IUpdateUserListener updateUserListener) {
        this.context = context;
        this.user = user;
        iUpdateUserListener = updateUserListener;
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
            String url = context.getString(R.string.base_url, "/mobile/user/update.do");
            HttpPost httpPost = new HttpPost(url);
            httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("nickname", user.getUser_nm()));
            params.add(new BasicNameValuePair("msg", user.getMsg()));
            // Converts the numeric id to text for the form value.
            params.add(new BasicNameValuePair("id", String.valueOf(user.getId())));
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

            LogUtil.d("aa","프로필 수정 url=" + url + "?" + "nickname=" + user.getUser_nm() + "&msg=" + user.getMsg() + "&id=" + user.getId());

            // Timeouts are applied to the client's parameters before execute, using the login
            // timeout constants.
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity responseEntity = response.getEntity();
            // A missing entity, empty body, empty "list" array or any exception all give null.
            if(responseEntity != null){
                String result = EntityUtils.toString(responseEntity);
                LogUtil.d("aa", "프로필 수정 결과=" + result);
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
            // Shuts down the connection manager whether execute succeeded or threw, releasing its
            // connections.
            if(httpClient != null)
                httpClient.getConnectionManager().shutdown();
        }
    }

    @Override
    protected void onPostExecute(RequestResult requestResult) {
        super.onPostExecute(requestResult);
        // The listener gets the result, possibly null, and the unchanged user from the
        // constructor.
        if(iUpdateUserListener != null)
            iUpdateUserListener.onUpdateUser(requestResult, user);

        if(progressDialog != null){
            try{
                progressDialog.dismiss();
            }catch (Exception e){}
        }
    }
}
