/*
 * Deletes a push alarm on the server and reports the outcome on the UI thread. The single
 * constructor takes the alarm and a listener. doInBackground posts the alarm's id with the stored
 * cookie and parses the first element of the response's "list" array. onPostExecute then gives the
 * result to the listener, or with no listener falls back to a toast and closing the Activity. The
 * progress dialog is opened first and dismissed last.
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
import com.evdezo.barojob.model.PushAlarm;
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
 * 푸시알람 삭제
 * 
 */
public class DelPushAlarmTask extends AsyncTask<Void, Void, RequestResult> {

	private Context context;
	private CustomProgressDialog progressDialog;
	private PushAlarm pushAlarm;

	/**
	 * Used as the id value only when pushAlarm is null.
	 */
	private String checkIds;
	private IDelPushAlarmListener iDelPushAlarmListener;

	public DelPushAlarmTask(Context context, PushAlarm pushAlarm, IDelPushAlarmListener iDelPushAlarmListener) {
		this.context = context;
		this.pushAlarm = pushAlarm;
		this.iDelPushAlarmListener = iDelPushAlarmListener;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
		
		super.onPreExecute();
	}

	@Override
	protected RequestResult doInBackground(Void... param) {
		HttpClient client = new DefaultHttpClient();
		try {

			String url = context.getString(R.string.base_url, "/mobile/pushalarm/del.do");
			HttpPost httpPost = new HttpPost(url);
			httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			// With an alarm, its id is sent; for example id 7 gives the form body id=7.
			if(pushAlarm == null) {
				pairs.add(new BasicNameValuePair("id", checkIds));
			} else {
				pairs.add(new BasicNameValuePair("id", String.valueOf(pushAlarm.getId())));
			}

			if(pushAlarm == null) {
				LogUtil.d("aa", "그룹 삭제 url=" + url + "?id=" + checkIds);
			} else {
				LogUtil.d("aa", "그룹 삭제 url=" + url + "?id=" + pushAlarm.getId());
			}

			httpPost.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
			HttpConnectionParams.setConnectionTimeout(client.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
			HttpConnectionParams.setSoTimeout(client.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
			HttpResponse res = client.execute(httpPost);

			HttpEntity entity = res.getEntity();
			if (entity != null) {
				String result = EntityUtils.toString(entity);
				LogUtil.d("aa", "그룹 삭제 결과=" + result);
				if (null != result && !result.equals("")) {
					// A missing "list" key or malformed JSON throws here, and the catch turns that
					// into a null result.
					JSONObject root = new JSONObject(result);
					JSONArray array = root.getJSONArray("list");
					RequestResult requestResult = new RequestResult();
					Gson gson = new Gson();
					// Only index 0 is converted into a RequestResult by Gson. An empty array
					// leaves the method to return null.
					if (array.length() > 0) {
						requestResult = gson.fromJson(array.get(0).toString(), RequestResult.class);
						return requestResult;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Shuts the client down on success, failure and early return alike.
			client.getConnectionManager().shutdown();
		}
		return null;
	}

	@Override
	protected void onPostExecute(RequestResult result) {
		super.onPostExecute(result);

		// A null result reaches neither the listener nor a toast; the dialog is still dismissed
		// below.
		if(result != null) {
			// This branch runs only if the constructor was given a null listener. Then context
			// must be an Activity for the casts below.
			if(iDelPushAlarmListener == null) {
				// "0" is the success status. setResult runs before finish so the previous screen
				// receives RESULT_OK.
				if("0".equals(result.get_STATUS())) {
					((Activity) context).setResult(Activity.RESULT_OK);
					((Activity) context).finish();
					ToastUtil.show(context, context.getString(R.string.del_success_msg));
				} else {
					ToastUtil.show(context, context.getString(R.string.del_fail_msg));
				}
			} else {
				iDelPushAlarmListener.onDelPushAlarm(result);
			}
		}

		if(progressDialog != null) {
			// Exceptions from dismiss are swallowed so a dialog whose window has already gone
			// cannot crash the callback.
			try {
				progressDialog.dismiss();
			} catch(Exception e) {
			}
		}
	}

	public interface IDelPushAlarmListener {
		void onDelPushAlarm(RequestResult result);
	}
}
