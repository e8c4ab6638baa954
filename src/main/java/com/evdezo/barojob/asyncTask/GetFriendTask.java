/*
 * Posts a friend search for one user to the server in the background and hands the parsed list of
 * users to a listener on the UI thread. The constructor captures the context, the user whose
 * del_fl, user_st and user_id become form fields, and the listener. doInBackground builds and
 * sends the request, and onPostExecute forwards its result. That result is null whenever the
 * request or parsing fails or the body is empty.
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
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.LogUtil;
import com.evdezo.barojob.widget.CustomProgressDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetFriendTask extends AsyncTask<Void, Void, ArrayList<User>> {
	private Context context;
	/**
	 * Replaced by the constructor argument; if that argument is null, the getters in
	 * doInBackground throw, the exception is caught there and the listener gets null.
	 */
	private User user = new User();
	private IFriendReceivedListener receivedListener;

	public GetFriendTask(Context _context, User _user, IFriendReceivedListener _receivedListener) {
		this.context = _context;
		this.user = _user;
		this.receivedListener = _receivedListener;
	}

	private CustomProgressDialog progressDialog;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected ArrayList<User> doInBackground(Void... params) {
		ArrayList<User> data = null;
		HttpClient httpclient = null;
		try {
			httpclient = new DefaultHttpClient();
			// base_url is a format string resource, so the path is substituted into it to form the
			// full endpoint address.
			String url = this.context.getString(R.string.base_url, "/mobile/friend/search.do");
			HttpPost httpPost = new HttpPost(url);
			// Attaches the cookie string stored in the application's preference options to the
			// request.
			httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("del_fl", this.user.getDel_fl()));
			nameValuePairs.add(new BasicNameValuePair("user_st", this.user.getUser_st()));
			nameValuePairs.add(new BasicNameValuePair("user_id", this.user.getUser_id()));

			LogUtil.d("aa", "친구 조회 url=" + url + "?user_id=" + this.user.getUser_id() + "&del_fl=" + this.user.getDel_fl() + "&user_st=" + this.user.getUser_st());

			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
			// Both timeouts reuse the login constants from StaticValues; a connect or read timeout
			// throws, lands in the catch below and yields null.
			HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
			HttpConnectionParams.setSoTimeout(httpclient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
			HttpResponse response = httpclient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				String result = EntityUtils.toString(entity);
				LogUtil.d("aa", "친구 조회 결과=" + result);
				if (result != null && !result.equals("")) {
					JSONObject jsonObject1 = new JSONObject(result);
					// The body must be a JSON object holding a "list" array; a missing key or a
					// non-object body throws JSONException and the task returns null.
					JSONArray jsonArray = jsonObject1.getJSONArray("list");
					data = new ArrayList<User>();
					Gson gson = new Gson();
					Type type = new TypeToken<List<User>>() {
					}.getType();
					// Gson turns the array into a List<User>; for the List interface it builds an
					// ArrayList, which is why the cast holds.
					data = (ArrayList<User>) gson.fromJson(jsonArray.toString(), type);
				}
			}
			return data;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (httpclient != null) {
				// Runs on every path, including after the return inside the try, so the client's
				// connections are released whether the request succeeded or threw.
				httpclient.getConnectionManager().shutdown();
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(ArrayList<User> result) {
		super.onPostExecute(result);
		if (this.receivedListener != null) {
			// Called on the UI thread with the list, which may be empty, or with null on any
			// failure, so listeners must check for null.
			this.receivedListener.OnFriendReceived(result);
		}

		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception ex) {

			}
		}
	}

	public interface IFriendReceivedListener {
		public void OnFriendReceived(ArrayList<User> _data);
	}

	public IFriendReceivedListener getReceivedListener() {
		return receivedListener;
	}

	public void setReceivedListener(IFriendReceivedListener receivedListener) {
		this.receivedListener = receivedListener;
	}
}
