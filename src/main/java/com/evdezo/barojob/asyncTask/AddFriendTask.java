/*
 * Uploads a batch of contacts as friends of the logged-in user to /mobile/friend/save.do. The
 * caller passes the contacts already serialized as a JSON array string, a listener and a flag
 * saying whether progress should be shown; a second constructor also takes an existing progress
 * dialog to reuse. onPreExecute creates a dialog only when one is wanted and none was supplied.
 * doInBackground posts user_id and contactJsonArray with the session cookie and maps the first
 * element of the response's list array into a RequestResult. onPostExecute notifies the listener
 * and then dismisses whichever dialog the task holds.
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
 * 친구 추가 요청 AsyncTask
 */
public class AddFriendTask extends AsyncTask<Void, Void, RequestResult> {
    private CustomProgressDialog progressDialog;
    private Context context;
    private IAddFriendListener iAddFriendListener;
    /**
     * Sent verbatim as one form field; the task neither parses nor checks the JSON inside it.
     */
    private String contactJsonArray = "";
    /**
     * Controls whether a dialog is created, and is also handed back to the listener so the caller
     * knows which mode the request ran in.
     */
    private boolean isShowProgress = false;

    public interface IAddFriendListener {
        /**
         * result is null on network error, empty body, malformed JSON or an empty list.
         */
        public void onAddFriend(RequestResult result,boolean isShowProgress);
    }

    public AddFriendTask(Context context, String contactJsonArray,IAddFriendListener iAddFriendListener,boolean isShowProgress) {
        this.context = context;
        this.contactJsonArray = contactJsonArray;
        this.iAddFriendListener = iAddFriendListener;
        this.isShowProgress = isShowProgress;
    }

    /**
     * A dialog passed in here is taken over by the task: onPreExecute opens no other, and
     * onPostExecute dismisses it and drops its own reference. The caller's reference then points
     * to a dismissed dialog.
     */
    public AddFriendTask(Context context, String contactJsonArray,IAddFriendListener iAddFriendListener,boolean isShowProgress,CustomProgressDialog progressDialog) {
        this.context = context;
        this.contactJsonArray = contactJsonArray;
        this.isShowProgress = isShowProgress;
        this.progressDialog = progressDialog;
        this.iAddFriendListener = iAddFriendListener;
    }

    @Override
    protected void onPreExecute() {
        // Example: isShowProgress true with no dialog shows a new one; true with a supplied dialog
        // reuses it; false with none shows nothing and leaves nothing to dismiss. A dialog
        // supplied with isShowProgress false is still dismissed at the end.
        if (isShowProgress && progressDialog == null) {
            progressDialog = CustomProgressDialog.show(context, "", "",
                    true, true, null);
        }
        super.onPreExecute();
    }

    @Override
    protected RequestResult doInBackground(Void... params) {
        HttpClient httpClient = new DefaultHttpClient();
        try {
            String loginUrl = context.getString(R.string.base_url,"/mobile/friend/save.do");
            HttpPost request = new HttpPost(loginUrl);
            request.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

            List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
            // Requires MainApplication.mUser to be set; a null user throws inside try and gives a
            // null result.
            nameValuePairs.add(new BasicNameValuePair("user_id", String.valueOf(MainApplication.mUser.getId())));
            nameValuePairs.add(new BasicNameValuePair("contactJsonArray",contactJsonArray));
            // The log shows a query-string form for debugging only; the contacts string is printed
            // raw here, while the posted body is URL-encoded.
            LogUtil.d("aa","친구 추가 url=" + loginUrl + "?user_id=" + MainApplication.mUser.getId()
                    + "&contactJsonArray=" + contactJsonArray);

            request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpParams httpParameters = httpClient.getParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(httpParameters, StaticValues.TIMEOUT_SO_LOGIN);
            HttpResponse response = httpClient.execute(request);

            HttpEntity httpEntity = response.getEntity();
            if(null != httpEntity) {
                String jsonString = EntityUtils.toString(httpEntity);
                LogUtil.d("aa","친구 추가 결과=" + jsonString);
                if(null == jsonString || jsonString.equals("")){
                } else {
                    // Any JSONException from a missing list key or a bad body is caught below and
                    // becomes null.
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
            // The client is shut down on every exit path, including the returns inside try.
            httpClient.getConnectionManager().shutdown();
        }

        return null;
    }

    @Override
    protected void onPostExecute(RequestResult requestResult) {
        super.onPostExecute(requestResult);
        if (iAddFriendListener != null) {
            // The listener runs before the dialog is dismissed.
            iAddFriendListener.onAddFriend(requestResult,isShowProgress);
        }
        if (requestResult != null) {
            if ("0".equals(requestResult.get_STATUS())) {
            } else {
            }

        }
        if (null != progressDialog) {
            try {
                // Exceptions from dismiss are swallowed, and the reference is cleared after a
                // successful dismiss.
                progressDialog.dismiss();
                progressDialog = null;
            } catch(Exception e){

            }
        }
    }
}
