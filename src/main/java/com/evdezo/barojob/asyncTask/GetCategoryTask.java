/*
 * Loads the categories under one parent in the background and returns them to a listener along
 * with the parent_id and a caller-chosen position. doInBackground posts parent_id as a form to the
 * category search endpoint with the stored cookie and maps the reply's "list" array to Category
 * objects with Gson. Exceptions and empty bodies give null. onPostExecute passes the list, or
 * null, and both values to IGetCategoryListener, then dismisses the progress dialog if one is set.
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
import com.evdezo.barojob.model.Category;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.LogUtil;
import com.evdezo.barojob.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetCategoryTask extends AsyncTask<Void, Void, ArrayList<Category>> {

	private CustomProgressDialog progressDialog;

	private IGetCategoryListener receivedListener;
	private Context context;
	private long parent_id;
	/**
	 * This value is not sent to the server. It is only handed back to the listener with the
	 * result.
	 */
	private int position;

	public GetCategoryTask(Context mContext, long parent_id, int position, IGetCategoryListener receivedListener) {

		this.context = mContext;
		this.parent_id = parent_id;
		this.position = position;
		this.receivedListener = receivedListener;

	}



	/**
	 * This constructor leaves position at its default of 0, so the listener gets position 0 for
	 * tasks built this way.
	 */
	public GetCategoryTask(Context mContext, long parent_id, IGetCategoryListener receivedListener) {

		this.context = mContext;
		this.parent_id = parent_id;
		this.receivedListener = receivedListener;

	}

	@Override
	protected void onPreExecute() {

		super.onPreExecute();
		
	}
	
	@Override
	protected ArrayList<Category> doInBackground(Void... params) {
		// The client is declared outside the try and created inside it, which is why the finally
		// block checks for null.
		HttpClient httpClient = null;

		try {
			
			httpClient = new DefaultHttpClient();
			String requestURL = context.getString(R.string.base_url, "/mobile/category/search.do");
			HttpPost httpPost = new HttpPost(requestURL);
			httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// parent_id is posted only when it is positive. With 0 the form is empty, the same
			// request GetCategoryAllTask sends, but nothing is cached here.
			if (parent_id > 0) nameValuePairs.add(new BasicNameValuePair("parent_id", String.valueOf(parent_id)));
			
			LogUtil.d("aa", "카테고리 조회 url="+requestURL+"?parent_id="+parent_id);
			
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			
			//HTTP 접속 타임아웃 설정
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
			
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			
			if (entity != null) {
				
				String responseBody = EntityUtils.toString(entity);
				
				LogUtil.d("aa", "카테고리 조회 결과="+responseBody);
				
				if (responseBody != null && !responseBody.equals("") ) {
					
					JSONObject tjo = new JSONObject(responseBody);
					// A reply without a "list" array throws, and the catch turns that into a null
					// result. An empty array gives an empty list.
					JSONArray jry = tjo.getJSONArray("list");
					ArrayList<Category> categoryList = new ArrayList<Category>();
					Gson gson = new Gson();
					categoryList = gson.fromJson(jry.toString(), new TypeToken<List<Category>>(){}.getType());
					
					return categoryList;
				}
				
			}
		
		} catch (Exception e) {
			
			e.printStackTrace();
			
		} finally {
			
			if (httpClient != null) httpClient.getConnectionManager().shutdown();
			
		}
		
		return null;
		
	}

	
	@Override
	protected void onPostExecute(ArrayList<Category> result) {
		
		super.onPostExecute(result);
		
		if (receivedListener != null) {
			
			// Returns the parent_id and position given at construction. A listener with several
			// requests in flight can use them to place each result, for example the children of
			// parent 7 into row 3, when the task was built with 7 and 3.
			receivedListener.onGetCategory(result, this.parent_id, this.position);
			
		}
		
		if (progressDialog != null) {
			
			try {
				progressDialog.dismiss();
			} catch (Exception ignore) { }
			
		}
		
	}
	
	
	//외부 클래스에서 이벤트 리스너를 호출하기 위한  interface
	public interface IGetCategoryListener {
		public void onGetCategory(ArrayList<Category> resultList, long parent_id, int position);
	}

}
