/*
 * Loads a page of chat-room notices from the server off the UI thread and delivers them to a
 * listener. The constructor stores the notice search and the listener. doInBackground posts the
 * search fields, with paging values and the session cookie, to the searchNotice endpoint, then
 * converts the JSON "list" array into ChattingMsg objects with Gson. onPostExecute hands that
 * list, or null on failure, to the listener and then dismisses the progress dialog if one is set.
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
import com.evdezo.barojob.model.SearchChattingNotice;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.LogUtil;
import com.evdezo.barojob.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 채팅 공지 리스트 조회
 */
public class GetChattingNoticeTask extends AsyncTask<Void, Void, ArrayList<ChattingMsg>> {
    private CustomProgressDialog progressDialog;
    private Context context;
    private String order_by = "";
    /**
     * Default search object; the constructors overwrite it, and a null argument makes the request
     * building throw, which ends in a null result.
     */
    private SearchChattingNotice search = new SearchChattingNotice();
    // 리스너 선언
    private IGetChattingNoticeListener receivedListener;
    // 리스너 생성
    public interface IGetChattingNoticeListener {
        /**
         * Receives the notices on the UI thread, or null if the request failed, the body was empty
         * or the JSON lacked a "list" array.
         */
        void onGetChattingNotice(ArrayList<ChattingMsg> chattingMsgs);
    }

    // 생성자
    public GetChattingNoticeTask(
            Context context, SearchChattingNotice search,
            IGetChattingNoticeListener receivedListener) {
        this.context = context;
        this.search = search;
        this.receivedListener = receivedListener;
    }
    /**
     * Same as the three-argument constructor, and it also stores the given string in order_by.
     */
    public GetChattingNoticeTask(Context context, SearchChattingNotice search, IGetChattingNoticeListener receivedListener, String order_by) {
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
        // Each run creates its own client and shuts it down in the finally block.
        HttpClient client = new DefaultHttpClient();
        HttpPost post = null;
        HttpEntity resEntity;
        String url;
        try {
            // The endpoint path fills the format argument of the base_url string resource.
            url = context.getString(R.string.base_url, "/mobile/chatting/searchNotice.do");
            post = new HttpPost(url);

            // 세션 추가
            post.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

            // del_fl, chatting_room_id and offset are always sent, while id and limit are added
            // only when greater than zero; for example, limit 0 with offset 0 sends offset "0" and
            // no limit field.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("del_fl", search.getDel_fl()));
            nameValuePairs.add(new BasicNameValuePair("chatting_room_id", String.valueOf(search.getChatting_room_id())));
            if(search.getId() > 0){
                nameValuePairs.add(new BasicNameValuePair("id", String.valueOf(search.getId())));
            }
            if(search.getLimit() > 0){
                nameValuePairs.add(new BasicNameValuePair("limit", String.valueOf(search.getLimit())));
            }
            // Always posted, so an offset of 0 goes out as "0".
            nameValuePairs.add(new BasicNameValuePair("offset", String.valueOf(search.getOffset())));

            // 로그 표시
            LogUtil.d("aa", "채팅공지 조회 url=" + url + "?del_fl=" + search.getDel_fl() + "&id=" + search.getId() + "&chatting_room_id=" + search.getChatting_room_id());

            post.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            // Either timeout elapsing makes execute throw, and the task then yields null.
            HttpConnectionParams.setConnectionTimeout(client.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(client.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
            HttpResponse res = client.execute(post);
            resEntity = res.getEntity();

            if (resEntity != null) {
                String result = EntityUtils.toString(resEntity);

                // 로그 표시
                LogUtil.d("aa", "채팅공지 조회 결과=" + result);

                // An empty body falls through to return null; a missing "list" key throws inside
                // the try and also yields null.
                if (result != null && !result.equals("")) {
                    // Json Parsing
                    JSONObject jsonobject = new JSONObject(result);
                    JSONArray jsonArray = jsonobject.getJSONArray("list");

                    ArrayList<ChattingMsg> list = new ArrayList<>();
                    Gson gson = new Gson();
                    // Gson maps each array element to ChattingMsg; an empty array gives an empty
                    // list rather than null.
                    list = gson.fromJson(jsonArray.toString(), new TypeToken<List<ChattingMsg>>() {}.getType());
                    return list;
                }
            }
        } catch (Exception e) {
            // Every failure is reduced to a null result for the listener.
            e.printStackTrace();
        } finally {
            // Runs on every path, including the return of the parsed list.
            client.getConnectionManager().shutdown();
        }
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<ChattingMsg> chattingMsgs) {
        super.onPostExecute(chattingMsgs);
        // The listener gets the result first, and the dialog is dismissed after it.
        if (receivedListener != null) {
            receivedListener.onGetChattingNotice(chattingMsgs);
        }
        // Exceptions thrown while dismissing are swallowed so they cannot escape onPostExecute.
        try {
            if (progressDialog != null)
                progressDialog.dismiss();
        } catch (Exception e) {

        }
    }

}
