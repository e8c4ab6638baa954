/*
 * Deletes either one group or a caller-supplied id string on the server, then reports the outcome
 * on the UI thread. onPreExecute opens the progress dialog, doInBackground posts the id with the
 * stored cookie and turns the response into a RequestResult, and onPostExecute either passes that
 * result to a listener or shows a toast and, on success, closes the calling Activity. The dialog
 * field is shared between the first and last steps.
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
import com.evdezo.barojob.model.Group;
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
 * 그룹 삭제
 * 
 */
public class DelGroupTask extends AsyncTask<Void, Void, RequestResult> {

	/**
	 * Must be an Activity whenever no listener is given, because onPostExecute casts it to close
	 * the screen.
	 */
	private Context context;
	private CustomProgressDialog progressDialog;
	private Group group;

	/**
	 * Read only when group is null, and then sent unchanged as the id value.
	 */
	private String checkIds;
	private IDelCompleteListener iDelCompleteListener;
	
	public DelGroupTask(Context context, Group group) {
		this.context = context;
		this.group = group;
	}
	
	public DelGroupTask(Context context, String checkIds) {
		this.context = context;
		this.checkIds = checkIds;
	}

	public DelGroupTask(Context context, Group group, IDelCompleteListener iDelCompleteListener) {
		this.context = context;
		this.group = group;
		this.iDelCompleteListener = iDelCompleteListener;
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

			String url = context.getString(R.string.base_url, "/mobile/group/del.do");
			HttpPost httpPost = new HttpPost(url);
			httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			// A group, when present, supplies the id; for example a group with id 12 gives the
			// form body id=12.
			if(group == null) {
				pairs.add(new BasicNameValuePair("id", checkIds));
			} else {
				pairs.add(new BasicNameValuePair("id", String.valueOf(group.getId())));
			}

			if(group == null) {
				LogUtil.d("aa", "그룹 삭제 url=" + url + "?id=" + checkIds);
			} else {
				LogUtil.d("aa", "그룹 삭제 url=" + url + "?id=" + group.getId());
			}

			httpPost.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
			HttpConnectionParams.setConnectionTimeout(client.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
			HttpConnectionParams.setSoTimeout(client.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
			HttpResponse res = client.execute(httpPost);

			HttpEntity entity = res.getEntity();
			// Only the first element of the "list" array becomes the result. An empty list, an
			// empty body, a missing entity or any exception (a missing "list" key makes
			// getJSONArray throw) ends at the null return.
			if (entity != null) {
				String result = EntityUtils.toString(entity);
				LogUtil.d("aa", "그룹 삭제 결과=" + result);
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
			// Runs on every path, so the client's connections are released even after a failure.
			client.getConnectionManager().shutdown();
		}
		return null;
	}

	@Override
	protected void onPostExecute(RequestResult result) {
		super.onPostExecute(result);

		// A null result skips both the toast and the listener, and only the dialog is dismissed.
		if(result != null) {
			if(iDelCompleteListener == null) {
				// Status "0" counts as success. setResult comes before finish so the previous
				// screen receives RESULT_OK.
				if("0".equals(result.get_STATUS())) {
					((Activity) context).setResult(Activity.RESULT_OK);
					((Activity) context).finish();
					ToastUtil.show(context, context.getString(R.string.del_success_msg));
				} else {
					ToastUtil.show(context, context.getString(R.string.del_fail_msg));
				}
			} else {
				iDelCompleteListener.OnDelCompleted(result);
			}
		}

		if(progressDialog != null) {
			// Errors from dismiss are ignored, so a dialog whose window is already gone, for
			// example after the finish call above, cannot crash the callback.
			try {
				progressDialog.dismiss();
			} catch(Exception e) {
			}
		}
	}

	/**
	 * Callers that pass a listener get the parsed result instead of the built-in toast and finish
	 * handling, and must check its status themselves.
	 */
	public static interface IDelCompleteListener {
		public void OnDelCompleted(RequestResult result);
	}
}
