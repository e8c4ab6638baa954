/*
 * Looks up chat rooms on the server in the background and returns them to a listener on the UI
 * thread. The constructor stores a ChattingRoom used as the search filter and the listener.
 * doInBackground posts its del_fl and, when set, its id, with the session cookie, to the
 * searchRoom endpoint and turns the JSON "list" array into ChattingRoom objects with Gson.
 * onPostExecute hands the list, or null on any failure, to the listener and then dismisses the
 * progress dialog if one is set.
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
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.LogUtil;
import com.evdezo.barojob.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 채팅방 조회
 */
public class GetChattingRoomTask extends AsyncTask<Void, Void, ArrayList<ChattingRoom>> {
    private CustomProgressDialog progressDialog;
    private Context context;
    private String order_by = "";
    /**
     * Filter object, overwritten by the constructor; a null argument makes the request building
     * throw, which ends in a null result.
     */
    private ChattingRoom chattingRoom = new ChattingRoom();
    // 리스너 선언
    private IGetChattingRoomListener receivedListener;
    // 리스너 생성
    public interface IGetChattingRoomListener {
        /**
         * Receives the rooms on the UI thread, or null if anything failed or the reply was empty.
         */
        void onGetChattingRoom(ArrayList<ChattingRoom> chattingRooms);
    }

    // 생성자
    public GetChattingRoomTask(
            Context context,
            ChattingRoom chattingRoom,
            IGetChattingRoomListener receivedListener) {
        this.context = context;
        this.chattingRoom = chattingRoom;
        this.receivedListener = receivedListener;
    }
    /**
     * Same as the three-argument constructor, and it also stores the given string in order_by.
     */
    public GetChattingRoomTask(Context context, ChattingRoom chattingRoom, IGetChattingRoomListener receivedListener, String order_by) {
        this.context = context;
        this.chattingRoom = chattingRoom;
        this.receivedListener = receivedListener;
        this.order_by = order_by;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected ArrayList<ChattingRoom> doInBackground(Void... params) {
        // A new client on every run, released in the finally block.
        HttpClient client = new DefaultHttpClient();
        HttpPost post = null;
        HttpEntity resEntity;
        String url;
        try {
            // The endpoint path is substituted into the base_url string resource.
            url = context.getString(R.string.base_url, "/mobile/chatting/searchRoom.do");
            post = new HttpPost(url);

            // 세션 추가
            post.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

            // del_fl is always sent; id is added only when it is positive, so a room with id 0 or
            // less posts del_fl alone.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("del_fl", chattingRoom.getDel_fl()));
            if(chattingRoom.getId() > 0){
                nameValuePairs.add(new BasicNameValuePair("id", String.valueOf(chattingRoom.getId())));
            }

            // 로그 표시
            LogUtil.d("aa", "채팅방 조회 url=" + url + "?del_fl=" + chattingRoom.getDel_fl() + "&id=" + chattingRoom.getId());

            post.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            // If either timeout elapses, execute throws and the task yields null.
            HttpConnectionParams.setConnectionTimeout(client.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(client.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
            HttpResponse res = client.execute(post);
            resEntity = res.getEntity();

            if (resEntity != null) {
                String result = EntityUtils.toString(resEntity);

                // 로그 표시
                LogUtil.d("aa", "채팅방 조회 결과=" + result);

                // An empty body returns null; a missing "list" array throws inside the try and
                // also gives null.
                if (result != null && !result.equals("")) {
                    // Json Parsing
                    JSONObject jsonobject = new JSONObject(result);
                    JSONArray jsonArray = jsonobject.getJSONArray("list");

                    ArrayList<ChattingRoom> list = new ArrayList<>();
                    Gson gson = new Gson();
                    // Gson maps the array to ChattingRoom objects; an empty array gives an empty
                    // list, not null.
                    list = gson.fromJson(jsonArray.toString(), new TypeToken<List<ChattingRoom>>() {}.getType());
                    return list;
                }
            }
        } catch (Exception e) {
            // Network, parsing and null-reference failures are all reduced to a null result.
            e.printStackTrace();
        } finally {
            // Runs on every path, including the return of the parsed list.
            client.getConnectionManager().shutdown();
        }
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<ChattingRoom> chattingRooms) {
        super.onPostExecute(chattingRooms);
        if (receivedListener != null) {
            // The listener runs first, and the dialog is dismissed after it.
            receivedListener.onGetChattingRoom(chattingRooms);
        }
        // Any exception thrown while dismissing is swallowed here.
        try {
            if (progressDialog != null)
                progressDialog.dismiss();
        } catch (Exception e) {

        }
    }

}
