/*
 * Fetches one user's total payment amount from the server on a background thread and hands it to a
 * listener on the UI thread. doInBackground posts the optional user_id and payment_gb filters as a
 * URL-encoded form, with the stored cookie string as the Cookie header. It then reads the first
 * entry of the JSON "list" array and returns its total_payment_price. onPostExecute passes that
 * value to IGetTotalPrice. Every failure path returns -1 instead of null, so callers must treat a
 * negative total as an error.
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

import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.R;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.LogUtil;
import com.evdezo.barojob.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetTotalPriceTask extends AsyncTask<Void, Void, Long> {
	
	private Context context;
	private IGetTotalPrice receivedListener;
	private long user_id;
	private long payment_gb;
	private CustomProgressDialog progressDialog;	

	/**
	 * Called from onPostExecute, so it runs on the UI thread; result is the total, or -1 when the
	 * request, the response body or the parsing failed.
	 */
	public interface IGetTotalPrice {
		public abstract void  onGetTotalPrice(Long result);
	}

	public GetTotalPriceTask(Context context,
							long user_id,
							long payment_gb,
							IGetTotalPrice receivedListener){
		this.context = context;
		this.user_id = user_id;
		this.payment_gb = payment_gb;
		this.receivedListener = receivedListener;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected Long doInBackground(Void... params) {
		HttpClient httpClient = new DefaultHttpClient();
		try {
			// base_url is used as a format string with the path as its argument, so the full
			// endpoint URL is built from one resource.
			String mUrl =  context.getString(R.string.base_url, "/mobile/payment/searchTotalPrice.do");
			HttpPost httpPost = new HttpPost(mUrl);
			httpPost.setHeader("Cookie",MainApplication.mPreferOptions.getCookie());
			List<NameValuePair> arg0 = new ArrayList<NameValuePair>();
			// Each id is sent only when it is above zero. Passing 0 leaves that filter out, and
			// with both at 0 the form body is empty.
			if(user_id > 0){
				arg0.add(new BasicNameValuePair("user_id", String.valueOf(user_id)));
			}if(payment_gb > 0){
				arg0.add(new BasicNameValuePair("payment_gb", String.valueOf(payment_gb)));
			}
			LogUtil.logHttpParameters("aa", "총결제금액 조회", mUrl, arg0);
			httpPost.setEntity(new UrlEncodedFormEntity(arg0, "UTF-8"));
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
					StaticValues.TIMEOUT_CONNECTION_LOGIN); // http.connection.timeout
			HttpConnectionParams.setSoTimeout(httpClient.getParams(),
					StaticValues.TIMEOUT_SO_LOGIN); // http.socket.timeout
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity entity = response.getEntity();

			if (entity != null) {
				String result = EntityUtils.toString(entity);
				LogUtil.d("aa", "총결제금액 결과="+result);
				if (result != null && !result.equals("")) {
					JSONObject jsons = new JSONObject(result);
					JSONArray jsonArray = jsons.getJSONArray("list");
					// Only element 0 is read. An empty "list" array makes getJSONObject throw, and
					// the catch turns that into -1. Example:
					// {"list":[{"total_payment_price":15000}]} yields 15000.
					Long totalPrice= jsonArray.getJSONObject(0).getLong("total_payment_price");
					return totalPrice;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return (long) -1;
		} finally {
			// Runs after the body has been read into result, including on the return paths inside
			// try, so the connections are closed only once parsing has finished.
			httpClient.getConnectionManager().shutdown();
		}
		// Reached when the response has no entity or the body is empty; the caller gets the same
		// -1 as on an exception.
		return (long) -1;
	}

	@Override
	protected void onPostExecute(Long result) {
		super.onPostExecute(result);
		if(receivedListener != null){
			receivedListener.onGetTotalPrice(result);
		}
		if(progressDialog != null){
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
		}
	}

}
