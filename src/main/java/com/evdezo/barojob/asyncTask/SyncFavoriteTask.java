/*
 * Uploads the contacts from ContactUtil.getMemberList to the server as one JSON array, together
 * with the logged-in user's id, and passes the server's reply to a listener the caller supplies.
 * onPreExecute shows a progress dialog. doInBackground sends the POST off the UI thread.
 * onPostExecute hands the result to the listener and then dismisses the dialog. The reply must be
 * a JSON object whose list array holds the outcome, and only its first element becomes the
 * RequestResult. The session cookie and user come from static fields on MainApplication, so those
 * must be set before execute is called.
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
import com.evdezo.barojob.model.Contact;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.myUtils.ContactUtil;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.LogUtil;
import com.evdezo.barojob.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncFavoriteTask extends AsyncTask<Void, Void, RequestResult> {
	private Context context;
	private ISyncFavorite iSyncFavorite;
	private ContactUtil contactUtil;
	private CustomProgressDialog progressDialog;

	/**
	 * Called on the UI thread with the sync outcome: null on failure, or an empty RequestResult
	 * when there were no contacts to send.
	 */
	public interface ISyncFavorite {
		public void onSyncFavorite(RequestResult requestResult);
	}

	public SyncFavoriteTask(Context context, ISyncFavorite iSyncFavorite) {
		this.context = context;
		this.iSyncFavorite = iSyncFavorite;
		// Built on the thread that creates the task and used later from doInBackground.
		contactUtil = new ContactUtil(context);
	}

	@Override
	protected void onPreExecute() {
		// The dialog opened here is the one dismissed at the end of onPostExecute.
		progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
		super.onPreExecute();
	}

	@Override
	protected RequestResult doInBackground(Void... params) {
		ArrayList<Contact> contactList = contactUtil.getMemberList();
		// With no contacts, no request is made and a freshly built RequestResult is returned, so
		// the listener gets a non-null result that did not come from the server.
		if (contactList == null || contactList.size() == 0) {
			return new RequestResult();
		}

		Gson gson = new Gson();
		// The whole list is serialized to a single JSON array string and sent as one form field.
		String contactJsonArray = gson.toJson(contactList);

		HttpClient httpClient = new DefaultHttpClient();
		try {
			String url = context.getString(R.string.base_url, "/mobile/favorite/sync.do");
			HttpPost request = new HttpPost(url);
			request.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", String.valueOf(MainApplication.mUser.getId())));
			nameValuePairs.add(new BasicNameValuePair("contactJsonArray", contactJsonArray));

			LogUtil.d("aa", "친구 추가 url=" + url + "?" + "user_id=" + MainApplication.mUser.getId() + "&contactJsonArray=" + contactJsonArray);

			// Form-encoding in UTF-8 carries the JSON text and any non-ASCII contact data in the
			// body.
			request.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
			HttpResponse response = httpClient.execute(request);
			HttpEntity entity = response.getEntity();
			if (entity != null) {

				String result = EntityUtils.toString(entity);

				LogUtil.d("aa", "친구 추가 결과=" + result);

				if (result != null && !result.equals("")) {
					JSONObject jsonObj = new JSONObject(result);
					// getJSONArray throws if list is missing or not an array, and the catch below
					// turns that into a null result.
					JSONArray jsonArray = jsonObj.getJSONArray("list");

					RequestResult requestResult = null;

					Gson searchGson = new Gson();
					// An empty list leaves requestResult null, so the listener receives null.
					if (jsonArray.length() > 0) {
						requestResult = searchGson.fromJson(jsonArray.get(0).toString(), RequestResult.class);
					}

					return requestResult;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The connection manager is shut down on every path, including the early returns
			// inside the try.
			httpClient.getConnectionManager().shutdown();
		}

		// Reached when the response has no entity, the body is empty, or an exception was caught.
		return null;
	}

	@Override
	protected void onPostExecute(RequestResult requestResult) {
		super.onPostExecute(requestResult);

		if (iSyncFavorite != null) {
			// The listener runs before the dialog is dismissed, so anything it shows appears while
			// the dialog is still up.
			iSyncFavorite.onSyncFavorite(requestResult);
		}

		if (progressDialog != null) {
			// Any exception from dismiss is ignored so that it cannot break the end of the task.
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
		}
	}
}
