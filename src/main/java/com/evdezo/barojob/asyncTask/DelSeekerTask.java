/*
 * Removes one assigned record by id through the delSeeker endpoint with a background form POST,
 * then reports the first parsed result to an IDelSeeker listener. The three AsyncTask stages share
 * only the progressDialog field, which is opened before the request and closed after the callback.
 * Any failure along the way, from network errors to an unexpected JSON shape, reaches the listener
 * as null rather than as an exception.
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
import ch.boye.httpclientandroidlib.protocol.HTTP;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import com.google.gson.Gson;
import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.R;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.LogUtil;
import com.evdezo.barojob.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DelSeekerTask extends AsyncTask<Void, Void, RequestResult> {
	private Context context;
	private CustomProgressDialog progressDialog;
	private long id;
	
	/**
	 * Passing a null listener is allowed; the request still runs and the dialog still closes.
	 */
	public DelSeekerTask(Context context, long id, IDelSeeker iDelCompleteListener) {
		this.context = context;
		this.id = id;
		this.iDelCompleteListener = iDelCompleteListener;
	}

	private IDelSeeker iDelCompleteListener;
	public interface IDelSeeker{
		public void onDelSeeker(RequestResult result);
	}
	@Override
	protected void onPreExecute() {
		progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
		super.onPreExecute();
	}
	@Override
	protected RequestResult doInBackground(Void... params) {
		HttpClient httpClient = new DefaultHttpClient();
		try {
			// The endpoint path fills the placeholder of the base_url resource string to form the
			// full address.
			String url = context.getString(R.string.base_url, "/mobile/request/delSeeker.do");
			HttpPost request = new HttpPost(url);

			// Sends the cookie saved in MainApplication.mPreferOptions.
			request.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
			
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			// The long id is converted to its decimal text, for example 7 becomes "7", and sent as
			// the single form field.
			nvps.add(new BasicNameValuePair("id", String.valueOf(id)));
			
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps, HTTP.UTF_8);
			request.setEntity(entity);
			
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);

            HttpResponse response = httpClient.execute(request);

			HttpEntity resEntity = response.getEntity();
			if(resEntity != null){
				// Only the first element of the response's "list" array is mapped to RequestResult
				// by Gson. An empty body or an empty array falls through to return null.
				String result = EntityUtils.toString(resEntity);
				LogUtil.d("aa", "배정자 삭제 결과=" + result);
				if(result != null && !"".equals(result)){
					JSONObject resultJsonObj = new JSONObject(result);
					JSONArray resultJson = resultJsonObj.getJSONArray("list");
					RequestResult resultObj = new RequestResult();
					Gson gson = new Gson();
					if(resultJson.length() > 0){
						resultObj = gson.fromJson(resultJson.get(0).toString(), RequestResult.class);
						return resultObj;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Shutting down the connection manager here means this HttpClient cannot be reused
			// after the task.
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}
	@Override
	protected void onPostExecute(RequestResult result) {
		super.onPostExecute(result);
		// The listener receives null as well as parsed results, so it must check before use; the
		// dialog is dismissed only after it returns.
		if(iDelCompleteListener != null)
			iDelCompleteListener.onDelSeeker(result);

		if (progressDialog != null) {
			try { progressDialog.dismiss(); } catch (Exception e) { }
		}
	}
	
}
