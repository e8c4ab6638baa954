/*
 * Posts a favorite-store save request for a given user id and favorite type to
 * /mobile/favoritestore/save.do, with a progress dialog shown for the duration. onPreExecute opens
 * the dialog on the UI thread. doInBackground sends the form with the stored session cookie and
 * maps the first entry of the response's list array into a RequestResult. onPostExecute passes
 * that result and the requested type to the listener, then dismisses the dialog; any failure or
 * empty reply reaches the listener as a null result.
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
import ch.boye.httpclientandroidlib.params.HttpParams;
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
 * 관심 매장 추가 요청 AsyncTask
 */
public class AddFavoriteStoreTask extends AsyncTask<Void, Void, RequestResult> {
    private CustomProgressDialog progressDialog;
    private Context context;

    /**
     * Supplied through the constructor and may be null; the null check in onPostExecute then skips
     * the callback.
     */
    private IAddFavoriteStoreListener iAddFriendListener;

    public interface IAddFavoriteStoreListener {
        /**
         * type echoes the favoritestore_type the task was built with, so one listener can tell
         * apart requests of different types.
         */
        public void onAddFavoriteStore(RequestResult result,int type);
    }

    private String user_id = "";
    /**
     * The default of 1 is always replaced by the constructor argument.
     */
    private int favoritestore_type = 1;

    public AddFavoriteStoreTask(Context context, String user_id, int favoritestore_type, IAddFavoriteStoreListener iAddFriendListener) {
        this.context = context;
        this.user_id = user_id;
        this.iAddFriendListener = iAddFriendListener;
        this.favoritestore_type = favoritestore_type;
    }

    @Override
    protected void onPreExecute() {
        // The dialog is created before the background work starts, so the context must be able to
        // host a dialog when execute is called.
        progressDialog = CustomProgressDialog.show(context, "", "",
                true, true, null);
        super.onPreExecute();
    }

    @Override
    protected RequestResult doInBackground(Void... params) {
        // Created outside try, so the finally block can shut it down without a null check; the
        // client lives for this one request only.
        HttpClient httpClient = new DefaultHttpClient();
        try {
            String loginUrl = context.getString(R.string.base_url,"/mobile/favoritestore/save.do");
            HttpPost request = new HttpPost(loginUrl);
            request.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // user_id is the value passed in by the caller, not the logged-in user.
            nameValuePairs.add(new BasicNameValuePair("user_id",user_id));
            nameValuePairs.add(new BasicNameValuePair("favoritestore_type",String.valueOf(favoritestore_type)));

            // Logs the URL and parameters for debugging; the body actually sent is the encoded
            // form set on the next line.
            LogUtil.logHttpParameters("aa", "좋아요 추가",loginUrl, nameValuePairs);

            request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpParams httpParameters = httpClient.getParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(httpParameters, StaticValues.TIMEOUT_SO_LOGIN);
            HttpResponse response = httpClient.execute(request);

            HttpEntity httpEntity = response.getEntity();
            if(null != httpEntity) {
                String jsonString = EntityUtils.toString(httpEntity);
                LogUtil.d("aa","좋아요 추가 결과=" + jsonString);
                if(null == jsonString || jsonString.equals("")){
                } else {
                    // Expects {"list":[...]}. Parse errors or a missing list are caught below and
                    // become a null result, and so does an empty array.
                    JSONArray jsonArray = new JSONObject(jsonString).getJSONArray("list");
                    RequestResult requestResult = new RequestResult();
                    Gson gson = new Gson();
                    if (jsonArray.length() > 0) {//데이터가 있는경우
                        requestResult = gson.fromJson(jsonArray.get(0).toString(),
                                RequestResult.class);
                        return requestResult;
                    } else {//데이터가 없는경우
                        return null;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }

        return null;
    }

    @Override
    protected void onPostExecute(RequestResult requestResult) {
        super.onPostExecute(requestResult);
        if (iAddFriendListener != null) {
            // The listener is notified before the dialog is dismissed.
            iAddFriendListener.onAddFavoriteStore(requestResult,favoritestore_type);
        }
        if (requestResult != null) {
            "0".equals(requestResult.get_STATUS());
        }
        if (null != progressDialog) {
            try {
                progressDialog.dismiss();
                // Cleared after dismissing; any exception thrown by dismiss is swallowed, after
                // the listener has already run.
                progressDialog = null;
            } catch(Exception e){

            }
        }
    }
}
