/*
 * Fetches groups matching a deletion flag and an id from the server and delivers them to a
 * listener, showing a progress dialog for the duration. onPreExecute opens the dialog on the UI
 * thread. doInBackground posts del_fl and id as form fields and parses the reply's "list" array
 * into Group objects. onPostExecute passes the list, or null on failure, to the listener before
 * closing the dialog.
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
import com.google.gson.reflect.TypeToken;
import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.R;
import com.evdezo.barojob.model.Group;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.LogUtil;
import com.evdezo.barojob.widget.CustomProgressDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 그룹 조회 리스트
 * 
 */
public class GetGroupListTask extends AsyncTask<Void, Void, ArrayList<Group>> {
	private Context context;
	private String del_fl = "";
	private String id = "";
	private IGroupReceivedListener receivedListener;

	public GetGroupListTask(Context _context, String _del_fl, String _id, IGroupReceivedListener _receivedListener) {
		this.context = _context;
		this.del_fl = _del_fl;
		this.id = _id;
		this.receivedListener = _receivedListener;
	}

	private CustomProgressDialog progressDialog;

	@Override
	protected void onPreExecute() {
		// The dialog is shown before the request starts and stays up until onPostExecute dismisses
		// it, whether the request succeeded or not.
		progressDialog = CustomProgressDialog.show(this.context, "", "", true, true, null);
		super.onPreExecute();
	}

	@Override
	protected ArrayList<Group> doInBackground(Void... params) {
		ArrayList<Group> data = null;
		// Created outside the try, so the finally block can shut it down without a null check.
		HttpClient httpclient = new DefaultHttpClient();
		try {
			String httpPostURL = this.context.getString(R.string.base_url, "/mobile/group/search.do");
			HttpPost httpPost = new HttpPost(httpPostURL);
			httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("del_fl", this.del_fl));
			nameValuePairs.add(new BasicNameValuePair("id", this.id));

			LogUtil.d("aa", "로그인 url=" + httpPostURL + "?del_fl=" + this.del_fl + "&id=" + this.id);

			// Fields are URL-encoded as UTF-8, so non-ASCII values in del_fl or id reach the
			// server intact.
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
			HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
			HttpConnectionParams.setSoTimeout(httpclient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
			HttpResponse response = httpclient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				String result = EntityUtils.toString(entity);
				LogUtil.d("aa", "테스트 결과=" + result);
				// An empty body leaves data null, the same value the listener sees on a network or
				// parsing error.
				if (result != null && !result.equals("")) {
					JSONObject jsonObject1 = new JSONObject(result);
					JSONArray jsonArray = jsonObject1.getJSONArray("list");
					data = new ArrayList<>();
					Gson gson = new Gson();
					Type type = new TypeToken<List<Group>>() {
					}.getType();
					// No cast is needed because fromJson's generic return type is inferred from
					// the assignment target; Gson builds an ArrayList for the List type token.
					data = gson.fromJson(jsonArray.toString(), type);
				}
			}
			return data;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Releases the client's connections on success and failure alike.
			httpclient.getConnectionManager().shutdown();
		}
		return null;
	}

	@Override
	protected void onPostExecute(ArrayList<Group> result) {
		super.onPostExecute(result);
		if (this.receivedListener != null) {
			// Delivered on the UI thread before the dialog is dismissed; the list may be empty or
			// null, so the listener has to handle both.
			this.receivedListener.OnReceived(result);
		}
		if (progressDialog != null) {
			try {
				// Any exception from dismissing is ignored, so the callback already made is not
				// followed by a crash in this step.
				progressDialog.dismiss();
			} catch (Exception ex) {

			}
		}
	}

	public interface IGroupReceivedListener {
		public void OnReceived(ArrayList<Group> _data);
	}

	public IGroupReceivedListener getReceivedListener() {
		return receivedListener;
	}

	public void setReceivedListener(IGroupReceivedListener receivedListener) {
		this.receivedListener = receivedListener;
	}
}
