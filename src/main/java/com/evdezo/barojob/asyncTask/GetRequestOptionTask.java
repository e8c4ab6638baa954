/*
 * Loads the request options for one category, optionally narrowed to one request, and delivers
 * them to a listener on the UI thread. A progress dialog is shown in onPreExecute. doInBackground
 * posts category_id, plus request_id when it is positive, with the stored cookie, then uses Gson
 * to map the JSON reply's "list" array to RequestOption objects. onPostExecute hands the list to
 * the listener, or null after any failure or empty reply, and then dismisses the dialog.
 */
package com.evdezo.barojob.asyncTask;

import android.content.Context;
import android.os.AsyncTask;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.entity.UrlEncodedFormEntity;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;
import ch.boye.httpclientandroidlib.params.HttpConnectionParams;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.R;
import com.evdezo.barojob.model.RequestOption;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.LogUtil;
import com.evdezo.barojob.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetRequestOptionTask extends AsyncTask<Void, Void, ArrayList<RequestOption>>
{

	private CustomProgressDialog progressDialog;
	private Context context;
	private IGetRequestOption receivedListener;
	private long category_id;
	/**
	 * Stays 0 when the three-argument constructor is used, which keeps request_id out of the
	 * posted form.
	 */
	private long request_id;

	
	public GetRequestOptionTask(Context _context, long _categoryId, IGetRequestOption _receivedListener)
	{
		context = _context;
		category_id = _categoryId;
		receivedListener = _receivedListener;
	}
	
	/**
	 * Example: (ctx, 3, 17, l) posts category_id=3 and request_id=17. (ctx, 3, 0, l) posts only
	 * category_id=3, the same as the shorter constructor.
	 */
	public GetRequestOptionTask(Context _context, long _categoryId, long _requestId, IGetRequestOption _receivedListener)
	{
		context = _context;
		category_id = _categoryId;
		request_id = _requestId;
		receivedListener = _receivedListener;
	}
	
	
	@Override
	protected void onPreExecute()
	{
		progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
		super.onPreExecute();
	}

	@Override
	protected ArrayList<RequestOption> doInBackground(Void... params)
	{
		HttpClient httpClient = new DefaultHttpClient();
		try
		{
			String url = context.getString(R.string.base_url, "/mobile/requestoption/search.do");
			final HttpPost httpPost = new HttpPost(url);
			httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

			List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
			// category_id is sent on every call, even when it is 0 or negative.
			nameValuePairs.add(new BasicNameValuePair("category_id", String.valueOf(category_id)));
			// Only a positive id is sent, so 0 serves as "no request".
			if(request_id > 0)
				nameValuePairs.add(new BasicNameValuePair("request_id", String.valueOf(request_id)));
				
			LogUtil.d("aa","관리자 조회 url=" + url);
			
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),StaticValues.TIMEOUT_CONNECTION_LOGIN);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(),StaticValues.TIMEOUT_SO_LOGIN);
			
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			// A missing entity or an empty body skips parsing and returns null.
			if (entity != null)
			{
				String result = EntityUtils.toString(entity);
				LogUtil.d("aa","관리자 조회 결과=" + result);
				
				if(result != null && !result.equals(""))
				{
					JSONObject reObj = new JSONObject(result);
					// A reply without a "list" array throws here and ends in the catch, which also
					// yields null.
					JSONArray jsonArray = reObj.getJSONArray("list");
					ArrayList<RequestOption> requestOptionList = new ArrayList<RequestOption>();
					Gson gson = new Gson();
					requestOptionList = gson.fromJson(jsonArray.toString(), new TypeToken<List<RequestOption>>() {}.getType());
					
					return requestOptionList;
				}
			}

			return null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Runs on success and on failure alike, releasing the connections of this task's own
			// client.
			httpClient.getConnectionManager().shutdown();
		}

		return null;
	}


	@Override
	protected void onPostExecute(ArrayList<RequestOption> result)
	{
		super.onPostExecute(result);
		// The listener is called before dismiss and receives null on any failure, so it has to
		// check for that.
		if(receivedListener != null)
			receivedListener.onGetRequestOption(result);
		
		if(progressDialog != null)
		{
			// Exceptions from dismiss are ignored, because the listener has already been notified
			// at this point.
			try
			{
				progressDialog.dismiss();
			}
			catch (Exception e)
			{

			}
		}
	}


	public interface IGetRequestOption
	{
		public void onGetRequestOption(ArrayList<RequestOption> requestOptionList);
	}	
}
