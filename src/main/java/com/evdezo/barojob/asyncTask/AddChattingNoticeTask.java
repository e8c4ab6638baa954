/*
 * Marks a chat message as its room's notice. It shows a progress dialog and POSTs the message id
 * as the only form field "id", with the stored cookie, to saveNotice.do. The first element of the
 * reply's "list" becomes the RequestResult. The listener gets it, null on any failure or empty
 * reply, before the dialog is dismissed.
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

/**
 * 공지사항 등록: marks one chat message as a notice of its room (read back by
 * GetChattingNoticeTask).
 */
public class AddChattingNoticeTask extends AsyncTask<Void, Void, RequestResult> {

    private Context context;
    /**
     * Kept as a String and sent unchanged as the "id" field.
     */
    private String chatting_msg_id;
    private IAddChattingNoticeListener iAddChattingNoticeListener;
    private CustomProgressDialog progressDialog;

    public AddChattingNoticeTask(Context context, String chatting_msg_id, IAddChattingNoticeListener iAddChattingNoticeListener) {
        this.context = context;
        this.chatting_msg_id = chatting_msg_id;
        this.iAddChattingNoticeListener = iAddChattingNoticeListener;
    }

    @Override
    protected void onPreExecute() {
        // Shown before the request; dismissed in onPostExecute after the listener runs.
        progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
        super.onPreExecute();
    }

    @Override
    protected RequestResult doInBackground(Void... params) {
        HttpClient client = new DefaultHttpClient();
        try {
            String url = context.getString(R.string.base_url, "/mobile/chatting/saveNotice.do");
            HttpPost post = new HttpPost(url);
            // The cookie stored in preferences is sent as the Cookie header.
            post.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
            List<NameValuePair> data = new ArrayList<>();
            data.add(new BasicNameValuePair("id", chatting_msg_id));
            // The log line writes the id as a query string for reading, but the id is sent in the
            // POST body below.
            LogUtil.d("aa", "채팅 공지 등록 url=" + url + "?id=" + chatting_msg_id);
            post.setEntity(new UrlEncodedFormEntity(data, "UTF-8"));
            // Both timeouts use the LOGIN constants from StaticValues.
            HttpConnectionParams.setConnectionTimeout(client.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(client.getParams(), StaticValues.TIMEOUT_SO_LOGIN);

            HttpResponse res = client.execute(post);
            HttpEntity resEntity = res.getEntity();
            if (resEntity != null) {
                String result = EntityUtils.toString(resEntity);
                LogUtil.d("aa", "채팅 공지 등록 결과=" + result);
                // Only the first element of "list" is used.
                if (result != null && !result.equals("")) {
                    JSONObject jsonObject = new JSONObject(result);
                    // A reply without "list" throws here and the catch turns it into null.
                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                    Gson gson = new Gson();
                    // An empty "list" falls through to the null return below.
                    if (jsonArray.length() > 0) {
                        return gson.fromJson(jsonArray.get(0).toString(), RequestResult.class);
                    }
                }
            }
            return null;
        } catch (Exception e) {
            // Any failure ends as a null result.
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, so each call shuts down its own client's connections.
            client.getConnectionManager().shutdown();
        }
    }

    @Override
    protected void onPostExecute(RequestResult result) {
        super.onPostExecute(result);

        if (iAddChattingNoticeListener != null) {
            // A null result reaches the listener too; the listener must check it.
            iAddChattingNoticeListener.onAddChattingNotice(result);
        }
        if (progressDialog != null) {
            // Any exception from dismiss is ignored.
            try { progressDialog.dismiss(); } catch (Exception ex) {}
        }
    }

    public interface IAddChattingNoticeListener {
        public void onAddChattingNotice(RequestResult result);
    }
}
