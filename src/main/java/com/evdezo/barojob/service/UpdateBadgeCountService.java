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
import ch.boye.httpclientandroidlib.params.HttpConnectionParams;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.R;
import com.evdezo.barojob.myUtils.BadgeCountUtil;
import com.evdezo.barojob.myUtils.ContactUtil;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateBadgeCountService extends IntentService {

	private ContactUtil contactUtil;
	private Context context;

	public UpdateBadgeCountService() {
		super("UpdateBadgeCountService");
	}
	//----------------------------------------------------------------------------------------------
	public static void startService( Context context ) {
		Intent intent = new Intent( context, UpdateBadgeCountService.class );
		context.startService( intent );
	}
	//----------------------------------------------------------------------------------------------
	@Override
	protected void onHandleIntent( Intent intent ) {
		if( intent != null ) {
			context = this.getApplicationContext();
			int cnt = getUnreadMsgCnt();
			if( cnt >= 0 ) {
				BadgeCountUtil.updateBadgeCount( getApplicationContext(), cnt );
			}
		}
	}
	//----------------------------------------------------------------------------------------------
	private int getUnreadMsgCnt() {
		HttpClient client = new DefaultHttpClient();
		try {
			String url = context.getString( R.string.base_url , "/mobile/chatting/searchUnreadMsgCnt.do" );
			HttpPost post = new HttpPost( url );
			post.setHeader( "Cookie" , MainApplication.mPreferOptions.getCookie() );
	
			List< NameValuePair > keyValues = new ArrayList< NameValuePair >();
	
			LogUtil.d( "aa" , "안읽은 메시지 카운트 url=" + url );
	
			post.setEntity( new UrlEncodedFormEntity( keyValues , "UTF-8" ) );
			HttpConnectionParams.setConnectionTimeout( client.getParams() , StaticValues.TIMEOUT_CONNECTION_LOGIN );
			HttpConnectionParams.setSoTimeout( client.getParams() , StaticValues.TIMEOUT_SO_LOGIN );
			HttpResponse response = client.execute( post );
			HttpEntity entity = response.getEntity();
	
			if( entity != null ) {
				String content = EntityUtils.toString( entity );
				LogUtil.d( "aa" , "안읽은 메시지 카운트 결과=" + content );
				if( content != null && !content.equals( "" ) ) {
					JSONObject jsonObj = null;
					JSONArray jsonArray = null;
					jsonObj = new JSONObject( content );
					jsonArray = jsonObj.getJSONArray( "list" );
	
					if( jsonArray.length() > 0 ) {
						JSONObject obj = jsonArray.getJSONObject( 0 );
						int cnt = -1;
						try {
							cnt = obj.getInt( "unread_msg_cnt" );
						} catch( Exception e ) {
							e.printStackTrace();
						}
						return cnt;
					}
				}
			}
		} catch( Exception e ) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return -1;
	}
}
