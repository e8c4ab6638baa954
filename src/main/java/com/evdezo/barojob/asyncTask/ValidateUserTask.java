/*
 * Searches for users matching fields of a given User and returns the matches, with the caller's
 * requestCode, to a listener on the UI thread. doInBackground always sends del_fl. It sends id
 * only when positive, and name, phone and login id unless they are empty strings. It POSTs these
 * form-encoded to /mobile/user/search.do with the session cookie, and maps the reply's "list"
 * array to User objects. Any failure, an empty reply, or cancellation before the request gives the
 * listener null.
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
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.LogUtil;
import com.evdezo.barojob.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ValidateUserTask extends AsyncTask<Void, Void, ArrayList<User>> {

	public interface IValidateUserListener {

		/**
		 * requestCode echoes the value given to the constructor, so one listener can tell apart
		 * several searches.
		 */
		public abstract void OnValidateUser(ArrayList<User> userList, int requestCode);
	}

	private Context context;
	/**
	 * The constructor always replaces this default, so user is whatever the caller passed. A null
	 * user makes doInBackground throw, which is caught and gives null.
	 */
	private User user = new User();
	private int		requestCode = 0;
	private IValidateUserListener	iValidateUserListener;

	private CustomProgressDialog progressDialog;

	public ValidateUserTask(Context context, User user, int requestCode, IValidateUserListener listener) {
		this.context = context;
		this.user = user;
		this.iValidateUserListener = listener;
		this.requestCode = requestCode;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected ArrayList<User> doInBackground(Void... params) {
		if (!this.isCancelled()) {
			HttpClient httpClient = new DefaultHttpClient();
			try {
				String url = context.getString(R.string.base_url, "/mobile/user/search.do");
				HttpPost httpPost = new HttpPost(url);
				httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				
				// del_fl is sent on every search, unlike the optional fields below.
				nameValuePairs.add(new BasicNameValuePair("del_fl", user.getDel_fl()));

				// An id of 0 or less is left out. For example, a new User with id 0 is searched by
				// name, phone or login id only.
				if (user.getId() > 0) {
					nameValuePairs.add(new BasicNameValuePair("id", String.valueOf(user.getId())));
				}

				// Name, phone and login id are left out only when exactly empty. A null value is
				// still added as a pair.
				if (!"".equals(user.getUser_nm()))
					nameValuePairs.add(new BasicNameValuePair("user_nm", user.getUser_nm()));
				if (!"".equals(user.getPhone()))
					nameValuePairs.add(new BasicNameValuePair("phone", user.getPhone()));
				if (!"".equals(user.getUser_id()))
					nameValuePairs.add(new BasicNameValuePair("user_id", user.getUser_id()));

				// The debug log leaves out user_id even when it is sent.
				LogUtil.d("aa", "사원 유효성 url=" + url + "?del_fl=" + user.getDel_fl() + "&id=" + user.getId() + "&user_nm=" + user.getUser_nm() + "&phone="
						+ user.getPhone());

				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				// The connection and read timeouts reuse the login constants.
				HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
				HttpConnectionParams.setSoTimeout(httpClient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);

				HttpResponse response = httpClient.execute(httpPost);
				HttpEntity responseHttpEntity = response.getEntity();

				if (null != responseHttpEntity) {
					String jsonString = EntityUtils.toString(responseHttpEntity);
					LogUtil.d("aa", "사원 유효성 결과=" + jsonString);

					if (null != jsonString && !jsonString.equals("")) {
						JSONObject jobject = new JSONObject(jsonString);
						// A reply without "list" throws here and gives the listener null.
						JSONArray jArray = jobject.getJSONArray("list");

						if (jArray != null) {
							Gson mGson = new Gson();
							ArrayList<User> userList = new ArrayList<User>();

							userList = mGson.fromJson(jArray.toString(), new TypeToken<List<User>>() {
								}.getType());

							return userList;
						}
					}
				}

			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				// The client is shut down in finally so its connections are released on both
				// success and error.
				httpClient.getConnectionManager().shutdown();
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(ArrayList<User> result) {
		super.onPostExecute(result);

		if (null != this.iValidateUserListener) {
			// The requestCode passes through unchanged, even when result is null.
			this.iValidateUserListener.OnValidateUser(result, requestCode);
		}

		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			}
			catch (Exception e) {

			}
		}
	}

}
