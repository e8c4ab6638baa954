package com.evdezo.barojob.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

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
import com.evdezo.barojob.model.Contact;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.myUtils.ContactUtil;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendSyncService extends IntentService {

	private ContactUtil contactUtil;
	private Context context;

	public FriendSyncService() {
		super("FriendSyncService");
	}
	//----------------------------------------------------------------------------------------------
	public static void startService( Context context ) {
		Intent intent = new Intent( context, FriendSyncService.class );
		context.startService( intent );
	}
	//----------------------------------------------------------------------------------------------
	@Override
	protected void onHandleIntent( Intent intent ) {
		if( intent != null ) {
			context = this.getApplicationContext();
			syncFriend();
		}
	}
	//----------------------------------------------------------------------------------------------
	private void syncFriend() {
		contactUtil = new ContactUtil( getApplication() );
		ArrayList< Contact > member_list = contactUtil.getMemberList();
		if( member_list != null && member_list.size() > 0 ) {

			Gson gson = new Gson();
			String contactJsonArray = gson.toJson( member_list );

			RequestResult requestResult;
			requestResult = AddFriend( contactJsonArray );
			Intent intent = new Intent();
			intent.putExtra( "result", requestResult );
			intent.setAction( StaticValues.FRIEND_SYNC_RECEIVE );
			sendBroadcast( intent );
		}
	}
	//----------------------------------------------------------------------------------------------
	/**
	 * Sends the contact list to the server and returns the first result entry, or null.
	 */
	private RequestResult AddFriend( String contactJsonArray ) {
		HttpClient client = new DefaultHttpClient();
		try {
			String url = context.getString( R.string.base_url , "/mobile/friend/save.do" );
			HttpPost post = new HttpPost( url );
			post.setHeader( "Cookie" , MainApplication.mPreferOptions.getCookie() );
	
			List< NameValuePair > keyValues = new ArrayList< NameValuePair >();
			keyValues.add( new BasicNameValuePair( "user_id" , String.valueOf( MainApplication.mUser.getId() ) ) );
			keyValues.add( new BasicNameValuePair( "contactJsonArray" , contactJsonArray ) );
	
			LogUtil.d( "aa" , "친구 추가 url=" + url+"?user_id=" + String.valueOf( MainApplication.mUser.getId() ) + "&contactJsonArray="+contactJsonArray );
	
			post.setEntity( new UrlEncodedFormEntity( keyValues, "UTF-8" ) );
			HttpConnectionParams.setConnectionTimeout( client.getParams() , StaticValues.TIMEOUT_CONNECTION_LOGIN );
			HttpConnectionParams.setSoTimeout( client.getParams() , StaticValues.TIMEOUT_SO_LOGIN );
			HttpResponse response = client.execute( post );
			HttpEntity entity = response.getEntity();
	
			if( entity != null ) {
				String content = EntityUtils.toString( entity );
				LogUtil.d( "aa" , "친구 추가 결과=" + content );
				
				if( content != null && !content.equals( "" ) ) {
					JSONObject jsonObj = null;
					JSONArray jsonArray = null;
					RequestResult requestResult = new RequestResult();
	
					jsonObj = new JSONObject( content );
					jsonArray = jsonObj.getJSONArray( "list" );
					
					Gson gson = new Gson();
	
					if(jsonArray.length() > 0){
						requestResult = gson.fromJson( jsonArray.get( 0 ).toString() , RequestResult.class );
						return requestResult;
					}
				}
			}
		} catch( Exception e ) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}

		return null;
	}
}
