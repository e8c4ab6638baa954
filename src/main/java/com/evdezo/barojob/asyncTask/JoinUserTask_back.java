/*
 * Registers a user through the join endpoint with an HttpClient POST whose fields are URL-encoded
 * as a form, together with an optional careerJson string. onPreExecute shows a progress dialog.
 * doInBackground sends the form and parses the reply, and onPostExecute gives the listener the
 * result and the User, then closes the dialog. The reply's "list" array gives at most one
 * RequestResult. Errors, a missing body, an empty body and an empty list all arrive as null.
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
import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.R;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.LogUtil;
import com.evdezo.barojob.widget.CustomProgressDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JoinUserTask_back extends AsyncTask<Void, Void, RequestResult> {
	private Context context;
	private CustomProgressDialog progressDialog;
	private User user;
	/**
	 * Set only by the four-argument constructor; when it is null or empty, no careerJson parameter
	 * is sent.
	 */
	private String careerJson;
	private OnJoinUserListener onJoinUserListener;

	public JoinUserTask_back(Context context, User user, OnJoinUserListener onJoinUserListener) {
		this.context = context;
		this.user = user;
		this.onJoinUserListener = onJoinUserListener;
	}

	/**
	 * The three-argument constructor leaves careerJson null, so both constructors build the same
	 * request apart from that one parameter.
	 */
	public JoinUserTask_back(Context context, User user, String careerJson, OnJoinUserListener onJoinUserListener) {
		this.context = context;
		this.user = user;
		this.careerJson = careerJson;
		this.onJoinUserListener = onJoinUserListener;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
		super.onPreExecute();
	}

	@Override
	protected RequestResult doInBackground(Void... params) {
		// A new client is made for each run, and its connection manager is shut down in the
		// finally block even when the request fails.
		HttpClient client = new DefaultHttpClient();
		try {
			String url = context.getString(R.string.base_url, "/mobile/user/join.do");
			HttpPost httpPost = new HttpPost(url);
			httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// These fields are added whether or not their values are null; only the coordinates
			// and careerJson are conditional.
			nameValuePairs.add(new BasicNameValuePair("company_id", String.valueOf(user.getCompany_id())));
			nameValuePairs.add(new BasicNameValuePair("user_nm", user.getUser_nm()));
			nameValuePairs.add(new BasicNameValuePair("business_num", user.getBusiness_num()));
			nameValuePairs.add(new BasicNameValuePair("phone", user.getPhone()));
			nameValuePairs.add(new BasicNameValuePair("user_pw", user.getUser_pw()));
			nameValuePairs.add(new BasicNameValuePair("store_nm", user.getStore_nm()));
			nameValuePairs.add(new BasicNameValuePair("store_phone", user.getStore_phone()));
			nameValuePairs.add(new BasicNameValuePair("address_code", user.getAddress_code()));
			nameValuePairs.add(new BasicNameValuePair("address_details", user.getAddress_details()));
			nameValuePairs.add(new BasicNameValuePair("intro_msg", user.getIntro_msg()));
			// Both coordinates must be greater than zero; otherwise neither is sent.
			if (user.getLatitude() > 0 && user.getLongitude() > 0) {
				nameValuePairs.add(new BasicNameValuePair("latitude", String.valueOf(user.getLatitude())));
				nameValuePairs.add(new BasicNameValuePair("longitude", String.valueOf(user.getLongitude())));
			}
			nameValuePairs.add(new BasicNameValuePair("user_gb", String.valueOf(user.getUser_gb())));
			// user_st is always "R" here, whatever user_gb holds.
			nameValuePairs.add(new BasicNameValuePair("user_st", "R"));

			if (careerJson != null && !careerJson.equals(""))
				nameValuePairs.add(new BasicNameValuePair("careerJson", careerJson));

			UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
			httpPost.setEntity(entityRequest);

			// The timeouts are set on the client's parameters before execute, so they apply to
			// this request.
			HttpConnectionParams.setConnectionTimeout(client.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
			HttpConnectionParams.setSoTimeout(client.getParams(), StaticValues.TIMEOUT_SO_LOGIN);

			HttpResponse response = client.execute(httpPost);

			HttpEntity entity = response.getEntity();

			// A response with no entity skips parsing and reaches the final return null.
			if (entity != null) {
				// With no charset given, EntityUtils uses the charset declared in the response and
				// falls back to ISO-8859-1.
				String result = EntityUtils.toString(entity);
				LogUtil.d("aa", "회원가입 결과=" + result);

				if (result == null || result.equals(""))
					return null;

				JSONObject object = new JSONObject(result);
				// A missing "list" key throws, and the catch below turns that into null.
				JSONArray array = object.getJSONArray("list");

				RequestResult requestResult = new RequestResult();
				Gson gson = new Gson();
				// Only the first list element is mapped; an empty array yields null.
				if (array.length() > 0)
					requestResult = gson.fromJson(array.get(0).toString(), RequestResult.class);
				else
					requestResult = null;

				return requestResult;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Runs after either return path or an exception, releasing the connections this client
			// opened.
			client.getConnectionManager().shutdown();
		}
		return null;
	}

	@Override
	protected void onPostExecute(RequestResult requestResult) {
		super.onPostExecute(requestResult);
		// The callback runs before the dialog is dismissed, and a null result means any kind of
		// failure.
		if (onJoinUserListener != null)
			onJoinUserListener.onJoinUser(requestResult, user);
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception ex) {
			}
		}
	}

	public interface OnJoinUserListener {
		void onJoinUser(RequestResult requestResult, User user);
	}
}
