/*
 * Saves a beacon's id, uuid, major and minor values to the server and, on success, closes the
 * calling Activity with RESULT_OK. doInBackground posts the fields as a UTF-8 form with the
 * session cookie from MainApplication and maps the first element of the reply's list array to a
 * RequestResult. onPostExecute then shows an add-success or add-failure toast and dismisses the
 * progress dialog opened in onPreExecute.
 */
package com.evdezo.barojob.asyncTask;

import android.app.Activity;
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
import com.evdezo.barojob.model.Beacon;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.LogUtil;
import com.evdezo.barojob.utils.ToastUtil;
import com.evdezo.barojob.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateBeaconTask extends AsyncTask<Void, Void, RequestResult> {
	private Context context;
	private CustomProgressDialog progressDialog;
	private Beacon beacon;

	public UpdateBeaconTask(Context context, Beacon beacon) {
		this.context = context;
		this.beacon = beacon;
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
			String url = context.getString(R.string.base_url, "/mobile/beacon/save.do");
			HttpPost request = new HttpPost(url);
			request.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// id, major and minor are converted with String.valueOf, while uuid is sent exactly as
			// the getter returns it.
			nameValuePairs.add(new BasicNameValuePair("id", String.valueOf(beacon.getId())));
			nameValuePairs.add(new BasicNameValuePair("uuid", beacon.getUuid()));
			nameValuePairs.add(new BasicNameValuePair("major", String.valueOf(beacon.getMajor())));
			nameValuePairs.add(new BasicNameValuePair("minor", String.valueOf(beacon.getMinor())));

			LogUtil.d("aa", "비콘 수정 url=" + url + "?" + "id=" + beacon.getId() + "&uuid=" + beacon.getUuid() + "&major=" + beacon.getMajor() + "&minor=" + beacon.getMinor());

			request.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
			// These connect and read timeouts reuse the TIMEOUT_*_LOGIN constants.
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
			HttpResponse response = httpClient.execute(request);
			HttpEntity entity = response.getEntity();

			if (entity != null) {

				String result = EntityUtils.toString(entity);

				LogUtil.d("aa", "비콘 수정 결과=" + result);

				if (result != null && !result.equals("")) {
					JSONObject jsonObj = new JSONObject(result);
					// A missing or non-array list throws, and the catch below turns that into a
					// null result.
					JSONArray jsonArray = jsonObj.getJSONArray("list");

					RequestResult requestResult = null;
					Gson gson = new Gson();
					if (jsonArray.length() > 0) {
						// An empty list leaves requestResult null, which onPostExecute treats as a
						// failure.
						requestResult = gson.fromJson(jsonArray.get(0).toString(), RequestResult.class);
					}

					return requestResult;
				}
			}

			// Reached when the entity is missing or the body is empty. The finally block still
			// runs before the method returns.
			return null;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Shutting down the connection manager in finally frees the client on every path,
			// including the returns inside the try.
			httpClient.getConnectionManager().shutdown();
		}

		// Reached only after an exception was caught.
		return null;
	}

	@Override
	protected void onPostExecute(RequestResult requestResult) {
		super.onPostExecute(requestResult);

		if (requestResult != null) {
			// Only the status string "0" counts as success. The casts that follow require the
			// context to be an Activity, which is given RESULT_OK and finished before the toast
			// appears.
			if ("0".equals(requestResult.get_STATUS())) {
				((Activity) context).setResult(Activity.RESULT_OK);
				((Activity) context).finish();
				ToastUtil.show(context, context.getString(R.string.add_success_msg));
			} else {
				ToastUtil.show(context, context.getString(R.string.add_fail_msg));
			}
		} else {
			// A null result, whether from a network, parse or empty-list failure, shows the same
			// failure toast as a non-zero status.
			ToastUtil.show(context, context.getString(R.string.add_fail_msg));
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
