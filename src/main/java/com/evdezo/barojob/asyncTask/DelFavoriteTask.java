/*
 * Removes a favorite between the signed-in user and another user in the background. It posts the
 * current user's id, the other user's id and a favorite type to the favorite delete endpoint, and
 * parses the first entry of the reply's "list" array into a RequestResult. onPreExecute opens a
 * progress dialog and doInBackground sends the request. onPostExecute passes the result, together
 * with the same target id and type, to the listener before dismissing the dialog. Failed requests,
 * empty bodies and empty lists all yield null.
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
 * [좋아요] 삭제(개인)
 */
public class DelFavoriteTask extends AsyncTask<Void, Void, RequestResult> {

    /**
     * Needed on the main thread for the progress dialog and on the worker thread to resolve the
     * URL string resource.
     */
    private Context context;
    // 좋아요를 삭제할 상대방 아이디
    private String favorite_user_id = "";
    // 좋아요 타입
    private int favorite_type = 1;

    /**
     * Created in onPreExecute and dismissed in onPostExecute, so it stays visible for the whole
     * request.
     */
    private CustomProgressDialog progressDialog;

    private IDelFavoriteListener iAddFriendListener;

    /**
     * Both field initializers are replaced here, so the target id and type come only from these
     * arguments.
     */
    public DelFavoriteTask(Context context, String favorite_user_id, int favorite_type, IDelFavoriteListener iAddFriendListener) {
        this.context = context;
        this.favorite_user_id = favorite_user_id;
        this.favorite_type = favorite_type;
        this.iAddFriendListener = iAddFriendListener;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);

        super.onPreExecute();
    }

    @Override
    protected RequestResult doInBackground(Void... params) {
        // Built before the try so that finally can always shut it down.
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {

            // The endpoint path is substituted into the base_url format string.
            String reqUrl = context.getString(R.string.base_url, "/mobile/favorite/del.do");

            HttpPost httpPost = new HttpPost(reqUrl);

            //저장된 쿠키 전송
            httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

            // The three fields go both to the log call and into the form body, so the log mirrors
            // the request.
            List<NameValuePair> pairList = new ArrayList<NameValuePair>();
            // The user id is read from the global signed-in user rather than from a constructor
            // argument; if mUser is null, the resulting NullPointerException is caught below and
            // the task returns null.
            pairList.add(new BasicNameValuePair("user_id", String.valueOf(MainApplication.mUser.getId())));
            pairList.add(new BasicNameValuePair("favorite_user_id", favorite_user_id));
            // The type is sent as a decimal string, so a favorite_type of 2 is posted as "2".
            pairList.add(new BasicNameValuePair("favorite_type", String.valueOf(favorite_type)));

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

                // An empty body skips parsing and falls through to return null.
                if (strEntity != null && !strEntity.equals("")) {
                    JSONObject jsonObj = new JSONObject(strEntity);

                    // A missing or non-array "list" throws here, and the catch converts that into
                    // a null result.
                    JSONArray jsonList = jsonObj.getJSONArray("list");

                    RequestResult data = null;

                    Gson gson = new Gson();

                    // Only the first element is used; an empty array makes the method return null
                    // even though the reply parsed.
                    if (jsonList.length() > 0) {
                        data = gson.fromJson(jsonList.get(0).toString(), RequestResult.class);

                    }

                    return data;
                }
            }
        } catch (Exception ex) {
            // Printing is the only handling; the method then returns null.
            ex.printStackTrace();
        } finally {
            // Runs on every path, including the return inside the try.
            httpClient.getConnectionManager().shutdown();
        }

        return null;
    }

    @Override
    protected void onPostExecute(RequestResult result) {
        super.onPostExecute(result);
        // The listener receives the target id and type unchanged, so the caller can update the
        // matching entry even when result is null.
        if (iAddFriendListener != null) {
            iAddFriendListener.onDelFavorite(result, favorite_user_id, favorite_type);
        }

        if (result != null) {
            if ("0".equals(result.get_STATUS())) {

            }
        }

        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
                // Nulling the field keeps a second pass from dismissing the dialog again.
                progressDialog = null;
            } catch (Exception ex) {

            }
        }
    }


    /**
     * Invoked on the main thread after the request, with the result or null plus the target id and
     * type.
     */
    public interface IDelFavoriteListener {
        public void onDelFavorite(RequestResult result, String favorite_user_id, int favorite_type);
    }
}
