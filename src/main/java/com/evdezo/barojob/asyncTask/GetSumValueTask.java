/*
 * Asks the server for a single summed value, optionally for one user, and reports it as an Integer
 * on the UI thread. doInBackground posts user_id when it is positive, reads the first element of
 * the reply's "list" array and returns its sum_value field. Every failure path returns -1 instead
 * of null, so the listener always gets a number and must treat -1 as "no value". No progress
 * dialog is used.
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

import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.R;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetSumValueTask extends AsyncTask<Void, Void, Integer>
{
	
	private Context context;
	/**
	 * A value of 0 or below means no user_id is posted and the form goes out empty.
	 */
	private long user_id;
	private IGetSumValue iGetSumValue;
	
	public GetSumValueTask(Context _context, long _user_id, IGetSumValue _iGetSumValue)
	{
		context = _context;
		user_id = _user_id;
		iGetSumValue = _iGetSumValue;
	}
	
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	}

	@Override
	protected Integer doInBackground(Void... params)
	{
		HttpClient httpClient = new DefaultHttpClient();
		try
		{
			String url = context.getString(R.string.base_url, "/mobile/coin/searchSumValue.do");
			final HttpPost httpPost = new HttpPost(url);
			httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

			List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
			if(user_id > 0)
				nameValuePairs.add(new BasicNameValuePair("user_id", String.valueOf(user_id)));
			
			LogUtil.d("aa","전체 코인수 url=" + url);
			
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),StaticValues.TIMEOUT_CONNECTION_LOGIN);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(),StaticValues.TIMEOUT_SO_LOGIN);
			
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			if (entity != null)
			{
				String result = EntityUtils.toString(entity);
				LogUtil.d("aa","전체 코인수 =" + result);
				
				if(result != null && !result.equals(""))
				{
					JSONObject reObj = new JSONObject(result);
					JSONArray jsonArray = reObj.getJSONArray("list");
					// An empty list falls through to the -1 at the end. Only the first element is
					// read, and any others are ignored.
					if(jsonArray.length() > 0)
					{
						JSONObject obj = jsonArray.getJSONObject(0);
						// Starts at -1, so a missing or unreadable sum_value still returns -1. The
						// inner catch keeps that case from reaching the outer one, so the element
						// is still treated as a reply.
						int sumValue = -1;
						try
						{
							sumValue = obj.getInt("sum_value");
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						
						return sumValue;
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Runs both for the early return with the value and for every path that falls through
			// to -1.
			httpClient.getConnectionManager().shutdown();
		}

		// Reached for a null entity, an empty body, an empty list or any exception caught above.
		return -1;
	}
	
	@Override
	protected void onPostExecute(Integer result)
	{
		super.onPostExecute(result);
		// result is never null here, since every path in doInBackground returns an int that is
		// boxed.
		if(iGetSumValue != null)
			iGetSumValue.onGetSumValue(result);
	}
	
	public interface IGetSumValue
	{
		public void onGetSumValue(Integer value);
	}
}
