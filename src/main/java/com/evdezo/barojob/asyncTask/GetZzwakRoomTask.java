/*
 * Fetches a list of chatting rooms from the server in the background and delivers it to a listener
 * on the main thread. doInBackground POSTs an empty form with only the session cookie, reads the
 * reply's list array and maps it to ChattingRoom objects with Gson. Any exception, missing entity
 * or empty body gives null instead. onPostExecute calls onGetZzwakRoom with that value and then
 * closes the progress dialog if one is set.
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
import ch.boye.httpclientandroidlib.params.HttpConnectionParams;
import ch.boye.httpclientandroidlib.params.HttpParams;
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

public class GetZzwakRoomTask extends AsyncTask<Void, Void, ArrayList<ChattingRoom> > {

	private Context context;
	private ChattingRoom chattingRoom=new ChattingRoom();
	private CustomProgressDialog progressDialog;
	private String order_by="";
	
	private IGetZzwakRoomListener receivedListener;
	
	public GetZzwakRoomTask(Context context, ChattingRoom chattingRoom, IGetZzwakRoomListener receivedListener){
		this.context=context;
		this.chattingRoom=chattingRoom;
		this.receivedListener=receivedListener;
	}

	public GetZzwakRoomTask(Context context, ChattingRoom chattingRoom, IGetZzwakRoomListener receivedListener, String order_by){
		this.context=context;
		this.chattingRoom=chattingRoom;
		this.receivedListener=receivedListener;
		this.order_by=order_by;
	}
	
	@Override
	protected void onPreExecute(){
		super.onPreExecute();
	}
	
	@Override
	protected ArrayList<ChattingRoom> doInBackground(Void... arg0) {
		 
		// Created before the try, so the finally block can shut it down on every path.
		HttpClient client=new DefaultHttpClient();
		try {
			String url=context.getString(R.string.base_url, "/mobile/chatting/searchZzwakRoom.do");
			HttpPost httpPost=new HttpPost(url);
			httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
			
			// No fields are added, so the body is an empty form and the session cookie is the only
			// per-user input the request carries.
			List<NameValuePair> parameters=new ArrayList<NameValuePair>();
			
			UrlEncodedFormEntity urlEntity= new UrlEncodedFormEntity(parameters, "UTF-8");
			httpPost.setEntity(urlEntity);
			HttpParams params=client.getParams();
			// Timeouts reuse the login constants; a timeout throws into the catch and yields null.
			HttpConnectionParams.setConnectionTimeout(params, StaticValues.TIMEOUT_CONNECTION_LOGIN);
			HttpConnectionParams.setSoTimeout(params, StaticValues.TIMEOUT_SO_LOGIN);
			
			HttpResponse response=client.execute(httpPost);
			HttpEntity entity=response.getEntity();
			if(entity!=null){
				String result=EntityUtils.toString(entity);
				LogUtil.d("aa", "좍 채팅방 조회 결과="+result);
				// A missing entity or an empty body skips parsing and falls through to return
				// null.
				if(result!=null && !result.equals("")){

					JSONObject objResult=new JSONObject(result);
					// A reply without a list array throws here, and the catch turns that into
					// null.
					JSONArray arrList=objResult.getJSONArray("list");
					ArrayList<ChattingRoom> aryList=new ArrayList<ChattingRoom>();
					// The TypeToken keeps List<ChattingRoom> for Gson, which builds an ArrayList
					// for a List type; the empty list made above is discarded.
					aryList=new Gson().fromJson(arrList.toString(), new TypeToken< List<ChattingRoom> >(){}.getType());
					
					return aryList;
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Releases the client's connections whether the request succeeded or failed.
			client.getConnectionManager().shutdown();
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(ArrayList<ChattingRoom> result) {
		super.onPostExecute(result);
		
		// The listener runs before the dialog is dismissed and must handle a null result.
		if(receivedListener!=null)receivedListener.onGetZzwakRoom(result);
		
		if(progressDialog!=null){
			try {
				// Errors from dismiss are ignored, since the callback has already run.
				progressDialog.dismiss();
			} catch (Exception e) {}
		}
	}

	
	/**
	 * Receives the rooms on the main thread, or null after any failure.
	 */
	public interface IGetZzwakRoomListener{
		public void onGetZzwakRoom(ArrayList<ChattingRoom> aryList);
	}
	
}
