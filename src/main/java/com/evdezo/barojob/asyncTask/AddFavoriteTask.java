/*
 * Saves a favorite for another user to /mobile/favorite/save.do on behalf of the logged-in user,
 * with a progress dialog shown while the request runs. The constructor fixes the target user id,
 * the favorite type and the listener. onPreExecute shows the dialog, and doInBackground posts
 * three form fields with the saved session cookie and converts the first element of the response's
 * list array into a RequestResult. onPostExecute reports the result with the target id and type to
 * the listener, then dismisses the dialog; a null result means the request failed or the server
 * returned no data.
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
 * 좋아요 추가 요청 AsyncTask
 */
public class AddFavoriteTask extends AsyncTask<Void, Void, RequestResult> {
    private CustomProgressDialog progressDialog;
    private Context context;

    private IAddFavoriteListener iAddFriendListener;

    public interface IAddFavoriteListener {
        /**
         * favorite_user_id and favorite_type are passed back unchanged from the constructor, so
         * the caller can update the matching item without keeping its own reference.
         */
        public void onAddFavorite(RequestResult result,String favorite_user_id,int favorite_type);
    }

    private String favorite_user_id = "";
    /**
     * The initial 1 is overwritten by the constructor.
     */
    private int favorite_type = 1;

    public AddFavoriteTask(Context context, String favorite_user_id, int favorite_type,IAddFavoriteListener iAddFriendListener) {
        this.context = context;
        this.favorite_user_id = favorite_user_id;
        this.iAddFriendListener = iAddFriendListener;
        this.favorite_type = favorite_type;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = CustomProgressDialog.show(context, "", "",
                true, true, null);
        super.onPreExecute();
    }

    @Override
    protected RequestResult doInBackground(Void... params) {
        // One client per task, shut down in finally after the single request.
        HttpClient httpClient = new DefaultHttpClient();
        try {
            String loginUrl = context.getString(R.string.base_url,"/mobile/favorite/save.do");
            HttpPost request = new HttpPost(loginUrl);
            request.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // The sender id comes from MainApplication.mUser, so a user must be loaded before
            // execute. If mUser is null, the NullPointerException is caught below and the listener
            // gets null.
            nameValuePairs.add(new BasicNameValuePair("user_id", String.valueOf(MainApplication.mUser.getId())));
            // The target id is sent as given; an empty string is posted as an empty field.
            nameValuePairs.add(new BasicNameValuePair("favorite_user_id",favorite_user_id));
            nameValuePairs.add(new BasicNameValuePair("favorite_type",String.valueOf(favorite_type)));

            LogUtil.logHttpParameters("aa", "좋아요 추가",loginUrl, nameValuePairs);

            // UTF-8 form encoding; the timeouts share the login connection and socket constants.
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
                    // Only the list array of the reply is read. An empty array returns null, just
                    // like an empty body or an exception.
                    JSONArray jsonArray = new JSONObject(jsonString).getJSONArray("list");
                    RequestResult requestResult = new RequestResult();
                    Gson gson = new Gson();
                    // For {"list":[{...}]}, Gson maps that single object onto RequestResult; extra
                    // elements are never read.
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
            // Called on the UI thread before the dialog is closed, even when the result is null.
            iAddFriendListener.onAddFavorite(requestResult,favorite_user_id,favorite_type);
        }
        if (requestResult != null) {
            if ("0".equals(requestResult.get_STATUS())) {
            } else {
            }

        }
        if (null != progressDialog) {
            try {
                // Failures from dismiss are ignored, and the field is cleared afterwards.
                progressDialog.dismiss();
                progressDialog = null;
            } catch(Exception e){

            }
        }
    }
}
