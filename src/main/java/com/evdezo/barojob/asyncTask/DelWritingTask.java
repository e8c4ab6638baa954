/*
 * Deletes one post by id through the writing-delete endpoint with a background form POST, then
 * informs a listener and shows a success or failure toast. The progress dialog opened in
 * onPreExecute is kept in a field and closed at the end of onPostExecute. The toast appears
 * whether or not a listener was supplied, so callers get feedback without handling the result
 * themselves.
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
import com.evdezo.barojob.utils.ToastUtil;
import com.evdezo.barojob.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DelWritingTask extends AsyncTask<Void, Void, RequestResult> {
	private Context context;
	private long id;
	private CustomProgressDialog progressDialog;

	/**
	 * The listener may be null; the toast and dialog handling in onPostExecute run either way.
	 */
	public DelWritingTask(Context context, long id, OnRequestDelWritingListener onRequestDelWritingListener) {
		this.context = context;
		this.id = id;
		this.onRequestDelWritingListener = onRequestDelWritingListener;
	}

	private OnRequestDelWritingListener onRequestDelWritingListener;
	public interface OnRequestDelWritingListener{
		public void onResultDelWriting(RequestResult requestResult);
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
			String url = context.getString(R.string.base_url, "/mobile/writing/del.do");
			HttpPost request = new HttpPost(url);

			request.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			// An id of zero or below is left out, so the form body then has no id parameter at
			// all, though the log line below still prints the raw value.
			if(id > 0){
				nvps.add(new BasicNameValuePair("id", String.valueOf(id)));
			}

			LogUtil.d("aa", "글 삭제 url=" + url + "?id=" + id);

			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps, HTTP.UTF_8);
			request.setEntity(entity);

			// Both timeouts reuse the login constants from StaticValues.
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);

            HttpResponse response = httpClient.execute(request);

			// A null entity, an empty body, a missing or empty "list" array, or any exception all
			// end in the null return, after the finally block closes the client.
			HttpEntity resEntity = response.getEntity();
			if(resEntity != null){
				String result = EntityUtils.toString(resEntity);
				LogUtil.d("aa", "글 삭제 결과=" + result);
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
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}

	@Override
	protected void onPostExecute(RequestResult result) {
		super.onPostExecute(result);
		// The listener is called first, even with null, so it sees the outcome before the toast
		// appears and before the dialog closes.
		if(onRequestDelWritingListener != null){
			onRequestDelWritingListener.onResultDelWriting(result);
		}
		if(result != null){
			// Status "0" means success; any other status value, including null, shows the failure
			// message.
			if("0".equals(result.get_STATUS())){
				ToastUtil.show(context, context.getString(R.string.del_success_msg));
			}else{
				ToastUtil.show(context, context.getString(R.string.del_fail_msg));
			}
		}

		if (progressDialog != null) {
			try { progressDialog.dismiss(); } catch (Exception e) { }
		}
	}

}
