/*
 * Deletes one user record by its numeric id through the delReal endpoint and passes the raw
 * outcome to a listener. onPreExecute shows a progress dialog. doInBackground posts the id with
 * the stored cookie and parses the first element of the response's "list" array. onPostExecute
 * hands the result over and dismisses the dialog. It shows no toast and does not touch the
 * Activity.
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

public class DelRealUserTask extends AsyncTask<Void, Void, RequestResult> {

	private Context context;
	private CustomProgressDialog progressDialog;
	/**
	 * Sent as a decimal string, so 9 becomes id=9.
	 */
	private long id;

	private IDelReal iDelCompleteListener;

	public DelRealUserTask(Context context, long id, IDelReal iDelCompleteListener) {
		this.context = context;
		this.id = id;
		this.iDelCompleteListener = iDelCompleteListener;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
		
		super.onPreExecute();
	}

	@Override
	protected RequestResult doInBackground(Void... param) {
		// Created inside the try; the null check in finally covers a failure before it is
		// assigned.
		HttpClient client = null;
		try {
			client = new DefaultHttpClient();

			String url = context.getString(R.string.base_url, "/mobile/user/delReal.do");
			HttpPost httpPost = new HttpPost(url);
			httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("id", String.valueOf(id)));

			LogUtil.d("aa", "사원 삭제 url=" + url + "?id=" + id);

			httpPost.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
			HttpConnectionParams.setConnectionTimeout(client.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
			HttpConnectionParams.setSoTimeout(client.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
			HttpResponse res = client.execute(httpPost);

			HttpEntity entity = res.getEntity();
			if (entity != null) {
				String result = EntityUtils.toString(entity);
				LogUtil.d("aa", "사원 삭제 결과=" + result);
				// An empty body, a missing entity, an empty "list" or any exception all end at the
				// null return.
				if (null != result && !result.equals("")) {
					JSONObject root = new JSONObject(result);
					JSONArray array = root.getJSONArray("list");
					RequestResult requestResult = new RequestResult();
					Gson gson = new Gson();
					if (array.length() > 0) {
						requestResult = gson.fromJson(array.get(0).toString(), RequestResult.class);
						return requestResult;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(RequestResult result) {
		super.onPostExecute(result);

		// The listener is called with null too, so it must treat null as a failed request.
		if(iDelCompleteListener != null) {
			iDelCompleteListener.onDelReal(result);
		}

		// Errors from dismiss are ignored so a dialog whose window is already gone cannot crash
		// the callback.
		if(progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch(Exception e) {
			}
		}
	}

	/**
	 * This is the only channel for the outcome. The implementation must check both for null and
	 * for the status.
	 */
	public static interface IDelReal {
		public void onDelReal(RequestResult result);
	}
}
