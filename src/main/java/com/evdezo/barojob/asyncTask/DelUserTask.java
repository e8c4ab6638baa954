/*
 * Deletes one user, or a caller-given set of ids, through the user-delete endpoint with a
 * background form POST, and reacts to the server's status. The three constructors decide what is
 * sent: a User supplies its own id, while the checkIds constructor leaves user null so the
 * checkIds string is sent instead. After the call, onPostExecute either hands the result to an
 * IDelCompleteListener or, when none was given, treats the context as an Activity. In that case it
 * closes the Activity with RESULT_OK on status "0" and shows a toast either way.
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
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.LogUtil;
import com.evdezo.barojob.utils.ToastUtil;
import com.evdezo.barojob.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DelUserTask extends AsyncTask<Void, Void, RequestResult> {
	private Context context;
	private User user;
	private CustomProgressDialog progressDialog;

	/**
	 * With no listener, onPostExecute casts context to Activity, so this constructor needs an
	 * Activity context.
	 */
	public DelUserTask(Context context, User user) {
		this.context = context;
		this.user = user;
	}
	public DelUserTask(Context context, User user, IDelCompleteListener iDelCompleteListener) {
		this.context = context;
		this.user = user;
		this.iDelCompleteListener = iDelCompleteListener;
	}

	/**
	 * Stays empty unless the string constructor is used; it is sent only when user is null.
	 */
	private String checkIds = "";
	/**
	 * Leaves user null, which makes doInBackground send checkIds verbatim as the id value.
	 */
	public DelUserTask(Context context, String checkIds) {
		this.context = context;
		this.checkIds = checkIds;
	}

	/**
	 * 삭제완료 후 별도의 처리를 해야할 경우 인터페이스
	 */
	private IDelCompleteListener iDelCompleteListener;
	public interface IDelCompleteListener{
		void OnDelCompleted(RequestResult result);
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
			String url = context.getString(R.string.base_url, "/mobile/user/del.do");
			HttpPost request = new HttpPost(url);

			request.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			if(user == null){
				nvps.add(new BasicNameValuePair("id", checkIds));
			}else{
				nvps.add(new BasicNameValuePair("id", String.valueOf(user.getId())));
			}

			// The log lines show the id as a query string for reading only; the request itself
			// carries it in the POST body.
			if (user == null) {
				LogUtil.d("aa", "사원 삭제 url=" + url + "?id=" + checkIds);
			} else {
				LogUtil.d("aa", "사원 삭제 url=" + url + "?id=" + user.getId());
			}

			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps, HTTP.UTF_8);
			request.setEntity(entity);

			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);

            HttpResponse response = httpClient.execute(request);

			HttpEntity resEntity = response.getEntity();
			if(resEntity != null){
				String result = EntityUtils.toString(resEntity);
				LogUtil.d("aa", "사원 삭제 결과=" + result);
				// Returns the first element of the "list" array as a RequestResult. An empty body,
				// an empty array or any exception leaves the method to return null.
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
		// A null result skips both the listener and the toasts; only the dialog is dismissed.
		if(result != null){
			if(iDelCompleteListener == null){
				// Status "0" counts as success: the Activity reports RESULT_OK to its caller and
				// finishes, and the toast is then shown through the same context.
				if("0".equals(result.get_STATUS())){
					((Activity)context).setResult(Activity.RESULT_OK);
					((Activity)context).finish();
					ToastUtil.show(context, context.getString(R.string.del_success_msg));
				}else{
					ToastUtil.show(context, context.getString(R.string.del_fail_msg));
				}
			}else{
				iDelCompleteListener.OnDelCompleted(result);
			}
		}

		if (progressDialog != null) {
			try { progressDialog.dismiss(); } catch (Exception e) { }
		}
	}

}
