/*
 * Deletes one friend, or several at once, for a user in the background. Each of the two
 * constructors fills either a numeric friend id or a friend_ids string, and doInBackground sends
 * whichever applies under one "friend_id" form field. The first entry of the reply's "list" array
 * becomes a RequestResult. onPreExecute shows a progress dialog, and onPostExecute gives the
 * listener the result and friend_id, then closes the dialog. Null is delivered on any exception,
 * an empty body or an empty list.
 */
package com.evdezo.barojob.asyncTask;

import android.content.Context;
import android.os.AsyncTask;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpResponse;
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
 * 친구 삭제
 */
public class DelFriendTask extends AsyncTask<Void, Void, RequestResult> {
    // 컨텍스트
    private Context context;
    // user id
    private long user_id;
    // 친구 id
    private long friend_id;
    // 친구 id (여러명을 동시에 삭제할 때 사용)
    private String friend_ids;

    /**
     * Shown before the request starts and dismissed after the listener runs.
     */
    private CustomProgressDialog progressDialog;

    /**
     * Optional; when it is null the result is dropped.
     */
    private IDelFriendListener iDelFriendListener;

    /**
     * Single-friend form: friend_ids stays null, so friend_id must be positive for doInBackground
     * to send it.
     */
    public DelFriendTask(Context context, long user_id, long friend_id, IDelFriendListener iDelFriendListener) {
        this.context = context;
        this.user_id = user_id;
        this.friend_id = friend_id;
        this.iDelFriendListener = iDelFriendListener;
    }

    /**
     * Multi-friend form: friend_id stays 0, so doInBackground sends friend_ids and the listener
     * later receives friend_id 0.
     */
    public DelFriendTask(Context context, long user_id, String friend_ids, IDelFriendListener iDelFriendListener) {
        this.context = context;
        this.user_id = user_id;
        this.friend_ids = friend_ids;
        this.iDelFriendListener = iDelFriendListener;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);

        super.onPreExecute();
    }

    @Override
    protected RequestResult doInBackground(Void... params) {
        // Assigned inside the try, so finally checks it for null before shutting it down.
        DefaultHttpClient httpClient = null;
        try {
            httpClient = new DefaultHttpClient();

            // The endpoint path is substituted into the base_url format string.
            String reqUrl = context.getString(R.string.base_url, "/mobile/friend/del.do");

            HttpPost httpPost = new HttpPost(reqUrl);

            //저장된 쿠키 전송
            httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

            List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("user_id", String.valueOf(user_id)));
            // A positive friend_id wins, so an id of 42 is sent as "42"; otherwise the friend_ids
            // string is sent unchanged under the same field name, and the server always sees a
            // single friend_id field.
            if (friend_id > 0) {
                nameValuePairs.add(new BasicNameValuePair("friend_id", String.valueOf(friend_id)));
            } else {
                nameValuePairs.add(new BasicNameValuePair("friend_id", friend_ids));
            }

            // api 로그
            LogUtil.d("aa", "친구 삭제 url=" + reqUrl + "?user_id=" + user_id
                    + "&friend_id=" + friend_id + "&friend_ids=" + friend_ids);


            // The log line above prints both friend_id and friend_ids, but only the value chosen
            // above goes into this body.
            UrlEncodedFormEntity param = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
            httpPost.setEntity(param);

            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);

            HttpResponse httpResponse = httpClient.execute(httpPost);

            HttpEntity httpEntity = httpResponse.getEntity();

            if (httpEntity != null) {
                String strEntity = EntityUtils.toString(httpEntity);

                LogUtil.d("aa", "친구 삭제 결과=" + strEntity);

                // An empty body skips parsing and falls through to return null.
                if (strEntity != null && !strEntity.equals("")) {
                    JSONObject jsonObj = new JSONObject(strEntity);

                    // Throws when "list" is absent or is not an array, which the catch turns into
                    // null.
                    JSONArray jsonList = jsonObj.getJSONArray("list");

                    RequestResult data = null;

                    Gson gson = new Gson();

                    // Only the first element is read; an empty array gives a null result.
                    if (jsonList.length() > 0) {
                        data = gson.fromJson(jsonList.get(0).toString(), RequestResult.class);

                    }

                    return data;
                }
            }
        } catch (Exception ex) {
            // Every failure ends here, is printed, and the method then returns null.
            ex.printStackTrace();
        } finally {
            if (httpClient != null) {
                // Shuts the client down on every path once it exists, including after the early
                // return.
                httpClient.getConnectionManager().shutdown();
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(RequestResult result) {
        super.onPostExecute(result);
        if (iDelFriendListener != null) {
            // Only friend_id is passed back, which is 0 in the multi-friend case, so callers of
            // that constructor must keep track of the ids themselves.
            iDelFriendListener.onDelFriend(result, friend_id);
        }

        if (progressDialog != null) {
            try {
                // Exceptions from dismiss are swallowed so onPostExecute always completes.
                progressDialog.dismiss();
            } catch (Exception ex) {

            }
        }
    }


    /**
     * Called on the main thread with the result or null and the numeric friend id.
     */
    public interface IDelFriendListener {
        public void onDelFriend(RequestResult result, long friend_id);
    }
}
