/*
 * Loads the tree-form group list for a given Group in the background and passes the resulting
 * Group list to a listener on the UI thread. The constructor takes the Group whose del_fl, id and,
 * when positive, parent_id are posted as form fields to the tree search endpoint. The reply's
 * "list" array is parsed with Gson. Any failure, missing entity or empty body makes the listener
 * receive null.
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
 * 그룹 조회 리스트 트리형태
 * 
 */
public class GetGroupTreeListTask extends AsyncTask<Void, Void, ArrayList<Group>> {
	private Context context;
	/**
	 * Overwritten by the constructor; a null Group makes doInBackground throw, which is caught and
	 * turns into a null result.
	 */
	private Group group = new Group();
	private IGroupTreeReceivedListener receivedListener;

	public GetGroupTreeListTask(Context _context, Group _group, IGroupTreeReceivedListener _receivedListener) {
		this.context = _context;
		this.group = _group;
		this.receivedListener = _receivedListener;
	}

	private CustomProgressDialog progressDialog;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected ArrayList<Group> doInBackground(Void... params) {
		ArrayList<Group> data = null;
		HttpClient httpclient = null;
		try {
			httpclient = new DefaultHttpClient();
			String url = this.context.getString(R.string.base_url, "/mobile/group/searchTree.do");
			HttpPost httpPost = new HttpPost(url);
			httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("del_fl", this.group.getDel_fl()));
			// The numeric id is sent as its decimal string, for example id 12 becomes "12".
			nameValuePairs.add(new BasicNameValuePair("id", String.valueOf(this.group.getId())));
			// parent_id is included only when above zero, so 0 or a negative value sends no
			// parent_id at all; for example parent_id 5 adds parent_id=5 to the form.
			if (this.group.getParent_id() > 0) {
				nameValuePairs.add(new BasicNameValuePair("parent_id", String.valueOf(this.group.getParent_id())));
			}

			// The log line always shows parent_id, even when it was left out of the request.
			LogUtil.d("aa", "그룹 조회 url=" + url + "?del_fl=" + this.group.getDel_fl() + "&id=" + this.group.getId() + "&parent_id=" + this.group.getParent_id());

			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
			HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
			HttpConnectionParams.setSoTimeout(httpclient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
			HttpResponse response = httpclient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				String result = EntityUtils.toString(entity);
				LogUtil.d("aa", "그룹 조회 결과=" + result);
				if (result != null && !result.equals("")) {
					JSONObject jsonObject1 = new JSONObject(result);
					// Throws if the top-level object has no "list" array; the catch then makes the
					// task return null.
					JSONArray jsonArray = jsonObject1.getJSONArray("list");
					data = new ArrayList<Group>();
					Gson gson = new Gson();
					Type type = new TypeToken<List<Group>>() {
					}.getType();
					// Gson creates an ArrayList for the List type token, so the cast succeeds; an
					// empty JSON array gives an empty list.
					data = (ArrayList<Group>) gson.fromJson(jsonArray.toString(), type);
				}
			}
			return data;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (httpclient != null) {
				// Shuts the client down after every attempt so no connection outlives the task.
				httpclient.getConnectionManager().shutdown();
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(ArrayList<Group> result) {
		super.onPostExecute(result);
		if (this.receivedListener != null) {
			// The list handed over is empty when the server returns an empty array, and null when
			// the call failed.
			this.receivedListener.OnReceivedGroup(result);
		}
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception ex) {
			}
		}
	}

	public interface IGroupTreeReceivedListener {
		public void OnReceivedGroup(ArrayList<Group> _data);
	}

	public IGroupTreeReceivedListener getReceivedListener() {
		return receivedListener;
	}

	public void setReceivedListener(IGroupTreeReceivedListener receivedListener) {
		this.receivedListener = receivedListener;
	}
}
