/*
 * Tells the server that a push alarm was received, by POSTing its id as pushalarm_id in a UTF-8
 * form with the stored session cookie. doInBackground turns the first element of the response's
 * "list" array into a RequestResult, or returns null on an empty reply or any exception.
 * onPostExecute passes that result, possibly null, to the optional listener.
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
import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.R;
import com.evdezo.barojob.model.PushAlarm;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.LogUtil;
import com.evdezo.barojob.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateReceivePushAlarmTask extends AsyncTask<Void, Void, RequestResult> {

	private CustomProgressDialog progressDialog;
	private Context context;
	private PushAlarm pushAlarm;
	private IUpdateReceivePushAlarmListener iUpdateReceivePushAlarmListener;

	/**
	 * Receives the parsed result, or null when the request failed or the response had no entries.
	 */
	public interface IUpdateReceivePushAlarmListener {
		public void onUpdateReceivePushAlarm(RequestResult requestResult);
	}

	public UpdateReceivePushAlarmTask(Context context, PushAlarm pushAlarm, IUpdateReceivePushAlarmListener iUpdateReceivePushAlarmListener) {
		this.context = context;
		this.pushAlarm = pushAlarm;
		this.iUpdateReceivePushAlarmListener = iUpdateReceivePushAlarmListener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected RequestResult doInBackground(Void... params) {
		// Created before the try, so the finally block can shut it down without a null check.
		HttpClient httpClient = new DefaultHttpClient();
		try {
			String url = context.getString(R.string.base_url, "/mobile/pushalarm/updateReceivePushAlarm.do");
			HttpPost httpPost = new HttpPost(url);
			httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// Only the alarm id is sent; no other PushAlarm field is included.
			nameValuePairs.add(new BasicNameValuePair("pushalarm_id", String.valueOf(pushAlarm.getId())));

			LogUtil.d("aa", "푸시알림 수신 url=" + url + "?pushalarm_id=" + pushAlarm.getId());
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

			// 타임아웃 설정
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);

			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity entity = null;
			entity = response.getEntity();

			// A missing entity, an empty body or an empty "list" all end in a null result.
			if (entity != null) {
				String result = EntityUtils.toString(entity);
				LogUtil.d("aa", "푸시알림 수신 결과=" + result);
				if (result != null && !result.equals("")) {
					JSONObject jsonObject = new JSONObject(result);
					// Expects {"list":[{...}]}. A missing key throws JSONException, which is
					// caught, and the task returns null.
					JSONArray jsonArray = jsonObject.getJSONArray("list");
					RequestResult requestResult = new RequestResult();
					Gson gson = new Gson();
					if (jsonArray.length() > 0) {
						requestResult = gson.fromJson(jsonArray.get(0).toString(), RequestResult.class);
						return requestResult;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Shuts down the connection manager on every path, so the client is not reused
			// afterwards.
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}

	@Override
	protected void onPostExecute(RequestResult result) {
		super.onPostExecute(result);
		if (iUpdateReceivePushAlarmListener != null) {
			// The listener is the only consumer of the result and must handle null as failure.
			iUpdateReceivePushAlarmListener.onUpdateReceivePushAlarm(result);
		}

		if (result != null) {
			if ("0".equals(result.get_STATUS())) {

			} else {
			}
		}
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {

			}
		}
	}

}
