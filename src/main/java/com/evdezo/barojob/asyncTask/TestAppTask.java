/*
 * Posts a phone number and the stored registration id to the server's test endpoint using the
 * session cookie, with a progress dialog shown while the request runs. doInBackground returns an
 * empty list when the server sends any non-empty body, and null otherwise. onPostExecute only
 * dismisses the dialog, so the outcome is passed to no caller.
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

import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.R;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.LogUtil;
import com.evdezo.barojob.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class TestAppTask extends AsyncTask<Void, Void, ArrayList<User>> {
	private Context context;
	private CustomProgressDialog progressDialog;
	/**
	 * The empty default is replaced by the constructor argument, which may itself be null.
	 */
	private String phone = "";

	public TestAppTask(Context context, String phone) {
		this.context = context;
		this.phone = phone;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
		super.onPreExecute();
	}

	@Override
	protected ArrayList<User> doInBackground(Void... params) {
		HttpClient httpClient = new DefaultHttpClient();
		try {
			String url = context.getString(R.string.base_url, "/mobile/user/test.do");
			HttpPost request = new HttpPost(url);
			request.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("phone", phone));
			// The registration id is read from MainApplication.mPreferOptions on the background
			// thread at send time, not when the task is built.
			nameValuePairs.add(new BasicNameValuePair("regtid", MainApplication.mPreferOptions.getRegId()));

			LogUtil.d("aa", "로그인 url=" + url + "?" + "phone=" + phone + "&regtid=" + MainApplication.mPreferOptions.getRegId());

			request.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
			// These connect and read timeouts reuse the TIMEOUT_*_LOGIN constants.
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
			HttpResponse response = httpClient.execute(request);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				String result = EntityUtils.toString(entity);

				LogUtil.d("aa", "테스트 결과=" + result);

				if (result != null && !result.equals("")) {

					// The reply is not parsed; any non-empty response yields an empty list.
					ArrayList<User> users = new ArrayList<>();

					return users;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Shutting down the connection manager in finally frees the client whether the request
			// succeeds, fails or returns early.
			httpClient.getConnectionManager().shutdown();
		}

		// Null means a missing entity, an empty body or a caught exception, which keeps failure
		// distinct from the empty list returned on success.
		return null;
	}

	@Override
	protected void onPostExecute(ArrayList<User> users) {
		super.onPostExecute(users);

		if (progressDialog != null) {
			// Any exception from dismiss is ignored so that it cannot break the end of the task.
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
		}
	}
}
