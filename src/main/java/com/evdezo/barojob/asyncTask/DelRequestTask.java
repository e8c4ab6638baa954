/*
 * Sends a delete call for one record id to the request-delete endpoint as a form POST on a
 * background thread, and hands the first parsed result to a listener the caller supplies.
 * onPreExecute shows a progress dialog on the UI thread. doInBackground makes the HTTP call and
 * parses the JSON. onPostExecute delivers the result and dismisses the dialog. The progressDialog
 * field carries state from the first step to the last, and a null result means the call failed or
 * returned nothing usable.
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

public class DelRequestTask extends AsyncTask<Void, Void, RequestResult> {
	private Context context;
	private CustomProgressDialog progressDialog;
	private long id;
	
	/**
	 * The listener may be null; onPostExecute then skips the callback but still dismisses the
	 * dialog.
	 */
	public DelRequestTask(Context context, long id, IDelRequest iDelCompleteListener) {
		this.context = context;
		this.id = id;
		this.iDelCompleteListener = iDelCompleteListener;
	}

	private IDelRequest iDelCompleteListener;
	public interface IDelRequest{
		public void onDelRequest(RequestResult result);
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
			// The path is formatted into the base_url string resource, so the host comes from
			// resources while the endpoint is fixed here.
			String url = context.getString(R.string.base_url, "/mobile/request/del.do");
			HttpPost request = new HttpPost(url);

			// Reuses the cookie stored in MainApplication.mPreferOptions as the request's Cookie
			// header.
			request.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
			
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			// The id travels in the UTF-8 form body, so id 42 is sent as id=42.
			nvps.add(new BasicNameValuePair("id", String.valueOf(id)));
			
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps, HTTP.UTF_8);
			request.setEntity(entity);
			
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);

            HttpResponse response = httpClient.execute(request);

			HttpEntity resEntity = response.getEntity();
			if(resEntity != null){
				// The body must be a JSON object with a "list" array. A missing key makes
				// getJSONArray throw, and the catch below turns that into a null result; an empty
				// array also ends in null.
				String result = EntityUtils.toString(resEntity);
				LogUtil.d("aa", "구인요청 삭제 결과=" + result);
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
			// Runs on every path, including the early return and exceptions, and releases the
			// connections of this one-shot client.
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}
	@Override
	protected void onPostExecute(RequestResult result) {
		super.onPostExecute(result);
		if(iDelCompleteListener != null)
			iDelCompleteListener.onDelRequest(result);

		if (progressDialog != null) {
			try { progressDialog.dismiss(); } catch (Exception e) { }
		}
	}
	
}
