/*
 * Deletes one pay record by its numeric id on the server and reports the result on the UI thread.
 * onPreExecute shows a progress dialog. doInBackground posts the id with the stored cookie and
 * reduces the response to the first element of its "list" array. onPostExecute sends that result
 * to the listener, or without one shows a toast and closes the calling Activity on success.
 */
package com.evdezo.barojob.asyncTask;

import android.app.Activity;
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
import com.evdezo.barojob.utils.ToastUtil;
import com.evdezo.barojob.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 임금삭제
 */
public class DelPayTask extends AsyncTask<Void, Void, RequestResult> {

	private Context context;
	private CustomProgressDialog progressDialog;
	/**
	 * Sent as its decimal string; for example 42 gives the form body id=42.
	 */
	private long id;

	/**
	 * May be null. In that case context must be an Activity, because onPostExecute casts it.
	 */
	private IDelPay iDelCompleteListener;
	
	public DelPayTask(Context context, long id, IDelPay iDelCompleteListener) {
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
		// Declared outside the try so the finally block can tell whether the client was ever
		// created before shutting it down.
		HttpClient client = null;
		try {
			client = new DefaultHttpClient();

			String url = context.getString(R.string.base_url, "/mobile/pay/del.do");
			HttpPost httpPost = new HttpPost(url);
			httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("id", String.valueOf(id)));

			httpPost.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
			// Both timeouts come from StaticValues. Going over either one throws into the catch
			// below, which leads to a null result.
			HttpConnectionParams.setConnectionTimeout(client.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
			HttpConnectionParams.setSoTimeout(client.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
			HttpResponse res = client.execute(httpPost);

			HttpEntity entity = res.getEntity();
			if (entity != null) {
				String result = EntityUtils.toString(entity);
				LogUtil.d("aa", "임금 삭제 결과=" + result);
				if (null != result && !result.equals("")) {
					JSONObject root = new JSONObject(result);
					JSONArray array = root.getJSONArray("list");
					RequestResult requestResult = new RequestResult();
					Gson gson = new Gson();
					// An empty "list" array, an empty body or a missing entity reaches the null
					// return below, and so does any parse error.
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

		// A null result shows the failure message and never reaches the listener.
		if(result != null) {
			if(iDelCompleteListener == null) {
				// Status "0" is success. Any other status shows the same failure toast that a null
				// result gets.
				if("0".equals(result.get_STATUS())) {
					((Activity) context).setResult(Activity.RESULT_OK);
					((Activity) context).finish();
					ToastUtil.show(context, context.getString(R.string.del_success_msg));
				} else {
					ToastUtil.show(context, context.getString(R.string.del_fail_msg));
				}
			} else {
				iDelCompleteListener.onDelPay(result);
			}
		} else {
			ToastUtil.show(context, context.getString(R.string.del_fail_msg));
		}

		// Errors from dismiss are swallowed so a window already removed by finish above does not
		// crash the callback.
		if(progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch(Exception e) {
			}
		}
	}

	/**
	 * Implementations receive only non-null results and must judge success from the status
	 * themselves.
	 */
	public static interface IDelPay {
		public void onDelPay(RequestResult result);
	}
}
