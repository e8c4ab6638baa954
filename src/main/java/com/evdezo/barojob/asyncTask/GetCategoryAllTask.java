/*
 * Loads the full category list in the background, caches a non-empty result in the shared
 * preferences, and reports it to a listener on the UI thread. doInBackground posts an empty form
 * to the category search endpoint with the stored cookie and maps the reply's "list" array to
 * Category objects with Gson. Failures and empty bodies give null. onPostExecute stores the
 * result, notifies IGetCategoryAllListener and dismisses the progress dialog if one is set.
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

public class GetCategoryAllTask extends AsyncTask<Void, Void, ArrayList<Category>> {

	private CustomProgressDialog progressDialog;

	private IGetCategoryAllListener receivedListener;
	private Context context;

	public GetCategoryAllTask(Context mContext, IGetCategoryAllListener receivedListener) {

		this.context = mContext;
		this.receivedListener = receivedListener;

	}

	@Override
	protected void onPreExecute() {

		super.onPreExecute();
		
	}
	
	@Override
	protected ArrayList<Category> doInBackground(Void... params) {

		HttpClient httpClient = new DefaultHttpClient();
		try {
			
			String requestURL = context.getString(R.string.base_url, "/mobile/category/search.do");
			HttpPost httpPost = new HttpPost(requestURL);
			httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
			
			// No form fields are added, so the search is sent with no parent_id filter, unlike the
			// request GetCategoryTask builds.
			List<NameValuePair> nvp = new ArrayList<NameValuePair>();
			
			LogUtil.d("aa", "카테고리 조회 url="+requestURL);
			
			httpPost.setEntity(new UrlEncodedFormEntity(nvp, "UTF-8"));
			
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
					// The reply must be a JSON object with a "list" array. A missing key throws,
					// and the catch turns that into null.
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
			// The per-task client's connection manager is released whether the request succeeds or
			// fails.
			httpClient.getConnectionManager().shutdown();
		}
		
		return null;
		
	}

	
	@Override
	protected void onPostExecute(ArrayList<Category> result) {
		
		super.onPostExecute(result);

		// Only a non-null, non-empty list replaces the cached categories. A failed request or an
		// empty array leaves the earlier cache in place.
		if (result != null && result.size() > 0) {
			MainApplication.mPreferOptions.setCategoryList(result);
		}
		
		
		if (receivedListener != null) {
			
			// This call comes after the cache update, so a listener that reads the categories from
			// mPreferOptions already sees the new list. It still receives null or an empty list
			// unchanged.
			receivedListener.onGetCategoryAll(result);
			
		}
		
		if (progressDialog != null) {
			
			try {
				progressDialog.dismiss();
			} catch (Exception ignore) { }
			
		}
		
	}
	
	
	//외부 클래스에서 이벤트 리스너를 호출하기 위한  interface
	public interface IGetCategoryAllListener {
		public void onGetCategoryAll(ArrayList<Category> resultList);
	}

}
