/*
 * Loads the list of writing modes from the server on a background thread and shows a progress
 * dialog while it runs. onPreExecute opens the dialog, and doInBackground POSTs the use_fl filter
 * with the session cookie, mapping the reply's list array to WritingMode objects. onPostExecute
 * passes that list, or null on any failure, to the listener and then closes the dialog.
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
import ch.boye.httpclientandroidlib.params.HttpParams;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.R;
import com.evdezo.barojob.model.WritingMode;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.LogUtil;
import com.evdezo.barojob.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetWritingModeTask extends AsyncTask<Void, Void, ArrayList<WritingMode>> {

	private Context context;
	/**
	 * Only use_fl is read from it; a null here throws inside the try, and the task returns null.
	 */
	private WritingMode writingMode;
	private CustomProgressDialog progressDialog;
	
	private IGetWritingModeListener receivedListener;
	
	public GetWritingModeTask(Context context, WritingMode writingMode, IGetWritingModeListener receivedListener){
		this.context=context;
		this.writingMode=writingMode;
		this.receivedListener=receivedListener;
	}

	@Override
	protected void onPreExecute(){
		// Opened on the main thread before the request and kept in the field so onPostExecute can
		// close it.
		progressDialog=CustomProgressDialog.show(context, "", "", true, true, null);
		super.onPreExecute();
	}
	
	@Override
	protected ArrayList<WritingMode> doInBackground(Void... arg0) {

		 
		// Created before the try, so the finally block can shut it down without a null check.
		HttpClient client=new DefaultHttpClient();
		try {
			String url=context.getString(R.string.base_url, "/mobile/writing/searchMode.do");
			HttpPost httpPost=new HttpPost(url);
			httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
			
			List<NameValuePair> parameters=new ArrayList<NameValuePair>();
			// use_fl is the only form field and is always sent.
			parameters.add(new BasicNameValuePair("use_fl", writingMode.getUse_fl()));
			LogUtil.logHttpParameters("aa", "글종류 조회", url, parameters);
			
			UrlEncodedFormEntity urlEntity= new UrlEncodedFormEntity(parameters, "UTF-8");
			httpPost.setEntity(urlEntity);
			HttpParams params=client.getParams();
			// Same timeout constants as the login request; a timeout throws into the catch and
			// yields null.
			HttpConnectionParams.setConnectionTimeout(params, StaticValues.TIMEOUT_CONNECTION_LOGIN);
			HttpConnectionParams.setSoTimeout(params, StaticValues.TIMEOUT_SO_LOGIN);
			
			HttpResponse response=client.execute(httpPost);
			HttpEntity entity=response.getEntity();
			if(entity!=null){
				String result=EntityUtils.toString(entity);
				LogUtil.d("aa", "글종류 조회 결과="+result);
				if(result!=null && !result.equals("")){

					JSONObject objResult=new JSONObject(result);
					// A reply without a list array throws here and becomes a null result.
					JSONArray arrList=objResult.getJSONArray("list");
					ArrayList<WritingMode> aryList=new ArrayList<WritingMode>();
					// The TypeToken keeps List<WritingMode> for Gson, which builds an ArrayList
					// for a List type; the empty list made above is discarded.
					aryList=new Gson().fromJson(arrList.toString(), new TypeToken< List<WritingMode> >(){}.getType());
					
					return aryList;
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Releases the client's connections on success and failure alike.
			client.getConnectionManager().shutdown();
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(ArrayList<WritingMode> result) {
		super.onPostExecute(result);
		
		// The listener runs first and the dialog closes afterwards. A null result means the
		// request failed, timed out or could not be parsed, or the body was empty.
		if(receivedListener!=null)receivedListener.onGetWritingMode(result);
		
		if(progressDialog!=null){
			try {
				// Errors from dismiss are ignored, since the callback has already run.
				progressDialog.dismiss();
			} catch (Exception e) {}
		}
	}

	
	public interface IGetWritingModeListener{
		public void onGetWritingMode(ArrayList<WritingMode> aryList);
	}
	
}
