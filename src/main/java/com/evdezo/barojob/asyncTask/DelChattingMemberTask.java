/*
 * Sends a member-removal request for a chatting room identified only by its room id, and reports
 * back on the UI thread. doInBackground posts chatting_room_id with the session cookie, logs the
 * request and maps the first element of the response's "list" array to a RequestResult, or to null
 * on failure. onPostExecute passes that result, together with the same room id, to the
 * IDelChattingMemberListener. It then dismisses the progress dialog opened in onPreExecute. Each
 * run uses and shuts down its own HTTP client.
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
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.LogUtil;
import com.evdezo.barojob.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DelChattingMemberTask extends AsyncTask<Void, Void, RequestResult> {

    private Context context;
    /**
     * Sent as the form field and also echoed back to the listener, so the caller can tell which
     * room a result belongs to.
     */
    private String chatting_room_id;
    private IDelChattingMemberListener iDelChattingMemberListener;
    private CustomProgressDialog progressDialog;

    public DelChattingMemberTask(Context context, String chatting_room_id,  IDelChattingMemberListener iDelChattingMemberListener){
        this.context = context;
        this.chatting_room_id = chatting_room_id;
        this.iDelChattingMemberListener = iDelChattingMemberListener;
    }

    @Override
    protected void onPreExecute() {

        // Shown on the UI thread before doInBackground and dismissed at the end of onPostExecute.
        progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
        super.onPreExecute();
    }

    @Override
    protected RequestResult doInBackground(Void... params) {
        HttpClient client = new DefaultHttpClient();
        try {
            // The delMember path is substituted into the base_url format string.
            String url = context.getString(R.string.base_url, "/mobile/chatting/delMember.do");
            HttpPost post = new HttpPost(url);
            post.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
            List<NameValuePair> data = new ArrayList<>();
            // The room id string is sent unchanged as the chatting_room_id form field.
            data.add(new BasicNameValuePair("chatting_room_id", chatting_room_id));
            LogUtil.d("aa", "채팅멤버 삭제 url=" + url + "?chatting_room_id=" + chatting_room_id);
            post.setEntity(new UrlEncodedFormEntity(data, "UTF-8"));
            // Both timeouts are configured before execute; a timeout throws into the catch and
            // yields null.
            HttpConnectionParams.setConnectionTimeout(client.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(client.getParams(), StaticValues.TIMEOUT_SO_LOGIN);

            // 요청결과를 HttpResponse로 한다.
            HttpResponse res = client.execute(post);
            HttpEntity resEntity = res.getEntity();
            if (resEntity != null) {
                String result = null;
                result = EntityUtils.toString(resEntity);
                LogUtil.d("aa", "채팅멤버 삭제 결과=" + result);
                if (result != null && !result.equals("")) {
                    JSONObject jsonObject = new JSONObject(result);
                    // A missing "list" key throws and becomes null; an empty array also returns
                    // null, and only the first element is deserialized.
                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                    RequestResult requestResult = new RequestResult();
                    Gson gson = new Gson();
                    if (jsonArray.length() > 0){
                        String model = jsonArray.get(0).toString();
                        requestResult = gson.fromJson(model,  RequestResult.class);
                        return requestResult;
                    }
                }
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Shuts down this task's client on every exit path, including returns from inside the
            // try and exceptions.
            client.getConnectionManager().shutdown();
        }
    }

    @Override
    protected void onPostExecute(RequestResult result) {
        super.onPostExecute(result);

        if (iDelChattingMemberListener != null) {
            // The room id passed here is the one given to the constructor, not taken from the
            // response; the result may be null.
            iDelChattingMemberListener.onDelChattingMember(result, chatting_room_id);
        }
        if(progressDialog !=null)
        {
            // Exceptions from dismiss are swallowed so that closing the dialog cannot throw out of
            // onPostExecute.
            try{progressDialog.dismiss();}catch (Exception ex){}
        }
    }

    public interface IDelChattingMemberListener {
        public void onDelChattingMember(RequestResult requestResult, String chatting_room_id);
    }
}
