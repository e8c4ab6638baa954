/*
 * Searches users by a call keyword on a background thread and delivers the result list to a
 * listener on the UI thread. doInBackground posts the keyword as a UTF-8 form to the user search
 * endpoint, sends the stored cookie with it, and maps the "list" array in the JSON reply to User
 * objects with Gson. A missing entity, an empty body or any exception gives null. onPostExecute
 * passes that value, null included, to IGetCallUserListener and dismisses the progress dialog if
 * one is set.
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

public class GetCallUserTask extends AsyncTask<Void, Void, ArrayList<User>>{

	private CustomProgressDialog progressDialog;

	private IGetCallUserListener receivedListener;
	private Context context;
	private String call_keyword = "";

	public GetCallUserTask(Context mContext, String call_keyword, IGetCallUserListener receivedListener) {

		this.context = mContext;
		this.call_keyword = call_keyword;
		this.receivedListener = receivedListener;

	}

	@Override
	protected void onPreExecute() {

		super.onPreExecute();
		
	}

	@Override
	protected ArrayList<User> doInBackground(Void... params) {

		// Returns null at once if cancel() ran before the work started. A cancelled AsyncTask gets
		// onCancelled instead of onPostExecute, so the listener is not called in that case.
		if (isCancelled()) return null;
		
		// The client is declared outside the try but created inside it, so the finally block
		// checks for null before shutting it down.
		HttpClient httpClient = null;
		
		try {
			
			httpClient = new DefaultHttpClient();
			// base_url is a format string resource, and the endpoint path is passed in as its
			// argument to build the full URL.
			String requestURL = context.getString(R.string.base_url, "/mobile/user/search.do");
			HttpPost httpPost = new HttpPost(requestURL);
			httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// The keyword is always posted, even when it is empty.
			nameValuePairs.add(new BasicNameValuePair("call_keyword", call_keyword));
			
			LogUtil.d("aa", "전화 조회 url="+requestURL+"?call_keyword="+call_keyword);
			
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			
			//HTTP 접속 타임아웃 설정
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
			// Both the connect and read timeouts use the StaticValues login constants. A timeout
			// throws into the catch below and the task returns null.
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
			
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			
			if (entity != null) {
				
				String responseBody = EntityUtils.toString(entity);
				
				LogUtil.d("aa", "전화 조회 결과="+responseBody);
				
				if (responseBody != null && !responseBody.equals("") ) {
					
					JSONObject tjo = new JSONObject(responseBody);
					// The reply must be a JSON object with a "list" array. If the key is missing,
					// getJSONArray throws and the catch turns that into null. An empty array gives
					// an empty list, not null.
					JSONArray jry = tjo.getJSONArray("list");
					ArrayList<User> userList = new ArrayList<User>();
					
					Gson gson = new Gson();
					userList = gson.fromJson(jry.toString(), new TypeToken<List<User>>(){}.getType());
					
					return userList;
				}
				
			}
		
		} catch (Exception e) {
			
			e.printStackTrace();
			
		} finally {
			
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
			
		}
		
		return null;
		
	}

	
	@Override
	protected void onPostExecute(ArrayList<User> result) {
		
		super.onPostExecute(result);
		
		if (receivedListener != null) {
			
			// Runs on the UI thread and gets null on any failure, so implementations must check
			// for null before using the list.
			receivedListener.onGetCallUser(result);
			
		}
		
		if (progressDialog != null) {
			
			try {
				progressDialog.dismiss();
			} catch (Exception ignore) { }
			
		}
		
		
	}
	
	
	//외부 클래스에서 이벤트 리스너를 호출하기 위한  interface
	public interface IGetCallUserListener {
		public void onGetCallUser(ArrayList<User> resultList);
	}

}
