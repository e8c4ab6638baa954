/*
 * Runs on a background worker thread as an IntentService. For each handled intent it fetches a
 * push token for the configured sender id, stores the token in the app preferences when it is
 * non-empty, then posts the device's details to the server's device save endpoint. addDevice reads
 * the registration id back from preferences rather than taking it as an argument, so
 * onHandleIntent must store the token first. Failures in either step are logged or printed and not
 * rethrown, so the service finishes quietly.
 */
package com.evdezo.barojob.azure;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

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

import com.google.android.gms.iid.InstanceID;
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

public class RegistrationIntentService extends IntentService {

	private static final String TAG = "RegIntentService";

	/**
	 * The name passed to the superclass names the worker thread; it reuses the log tag.
	 */
	public RegistrationIntentService() {
		super(TAG);
	}

	protected void onHandleIntent(Intent intent) {
		try {
			InstanceID instanceID = InstanceID.getInstance(this);
			// getToken blocks and may do network I/O, which is allowed here because onHandleIntent
			// runs off the main thread.
			String FCM_token = instanceID.getToken(NotificationSettings.SenderId, "GCM");
			// A null or empty token leaves the stored registration id untouched, so the later post
			// sends whatever id was saved before.
			if (FCM_token == null || "".equals(FCM_token)) {
			} else {
				MainApplication.mPreferOptions.setRegId(FCM_token);
			}
			
			Log.i(TAG, "Got GCM Registration Token");			
			Log.i(TAG, "Attempting to register with NH using token");
			
			// Runs even when no new token was stored; an exception thrown by getToken skips this
			// call through the catch below.
			addDevice();
			
		} catch (Exception e) {
			Log.e(TAG, "Failed to obtain GCM registration token", e);
		}
	}
	
	private void addDevice(){
		// A new client is built per call, and its connection manager is shut down in the finally
		// block on success and failure alike.
		HttpClient httpclient = new DefaultHttpClient();
		try {
			// The path is substituted into the format argument of the base_url string resource to
			// build the full address.
			String url = getApplicationContext().getString(R.string.base_url,"/mobile/device/save.do");
			HttpPost httppost = new HttpPost(url);
			// Attaches the session cookie saved in preferences to the request.
			httppost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("device_type", "gcm"));
			params.add(new BasicNameValuePair("reg_id",
					MainApplication.mPreferOptions.getRegId()));
			params.add(new BasicNameValuePair("device_id", DeviceUtil
					.getDeviceId(getApplicationContext())));
			params.add(new BasicNameValuePair("mac_address", DeviceUtil
					.getMacAddress(getApplicationContext())));
			params.add(new BasicNameValuePair("model", DeviceUtil
					.getModel()));
			params.add(new BasicNameValuePair("os_nm", DeviceUtil
					.getOSName(getApplicationContext())));
			params.add(new BasicNameValuePair("os_version", DeviceUtil
					.getOSVersion(getApplicationContext())));

			// The version fields are optional: if the package lookup fails, the request goes out
			// without version_name and version_code.
			try {
				PackageInfo packageInfo = getPackageManager().getPackageInfo(
						getPackageName(), 0);
				if (packageInfo != null) {
					String versionName = packageInfo.versionName;
					int versionCode = packageInfo.versionCode;
					params.add(new BasicNameValuePair("version_name",
							versionName));
					params.add(new BasicNameValuePair("version_code", String
							.valueOf(versionCode)));
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// Used only for logging; assist_reg_id appears in this string but is not added to
			// params.
			LogUtil.d("aa", "기기 추가 url=" + url + "?" + "device_type=gcm&reg_id="
					+ MainApplication.mPreferOptions.getRegId() + "&device_id="
					+ DeviceUtil.getDeviceId(getApplicationContext())
					+ "&mac_address="
					+ DeviceUtil.getMacAddress(getApplicationContext())
					+ "&model=" + DeviceUtil.getModel() + "&os_nm="
					+ DeviceUtil.getOSName(getApplicationContext())
					+ "&os_version="
					+ DeviceUtil.getOSVersion(getApplicationContext())
					+ "&assist_reg_id=" + MainApplication.mPreferOptions.getAssistRegId());
			httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			// Connection and socket read timeouts come from the shared login timeout constants and
			// are set before execute.
			HttpConnectionParams.setConnectionTimeout(
					httpclient.getParams(),
					StaticValues.TIMEOUT_CONNECTION_LOGIN);
			HttpConnectionParams.setSoTimeout(httpclient.getParams(),
					StaticValues.TIMEOUT_SO_LOGIN);

			HttpResponse response = httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();
			if (resEntity != null) {
				String result = EntityUtils.toString(resEntity);
				// 결과 - { list: [ {}, {} ] }
				LogUtil.d("aa", "기기 추가 결과=" + result);
				// Only the first element of list is parsed into a RequestResult. An empty body or
				// an empty list leaves the default instance, and malformed JSON or a missing list
				// key throws into the outer catch.
				if (result != null && !result.equals("")) {
					JSONObject json = new JSONObject(result);
					JSONArray jArray = json.getJSONArray("list");
					RequestResult obj_result = new RequestResult();
					Gson gson = new Gson();
					if (jArray.length() > 0) {
						obj_result = gson.fromJson((jArray.get(0)).toString(),
								RequestResult.class);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		
	}

}
