/*
 * Fetches a page of users for a listing from the server, filtered by fields of a User object, and
 * passes them to a listener. onPreExecute may open a progress dialog. doInBackground posts the
 * filters plus paging values with the stored cookie and maps the JSON "list" array to User objects
 * with Gson. onPostExecute calls IGetUserMainListener and then dismisses the dialog. An exception
 * of any kind, a missing entity or an empty body yields null.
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

public class GetUserMainTask extends AsyncTask<Void, Void, ArrayList<User>> {
	private Context context;
	private IGetUserMainListener receivedListener;
	private CustomProgressDialog progressDialog;

	private User user = new User();
	private String orderBy = "";
	private boolean isVisibleProgressbar = true;
	
	/**
	 * Called on the UI thread with the page of users, or with null on failure.
	 */
	public interface IGetUserMainListener {
		public abstract void onGetUserMain(ArrayList<User> list);
	}
	
	/**
	 * Same as the five-argument constructor with the progress dialog shown.
	 */
	public GetUserMainTask(Context context, User user, String orderBy, IGetUserMainListener receivedListener){
		this.context = context;
		this.user = user;
		this.orderBy = orderBy;
		this.receivedListener = receivedListener;
		this.isVisibleProgressbar = true;
	}
	
	/**
	 * With isVisibleProgressbar false, no dialog is created and the dismiss in onPostExecute is
	 * skipped.
	 */
	public GetUserMainTask(Context context, User user, String orderBy, IGetUserMainListener receivedListener, boolean isVisibleProgressbar){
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
		// The client is declared outside try and created inside it, so the finally block must
		// null-check it before shutting it down.
		HttpClient httpClient = null;
		try {
			httpClient = new DefaultHttpClient();
			String mUrl =  context.getString(R.string.base_url, "/mobile/user/searchMain.do");
			HttpPost httpPost = new HttpPost(mUrl);
			httpPost.setHeader("Cookie",MainApplication.mPreferOptions.getCookie());
			List<NameValuePair> arg_0 = new ArrayList<NameValuePair>();
			// del_fl, offset and orderBy are always sent. Every other filter is sent only when it
			// is above zero or is a non-empty string.
			arg_0.add(new BasicNameValuePair("del_fl", user.getDel_fl()));
			if(user.getId() > 0){arg_0.add(new BasicNameValuePair("id", String.valueOf(user.getId())));}
			if(user.getUser_st() != null && !user.getUser_st().equals("")){arg_0.add(new BasicNameValuePair("user_st", user.getUser_st()));}
			if(user.getKeyword() != null && !user.getKeyword().equals("")){arg_0.add(new BasicNameValuePair("keyword", user.getKeyword()));}
			if(user.getUser_gb() > 0){arg_0.add(new BasicNameValuePair("user_gb", String.valueOf(user.getUser_gb())));}
			if(user.getRadius() > 0){arg_0.add(new BasicNameValuePair("radius", String.valueOf(user.getRadius())));}
			// A zero or negative coordinate is treated as unset and left out of the form.
			if(user.getLatitude() > 0){arg_0.add(new BasicNameValuePair("latitude", String.valueOf(user.getLatitude())));}
			if(user.getLongitude() > 0){arg_0.add(new BasicNameValuePair("longitude", String.valueOf(user.getLongitude())));}
			if(user.getFavoritestore_type() > 0){arg_0.add(new BasicNameValuePair("favoritestore_type", String.valueOf(user.getFavoritestore_type())));}
			// limit is left out when it is zero or less, while offset is sent even at 0. Example:
			// limit 20 and offset 40 send limit=20 and offset=40; limit 0 and offset 0 send only
			// offset=0.
			if(user.getLimit() > 0){arg_0.add(new BasicNameValuePair("limit", String.valueOf(user.getLimit())));}
			arg_0.add(new BasicNameValuePair("offset", String.valueOf(user.getOffset())));
			arg_0.add(new BasicNameValuePair("orderBy", orderBy));
			
			// This log line leaves out the location, paging and store-type values, so it does not
			// show the full form.
			LogUtil.d("aa", "사원 조회 url="+mUrl+"?del_fl="+user.getDel_fl()+"&id="+user.getId()+"&user_st="+user.getUser_st()+"&keyword="+user.getKeyword()+"&user_gb="+user.getUser_gb()+"&orderBy="+orderBy);
			// The form is encoded as UTF-8, and the timeouts are set on the client parameters
			// before execute so that they apply to this request.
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
					// A missing "list" key throws before this point, and the task then returns
					// null.
					returnList = gson.fromJson(jsonArray.toString(), new TypeToken<List<User>>(){}.getType());
					return returnList;					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// httpClient is null only if the constructor itself threw; otherwise the connections
			// are closed after the body has been read.
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(ArrayList<User> list) {
		super.onPostExecute(list);
		if(receivedListener != null){
			// The listener also receives null and must handle that case itself.
			receivedListener.onGetUserMain(list);
		}
		if(progressDialog != null){
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
		}
	}

}
