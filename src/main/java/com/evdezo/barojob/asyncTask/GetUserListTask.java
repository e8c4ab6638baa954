/*
 * Searches users on the server with optional filters taken from a User object and returns the
 * matching users to a listener. onPreExecute can show a progress dialog. doInBackground builds a
 * form containing only the filters that are set, posts it with the stored cookie and turns the
 * JSON "list" array into User objects through Gson. onPostExecute passes the result to
 * IGetUserListener and then closes the dialog. The result is null when the request fails, the body
 * is empty or parsing throws; no exception reaches the caller.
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

public class GetUserListTask extends AsyncTask<Void, Void, ArrayList<User>> {
	private Context context;
	private IGetUserListener receivedListener;
	private CustomProgressDialog progressDialog;

	private User user = new User();
	private String orderBy = "";
	private boolean isVisibleProgressbar = true;
	
	/**
	 * Called on the UI thread with the parsed users, or with null on failure.
	 */
	public interface IGetUserListener {
		public abstract void onGetUser(ArrayList<User> list);
	}
	
	/**
	 * Same as the five-argument constructor with the progress dialog shown.
	 */
	public GetUserListTask(Context context,User user, String orderBy, IGetUserListener receivedListener){
		this.context = context;
		this.user = user;
		this.orderBy = orderBy;
		this.receivedListener = receivedListener;
		this.isVisibleProgressbar = true;
	}
	
	/**
	 * Pass false to run the search without the progress dialog; progressDialog then stays null and
	 * onPostExecute skips the dismiss.
	 */
	public GetUserListTask(Context context, User user, String orderBy, IGetUserListener receivedListener, boolean isVisibleProgressbar){
		this.context = context;
		this.user = user;
		this.orderBy = orderBy;
		this.receivedListener = receivedListener;
		this.isVisibleProgressbar = isVisibleProgressbar;
	}
	
	
	@Override
	protected void onPreExecute() {
		if(isVisibleProgressbar){ progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);}
		super.onPreExecute();
	}

	@Override
	protected ArrayList<User> doInBackground(Void... arg0) {
		HttpClient httpClient = new DefaultHttpClient();
		try {
			String mUrl =  context.getString(R.string.base_url, "/mobile/user/search.do");
			HttpPost httpPost = new HttpPost(mUrl);
			httpPost.setHeader("Cookie",MainApplication.mPreferOptions.getCookie());
			List<NameValuePair> arg_0 = new ArrayList<NameValuePair>();
			// del_fl and orderBy are always sent. Every other filter is added only when it is set,
			// so unset fields do not appear in the form at all.
			arg_0.add(new BasicNameValuePair("del_fl", user.getDel_fl()));
			
			// A filter counts as set when a number is above zero or a string is non-null and
			// non-empty. Example: id 0, keyword "kim" and user_gb 2 give a form with del_fl,
			// keyword, user_gb and orderBy.
			if(user.getId() > 0){arg_0.add(new BasicNameValuePair("id", String.valueOf(user.getId())));}
			if(user.getUser_st() != null && !user.getUser_st().equals("")){arg_0.add(new BasicNameValuePair("user_st", user.getUser_st()));}
			if(user.getKeyword() != null && !user.getKeyword().equals("")){arg_0.add(new BasicNameValuePair("keyword", user.getKeyword()));}
			if(user.getCall_keyword() != null && !user.getCall_keyword().equals("")){arg_0.add(new BasicNameValuePair("call_keyword", user.getCall_keyword()));}
			if(user.getUser_gb() > 0){arg_0.add(new BasicNameValuePair("user_gb", String.valueOf(user.getUser_gb())));}
			if(user.getRadius() > 0){arg_0.add(new BasicNameValuePair("radius", String.valueOf(user.getRadius())));}
			// Latitude and longitude follow the same above-zero rule, so a zero or negative
			// coordinate is left out of the form.
			if(user.getLatitude() > 0){arg_0.add(new BasicNameValuePair("latitude", String.valueOf(user.getLatitude())));}
			if(user.getLongitude() > 0){arg_0.add(new BasicNameValuePair("longitude", String.valueOf(user.getLongitude())));}
			if(user.getAddress_code() != null && !user.getAddress_code().equals("")){arg_0.add(new BasicNameValuePair("address_code", String.valueOf(user.getAddress_code())));}
			if(user.getLevel() > 0){arg_0.add(new BasicNameValuePair("level", String.valueOf(user.getLevel())));}
			arg_0.add(new BasicNameValuePair("orderBy", orderBy));
			
			// Only some of the values are logged, and the logged query string is built for
			// reading; the request itself carries the values in a POST body.
			LogUtil.d("aa", "사원 조회 url="+mUrl+"?del_fl="+user.getDel_fl()+"&id="+user.getId()+"&user_st="+user.getUser_st()+"&keyword="+user.getKeyword()+"&user_gb="+user.getUser_gb()+"&orderBy="+orderBy);
			// UTF-8 encoding keeps non-ASCII keywords intact. The timeouts must be on the client
			// parameters before execute to take effect.
			httpPost.setEntity(new UrlEncodedFormEntity(arg_0, "UTF-8"));
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN); // http.connection.timeout
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), StaticValues.TIMEOUT_SO_LOGIN); // http.socket.timeout
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity entity = response.getEntity();

			if (entity != null) {
				String result = EntityUtils.toString(entity);
				LogUtil.d("aa", "사원 조회 결과="+result);
				if (result != null && !result.equals("")) {
					JSONObject jsons = new JSONObject(result);
					JSONArray jsonArray = jsons.getJSONArray("list");
					ArrayList<User> returnList = new ArrayList<User>();
					Gson gson = new Gson();
					// Gson maps the array text to User objects. A missing "list" key throws before
					// this point, and the task then returns null.
					returnList = gson.fromJson(jsonArray.toString(), new TypeToken<List<User>>(){}.getType());
					return returnList;					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs after the body has been fully read, also on the return path inside try.
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(ArrayList<User> list) {
		super.onPostExecute(list);
		if(receivedListener != null){
			// The listener also receives null, so it must handle the failure case itself.
			receivedListener.onGetUser(list);
		}
		if(progressDialog != null){
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
		}
	}

}
