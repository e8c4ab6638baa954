/*
 * Loads the authority entries for a group and a user from the authority search endpoint and
 * returns them to a listener. onPreExecute shows a progress dialog. doInBackground posts group_id
 * and id with the session cookie and parses the "list" array of the JSON reply into Authority
 * objects with Gson. onPostExecute passes that list, or null after an empty body or any exception,
 * to the listener before dismissing the dialog. The listener can be read or replaced through its
 * getter and setter, and the one held when onPostExecute runs is the one called.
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
import com.evdezo.barojob.model.Authority;
import com.evdezo.barojob.model.Group;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.LogUtil;
import com.evdezo.barojob.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetAuthorityListTask extends AsyncTask<Void, Void, ArrayList<Authority>> {

	private CustomProgressDialog progressDialog;
	private IAuthorityReceivedListener receivedListener;

	private Group group = new Group();
	private User item = new User();
	private Context context;

	public interface IAuthorityReceivedListener {
		public void OnReceived(ArrayList<Authority> result);
	}

	public GetAuthorityListTask(Context context, Group group,User item, IAuthorityReceivedListener receivedListener) {
		this.context = context;
		this.group = group;
		this.item = item;
		this.receivedListener = receivedListener;
	}

	@Override
	protected void onPreExecute() {
		// The dialog is created on the UI thread before the background work starts and stays up
		// until onPostExecute dismisses it.
		progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
		super.onPreExecute();
	}

	@Override
	protected ArrayList<Authority> doInBackground(Void... params) {
		// The client is created inside the try, so the finally block must check for null before
		// shutting it down.
		HttpClient client = null;
		try {
			client = new DefaultHttpClient();
			String url = context.getString(R.string.base_url, "/mobile/authority/search.do");

			HttpPost post = new HttpPost(url);
			post.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

			List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
			// Both ids are always sent as strings, so a zero id goes out as "0". group and item
			// must be non-null, or getId throws and the catch turns that into a null result.
			nvps.add(new BasicNameValuePair("group_id", String.valueOf(group.getId())));
			nvps.add(new BasicNameValuePair("id", String.valueOf(item.getId())));
			LogUtil.d("aa", "권한 조회 url=" + url);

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
				LogUtil.d("aa", "권한 조회 결과=" + result);
				if (result != null && !result.equals("")) {
					JSONObject jobj = new JSONObject(result);
					// The reply must be a JSON object containing a "list" array. Anything else
					// throws here and ends in the null return.
					JSONArray jarray = jobj.getJSONArray("list");
					ArrayList<Authority> authorities = new ArrayList<Authority>();
					// The TypeToken gives Gson the List<Authority> element type so that each array
					// entry becomes an Authority.
					authorities = new Gson().fromJson(jarray.toString(), new TypeToken<List<Authority>>() {}
							.getType());
					return authorities;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}

		return null;
	}

	@Override
	protected void onPostExecute(ArrayList<Authority> result) {
		super.onPostExecute(result);
		// The listener is called before the dialog is dismissed. An exception from dismiss is
		// swallowed, so the delivered result is not affected.
		if (receivedListener != null) receivedListener.OnReceived(result);
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
		}
	}

	public IAuthorityReceivedListener getReceivedListener() {
		return receivedListener;
	}

	/**
	 * Replacing the listener before the task finishes sends the result to the new one. Setting it
	 * to null drops the result, because onPostExecute calls only a non-null listener.
	 */
	public void setReceivedListener(IAuthorityReceivedListener receivedListener) {
		this.receivedListener = receivedListener;
	}
}
