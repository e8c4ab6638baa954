/*
 * Looks up event days for a given date on a background thread and delivers them to an IGetEventDay
 * callback on the UI thread. The Eventday passed to the constructor supplies year, month and day,
 * which doInBackground posts as form fields with the session cookie. Gson then maps the "list"
 * array of the JSON reply to Eventday objects. onPostExecute hands that list to the listener, or
 * null when the request, the body or the parse fails.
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
import com.evdezo.barojob.model.Eventday;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.LogUtil;
import com.evdezo.barojob.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetEventDayTask extends AsyncTask<Void, Void, ArrayList<Eventday>>{

	private CustomProgressDialog progressDialog;
	private Context context;
	/**
	 * Only its year, month and day are read, when the request is built; a null value makes
	 * doInBackground throw, which ends in a null result.
	 */
	private Eventday eventday;
	private IGetEventDay receivedListener;
	
	public GetEventDayTask(Context context, Eventday eventday, IGetEventDay receivedListener) {
		this.context = context;
		this.eventday = eventday;
    	this.receivedListener = receivedListener;
	}
	
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected ArrayList<Eventday> doInBackground(Void... params) {
        // Created per run and shut down in finally, so each task opens and releases its own
        // connections.
        HttpClient httpclient = new DefaultHttpClient();
        try
        {
            String sendurl = context.getString(R.string.base_url, "/mobile/eventday/search.do");
            HttpPost httppost = new HttpPost(sendurl); 
            httppost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
         	
            ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
            // Each value is sent as text via String.valueOf, giving a UTF-8 form body like
            // year=Y&month=M&day=D.
            nameValuePairs.add(new BasicNameValuePair("year",String.valueOf(eventday.getYear()))); 
            nameValuePairs.add(new BasicNameValuePair("month",String.valueOf(eventday.getMonth()))); 
            nameValuePairs.add(new BasicNameValuePair("day",String.valueOf(eventday.getDay()))); 
            
            LogUtil.d("aa", "공휴일 조회 url="+sendurl);
            
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(httpclient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
            // This is a blocking call; a connect or read timeout throws here and is caught below,
            // so the listener sees null instead of an error.
            HttpResponse httpResponse = httpclient.execute(httppost);
            HttpEntity httpEntity = httpResponse.getEntity();
           
            if(httpEntity != null)
            {
                String result = EntityUtils.toString(httpEntity);
                LogUtil.d("aa", "공휴일 조회 결과="+result);
                if(result != null && !result.equals(""))
            	{
                	JSONObject jsonObject = new JSONObject(result);
                    // A reply without a "list" array throws JSONException, which also yields null;
                    // an empty array gives an empty list instead.
                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                    
                    ArrayList<Eventday> list = new ArrayList<Eventday>();
                    Gson gson = new Gson();
                    list = gson.fromJson(jsonArray.toString(), new TypeToken<List<Eventday>>(){}.getType());
                    
                    return list;
            	}
            }
        } 
        catch (Exception e)
        {
        	e.printStackTrace();
        }
        finally
        {
            httpclient.getConnectionManager().shutdown();
        }
        return null;
    }


    @Override
    protected void onPostExecute(ArrayList<Eventday> list) {
    	
        super.onPostExecute(list);
    	
        // Called on the UI thread with whatever doInBackground returned; if the task is cancelled,
        // AsyncTask calls onCancelled instead, so neither the listener nor the dismissal runs.
        if(receivedListener != null)
        	receivedListener.onGetEventDay(list);
        
        if(progressDialog != null)
        {
        	try
	        {
	        	progressDialog.dismiss();
	        }
	        catch(Exception e){}
        }
    }


	
	
	public interface IGetEventDay
	{
		public void onGetEventDay(ArrayList<Eventday> list);
	}
	
	
}
