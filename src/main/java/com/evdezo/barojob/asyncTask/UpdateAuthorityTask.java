/*
 * Posts one user's authority settings for a group to the server and reports the result with a
 * success or failure toast. doInBackground sends the user id, group id, authority ids and
 * authority statuses as a UTF-8 form with the session cookie from MainApplication. The first
 * element of the reply's list array becomes the RequestResult. A progress dialog is opened in
 * onPreExecute and dismissed in onPostExecute after the toast.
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
import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.R;
import com.evdezo.barojob.model.Authority;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.LogUtil;
import com.evdezo.barojob.utils.ToastUtil;
import com.evdezo.barojob.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateAuthorityTask extends AsyncTask<Void, Void, RequestResult> {
	private Context context;
	private CustomProgressDialog progressDialog;
	private Authority authority;

	public UpdateAuthorityTask(Context context, Authority authority) {
		this.context = context;
		this.authority = authority;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
		super.onPreExecute();
	}

	@Override
	protected RequestResult doInBackground(Void... params) {
		HttpClient httpClient = new DefaultHttpClient();
		try {
			String url = context.getString(R.string.base_url, "/mobile/authority/update.do");
			HttpPost request = new HttpPost(url);
			request.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// The numeric ids are converted with String.valueOf.
			nameValuePairs.add(new BasicNameValuePair("user_id", String.valueOf(authority.getUser_id())));
			nameValuePairs.add(new BasicNameValuePair("group_id", String.valueOf(authority.getGroup_id())));
			// The ids and statuses are each sent as a single form value, exactly as the getters
			// return them.
			nameValuePairs.add(new BasicNameValuePair("authority_id", authority.getAuthority_ids()));
			nameValuePairs.add(new BasicNameValuePair("authority_st", authority.getAuthority_sts()));

			LogUtil.d("aa", "권한 수정 url=" + url + "?" + "user_id=" + authority.getUser_id() + "&group_id=" + authority.getGroup_id() + "&authority_id=" + authority.getAuthority_ids() + "&authority_st=" + authority.getAuthority_sts());

			request.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
			// These connect and read timeouts reuse the TIMEOUT_*_LOGIN constants.
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
			HttpResponse response = httpClient.execute(request);
			HttpEntity entity = response.getEntity();

			if (entity != null) {

				String result = EntityUtils.toString(entity);

				LogUtil.d("aa", "그룹 추가 결과=" + result);

				if (result != null && !result.equals("")) {
					JSONObject jsonObj = new JSONObject(result);
					// A missing or non-array list throws, and the catch below turns that into a
					// null result.
					JSONArray jsonArray = jsonObj.getJSONArray("list");

					RequestResult requestResult = null;
					Gson gson = new Gson();
					// An empty list leaves requestResult null, which onPostExecute treats as a
					// failure.
					if (jsonArray.length() > 0) {
						requestResult = gson.fromJson(jsonArray.get(0).toString(), RequestResult.class);
					}

					return requestResult;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Shutting down the connection manager in finally frees the client on every path,
			// including the return inside the try.
			httpClient.getConnectionManager().shutdown();
		}

		// Reached when the entity is missing, the body is empty, or an exception was caught.
		return null;
	}

	@Override
	protected void onPostExecute(RequestResult requestResult) {
		super.onPostExecute(requestResult);

		if (requestResult != null) {
			// Only the status string "0" counts as success. Any other status, and a null result,
			// show the update-failure toast.
			if ("0".equals(requestResult.get_STATUS())) {
				ToastUtil.show(context, context.getString(R.string.update_success_msg));
			} else {
				ToastUtil.show(context, context.getString(R.string.update_fail_msg));
			}
		} else {
			ToastUtil.show(context, context.getString(R.string.update_fail_msg));
		}

		if (progressDialog != null) {
			try {
				// Any exception from dismiss is ignored so that it cannot break the end of the
				// task.
				progressDialog.dismiss();
			} catch (Exception e) {
			}
		}
	}
}
