/*
 * Fetches a page of advertisements from the advertisement search endpoint and hands the parsed
 * list to a listener. The request is built from a SearchAdvertisement filter object.
 * doInBackground turns the filter into form fields, posts them with the stored session cookie,
 * parses the "list" array of the JSON reply with Gson and returns it. It returns null after an
 * empty body or any exception, and onPostExecute delivers that value on the UI thread. The
 * filter's refresh flag decides which paging cursor is sent, first_id or last_id.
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
import com.evdezo.barojob.model.Advertisement;
import com.evdezo.barojob.model.SearchAdvertisement;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.LogUtil;
import com.evdezo.barojob.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetAdvertisementTask extends AsyncTask<Void, Void, ArrayList<Advertisement>> {

	private CustomProgressDialog progressDialog;
	private IGetAdvertisementListener receivedListener;
	private String order_by = "";
	private SearchAdvertisement search = new SearchAdvertisement();

	private Context context;

	public interface IGetAdvertisementListener {
		public void onGetAdvertisement(ArrayList<Advertisement> advertisementList);
	}

	/**
	 * This constructor leaves order_by at its empty-string default.
	 */
	public GetAdvertisementTask(Context context, SearchAdvertisement search, IGetAdvertisementListener receivedListener) {
		this.context = context;
		this.search = search;
		this.receivedListener = receivedListener;
	}
	
	public GetAdvertisementTask(Context context, SearchAdvertisement search, IGetAdvertisementListener receivedListener, String order_by) {
		this.context = context;
		this.search = search;
		this.receivedListener = receivedListener;
		this.order_by = order_by;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected ArrayList<Advertisement> doInBackground(Void... params) {
		HttpClient client = new DefaultHttpClient();
		try {
			String url = context.getString(R.string.base_url, "/mobile/advertisement/search.do");

			HttpPost post = new HttpPost(url);
			post.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			// del_fl is added unconditionally. Each later filter is added only when set: positive
			// for the numeric ids and non-null, non-empty for the keyword.
			nvps.add(new BasicNameValuePair("del_fl", search.getDel_fl()));
			if (search.getId() > 0) {
				nvps.add(new BasicNameValuePair("id", String.valueOf(search.getId())));	
			}
			if (search.getUser_id() > 0) {
				nvps.add(new BasicNameValuePair("user_id", String.valueOf(search.getUser_id())));
			}
			if (search.getKeyword() != null && !search.getKeyword().equals("")) {
				nvps.add(new BasicNameValuePair("keyword", search.getKeyword()));
			}
			
			// The two cursor conditions exclude each other: a refresh for newer items sends only
			// first_id, and any other request sends only last_id. For example, isNewRefreshing
			// false with first_id 40 and last_id 15 sends last_id=15 and drops first_id. A cursor
			// of 0 or below sends neither.
			if (search.isNewRefreshing() && search.getFirst_id() > 0) {
				nvps.add(new BasicNameValuePair("first_id", String.valueOf(search.getFirst_id())));
			}
			
			if (!search.isNewRefreshing() && search.getLast_id() > 0) {
				nvps.add(new BasicNameValuePair("last_id", String.valueOf(search.getLast_id())));
			}
			
			// limit is left out when it is 0 or below, while offset on the next line is added
			// whatever its value. A default filter therefore still sends offset.
			if (search.getLimit() > 0) {
				nvps.add(new BasicNameValuePair("limit", String.valueOf(search.getLimit())));
			}
			
			nvps.add(new BasicNameValuePair("offset", String.valueOf(search.getOffset())));
			
			// Logs the URL together with the parameter list before that list is encoded into the
			// POST body.
			LogUtil.logHttpParameters("aa", "광고 조회", url, nvps);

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
				LogUtil.d("aa", "광고 조회 결과=" + result);
				if (result != null && !result.equals("")) {
					// A reply that is not a JSON object, or that lacks "list", throws into the
					// catch, so the caller sees null rather than a partial list.
					JSONObject jobj = new JSONObject(result);
					JSONArray jarray = jobj.getJSONArray("list");
					ArrayList<Advertisement> list = new ArrayList<Advertisement>();
					// The anonymous TypeToken subclass keeps the List<Advertisement> element type,
					// which Gson needs to build Advertisement objects.
					list = new Gson().fromJson(jarray.toString(), new TypeToken<List<Advertisement>>() {
					}.getType());
					return list;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}

		return null;
	}

	@Override
	protected void onPostExecute(ArrayList<Advertisement> result) {
		super.onPostExecute(result);
		// Null results from failures or empty bodies reach the listener unchanged.
		if (receivedListener != null)
			receivedListener.onGetAdvertisement(result);
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
		}
	}
}
