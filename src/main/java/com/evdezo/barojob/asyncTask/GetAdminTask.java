/*
 * Queries admin users from the admin search endpoint, filtered by the fields set on a template
 * User plus a sort order, and returns the matches to a callback. onPreExecute shows a progress
 * dialog on the UI thread. doInBackground builds the form from the template, posts it with the
 * stored session cookie and parses the "list" array with Gson. onPostExecute passes that list, or
 * null after an empty body or any exception, to the callback and then dismisses the dialog. The
 * template and the sort order are fixed at construction.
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
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.LogUtil;
import com.evdezo.barojob.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 유저를 조회하고 유저의 상세정보를 조회하는 작업
 * 
 *
 */

public class GetAdminTask extends AsyncTask<Void, Void, ArrayList<User>> {

	private CustomProgressDialog progressDialog;
	private IGetAdmin receivedListener;

	private User user = new User();
	private String orderBy = "";

	private Context context;
	
	/**
	 * Read in onPreExecute to decide whether the progress dialog is created; the constructor sets
	 * it to true.
	 */
	private boolean isVisibleProgressbar = true;

	public interface IGetAdmin {
		public void onGetAdmin(ArrayList<User> users);
	}

	public GetAdminTask(Context context, User user, String orderBy, IGetAdmin receivedListener) {
		super();
		this.context = context;
		this.user = user;
		this.orderBy = orderBy;
		this.receivedListener = receivedListener;
		isVisibleProgressbar = true;
	}

	@Override
	protected void onPreExecute() {
		// The dialog is shown before doInBackground starts and dismissed in onPostExecute, so it
		// stays up for the whole request.
		if (isVisibleProgressbar) progressDialog = CustomProgressDialog.show(context, "", "", true, true,
				null);
		super.onPreExecute();

	}

	@Override
	protected ArrayList<User> doInBackground(Void... params) {
		HttpClient client = new DefaultHttpClient();
		try {
			String url = context.getString(R.string.base_url, "/mobile/admin/search.do");

			HttpPost post = new HttpPost(url);
			post.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

			List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
			// del_fl is added unconditionally, unlike the optional filters that follow.
			nvps.add(new BasicNameValuePair("del_fl", user.getDel_fl()));
			 
		 
		 
			// Numeric filters count as unset at 0 or below, and address_code counts as unset when
			// null or empty. For example, a template with id 0, address_code "" and level 2 sends
			// only del_fl, level=2 and orderBy.
			if (user.getId() >0) { nvps.add(new BasicNameValuePair("id",
			 String.valueOf(user.getId())));  }
			 if (user.getAddress_code()!=null && !user.getAddress_code().equals(""))	 nvps.add(new BasicNameValuePair("address_code", String.valueOf(user.getAddress_code()))); 
			 if (user.getLevel()>0) nvps.add(new BasicNameValuePair("level",  String.valueOf(user.getLevel())));
			 
			 // orderBy is sent exactly as given, including an empty string.
			 nvps.add(new BasicNameValuePair("orderBy", orderBy));
			 
			LogUtil.d("aa", "관리자 조회 url=" + url);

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
				LogUtil.d("aa", "관리자 조회 결과=" + result);
				
				if (result != null && !result.equals("")) {
					JSONObject jobj = new JSONObject(result);
					// A reply without a "list" key, or one that is not JSON, throws here and ends
					// in the null return below.
					JSONArray jarray = jobj.getJSONArray("list");
					ArrayList<User> users = new ArrayList<User>();
					users = new Gson().fromJson(jarray.toString(), new TypeToken<List<User>>() {}.getType());
					return users;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Shutting down in finally releases the client on every path, including the early
			// return of the parsed list.
			client.getConnectionManager().shutdown();
		}

		return null;
	}

	@Override
	protected void onPostExecute(ArrayList<User> result) {
		super.onPostExecute(result);
		// The callback is called before the dialog is dismissed. Any exception from dismiss is
		// swallowed, so it cannot affect the result already delivered.
		if (receivedListener != null) receivedListener.onGetAdmin(result);
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
		}
	}
}
