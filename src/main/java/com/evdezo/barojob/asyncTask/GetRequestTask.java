/*
 * Searches requests on the server using the filters set on a Request object and a sort key, and
 * returns the matches to a listener on the UI thread. doInBackground builds a form in which del_fl
 * and orderBy are always present and each other filter is added only when it holds a usable value.
 * It posts the form with the stored cookie and uses Gson to map the reply's "list" array to
 * Request objects. No progress dialog is shown, so the dismiss step in onPostExecute finds
 * progressDialog null and is skipped. Failures and empty replies reach the listener as null.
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
import com.evdezo.barojob.model.Request;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.LogUtil;
import com.evdezo.barojob.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetRequestTask extends AsyncTask<Void, Void, ArrayList<Request>>
{
	private CustomProgressDialog progressDialog;
	private Context context;
	private IGetRequestListener receivedListener;
	/**
	 * Serves only as a holder of filter values. doInBackground reads it at once, so a null here
	 * ends in the catch with a null result.
	 */
	private Request request;
	private String orderBy = "";
	
	public GetRequestTask(Context _context, Request request, String _orderBy, IGetRequestListener _receivedListener)
	{
		this.context = _context;
		this.request = request;
		this.orderBy = _orderBy;
		this.receivedListener = _receivedListener;
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	}

	@Override
	protected ArrayList<Request> doInBackground(Void... params)
	{
		HttpClient httpClient = new DefaultHttpClient();
		try
		{
			String url = context.getString(R.string.base_url, "/mobile/request/search.do");
			final HttpPost httpPost = new HttpPost(url);
			httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

			List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
			// del_fl is posted on every call, whatever value the getter returns.
			nameValuePairs.add(new BasicNameValuePair("del_fl", request.getDel_fl()));
			// Numeric filters treat 0 or below as "not set" and leave the field out. Example: a
			// Request with user_id 5, every other number 0 and every string empty posts only
			// del_fl, user_id and orderBy.
			if(request.getUser_id() > 0)
				nameValuePairs.add(new BasicNameValuePair("user_id", String.valueOf(request.getUser_id())));
			if(request.getId() > 0)
				nameValuePairs.add(new BasicNameValuePair("id", String.valueOf(request.getId())));
			if(request.getParent_id() > 0)
				nameValuePairs.add(new BasicNameValuePair("parent_id", String.valueOf(request.getParent_id())));
			if(request.getCategory_id() > 0)
				nameValuePairs.add(new BasicNameValuePair("category_id", String.valueOf(request.getCategory_id())));
			if(request.getTransaction_type() > 0)
				nameValuePairs.add(new BasicNameValuePair("transaction_type", String.valueOf(request.getTransaction_type())));
			if(request.getTransaction_type_in() != null && !request.getTransaction_type_in().equals(""))
				nameValuePairs.add(new BasicNameValuePair("transaction_type_in", request.getTransaction_type_in()));
			// Address code and level are sent as a pair, and only when the code is non-empty and
			// level is positive. A code with level 0, or a level with no code, sends neither.
			if(request.getReq_address_code() != null && !request.getReq_address_code().equals("") && request.getLevel() > 0)
			{
				nameValuePairs.add(new BasicNameValuePair("req_address_code", String.valueOf(request.getReq_address_code())));
				nameValuePairs.add(new BasicNameValuePair("level", String.valueOf(request.getLevel())));
			}
			// Coordinates are also sent together, and only when both are above 0. A zero or
			// negative latitude or longitude drops both.
			if(request.getReq_latitude() > 0 && request.getReq_longitude() > 0)
			{
				nameValuePairs.add(new BasicNameValuePair("req_latitude", String.valueOf(request.getReq_latitude())));
				nameValuePairs.add(new BasicNameValuePair("req_longitude", String.valueOf(request.getReq_longitude())));
			}
			if(request.getKeyword() != null && !request.getKeyword().equals(""))
				nameValuePairs.add(new BasicNameValuePair("keyword", request.getKeyword()));
			if(request.getMap_fl() != null && !request.getMap_fl().equals(""))
				nameValuePairs.add(new BasicNameValuePair("map_fl", request.getMap_fl()));
			if(request.getReq_st() != null && !request.getReq_st().equals(""))
				nameValuePairs.add(new BasicNameValuePair("req_st", request.getReq_st()));
			
			// orderBy is posted even when it is an empty string.
			nameValuePairs.add(new BasicNameValuePair("orderBy", orderBy));
			
			LogUtil.d("aa","구인요청 조회 url=" + url);
			
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),StaticValues.TIMEOUT_CONNECTION_LOGIN);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(),StaticValues.TIMEOUT_SO_LOGIN);
			
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			if (entity != null)
			{
				String result = EntityUtils.toString(entity);
				LogUtil.d("aa","구인요청 조회 결과=" + result);
				
				// An empty reply skips parsing and falls through to return null.
				if(result != null && !result.equals(""))
				{
					JSONObject reObj = new JSONObject(result);
					JSONArray jsonArray = reObj.getJSONArray("list");
					ArrayList<Request> requestList = new ArrayList<Request>();
					Gson gson = new Gson();
					// Gson decodes the "list" array into Request objects, replacing the empty list
					// made above. A reply with no "list" key has already thrown at getJSONArray
					// and gone to the catch.
					requestList = gson.fromJson(jsonArray.toString(), new TypeToken<List<Request>>() {}.getType());
					
					return requestList;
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
	protected void onPostExecute(ArrayList<Request> result)
	{
		super.onPostExecute(result);
		// Called even when result is null, and before the dismiss block below.
		if(receivedListener != null)
			receivedListener.onGetRequest(result);
		
		// progressDialog is never assigned in this task, so this block is skipped.
		if(progressDialog != null)
		{
			try
			{
				progressDialog.dismiss();
			}
			catch (Exception e)
			{

			}
		}
	}
	
	public interface IGetRequestListener
	{
		public void onGetRequest(ArrayList<Request> requestList);
	}
}
