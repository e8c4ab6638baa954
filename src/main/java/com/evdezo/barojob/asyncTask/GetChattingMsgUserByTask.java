/*
 * Fetches a list of chat messages from the server on a background thread and hands it to a
 * listener on the UI thread. The constructor stores the search criteria and the listener.
 * doInBackground posts form fields built from the search object, together with the stored session
 * cookie, to the searchMsgUserBy endpoint, then turns the "list" array of the JSON reply into
 * ChattingMsg objects with Gson. onPostExecute passes that list to the listener, or null after any
 * failure or an empty reply, and then dismisses the progress dialog if one is set.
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
import com.evdezo.barojob.model.ChattingMsg;
import com.evdezo.barojob.model.SearchChattingMsg;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.LogUtil;
import com.evdezo.barojob.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 맴버별 채팅 메시지 조회
 */
public class GetChattingMsgUserByTask extends AsyncTask<Void, Void, ArrayList<ChattingMsg>> {
    private CustomProgressDialog progressDialog;
    private Context context;
    private String order_by = "";
    /**
     * Default search object; both constructors replace it with the caller's argument, so a null
     * argument reaches doInBackground, where the first getter call throws inside the try and the
     * task yields null.
     */
    private SearchChattingMsg search = new SearchChattingMsg();
    // 리스너 선언
    private IGetChattingMsgUserByListener receivedListener;
    // 리스너 생성
    public interface IGetChattingMsgUserByListener {
        /**
         * Called on the UI thread with the parsed messages, or with null when the request, the
         * read or the parsing failed or the server sent no body.
         */
        void onGetChattingMsgUserBy(ArrayList<ChattingMsg> chattingMsgs);
    }

    // 생성자
    public GetChattingMsgUserByTask(
            Context context, SearchChattingMsg search,
            IGetChattingMsgUserByListener receivedListener) {
        this.context = context;
        this.search = search;
        this.receivedListener = receivedListener;
    }
    /**
     * Same as the three-argument constructor, and it also stores the given string in order_by.
     */
    public GetChattingMsgUserByTask(Context context, SearchChattingMsg search, IGetChattingMsgUserByListener receivedListener, String order_by) {
        this.context = context;
        this.search = search;
        this.receivedListener = receivedListener;
        this.order_by = order_by;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected ArrayList<ChattingMsg> doInBackground(Void... params) {
        // A new client is built on each run, and its connection manager is shut down in the
        // finally block, so each execution owns and releases its own connections.
        HttpClient client = new DefaultHttpClient();
        HttpPost post = null;
        HttpEntity resEntity;
        String url;
        try {
            // The endpoint path is passed as the format argument of the base_url string resource
            // to build the full address.
            url = context.getString(R.string.base_url, "/mobile/chatting/searchMsgUserBy.do");
            post = new HttpPost(url);

            // 세션 추가
            post.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

            // del_fl and chatting_room_id are always sent, while the other numeric filters are
            // added only when greater than zero; for example, a member_id of 0 sends no member_id
            // field at all.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("del_fl", search.getDel_fl()));
            if(search.getRoom_type() > 0){
                nameValuePairs.add(new BasicNameValuePair("room_type", String.valueOf(search.getRoom_type())));
            }
            // Sent even when the room id is 0, in which case the field is posted as "0".
            nameValuePairs.add(new BasicNameValuePair("chatting_room_id", String.valueOf(search.getChatting_room_id())));
            if(search.getId() > 0){
                nameValuePairs.add(new BasicNameValuePair("id", String.valueOf(search.getId())));
            }
            if(search.getMember_id() > 0){
                nameValuePairs.add(new BasicNameValuePair("member_id", String.valueOf(search.getMember_id())));
            }
            if(search.getRoom_type() > 0){
                nameValuePairs.add(new BasicNameValuePair("room_type", String.valueOf(search.getRoom_type())));
            }
            if(search.getView_mode() > 0){
                nameValuePairs.add(new BasicNameValuePair("view_mode", String.valueOf(search.getView_mode())));
            }

            // 로그 표시
            LogUtil.d("aa", "멤버별 채팅메시지 조회 url=" + url + "?del_fl=" + search.getDel_fl() + "&id=" + search.getId() + "&chatting_room_id=" + search.getChatting_room_id() + "&room_type=" + search.getRoom_type()
                    + "&room_type=" + String.valueOf(search.getRoom_type()) + "&view_mode=" + String.valueOf(search.getView_mode() + "&member_id=" + String.valueOf(search.getMember_id())));

            // The pairs are URL-encoded as UTF-8, so non-ASCII values are encoded in the form
            // body.
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            // The login timeout constants govern both connecting and waiting for data; if either
            // one elapses, execute throws and the task yields null.
            HttpConnectionParams.setConnectionTimeout(client.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(client.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
            HttpResponse res = client.execute(post);
            resEntity = res.getEntity();

            if (resEntity != null) {
                String result = EntityUtils.toString(resEntity);

                // 로그 표시
                LogUtil.d("aa", "멤버별 채팅메시지 조회 결과=" + result);

                // An empty body falls through to the null return below; a body without a "list"
                // array makes getJSONArray throw, and the catch also turns that into null.
                if (result != null && !result.equals("")) {
                    // Json Parsing
                    JSONObject jsonobject = new JSONObject(result);
                    JSONArray jsonArray = jsonobject.getJSONArray("list");

                    ArrayList<ChattingMsg> list = new ArrayList<>();
                    Gson gson = new Gson();
                    // The type token tells Gson to build a list of ChattingMsg; an empty JSON
                    // array gives an empty list, which the listener can tell apart from the null
                    // of a failure.
                    list = gson.fromJson(jsonArray.toString(), new TypeToken<List<ChattingMsg>>() {}.getType());
                    return list;
                }
            }
        } catch (Exception e) {
            // Network, JSON and null-reference failures all end here, so callers only ever see a
            // null result, never the exception.
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early return of the parsed list, so the
            // connections are released before the result is delivered.
            client.getConnectionManager().shutdown();
        }
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<ChattingMsg> chattingMsgs) {
        // Runs on the UI thread after doInBackground: the listener is called first, then the
        // dialog is dismissed.
        super.onPostExecute(chattingMsgs);
        if (receivedListener != null) {
            receivedListener.onGetChattingMsgUserBy(chattingMsgs);
        }
        // Any exception thrown while dismissing is swallowed, so it cannot escape onPostExecute.
        try {
            if (progressDialog != null)
                progressDialog.dismiss();
        } catch (Exception e) {

        }
    }

}
