/*
 * Registers the current device with the server by posting its identifiers as a URL-encoded form on
 * the IntentService worker thread. startService queues an intent, and onHandleIntent caches the
 * application context before calling AddDevice. AddDevice builds a POST to the save path under the
 * base URL, sends the stored session cookie, and adds device type, hardware, OS and app version
 * fields. It then parses the reply as a JSON object whose "list" array holds the result. The first
 * element becomes a RequestResult, and any failure, empty body or empty list yields null.
 */
package com.evdezo.barojob.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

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
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.DeviceUtil;
import com.evdezo.barojob.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 기기추가 서비스 
 */
public class AddDeviceService extends IntentService {

	
	/**
	 * Application context, assigned in onHandleIntent before AddDevice runs; AddDevice reads
	 * resources, device info and the package manager through it, so that order is required.
	 */
	private Context context;
	
	/**
	 * IntentService needs a no-argument constructor; the name passed up labels its worker thread.
	 */
	public AddDeviceService() {
		super("AddDeviceService");
	}
	
	/**
	 * 기기추가 서비스 시작
	 */
	public static void startService(Context context){
		// Explicit intent with no extras; onHandleIntent only checks that it is non-null.
		Intent intent = new Intent(context, AddDeviceService.class);
		
		// Returns at once; IntentService runs onHandleIntent on its worker thread and stops itself
		// when its queue is empty.
		context.startService(intent);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent skips registration entirely.
		if (intent != null)	{
			context = getApplicationContext();
			AddDevice();
		}
	}
	
	/**
	 * Performs a blocking HTTP exchange on the calling thread, here the IntentService worker. A
	 * missing "list" key throws JSONException, which the outer catch turns into null like any
	 * other failure.
	 */
	private RequestResult AddDevice() {

		// A new client per call; its connection manager is shut down in finally whether the
		// request succeeds or throws.
		HttpClient httpClient = new DefaultHttpClient();
		try {
			
			// base_url is a format string and the path is substituted into it.
			String url = context.getString(R.string.base_url, "/mobile/device/save.do");
			HttpPost httpPost = new HttpPost(url);
			// Reuses the session cookie kept in MainApplication's preferences.
			httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			
			nameValuePairs.add(new BasicNameValuePair("device_type", "gcm"));
			nameValuePairs.add(new BasicNameValuePair("device_id", DeviceUtil.getDeviceId(context)));
			nameValuePairs.add(new BasicNameValuePair("mac_address", DeviceUtil.getMacAddress(context)));
			nameValuePairs.add(new BasicNameValuePair("model", DeviceUtil.getModel()));
			nameValuePairs.add(new BasicNameValuePair("os_nm", DeviceUtil.getOSName(context)));
			nameValuePairs.add(new BasicNameValuePair("os_version", DeviceUtil.getOSVersion(context)));
			
			// Version fields are optional: if the app's own package lookup fails, the exception is
			// printed and the request still goes out without version_name and version_code.
			try {
				PackageInfo packageInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);

				if(packageInfo != null) {
					String string_versionName = packageInfo.versionName;
					int int_versionCode = packageInfo.versionCode;

					nameValuePairs.add(new BasicNameValuePair("version_name", string_versionName));
					nameValuePairs.add(new BasicNameValuePair("version_code", String.valueOf(int_versionCode)));
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			
			// The logged URL omits the version fields, so it does not match the posted body
			// exactly.
			LogUtil.d("aa", "기기 추가 url="+url+"?device_type=gcm&device_id="+DeviceUtil.getDeviceId(context)+"&mac_address="+DeviceUtil.getMacAddress(context)+
					"&model="+DeviceUtil.getModel()+"&os_nm="+DeviceUtil.getOSName(context)+"&os_version="+DeviceUtil.getOSVersion(context));
			
			// Encoded as UTF-8 so non-ASCII values keep their characters.
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			// Connection and read timeouts reuse the login constants from StaticValues.
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
			
			// Blocks until a response or timeout; a timeout throws and ends in the catch,
			// returning null.
			HttpResponse response = httpClient.execute(httpPost);
		
			
			HttpEntity entity = response.getEntity();
			if(entity != null) {
			
				String str = EntityUtils.toString(entity);
				
				LogUtil.d("aa", "기기 추가 결과="+str);
				
				if(str != null && !str.equals("")) {
					
					// Example: {"list":[{...}]} maps the first object, while {"list":[]} returns
					// null.
					JSONObject json = new JSONObject(str);
					
					JSONArray jsonArray = null;
					jsonArray = json.getJSONArray("list");
					
					RequestResult requestResult = new RequestResult();
					Gson gson = null;
					gson = new Gson();
					
					// Only index 0 is read; further elements are ignored.
					if(jsonArray.length()>0) 
						requestResult = gson.fromJson(jsonArray.get(0).toString(), RequestResult.class);
					else
						return null;
					
					return requestResult;
					
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		
		return null;
	}

}
