/*
 * Loads the members of one chat room as User objects while a progress dialog is on screen.
 * onPreExecute shows the dialog on the UI thread. doInBackground posts the room's del_fl and id,
 * with the session cookie, to the searchRoomMember endpoint and maps the JSON "list" array to
 * users with Gson. onPostExecute gives the list, or null on any failure, to the listener and then
 * dismisses the dialog shown at the start.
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
import ch.boye.httpclientandroidlib.protocol.HTTP;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.R;
import com.evdezo.barojob.model.ChattingRoom;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.LogUtil;
import com.evdezo.barojob.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 채팅방 맴버 조회
 */
public class GetChattingRoomMemberTask extends AsyncTask<Void, Void, ArrayList<User>> {
    private CustomProgressDialog progressDialog;
    private Context context;
    /**
     * Replaced by the constructor argument; a null room makes doInBackground throw inside its try,
     * and the task then yields null.
     */
    private ChattingRoom chattingRoom = new ChattingRoom();
    // 리스너 선언
    private IGetChattingRoomMemberListener receivedListener;
    // 리스너 생성
    public interface IGetChattingRoomMemberListener {
        /**
         * Called on the UI thread with the members, or with null after a failed request or an
         * empty reply.
         */
        void onGetChattingRoomMember(ArrayList<User> users);
    }

    // 생성자
    public GetChattingRoomMemberTask(
            Context context,
            ChattingRoom chattingRoom,
            IGetChattingRoomMemberListener receivedListener) {
        this.context = context;
        this.chattingRoom = chattingRoom;
        this.receivedListener = receivedListener;
    }

    @Override
    protected void onPreExecute() {
        // Kept in a field so onPostExecute can dismiss it after the result has been delivered; it
        // is created before the background work starts.
        progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
        super.onPreExecute();
    }

    @Override
    protected ArrayList<User> doInBackground(Void... params) {
        // Each run creates its own client and shuts it down in the finally block.
        HttpClient client = new DefaultHttpClient();
        HttpPost post = null;
        HttpEntity resEntity;
        String url;
        try {
            url = context.getString(R.string.base_url, "/mobile/chatting/searchRoomMember.do");
            post = new HttpPost(url);

            // 세션 추가
            post.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("del_fl", chattingRoom.getDel_fl()));
            // The room's own id is sent as chatting_room_id; both fields go out unconditionally,
            // so an id of 0 is posted as "0".
            nameValuePairs.add(new BasicNameValuePair("chatting_room_id", String.valueOf(chattingRoom.getId())));

            // 로그 표시
            LogUtil.d("aa", "채팅방 멤버 조회 url=" + url + "?del_fl=" + chattingRoom.getDel_fl() + "&chatting_room_id=" + chattingRoom.getId());

            post.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            // If either timeout elapses, execute throws and the result is null.
            HttpConnectionParams.setConnectionTimeout(client.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(client.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
            HttpResponse res = client.execute(post);
            resEntity = res.getEntity();

            if (resEntity != null) {
                String result = EntityUtils.toString(resEntity);

                // 로그 표시
                LogUtil.d("aa", "채팅방 멤버 조회 결과=" + result);

                // An empty body skips the parsing and returns null; a reply without a "list" array
                // throws and also ends in null.
                if (result != null && !result.equals("")) {
                    // Json Parsing
                    JSONObject jsonobject = new JSONObject(result);
                    JSONArray jsonArray = jsonobject.getJSONArray("list");

                    ArrayList<User> list = new ArrayList<>();
                    Gson gson = new Gson();
                    // Gson maps each element to User; an empty array gives an empty list, which is
                    // distinct from the null of a failure.
                    list = gson.fromJson(jsonArray.toString(), new TypeToken<List<User>>() {}.getType());
                    return list;
                }
            }
        } catch (Exception e) {
            // Every failure ends here, so the listener only sees null, never the exception.
            e.printStackTrace();
        } finally {
            // Runs before any return, releasing the client's connections.
            client.getConnectionManager().shutdown();
        }
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<User> users) {
        super.onPostExecute(users);
        if (receivedListener != null) {
            // The listener runs before the dialog is dismissed, so the dialog is still showing
            // while the listener handles the result.
            receivedListener.onGetChattingRoomMember(users);
        }
        // Dismiss errors are swallowed so they cannot escape onPostExecute.
        try {
            if (progressDialog != null)
                progressDialog.dismiss();
        } catch (Exception e) {

        }
    }

}
