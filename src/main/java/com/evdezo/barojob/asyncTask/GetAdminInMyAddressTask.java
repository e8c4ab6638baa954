/*
 * Posts an empty form to the admin searchInMyAddress endpoint on a background thread and turns the
 * response's "list" JSON array into User objects with Gson. The request carries the session cookie
 * from MainApplication.mPreferOptions. doInBackground builds and sends the request, parses the
 * body and returns the list. It returns null when the body is missing or empty, or when any
 * exception is thrown. onPostExecute then hands that value to the callback on the UI thread. The
 * caller supplies a Context and a callback and starts the task with execute().
 */
package com.evdezo.barojob.asyncTask;

import android.content.Context;
import android.os.AsyncTask;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpResponse;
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
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.LogUtil;
import com.evdezo.barojob.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 내 관리지역내에 존재하는 유저들을 조회하는 작업
 * 
 *
 */

public class GetAdminInMyAddressTask extends AsyncTask<Void, Void, ArrayList<User>> {

	private CustomProgressDialog progressDialog;
	private IGetAdminInMyAddress iGetAdminInMyAddress;

	private Context context;
	
	/**
	 * Callback run on the UI thread with the parsed users. It receives null when the request or
	 * parsing failed, so implementations have to check for that case.
	 */
	public interface IGetAdminInMyAddress {
		public void onGetAdminInMyAddress(ArrayList<User> users);
	}

	public GetAdminInMyAddressTask(Context context, IGetAdminInMyAddress iGetAdminInMyAddress) {
		super();
		this.context = context;
		this.iGetAdminInMyAddress = iGetAdminInMyAddress;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected ArrayList<User> doInBackground(Void... params) {
		HttpClient client = new DefaultHttpClient();
		try {
			// base_url is used as a format resource with the endpoint path as its single argument,
			// so the resource text must contain a placeholder for one string.
			String url = context.getString(R.string.base_url, "/mobile/admin/searchInMyAddress.do");

			HttpPost post = new HttpPost(url);
			post.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

			// The parameter list stays empty, so the POST body is an empty URL-encoded form and
			// the cookie header is the only per-user data in the request.
			List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
			LogUtil.d("aa", "지역관리자 조회 url=" + url);

			post.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
			HttpConnectionParams.setConnectionTimeout(client.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN); // 타임아웃
																													// 설정
			HttpConnectionParams.setSoTimeout(client.getParams(), StaticValues.TIMEOUT_SO_LOGIN);

			HttpResponse response = client.execute(post);

			HttpEntity entity = response.getEntity();

			// If the response does not enclose an entity, there is no need
			// to bother about connection release
			if (entity != null) {
				String result = EntityUtils.toString(entity);
				LogUtil.d("aa", "지역관리자 조회 결과=" + result);
				
				if (result != null && !result.equals("")) {
					// The body must be a JSON object holding a "list" array. Non-JSON text or a
					// missing key throws, and the catch below turns that into a null result.
					JSONObject jobj = new JSONObject(result);
					JSONArray jarray = jobj.getJSONArray("list");
					ArrayList<User> users = new ArrayList<User>();
					// The TypeToken carries the generic List<User> type so that Gson builds User
					// elements for each array entry. The returned list replaces the empty one
					// created on the line above.
					users = new Gson().fromJson(jarray.toString(), new TypeToken<List<User>>() {}.getType());
					return users;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The finally block runs after a return, after an exception and after a fall-through
			// alike, so the client's connections are shut down before the result reaches
			// onPostExecute.
			client.getConnectionManager().shutdown();
		}

		return null;
	}

	@Override
	protected void onPostExecute(ArrayList<User> result) {
		super.onPostExecute(result);
		// A null from doInBackground is passed to the callback unchanged.
		if (iGetAdminInMyAddress != null) iGetAdminInMyAddress.onGetAdminInMyAddress(result);
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
		}
	}
}
