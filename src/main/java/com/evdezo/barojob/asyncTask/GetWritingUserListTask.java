/*
 * Fetches the users linked to one writing, filtered by user type, while a progress dialog is
 * shown. The constructor fixes user_type and writing_id, and doInBackground POSTs both with the
 * session cookie. Gson maps the reply's list array to User objects. onPostExecute hands the list,
 * or null after any failure or empty reply, to the listener and then closes the dialog.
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
import ch.boye.httpclientandroidlib.params.HttpParams;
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

public class GetWritingUserListTask extends AsyncTask<Void, Void, ArrayList<User>> {

	/**
	 * Both values are sent as given on every request, with no check for zero or negative numbers.
	 */
	private int user_type;
	private long writing_id;
	
	private Context context;
	private CustomProgressDialog progressDialog;
	
	private IGetUserListener receivedListener;
	
	public GetWritingUserListTask(Context context, int user_type, long writing_id, IGetUserListener receivedListener){
		this.context=context;
		this.user_type=user_type;
		this.writing_id=writing_id;
		this.receivedListener=receivedListener;
	}

	@Override
	protected void onPreExecute(){
		// Opened on the main thread and kept in the field so onPostExecute can dismiss it.
		progressDialog=CustomProgressDialog.show(context, "", "", true, true, null);
		super.onPreExecute();
	}
	
	@Override
	protected ArrayList<User> doInBackground(Void... arg0) {

		 
		// Created before the try, so the finally block shuts it down on every path.
		HttpClient client=new DefaultHttpClient();
		try {
			String url=context.getString(R.string.base_url, "/mobile/writing/searchUser.do");
			HttpPost httpPost=new HttpPost(url);
			httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
			
			List<NameValuePair> parameters=new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("user_type", String.valueOf(user_type)));
			parameters.add(new BasicNameValuePair("writing_id", String.valueOf(writing_id)));
			// The logged query string only mirrors the two form fields for the log; the values
			// actually travel in the POST body.
			LogUtil.d("aa", "글 사원 조회 url="+url+"?user_type="+user_type+"&writing_id="+writing_id);
			
			UrlEncodedFormEntity urlEntity= new UrlEncodedFormEntity(parameters, "UTF-8");
			httpPost.setEntity(urlEntity);
			HttpParams params=client.getParams();
			HttpConnectionParams.setConnectionTimeout(params, StaticValues.TIMEOUT_CONNECTION_LOGIN);
			// Timeouts reuse the login constants; a timeout throws into the catch and yields null.
			HttpConnectionParams.setSoTimeout(params, StaticValues.TIMEOUT_SO_LOGIN);
			
			HttpResponse response=client.execute(httpPost);
			HttpEntity entity=response.getEntity();
			// No entity or an empty body skips parsing and leads to return null.
			if(entity!=null){
				String result=EntityUtils.toString(entity);
				LogUtil.d("aa", "글 사원 조회 결과="+result);
				if(result!=null && !result.equals("")){

					JSONObject objResult=new JSONObject(result);
					// A reply lacking a list array throws here, and the catch turns that into
					// null.
					JSONArray arrList=objResult.getJSONArray("list");
					ArrayList<User> aryList=new ArrayList<User>();
					// The TypeToken keeps List<User> for Gson, which builds an ArrayList for a
					// List type, so the assignment holds; the empty list made above is discarded.
					aryList=new Gson().fromJson(arrList.toString(), new TypeToken< List<User> >(){}.getType());
					
					return aryList;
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
	protected void onPostExecute(ArrayList<User> result) {
		super.onPostExecute(result);
		
		// The callback runs before the dialog closes and receives null on failure.
		if(receivedListener!=null)receivedListener.OnUserReceived(result);
		
		if(progressDialog!=null){
			try {
				// Errors from dismiss are ignored, since the listener has already run.
				progressDialog.dismiss();
			} catch (Exception e) {}
		}
	}

	public IGetUserListener getReceivedListener() {
		return receivedListener;
	}

	/**
	 * Replacing or clearing the listener before the task finishes changes who, if anyone, receives
	 * the result.
	 */
	public void setReceivedListener(IGetUserListener receivedListener) {
		this.receivedListener = receivedListener;
	}


	
	/**
	 * Called on the main thread with the users, or with null on failure.
	 */
	public interface IGetUserListener{
		public void OnUserReceived(ArrayList<User> aryList);
	}
	
}
