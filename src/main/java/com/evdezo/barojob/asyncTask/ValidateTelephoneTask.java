/*
 * Searches for users by store phone number. doInBackground POSTs store_phone1 as a form field to
 * /mobile/user/search.do with the session cookie and login timeouts. It parses the reply's "list"
 * array into User objects. onPostExecute hands that list to the listener on the UI thread. The
 * listener gets null if the task was already cancelled, the reply was empty, or any step threw.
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

public class ValidateTelephoneTask extends AsyncTask<Void, Void, ArrayList<User>> {

	/**
	 * The callback may receive null on failure, or an empty list when the server's "list" array is
	 * empty.
	 */
	public interface IValidateTelephoneListener {

		public abstract void onValidateTelephone(ArrayList<User> userList);
	}

	private Context context;
	private String 	store_phone1;
	private IValidateTelephoneListener	iValidateUserListener;
	private CustomProgressDialog progressDialog;

	public ValidateTelephoneTask(Context context, String phone, IValidateTelephoneListener listener) {
		this.context = context;
		this.store_phone1 = phone;
		this.iValidateUserListener = listener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected ArrayList<User> doInBackground(Void... params) {
		// Cancellation is checked only once, before the request is sent.
		if (!this.isCancelled()) {
			// Each run creates its own client, which the finally block shuts down whether or not
			// the request succeeded.
			HttpClient httpClient = new DefaultHttpClient();
			try {
				String url = context.getString(R.string.base_url, "/mobile/user/search.do");
				HttpPost httpPost = new HttpPost(url);
				httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("store_phone1", store_phone1));

				LogUtil.d("aa", "사원 유효성 url=" + url + "?phone_store1=" + store_phone1);

				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				// The login timeout constants bound both connecting and waiting for data.
				HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
				HttpConnectionParams.setSoTimeout(httpClient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);

				HttpResponse response = httpClient.execute(httpPost);
				HttpEntity responseHttpEntity = response.getEntity();

				if (null != responseHttpEntity) {
					// EntityUtils decodes with the charset the response declares. Without one it
					// falls back to ISO-8859-1.
					String jsonString = EntityUtils.toString(responseHttpEntity);
					LogUtil.d("aa", "사원 유효성 결과=" + jsonString);

					if (null != jsonString && !jsonString.equals("")) {
						JSONObject jobject = new JSONObject(jsonString);
						// A reply without "list" throws here and ends up as null for the listener.
						JSONArray jArray = jobject.getJSONArray("list");

						if (jArray != null) {
							Gson mGson = new Gson();
							ArrayList<User> userList = new ArrayList<User>();

							// The anonymous TypeToken subclass keeps the generic type List<User>,
							// so Gson builds User objects rather than maps.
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
				httpClient.getConnectionManager().shutdown();
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(ArrayList<User> result) {
		super.onPostExecute(result);

		// The listener is optional. It runs before the dialog is dismissed.
		if (null != this.iValidateUserListener) {
			this.iValidateUserListener.onValidateTelephone(result);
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
