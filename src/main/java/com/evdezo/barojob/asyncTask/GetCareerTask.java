/*
 * Fetches the career entries for one user in the background and returns them, with the requested
 * user_id, to a listener on the UI thread. doInBackground posts the id as a form to the career
 * search endpoint with the stored cookie, then turns the reply's "list" array into Career objects
 * with Gson. Any exception, empty body or missing entity yields null. onPostExecute forwards the
 * list, or null, and the id to IGetCareerListener, then dismisses the progress dialog if one is
 * set.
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
import com.evdezo.barojob.model.Career;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.LogUtil;
import com.evdezo.barojob.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetCareerTask extends AsyncTask<Void, Void, ArrayList<Career>> {

	private CustomProgressDialog progressDialog;

	private IGetCareerListener receivedListener;
	private Context context;
	private long user_id;
	
	public GetCareerTask(Context mContext, long user_id, IGetCareerListener receivedListener) {

		this.context = mContext;
		this.user_id = user_id;
		this.receivedListener = receivedListener;

	}

	@Override
	protected void onPreExecute() {

		super.onPreExecute();
		
	}
	
	@Override
	protected ArrayList<Career> doInBackground(Void... params) {

		// The client is created before the try, so it is never null in the finally block and can
		// be shut down without a check.
		HttpClient httpClient = new DefaultHttpClient();
		try {
			
			String requestURL = context.getString(R.string.base_url, "/mobile/career/search.do");
			HttpPost httpPost = new HttpPost(requestURL);
			httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// user_id is posted only when it is positive. For 0 or a negative id the form body is
			// empty, yet the request is still sent.
			if (user_id > 0) nameValuePairs.add(new BasicNameValuePair("user_id", String.valueOf(user_id)));
			
			LogUtil.d("aa", "경력 조회 url="+requestURL+"?user_id="+user_id);
			
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			
			//HTTP 접속 타임아웃 설정
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
			
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			
			if (entity != null) {
				
				String responseBody = EntityUtils.toString(entity);
				
				LogUtil.d("aa", "경력 조회 결과="+responseBody);
				
				if (responseBody != null && !responseBody.equals("") ) {
					
					JSONObject tjo = new JSONObject(responseBody);
					// A reply without a "list" key makes getJSONArray throw, and the catch turns
					// that into a null result. An empty array parses to an empty list.
					JSONArray jry = tjo.getJSONArray("list");
					ArrayList<Career> careerList = new ArrayList<Career>();
					Gson gson = new Gson();
					careerList = gson.fromJson(jry.toString(), new TypeToken<List<Career>>(){}.getType());
					
					return careerList;
				}
				
			}
		
		} catch (Exception e) {
			
			e.printStackTrace();
			
		} finally {
			// The connection manager is shut down on every path, because each task builds its own
			// client.
			httpClient.getConnectionManager().shutdown();
		}
		
		return null;
		
	}

	
	@Override
	protected void onPostExecute(ArrayList<Career> result) {
		
		super.onPostExecute(result);
		
		if (receivedListener != null) {
			
			// The requested user_id is passed back with the list, so a listener serving several
			// tasks can match each result to its user. The list may be null on failure.
			receivedListener.onGetCareer(result, this.user_id);
			
		}
		
		if (progressDialog != null) {
			
			try {
				progressDialog.dismiss();
			} catch (Exception ignore) { }
			
		}
		
	}
	
	
	//외부 클래스에서 이벤트 리스너를 호출하기 위한  interface
	public interface IGetCareerListener {
		public void onGetCareer(ArrayList<Career> resultList, long user_id);
	}

}
