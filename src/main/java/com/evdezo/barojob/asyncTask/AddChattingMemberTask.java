/*
 * Adds users to an existing chat room. It shows a progress dialog, then joins the users' ids into
 * one field and POSTs them with the room id and the stored cookie to saveMember.do. It reads the
 * first element of the reply's "list" into a RequestResult and gives it back with the same
 * userList to the listener, then dismisses the dialog. Any network or parse failure, or an empty
 * reply, gives a null result.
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
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.LogUtil;
import com.evdezo.barojob.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 대화상대 추가: adds the picked users to a group chat room (room_type 2 to 4). The user list is
 * handed back with the result.
 */
public class AddChattingMemberTask extends AsyncTask<Void, Void, RequestResult> {

    private Context context;
    private long chatting_room_id;
    private ArrayList<User> userList;
    private IAddChattingMemberListener iAddChattingMemberListener;
    private CustomProgressDialog progressDialog;

    public AddChattingMemberTask(Context context, long chatting_room_id, ArrayList<User> userList, IAddChattingMemberListener iAddChattingMemberListener) {
        this.context = context;
        this.chatting_room_id = chatting_room_id;
        this.userList = userList;
        this.iAddChattingMemberListener = iAddChattingMemberListener;
    }

    @Override
    protected void onPreExecute() {
        // Shown before the request starts and dismissed in onPostExecute only after the listener
        // has run.
        progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
        super.onPreExecute();
    }

    @Override
    protected RequestResult doInBackground(Void... params) {
        // The members go as one comma list of user ids, e.g. "12,34".
        StringBuilder user_ids = new StringBuilder();
        // A null or empty userList sends an empty user_ids value instead of failing.
        for (int i = 0; userList != null && i < userList.size(); i++) {
            if (i > 0)
                user_ids.append(",");
            user_ids.append(userList.get(i).getId());
        }

        HttpClient client = new DefaultHttpClient();
        try {
            String url = context.getString(R.string.base_url, "/mobile/chatting/saveMember.do");
            HttpPost post = new HttpPost(url);
            // The cookie stored in preferences is sent as the Cookie header of this request.
            post.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
            List<NameValuePair> data = new ArrayList<>();
            data.add(new BasicNameValuePair("chatting_room_id", String.valueOf(chatting_room_id)));
            data.add(new BasicNameValuePair("user_ids", user_ids.toString()));
            LogUtil.logHttpParameters("aa", "채팅멤버 추가", url, data);
            post.setEntity(new UrlEncodedFormEntity(data, "UTF-8"));
            // Both connect and read timeouts use the LOGIN constants from StaticValues.
            HttpConnectionParams.setConnectionTimeout(client.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(client.getParams(), StaticValues.TIMEOUT_SO_LOGIN);

            HttpResponse res = client.execute(post);
            HttpEntity resEntity = res.getEntity();
            if (resEntity != null) {
                String result = EntityUtils.toString(resEntity);
                LogUtil.d("aa", "채팅멤버 추가 결과=" + result);
                // Only the first element of "list" is used.
                if (result != null && !result.equals("")) {
                    JSONObject jsonObject = new JSONObject(result);
                    // getJSONArray throws when "list" is missing; the catch below then turns that
                    // into a null result.
                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                    Gson gson = new Gson();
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
            // Runs on every path, including the early returns and exceptions, so each task closes
            // its own client's connections.
            client.getConnectionManager().shutdown();
        }
    }

    @Override
    protected void onPostExecute(RequestResult result) {
        super.onPostExecute(result);

        if (iAddChattingMemberListener != null) {
            // The listener is called with a null result too, so it must check result before
            // reading it; it also gets back the userList it passed in.
            iAddChattingMemberListener.onAddChattingMember(result, userList);
        }
        if (progressDialog != null) {
            // Any exception from dismiss is ignored, so the listener call above has already run.
            try { progressDialog.dismiss(); } catch (Exception ex) {}
        }
    }

    public interface IAddChattingMemberListener {
        public void onAddChattingMember(RequestResult result, ArrayList<User> userList);
    }
}
