/*
 * Fetches a page of writings from the server off the main thread and hands the list to a listener
 * on the main thread. A SearchWriting supplies the filters, which doInBackground turns into form
 * fields of a POST that carries the session cookie. Gson maps the reply's list array to Writing
 * objects. Any exception, a missing entity or an empty body yields null instead, so
 * OnWritingReceived gets either a list or null.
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
import com.evdezo.barojob.model.SearchWriting;
import com.evdezo.barojob.model.Writing;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.LogUtil;
import com.evdezo.barojob.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetWritingListTask extends AsyncTask<Void, Void, ArrayList<Writing>> {

	private Context context;
	private SearchWriting search=new SearchWriting();
	private CustomProgressDialog progressDialog;
	/**
	 * Empty means no order_by field is sent; only the four-argument constructor sets it.
	 */
	private String order_by="";
	
	private IWritingReceivedListener receivedListener;
	
	public GetWritingListTask(Context context, SearchWriting search, IWritingReceivedListener receivedListener){
		this.context=context;
		this.search=search;
		this.receivedListener=receivedListener;
	}

	public GetWritingListTask(Context context, SearchWriting search, IWritingReceivedListener receivedListener, String order_by){
		this.context=context;
		this.search=search;
		this.receivedListener=receivedListener;
		this.order_by=order_by;
	}
	
	@Override
	protected void onPreExecute(){
		super.onPreExecute();
	}
	
	@Override
	protected ArrayList<Writing> doInBackground(Void... arg0) {

		 
		// Declared outside the try so the finally block can reach it; it stays null if
		// construction throws, hence the null check there.
		HttpClient client=null;
		try {
			client=new DefaultHttpClient();
			String url=context.getString(R.string.base_url, "/mobile/writing/search.do");
			HttpPost httpPost=new HttpPost(url);
			httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
			
			List<NameValuePair> parameters=new ArrayList<NameValuePair>();
			// del_fl and offset are always sent; every other filter goes only when set, meaning an
			// id above zero or a non-empty string.
			parameters.add(new BasicNameValuePair("del_fl", search.getDel_fl()));
			if(search.getId()>0)parameters.add(new BasicNameValuePair("id", String.valueOf(search.getId())));
			if(search.getParent_id()>0)parameters.add(new BasicNameValuePair("parent_id", String.valueOf(search.getParent_id())));
			if(search.getWriting_type()>0)parameters.add(new BasicNameValuePair("writing_type", String.valueOf(search.getWriting_type())));
			if(search.getWritingmode_id()>0)parameters.add(new BasicNameValuePair("writingmode_id", String.valueOf(search.getWritingmode_id())));
			if(search.getUser_id()>0)parameters.add(new BasicNameValuePair("user_id", String.valueOf(search.getUser_id())));
			if(!"".equals(search.getContent()))parameters.add(new BasicNameValuePair("content", String.valueOf(search.getContent())));
			// The paging anchor depends on direction: a refresh for newer items sends first_id, a
			// load of older items sends last_id, and neither goes when the chosen id is zero or
			// less. For example, isNewRefreshing true with first_id 40 sends first_id=40 and
			// ignores last_id.
			if(search.isNewRefreshing() && search.getFirst_id()>0)parameters.add(new BasicNameValuePair("first_id", String.valueOf(search.getFirst_id())));
			if(!search.isNewRefreshing() && search.getLast_id()>0)parameters.add(new BasicNameValuePair("last_id", String.valueOf(search.getLast_id())));
			if(search.getLimit()>0)parameters.add(new BasicNameValuePair("limit", String.valueOf(search.getLimit())));
			parameters.add(new BasicNameValuePair("offset", String.valueOf(search.getOffset())));
			// Dots are stripped from the dates, so a value such as 12.34.56 is sent as 123456.
			if(!"".equals(search.getStart_date()))parameters.add(new BasicNameValuePair("start_date", search.getStart_date().replace(".", "")));
			if(!"".equals(search.getEnd_date()))parameters.add(new BasicNameValuePair("end_date", search.getEnd_date().replace(".", "")));
			if(!"".equals(order_by))parameters.add(new BasicNameValuePair("order_by", order_by));
			LogUtil.logHttpParameters("aa", "글 조회", url, parameters);
			UrlEncodedFormEntity urlEntity= new UrlEncodedFormEntity(parameters, "UTF-8");
			httpPost.setEntity(urlEntity);
			HttpParams params=client.getParams();
			// Both timeouts reuse the login constants; a connect or read timeout throws into the
			// catch and the task returns null.
			HttpConnectionParams.setConnectionTimeout(params, StaticValues.TIMEOUT_CONNECTION_LOGIN);
			HttpConnectionParams.setSoTimeout(params, StaticValues.TIMEOUT_SO_LOGIN);
			
			HttpResponse response=client.execute(httpPost);
			HttpEntity entity=response.getEntity();
			if(entity!=null){
				String result=EntityUtils.toString(entity);
				LogUtil.d("aa", "글 조회 결과="+result);
				// A missing entity or an empty body skips parsing and falls through to return
				// null.
				if(result!=null && !result.equals("")){

					JSONObject objResult=new JSONObject(result);
					// getJSONArray throws if the reply has no list array, and the catch turns that
					// into null.
					JSONArray arrList=objResult.getJSONArray("list");
					ArrayList<Writing> aryList=new ArrayList<Writing>();
					// The anonymous TypeToken keeps the generic element type for Gson, which
					// builds an ArrayList for a List type, so the assignment holds at runtime; the
					// empty list made above is discarded.
					aryList=new Gson().fromJson(arrList.toString(), new TypeToken< List<Writing> >(){}.getType());
					
					return aryList;
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(client!=null)client.getConnectionManager().shutdown();
		}
		
		return null;
	}

	/**
	 * Runs on the main thread with doInBackground's value. The listener is called before the
	 * dialog is dismissed, and with a null listener the result is dropped.
	 */
	@Override
	protected void onPostExecute(ArrayList<Writing> result) {
		super.onPostExecute(result);
		
		if(receivedListener!=null)receivedListener.OnWritingReceived(result);
		
		// A failing dismiss is ignored; the listener has already run by then.
		if(progressDialog!=null){
			try {
				progressDialog.dismiss();
			} catch (Exception e) {}
		}
	}

	public IWritingReceivedListener getReceivedListener() {
		return receivedListener;
	}

	public void setReceivedListener(IWritingReceivedListener receivedListener) {
		this.receivedListener = receivedListener;
	}


	
	/**
	 * Implementations must handle null, which stands for any failure or an empty reply.
	 */
	public interface IWritingReceivedListener{
		public void OnWritingReceived(ArrayList<Writing> aryList);
	}
	
}
