/*
 * Deletes a store favorite in the background by posting a numeric id to the favoritestore delete
 * endpoint, then returns the first entry of the reply's "list" array as a RequestResult.
 * onPreExecute shows a progress dialog, and doInBackground performs the POST with the stored
 * cookie and fixed timeouts. onPostExecute hands the result and the same id to the listener, then
 * dismisses the dialog. Any failure, empty body or empty list reaches the listener as null.
 */
package com.evdezo.barojob.asyncTask;

import android.content.Context;
import android.os.AsyncTask;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.NameValuePair;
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
 * [좋아요] 삭제(업체)
 */
public class DelFavoriteStoreTask extends AsyncTask<Void, Void, RequestResult> {

    private Context context;
    /**
     * Sent as its decimal string in the "id" form field, so 15 becomes "15"; the listener receives
     * the same value back.
     */
    private long id;
    private CustomProgressDialog progressDialog;
    /**
     * May be null, in which case the result is dropped and only the dialog is closed.
     */
    private IDelFavoriteStoreListener iAddFriendListener;

    public DelFavoriteStoreTask(Context context, long id, IDelFavoriteStoreListener iAddFriendListener) {
        this.context = context;
        this.id = id;
        this.iAddFriendListener = iAddFriendListener;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);

        super.onPreExecute();
    }

    @Override
    protected RequestResult doInBackground(Void... params) {
        // Created before the try, so the finally block can shut it down without a null check.
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {

            // The endpoint path is substituted into the base_url format string to form the full
            // request URL.
            String reqUrl = context.getString(R.string.base_url, "/mobile/favoritestore/del.do");

            HttpPost httpPost = new HttpPost(reqUrl);

            //저장된 쿠키 전송
            httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

            // The same list is logged and then encoded as the POST body, so the logged parameters
            // match what is sent.
            List<NameValuePair> pairList = new ArrayList<NameValuePair>();
            pairList.add(new BasicNameValuePair("id", String.valueOf(id)));

            //api 로그용
            LogUtil.logHttpParameters("aa", "좋아요 삭제", reqUrl, pairList);

            UrlEncodedFormEntity param = new UrlEncodedFormEntity(pairList, "UTF-8");
            httpPost.setEntity(param);

            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);

            HttpResponse httpResponse = httpClient.execute(httpPost);

            HttpEntity httpEntity = httpResponse.getEntity();

            if (httpEntity != null) {
                String strEntity = EntityUtils.toString(httpEntity);

                LogUtil.d("aa", "좋아요 삭제 결과=" + strEntity);

                // An empty body is handled like a missing entity: the method falls through to the
                // final return null.
                if (strEntity != null && !strEntity.equals("")) {
                    JSONObject jsonObj = new JSONObject(strEntity);

                    // Throws if "list" is absent or is not an array; the catch below turns that
                    // into a null result.
                    JSONArray jsonList = jsonObj.getJSONArray("list");

                    RequestResult data = null;

                    Gson gson = new Gson();

                    // Only index 0 is converted; with an empty array the method still returns, but
                    // with null.
                    if (jsonList.length() > 0) {
                        data = gson.fromJson(jsonList.get(0).toString(), RequestResult.class);

                    }

                    return data;
                }
            }
        } catch (Exception ex) {
            // The exception is only printed, and the task then returns null.
            ex.printStackTrace();
        } finally {
            // Runs on every path, including the early return inside the try, and closes this
            // client's connections.
            httpClient.getConnectionManager().shutdown();
        }

        return null;
    }

    @Override
    protected void onPostExecute(RequestResult result) {
        super.onPostExecute(result);
        // The listener always runs before the dialog is dismissed and must accept a null result.
        if (iAddFriendListener != null) {
            iAddFriendListener.onDelFavoriteStore(result, id);
        }

        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
                // Clearing the field means the null check above skips this dialog if the method
                // runs again.
                progressDialog = null;
            } catch (Exception ex) {

            }
        }
    }


    /**
     * Called on the main thread with the parsed result or null and the id the task was built with.
     */
    public interface IDelFavoriteStoreListener {
        public void onDelFavoriteStore(RequestResult result, long id);
    }
}
