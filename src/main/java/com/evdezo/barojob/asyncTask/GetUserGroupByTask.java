/*
 * Loads a list of groups from the server for a filter held in a User object and delivers it to a
 * listener, with a progress dialog shown while the request runs. onPreExecute opens the dialog on
 * the UI thread. doInBackground posts del_fl, groupBy and all_user_id with the stored cookie and
 * maps the JSON "list" array to Group objects through Gson. onPostExecute hands the list to
 * IGetUserGroupByListener and only then dismisses the dialog. A null list means the request
 * failed, the body was empty or parsing threw.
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
import com.evdezo.barojob.model.Group;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.LogUtil;
import com.evdezo.barojob.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetUserGroupByTask extends AsyncTask<Void, Void, ArrayList<Group>> {
	private Context context;
	private IGetUserGroupByListener receivedListener;
	private CustomProgressDialog progressDialog;
	private User user = new User();
	private String orderBy = "";
	/**
	 * No constructor here changes this flag, so this task shows the dialog on every run.
	 */
	private boolean isVisibleProgressbar = true;
	
	/**
	 * Receives the parsed groups, or null on any failure; it runs on the UI thread before the
	 * dialog is dismissed.
	 */
	public interface IGetUserGroupByListener {
		public abstract void onGetUserGroupBy(ArrayList<Group> list);
	}
	
	/**
	 * The user supplies all three form values. A null user makes the getters throw inside
	 * doInBackground, which is caught and yields a null result.
	 */
	public GetUserGroupByTask(Context context, User user, IGetUserGroupByListener receivedListener){
		this.context = context;
		this.receivedListener = receivedListener;
		this.user = user;
	}
		
	@Override
	protected void onPreExecute() {
		// The dialog is created here on the UI thread, before doInBackground starts; onPostExecute
		// dismisses it.
		if(isVisibleProgressbar){ progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);}
		super.onPreExecute();
	}
	
	@Override
	protected ArrayList<Group> doInBackground(Void... params) {
		HttpClient httpClient = new DefaultHttpClient();
		try {

			String mUrl =  context.getString(R.string.base_url, "/mobile/user/searchGroupBy.do");
			HttpPost httpPost = new HttpPost(mUrl);
			httpPost.setHeader("Cookie",MainApplication.mPreferOptions.getCookie());
			List<NameValuePair> arg0 = new ArrayList<NameValuePair>();
			// All three fields are sent unconditionally, whether or not they are empty or zero;
			// there is no per-field filtering as in the user search tasks.
			arg0.add(new BasicNameValuePair("del_fl", user.getDel_fl()));
			arg0.add(new BasicNameValuePair("groupBy", user.getGroupBy()));
			arg0.add(new BasicNameValuePair("all_user_id", String.valueOf(user.getAll_user_id())));
			LogUtil.d("aa", "그룹 조회 url="+mUrl+"?del_fl="+user.getDel_fl()+"&groupBy="+user.getGroupBy());
			// The form is encoded as UTF-8. The timeouts below are set on the client parameters,
			// so they must be applied before execute.
			httpPost.setEntity(new UrlEncodedFormEntity(arg0, "UTF-8"));
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN); // http.connection.timeout
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), StaticValues.TIMEOUT_SO_LOGIN); // http.socket.timeout
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				String result = EntityUtils.toString(entity);
				LogUtil.d("aa", "그룹 조회 결과="+result);
				if (result != null && !result.equals("")) {
					JSONObject jsons = new JSONObject(result);
					JSONArray jsonArray = jsons.getJSONArray("list");
					ArrayList<Group> groupList = new ArrayList<Group>();
					Gson gson = new Gson();
					// Gson builds the list from the array's JSON text. A missing "list" key throws
					// before this point, and the task then returns null.
					groupList = gson.fromJson(jsonArray.toString(), new TypeToken<List<Group>>(){}.getType());
					return groupList;					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes the client's connections after the body has been read, also when the return
			// inside try has already been chosen.
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(ArrayList<Group> list) {
		super.onPostExecute(list);
		if(receivedListener != null){
			// The listener is called even when list is null, so it has to handle the failure case
			// itself.
			receivedListener.onGetUserGroupBy(list);
		}
		if(progressDialog != null){
			// Any exception from dismiss is swallowed, so a dialog that cannot be closed does not
			// disturb the result already delivered.
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
		}
	}
}
