/*
 * Logs a user in by POSTing phone, password, regid, device id, user_gb and, when known, the last
 * network location to the login endpoint. The task then stores the session cookies that the
 * response sets. Cookies from the client's cookie store are copied into the WebView CookieManager.
 * Each Set-Cookie header is saved through MainApplication.mPreferOptions, which JoinUserTask reads
 * when it sends its request. The reply's "list" array becomes a list of User objects, passed with
 * the constructor's User to the listener; any failure yields null.
 */
package com.evdezo.barojob.asyncTask;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import ch.boye.httpclientandroidlib.Header;
import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.entity.UrlEncodedFormEntity;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.cookie.Cookie;
import ch.boye.httpclientandroidlib.impl.client.AbstractHttpClient;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;
import ch.boye.httpclientandroidlib.params.HttpConnectionParams;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.R;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.DeviceUtil;
import com.evdezo.barojob.utils.LogUtil;
import com.evdezo.barojob.widget.CustomProgressDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginAppTask extends AsyncTask<Void, Void, ArrayList<User>> {
	private Context context;
	private CustomProgressDialog progressDialog;
	/**
	 * The constructor always replaces this default instance with the caller's User.
	 */
	private User user = new User();
	private ILoginAppListener iLoginAppListener;

	private Location currentLocation;
	private LocationManager locationManager;

	public LoginAppTask(Context context, User user, ILoginAppListener iLoginAppListener) {
		this.context = context;
		this.user = user;
		this.iLoginAppListener = iLoginAppListener;

		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// The location is read once, in the constructor, from the network provider; it may be
		// null, and then no coordinates are sent.
		currentLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	}

	@Override
	protected void onPreExecute() {
		// No dialog is shown here, and progressDialog is never assigned in this class, so the
		// dismiss in onPostExecute does not run.
		super.onPreExecute();
	}

	@Override
	protected ArrayList<User> doInBackground(Void... params) {
		HttpClient client = new DefaultHttpClient();
		try {
			String url = context.getString(R.string.base_url, "/mobile/user/login.do");
			HttpPost httpPost = new HttpPost(url);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// Phone is sent only when it is non-null and non-empty; the password is always sent.
			if (user.getPhone() != null && !user.getPhone().equals(""))
				nameValuePairs.add(new BasicNameValuePair("phone", user.getPhone()));
			nameValuePairs.add(new BasicNameValuePair("user_pw", user.getUser_pw()));
			nameValuePairs.add(new BasicNameValuePair("regid", MainApplication.mPreferOptions.getRegId()));
			nameValuePairs.add(new BasicNameValuePair("device_id", DeviceUtil.getDeviceId(context)));
			nameValuePairs.add(new BasicNameValuePair("user_gb", String.valueOf(user.getUser_gb())));
			if (currentLocation != null) {
				nameValuePairs.add(new BasicNameValuePair("latitude", String.valueOf(currentLocation.getLatitude())));
				nameValuePairs.add(new BasicNameValuePair("longitude", String.valueOf(currentLocation.getLongitude())));
			}

			// The password is masked in this log line.
			LogUtil.d("aa", "로그인 url=" + url + "?phone=" + user.getPhone() + "&user_pw=****" + "&regid="
					+ MainApplication.mPreferOptions.getRegId() + "&device_id=" + DeviceUtil.getDeviceId(context));

			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

			HttpConnectionParams.setConnectionTimeout(client.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
			HttpConnectionParams.setSoTimeout(client.getParams(), StaticValues.TIMEOUT_SO_LOGIN);

			HttpResponse res = client.execute(httpPost);

			// 쿠키 저장
			List<Cookie> cookies = ((AbstractHttpClient) client).getCookieStore().getCookies();
			// createInstance has to come before the CookieSyncManager.getInstance call below,
			// which throws IllegalStateException if it has not been called.
			CookieSyncManager.createInstance(context);
			CookieManager cookieManager = CookieManager.getInstance();
			String cookieString = "";

			for (Cookie cookie : cookies) {
				// The string is rebuilt for each cookie, and each cookie gets its own setCookie
				// call keyed by its domain.
				cookieString = cookie.getName() + "=" + cookie.getValue() + "; path=" + cookie.getPath();
				cookieManager.setCookie(cookie.getDomain(), cookieString);
			}

			CookieSyncManager.getInstance().sync();

			Header[] headers = res.getHeaders("Set-Cookie");
			// Each header overwrites the saved value, so if the response has several Set-Cookie
			// headers, only the last one remains stored.
			for (Header header : headers) {
				LogUtil.d("aa", "Key=" + header.getName() + "&Value=****");
				MainApplication.mPreferOptions.setCookie(header.getValue());
			}

			HttpEntity entity = res.getEntity();

			// A response without an entity reaches the final return null.
			if (entity != null) {
				String result = EntityUtils.toString(entity);
				LogUtil.d("aa", "로그인 결과=" + result);

				if (result == null || result.equals(""))
					return null;

				JSONObject object = new JSONObject(result);
				JSONArray array = object.getJSONArray("list");

				ArrayList<User> userList = new ArrayList<User>();
				Gson gson = new Gson();
				// A TypeToken is needed because the list's element type is erased at runtime.
				Type type = new TypeToken<List<User>>() {
				}.getType();

				// An empty "list" array gives an empty list, not null, so the listener must treat
				// null (failure) and empty differently.
				userList = gson.fromJson(array.toString(), type);

				return userList;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Shuts the client down on every path, including after an exception.
			client.getConnectionManager().shutdown();
		}
		return null;
	}

	@Override
	protected void onPostExecute(ArrayList<User> userList) {
		super.onPostExecute(userList);
		if (iLoginAppListener != null)
			iLoginAppListener.onLoginApp(userList, user);
		if (userList != null)
			userList.size();
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception ex) {
			}
		}
	}

	public interface ILoginAppListener {
		void onLoginApp(ArrayList<User> userList, User user);
	}

}
