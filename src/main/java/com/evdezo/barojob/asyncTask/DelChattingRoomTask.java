/*
 * Deletes chat rooms on the server in the background by posting the given ids string as one form
 * field, then turns the first element of the reply's "list" array into a RequestResult. AsyncTask
 * calls onPreExecute on the calling thread, which opens a progress dialog, and runs doInBackground
 * on a worker thread to do the request. It then calls onPostExecute on the main thread, which
 * gives the listener the result and the same ids, then closes the dialog. The listener gets null
 * when the request throws, the body is missing or empty, or the array is empty.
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
 * 채팅방 삭제
 */
public class DelChattingRoomTask extends AsyncTask<Void, Void, RequestResult> {

    /**
     * Used both to resolve the request URL and to show the progress dialog, so it must still be
     * able to host a dialog when the task starts.
     */
    private Context context;
    /**
     * Sent unchanged as the single "id" form value and handed back to the listener, so the caller
     * can tell which rooms the result refers to.
     */
    private String ids;
    private CustomProgressDialog progressDialog;
    private IDelChattingRoomListener iDelChattingRoomListener;

    public DelChattingRoomTask(Context context, String ids, IDelChattingRoomListener iDelChattingRoomListener) {
        this.context = context;
        this.ids = ids;
        this.iDelChattingRoomListener = iDelChattingRoomListener;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);

        super.onPreExecute();
    }

    @Override
    protected RequestResult doInBackground(Void... params) {
        // Declared outside the try so the finally block can reach it; the null check there covers
        // the case where construction itself throws.
        DefaultHttpClient httpClient = null;
        try {
            httpClient = new DefaultHttpClient();

            // The base_url resource is a format string, and this path is substituted into it to
            // form the full endpoint.
            String reqUrl = context.getString(R.string.base_url, "/mobile/chatting/delRoom.do");

            HttpPost httpPost = new HttpPost(reqUrl);

            //저장된 쿠키 전송
            httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

            List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("id", ids));

            // The query-string form is only for the log; the request itself carries the id in the
            // POST body.
            LogUtil.d("aa", "채팅방 삭제 url=" + reqUrl + "?id=" + ids);

            UrlEncodedFormEntity param = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
            httpPost.setEntity(param);

            // Both timeouts are applied to this client's params before execute, so they govern
            // this request only.
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);

            HttpResponse httpResponse = httpClient.execute(httpPost);

            HttpEntity httpEntity = httpResponse.getEntity();

            if (httpEntity != null) {
                String strEntity = EntityUtils.toString(httpEntity);

                LogUtil.d("aa", "채팅방 삭제 결과=" + strEntity);

                if (strEntity != null && !strEntity.equals("")) {
                    JSONObject jsonObj = new JSONObject(strEntity);

                    // getJSONArray throws when "list" is missing or is not an array; the catch
                    // below turns that into a null result.
                    JSONArray jsonList = jsonObj.getJSONArray("list");

                    RequestResult data = null;

                    Gson gson = new Gson();

                    // Only the first element is read, and an empty array leaves data null, so a
                    // well-formed reply can still give the listener null.
                    if (jsonList.length() > 0) {
                        data = gson.fromJson(jsonList.get(0).toString(), RequestResult.class);

                    }

                    return data;
                }
            }
        } catch (Exception ex) {
            // Network, JSON and Gson failures all end here; the method then falls through to
            // return null.
            ex.printStackTrace();
        } finally {
            if (httpClient != null) {
                // Runs on every path, including the return inside the try, and releases this
                // one-off client's connections.
                httpClient.getConnectionManager().shutdown();
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(RequestResult result) {
        super.onPostExecute(result);
        // The listener runs before the dialog is dismissed and must accept a null result.
        if (iDelChattingRoomListener != null) {
            iDelChattingRoomListener.onDelChattingRoom(result, ids);
        }
        if (progressDialog != null) {
            // Any exception from dismiss is swallowed, so closing the dialog cannot disturb the
            // callback that has already run.
            try {
                progressDialog.dismiss();
            } catch (Exception ex) {

            }
        }
    }


    /**
     * Implemented by the caller and invoked on the main thread with the parsed result or null,
     * plus the ids the task was created with.
     */
    public interface IDelChattingRoomListener {
        public void onDelChattingRoom(RequestResult result, String ids);
    }

}
