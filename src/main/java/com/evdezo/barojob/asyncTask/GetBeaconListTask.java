/*
 * Looks up beacons through the beacon search endpoint, filtered by a delete flag and an optional
 * id, and passes the result to a listener. A progress dialog is shown in onPreExecute.
 * doInBackground posts the form with the session cookie, parses the "list" array in the JSON reply
 * into Beacon objects with Gson and returns them. It returns null after an empty body or any
 * exception. onPostExecute calls the listener and then dismisses the dialog. Both filters are
 * strings fixed at construction.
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
import com.evdezo.barojob.model.Beacon;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.LogUtil;
import com.evdezo.barojob.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 비콘 조회리스트
 * 
 *
 */

public class GetBeaconListTask extends AsyncTask<Void, Void, ArrayList<Beacon>> {

	private CustomProgressDialog progressDialog;
	private IGetBeaconListListener receivedListener;

	private String del_fl = "";
	/**
	 * Sent only when non-null and non-empty; the empty default leaves the id field out of the
	 * request entirely.
	 */
	private String id = "";

	private Context context;

	public interface IGetBeaconListListener {
		public void onGetBeaconList(ArrayList<Beacon> beacons);
	}

	public GetBeaconListTask(Context context, String del_fl, String id, IGetBeaconListListener receivedListener) {
		this.context = context;
		this.del_fl = del_fl;
		this.id = id;
		this.receivedListener = receivedListener;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
		super.onPreExecute();
	}

	@Override
	protected ArrayList<Beacon> doInBackground(Void... params) {
		HttpClient client = new DefaultHttpClient();
		try {
			String url = context.getString(R.string.base_url, "/mobile/beacon/search.do");

			HttpPost post = new HttpPost(url);
			post.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

			List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
			// del_fl is added unconditionally, even when it is empty.
			nvps.add(new BasicNameValuePair("del_fl", del_fl));
			if (id != null && !id.equals("")) {
				nvps.add(new BasicNameValuePair("id", id));
			}
			// The log shows the parameters as a query string for reading only, while the request
			// carries them in the POST body. A null id prints as "null" here even though it is not
			// sent.
			LogUtil.d("aa", "비콘 조회 url=" + url + "?del_fl=" + del_fl + "&id=" + id);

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
				LogUtil.d("aa", "비콘 조회 결과=" + result);
				// An empty body skips parsing and falls through to the null return, the same
				// result a failure gives.
				if (result != null && !result.equals("")) {
					JSONObject jobj = new JSONObject(result);
					JSONArray jarray = jobj.getJSONArray("list");
					ArrayList<Beacon> beacons = new ArrayList<Beacon>();
					// The anonymous TypeToken keeps the List<Beacon> element type, so Gson builds
					// Beacon objects rather than generic maps.
					beacons = new Gson().fromJson(jarray.toString(), new TypeToken<List<Beacon>>() {
					}.getType());
					return beacons;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Shutdown in finally runs on every path, including the early return of the parsed
			// list.
			client.getConnectionManager().shutdown();
		}

		return null;
	}

	@Override
	protected void onPostExecute(ArrayList<Beacon> result) {
		super.onPostExecute(result);
		// The listener receives null for failures and empty bodies and is called before the dialog
		// is dismissed.
		if (receivedListener != null)
			receivedListener.onGetBeaconList(result);
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
		}
	}
}
