/*
 * Fetches the full rank list from the server in the background and hands it to a listener on the
 * UI thread. onPreExecute shows a progress dialog. doInBackground posts an empty form with the
 * stored cookie and uses Gson to turn the "list" array of the JSON reply into Rank objects.
 * onPostExecute passes the result to the listener and then dismisses the dialog. A failure, an
 * empty reply or a missing entity each yield null, so the listener has to accept a null list.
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
import com.evdezo.barojob.model.Rank;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.LogUtil;
import com.evdezo.barojob.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetRankListTask extends AsyncTask<Void, Void, ArrayList<Rank>>
{

	/**
	 * Set in onPreExecute and dismissed in onPostExecute. Both run on the UI thread, so they never
	 * race over this field.
	 */
	private CustomProgressDialog progressDialog;
	private Context context;
	private IRankReceivedListener receivedListener;
	
	public GetRankListTask(Context _context, IRankReceivedListener _receivedListener)
	{
		context = _context;
		receivedListener = _receivedListener;
	}

	
	@Override
	protected void onPreExecute()
	{
		progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
		super.onPreExecute();
	}

	@Override
	protected ArrayList<Rank> doInBackground(Void... params)
	{
		// A new client is made for each run, and the finally block shuts its connection manager
		// down, so the client is not reused once the task ends.
		HttpClient httpClient = new DefaultHttpClient();
		try
		{
			String url = context.getString(R.string.base_url, "/mobile/rank/search.do");
			final HttpPost httpPost = new HttpPost(url);
			httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

			// No filters are added for the rank search, but the empty form is still encoded and
			// set as the POST body below.
			List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
			LogUtil.d("aa","직급 조회 url=" + url);
			
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),StaticValues.TIMEOUT_CONNECTION_LOGIN);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(),StaticValues.TIMEOUT_SO_LOGIN);
			
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			if (entity != null)
			{
				String result = EntityUtils.toString(entity);
				LogUtil.d("aa","직급 조회 결과=" + result);
				
				// An empty body skips parsing and falls through to return null instead of reaching
				// JSONObject, which would throw on empty input.
				if(result != null && !result.equals(""))
				{
					JSONObject reObj = new JSONObject(result);
					// getJSONArray throws if the reply has no "list" key, and the catch below
					// turns that into a null result.
					JSONArray jsonArray = reObj.getJSONArray("list");
					ArrayList<Rank> rankList = new ArrayList<Rank>();
					Gson gson = new Gson();
					// The TypeToken carries the generic element type that Gson needs. The empty
					// ArrayList made on the line above is discarded and replaced by the list Gson
					// builds.
					rankList = gson.fromJson(jsonArray.toString(), new TypeToken<List<Rank>>() {}.getType());
					
					return rankList;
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
			httpClient.getConnectionManager().shutdown();
		}

		return null;
	}


	@Override
	protected void onPostExecute(ArrayList<Rank> result)
	{
		super.onPostExecute(result);
		// The listener runs before the dialog is dismissed, and it is called even when result is
		// null.
		if(receivedListener != null)
			receivedListener.OnReceived(result);
		
		if(progressDialog != null)
		{
			// Any exception from dismiss is swallowed, so it cannot surface after the listener has
			// already been notified.
			try
			{
				progressDialog.dismiss();
			}
			catch (Exception e)
			{

			}
		}
	}

	
	public IRankReceivedListener getReceivedListener()
	{
		return receivedListener;
	}


	/**
	 * A new listener only takes effect if set before onPostExecute runs, since that is the only
	 * place the field is read.
	 */
	public void setReceivedListener(IRankReceivedListener receivedListener)
	{
		this.receivedListener = receivedListener;
	}



	public interface IRankReceivedListener
	{
		public void OnReceived(ArrayList<Rank> rankList);
	}	
	
	
	
}
