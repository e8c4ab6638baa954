/*
 * Fetches a page of chat messages for a room in the background and delivers it to a listener on
 * the UI thread. doInBackground builds a form from the SearchChattingMsg criteria, adding optional
 * fields only when they are positive, and posts it with the stored cookie to the message search
 * endpoint. It then maps the reply's "list" array to ChattingMsg objects with Gson. Exceptions, a
 * missing entity or an empty body give null. onPostExecute forwards the result to
 * IGetChattingMsgListener and dismisses the progress dialog if one is set.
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

public class GetChattingMsgTask extends AsyncTask<Void, Void, ArrayList<ChattingMsg>> {

	private CustomProgressDialog progressDialog;

	private IGetChattingMsgListener receivedListener;
	private Context context;
	/**
	 * Set only by the four-argument constructor. It stays empty when the three-argument one is
	 * used.
	 */
	private String order_by = "";
	/**
	 * The default instance is replaced by the constructor argument. A null argument makes the
	 * first getter in doInBackground throw, and the catch turns that into a null result.
	 */
	private SearchChattingMsg search = new SearchChattingMsg();

	public GetChattingMsgTask(Context mContext, SearchChattingMsg search, IGetChattingMsgListener receivedListener) {

		this.context = mContext;
		this.search = search;
		this.receivedListener = receivedListener;

	}

	public GetChattingMsgTask(Context mContext, SearchChattingMsg search, IGetChattingMsgListener receivedListener, String order_by) {

		this.context = mContext;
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
		// The client is created before the try, so the finally block can shut it down without a
		// null check.
		HttpClient httpClient = new DefaultHttpClient();

		try {
			
			String requestURL = context.getString(R.string.base_url, "/mobile/chatting/searchMsg.do");
			HttpPost httpPost = new HttpPost(requestURL);
			httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// del_fl, chatting_room_id and offset are always posted, even when they are zero or
			// empty. room_type, id, member_id, limit and view_mode are posted only when positive.
			nameValuePairs.add(new BasicNameValuePair("del_fl", search.getDel_fl()));
			if (search.getRoom_type() > 0) nameValuePairs.add(new BasicNameValuePair("room_type", String.valueOf(search.getRoom_type())));
			nameValuePairs.add(new BasicNameValuePair("chatting_room_id", String.valueOf(search.getChatting_room_id())));
			if (search.getId() > 0) nameValuePairs.add(new BasicNameValuePair("id", String.valueOf(search.getId())));
			if (search.getMember_id() > 0) nameValuePairs.add(new BasicNameValuePair("member_id", String.valueOf(search.getMember_id())));
			// Exactly one paging cursor is sent, chosen by isNewRefreshing. For example, with
			// isNewRefreshing true, first_id 120 and last_id 80, only first_id=120 is posted. With
			// it false, only last_id=80 is posted. A cursor of 0 is left out, so neither bound is
			// sent.
			if (search.isNewRefreshing() && search.getFirst_id() > 0) nameValuePairs.add(new BasicNameValuePair("first_id", String.valueOf(search.getFirst_id())));
			if (!search.isNewRefreshing() && search.getLast_id() > 0) nameValuePairs.add(new BasicNameValuePair("last_id", String.valueOf(search.getLast_id())));
			if (search.getLimit() > 0) nameValuePairs.add(new BasicNameValuePair("limit", String.valueOf(search.getLimit())));
			// offset is sent even when it is 0, so the server always receives an explicit start
			// position.
			nameValuePairs.add(new BasicNameValuePair("offset", String.valueOf(search.getOffset())));
			if (search.getRoom_type() > 0) nameValuePairs.add(new BasicNameValuePair("room_type", String.valueOf(search.getRoom_type())));
			if (search.getView_mode() > 0) nameValuePairs.add(new BasicNameValuePair("view_mode", String.valueOf(search.getView_mode())));
			
			LogUtil.d("aa", "채팅메시지 조회 url="+requestURL+"?del_fl="+search.getDel_fl()+"&id="+search.getId()+"&chatting_room_id="+search.getChatting_room_id()+"&room_type="+search.getRoom_type()+"&room_type="+String.valueOf(search.getRoom_type())+"&view_mode="+String.valueOf(search.getView_mode()+"&member_id="+String.valueOf(search.getMember_id())));
			
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			
			//HTTP 접속 타임아웃 설정
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
			// Both the connect and read timeouts use the StaticValues login constants. A timeout
			// throws into the catch and the task returns null.
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
			
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			
			if (entity != null) {
				
				String responseBody = EntityUtils.toString(entity);
				
				LogUtil.d("aa", "채팅메시지 조회 결과="+responseBody);
				
				if (responseBody != null && !responseBody.equals("") ) {
					
					JSONObject tjo = new JSONObject(responseBody);
					// A missing "list" key throws, and the catch turns that into null. An empty
					// array gives an empty list, which lets a listener tell "no messages" apart
					// from a failed request.
					JSONArray jry = tjo.getJSONArray("list");
					ArrayList<ChattingMsg> chattingMsgList = new ArrayList<ChattingMsg>();
					
					Gson gson = new Gson();
					chattingMsgList = gson.fromJson(jry.toString(), new TypeToken<List<ChattingMsg>>(){}.getType());
					
					return chattingMsgList;
				}
				
			}
		
		} catch (Exception e) {
			
			e.printStackTrace();
			
		} finally {
			// The connection manager is shut down on every path, because each task creates its own
			// client.
			httpClient.getConnectionManager().shutdown();
		}
		
		return null;
		
	}

	
	@Override
	protected void onPostExecute(ArrayList<ChattingMsg> result) {
		
		super.onPostExecute(result);
		
		if (receivedListener != null) {
			
			// Runs on the UI thread. The list is null on any failure, so implementations must
			// check for null before merging the messages.
			receivedListener.onGetChattingMsg(result);
			
		}
		
		if (progressDialog != null) {
			
			try {
				progressDialog.dismiss();
			} catch (Exception ignore) { }
			
		}
		
		
	}
	
	
	//외부 클래스에서 이벤트 리스너를 호출하기 위한  interface
	public interface IGetChattingMsgListener {
		public void onGetChattingMsg(ArrayList<ChattingMsg> resultList);
	}

}
