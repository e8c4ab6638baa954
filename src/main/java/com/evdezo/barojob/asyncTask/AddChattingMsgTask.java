/*
 * Sends one chat message. It shows a progress dialog, then builds the form fields from the room
 * id, message, optional member id and, for a new room, the users and room type. It POSTs them with
 * the stored cookie to saveMsg.do and reads the first element of the reply's "list" as a
 * RequestResult. onPostExecute passes that result, which may be null, to the listener and then
 * dismisses the dialog.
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
 * 메시지 전송: sends one text message to a room. Without a room (chatting_room_id 0) the message goes
 * to the users of friendList and the server makes the room; its id comes back as _RESULT. In a 1:1
 * consultation (member_id) it goes to that member of the room alone, as msg_type 51.
 */
public class AddChattingMsgTask extends AsyncTask<Void, Void, RequestResult> {

    private Context context;
    private long chatting_room_id;
    private String msg;
    private ArrayList<User> userList;
    private int room_type;
    private long member_id;
    private IAddChattingMsgListener iAddChattingMsgListener;
    private CustomProgressDialog progressDialog;

    public AddChattingMsgTask(Context context, long chatting_room_id, String msg, ArrayList<User> userList, int room_type, long member_id, IAddChattingMsgListener iAddChattingMsgListener) {
        this.context = context;
        this.chatting_room_id = chatting_room_id;
        this.msg = msg;
        this.userList = userList;
        this.room_type = room_type;
        this.member_id = member_id;
        this.iAddChattingMsgListener = iAddChattingMsgListener;
    }

    @Override
    protected void onPreExecute() {
        // The dialog stays up until onPostExecute, after the listener call.
        progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
        super.onPreExecute();
    }

    @Override
    protected RequestResult doInBackground(Void... params) {
        // The people go as one comma list of user ids, e.g. "12,34".
        StringBuilder user_ids = new StringBuilder();
        // user_ids is only sent when chatting_room_id is 0; a null userList gives an empty value.
        for (int i = 0; userList != null && i < userList.size(); i++) {
            if (i > 0)
                user_ids.append(",");
            user_ids.append(userList.get(i).getId());
        }

        HttpClient client = new DefaultHttpClient();
        try {
            String url = context.getString(R.string.base_url, "/mobile/chatting/saveMsg.do");
            HttpPost post = new HttpPost(url);
            // The cookie stored in preferences is sent as the Cookie header.
            post.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
            List<NameValuePair> data = new ArrayList<>();
            data.add(new BasicNameValuePair("chatting_room_id", String.valueOf(chatting_room_id)));
            data.add(new BasicNameValuePair("msg", msg));
            data.add(new BasicNameValuePair("msg_type", member_id > 0 ? "51" : "1"));    // text (51: one-to-one)
            // The first message of a new conversation names its people (and the room type, when given),
            // a one-to-one one its member.
            if (member_id > 0) data.add(new BasicNameValuePair("member_ids", String.valueOf(member_id)));
            // Example: room 0, users 12 and 34, room_type 2, member_id 0 sends chatting_room_id=0,
            // msg, msg_type=1, member_ids="12,34" and room_type=2. With a room id above 0, neither
            // member_ids from userList nor room_type is sent.
            if (chatting_room_id == 0) {
                data.add(new BasicNameValuePair("member_ids", user_ids.toString()));
                // A room_type of 0 or below leaves the field out of the form.
                if (room_type > 0) data.add(new BasicNameValuePair("room_type", String.valueOf(room_type)));
            }
            LogUtil.logHttpParameters("aa", "채팅메시지 전송", url, data);
            post.setEntity(new UrlEncodedFormEntity(data, "UTF-8"));
            // Both timeouts use the LOGIN constants from StaticValues.
            HttpConnectionParams.setConnectionTimeout(client.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(client.getParams(), StaticValues.TIMEOUT_SO_LOGIN);

            HttpResponse res = client.execute(post);
            HttpEntity resEntity = res.getEntity();
            if (resEntity != null) {
                String result = EntityUtils.toString(resEntity);
                LogUtil.d("aa", "채팅메시지 전송 결과=" + result);
                // Only the first element of "list" is used.
                if (result != null && !result.equals("")) {
                    JSONObject jsonObject = new JSONObject(result);
                    // A reply without "list" throws here and ends as a null result through the
                    // catch.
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
            // Runs on every path, so the client's connections are shut down whether the request
            // succeeded or not.
            client.getConnectionManager().shutdown();
        }
    }

    @Override
    protected void onPostExecute(RequestResult result) {
        super.onPostExecute(result);

        if (iAddChattingMsgListener != null) {
            // Called even when result is null, so the listener must check it before reading
            // _RESULT or the status.
            iAddChattingMsgListener.onAddChattingMsg(result);
        }
        if (progressDialog != null) {
            // Any exception from dismiss is ignored.
            try { progressDialog.dismiss(); } catch (Exception ex) {}
        }
    }

    public interface IAddChattingMsgListener {
        public void onAddChattingMsg(RequestResult result);
    }
}
