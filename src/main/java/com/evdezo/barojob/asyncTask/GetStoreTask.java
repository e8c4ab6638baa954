/*
 * Searches stores on the server and returns them as User objects to a listener on the UI thread.
 * onPreExecute shows a progress dialog. doInBackground posts del_fl, an optional user_id and the
 * sort key with the stored cookie, logs the call, and uses Gson to map the JSON reply's "list"
 * array. onPostExecute passes the list to the listener, or null on any failure or empty reply, and
 * then dismisses the dialog.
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

public class GetStoreTask extends AsyncTask<Void, Void, ArrayList<User>>
{
	private CustomProgressDialog progressDialog;
	/**
	 * The constructor replaces this default User with its argument. If that argument is null,
	 * doInBackground fails into its catch and returns null.
	 */
	private User user = new User();
	private Context context;
	private IGetStoreListener receivedListener;
	private String orderBy = "";
	
	public GetStoreTask(Context _context, User _user, String _orderBy, IGetStoreListener _receivedListener)
	{
		context = _context;
		user = _user;
		orderBy = _orderBy;
		receivedListener = _receivedListener;
	}
	
	@Override
	protected void onPreExecute()
	{
		progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
		super.onPreExecute();
	}

	@Override
	protected ArrayList<User> doInBackground(Void... params)
	{
		HttpClient httpClient = new DefaultHttpClient();
		try
		{
			String url = context.getString(R.string.base_url, "/mobile/store/search.do");
			final HttpPost httpPost = new HttpPost(url);
			httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

			List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("del_fl", user.getDel_fl()));
			
			// Here user_id is a string, and it is sent only when it is non-null and non-empty.
			if(user.getUser_id() != null && !user.getUser_id().equals(""))
				nameValuePairs.add(new BasicNameValuePair("user_id", user.getUser_id()));
			
			nameValuePairs.add(new BasicNameValuePair("orderBy", orderBy));
			// The logged query string is built separately from the form body. id, user_st, keyword
			// and user_gb appear in the log, but only del_fl, user_id and orderBy are posted.
			LogUtil.d("aa","그룹 조회 url=" + url 
					+ "?del_fl=" + user.getDel_fl()
					+ "&id=" + user.getId()
					+ "&user_st=" + user.getUser_st()
					+ "&keyword=" + user.getKeyword()
					+ "&user_gb=" + user.getUser_gb()
					+ "&orderBy=" + orderBy
					);
			
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),StaticValues.TIMEOUT_CONNECTION_LOGIN);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(),StaticValues.TIMEOUT_SO_LOGIN);
			
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			if (entity != null)
			{
				String result = EntityUtils.toString(entity);
				LogUtil.d("aa","그룹 조회 결과=" + result);
				
				// An empty body skips parsing. A reply without "list" throws at getJSONArray and
				// ends in the catch. Both cases give null.
				if(result != null && !result.equals(""))
				{
					JSONObject reObj = new JSONObject(result);
					JSONArray jsonArray = reObj.getJSONArray("list");
					ArrayList<User> userList = new ArrayList<User>();
					Gson gson = new Gson();
					userList = gson.fromJson(jsonArray.toString(), new TypeToken<List<User>>() {}.getType());
					
					return userList;
				}
			}

			return null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Shuts down this task's client on every exit path, including the early return with
			// the parsed list.
			httpClient.getConnectionManager().shutdown();
		}

		return null;
	}


	@Override
	protected void onPostExecute(ArrayList<User> result)
	{
		super.onPostExecute(result);
		// The listener receives null on failure and is notified before the dialog is dismissed.
		if(receivedListener != null)
			receivedListener.onGetStore(result);
		
		if(progressDialog != null)
		{
			// Errors from dismiss are swallowed and never reach the caller.
			try
			{
				progressDialog.dismiss();
			}
			catch (Exception e)
			{

			}
		}
	}


	public interface IGetStoreListener
	{
		public void onGetStore(ArrayList<User> userList);
	}	
	
	
}
