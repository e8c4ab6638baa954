/*
 * Retrieves the files and locations attached to the record whose id is held in a SearchWriting
 * object, and delivers both lists in one HashMap. doInBackground posts the id as tb_id with the
 * stored cookie, parses the "fileList" and "locationList" arrays with Gson and stores them under
 * those same keys. onPostExecute hands the map to IWritingAttachReceivedListener. The map is raw,
 * so callers cast each value: ArrayList<File> for "fileList" and ArrayList<Location> for
 * "locationList".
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
import com.evdezo.barojob.model.File;
import com.evdezo.barojob.model.Location;
import com.evdezo.barojob.model.SearchWriting;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.LogUtil;
import com.evdezo.barojob.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetWritingAttatchTask extends AsyncTask<Void, Void, HashMap> {
	private Context context;
	private IWritingAttachReceivedListener receivedListener;
	private CustomProgressDialog progressDialog;
	private SearchWriting search = new SearchWriting();
	
	public interface IWritingAttachReceivedListener {
		/**
		 * Receives null on failure; otherwise a map holding both lists under the keys "fileList"
		 * and "locationList".
		 */
		public abstract void OnWritingAttachReceived(HashMap list);
	}
	
	/**
	 * search must be non-null. Its getId is read in doInBackground, where a null would throw and
	 * the task would return null.
	 */
	public GetWritingAttatchTask(Context context, SearchWriting search, IWritingAttachReceivedListener receivedListener){
		this.context = context;
		this.search = search;
		this.receivedListener = receivedListener;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected HashMap doInBackground(Void... params) {
		HttpClient httpClient = null;
		try {
			// The client is created inside try, which is why the finally block checks it for null.
			httpClient = new DefaultHttpClient();

			String mUrl =  context.getString(R.string.base_url, "/mobile/writing/searchAttach.do");
			HttpPost httpPost = new HttpPost(mUrl);
			httpPost.setHeader("Cookie",MainApplication.mPreferOptions.getCookie());
			List<NameValuePair> arg0 = new ArrayList<NameValuePair>();
			// Only the record id is sent, and it is sent even when it is 0, as tb_id=0.
			arg0.add(new BasicNameValuePair("tb_id", String.valueOf(search.getId())));
			LogUtil.d("aa", "글 첨부 조회 url="+mUrl+"?tb_id="+search.getId());
			httpPost.setEntity(new UrlEncodedFormEntity(arg0, "UTF-8"));
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN); // http.connection.timeout
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), StaticValues.TIMEOUT_SO_LOGIN); // http.socket.timeout
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity entity = response.getEntity();

			if (entity != null) {
				String result = EntityUtils.toString(entity);
				LogUtil.d("aa", "글 첨부 조회 결과="+result);
				if (result != null && !result.equals("")) {
					JSONObject jsons = new JSONObject(result);
					// Both arrays are required. If either key is missing, getJSONArray throws and
					// the task returns null, never a map with only one list.
					JSONArray fileJsonArray = jsons.getJSONArray("fileList");
					ArrayList<File> fileList = new ArrayList<File>();
					Gson gson = new Gson();
					fileList = gson.fromJson(fileJsonArray.toString(), new TypeToken<List<File>>(){}.getType());
					
					JSONArray locationJsonArray = jsons.getJSONArray("locationList");
					ArrayList<Location> locationList = new ArrayList<Location>();
					// The same Gson instance is reused for the second array; each call uses its
					// own TypeToken, so the element types stay distinct.
					locationList = gson.fromJson(locationJsonArray.toString(), new TypeToken<List<Location>>(){}.getType());
					
					// The keys repeat the JSON names. Any change here must be matched wherever the
					// listener reads and casts the values back.
					HashMap retVal = new HashMap();
					retVal.put("fileList", fileList);
					retVal.put("locationList", locationList);					
					return retVal;					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes the connections after both arrays have been parsed, also on the return path
			// inside try.
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(HashMap list) {
		super.onPostExecute(list);
		if(receivedListener != null){
			// The listener receives null when the request, the body or either array failed.
			receivedListener.OnWritingAttachReceived(list);
		}
		if(progressDialog != null){
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
		}
	}


	public IWritingAttachReceivedListener getReceivedListener() {
		return receivedListener;
	}

	/**
	 * The listener can be replaced while the task runs. Whichever listener is set when
	 * onPostExecute runs on the UI thread receives the map.
	 */
	public void setReceivedListener(IWritingAttachReceivedListener receivedListener) {
		this.receivedListener = receivedListener;
	}	

}
