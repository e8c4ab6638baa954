/*
 * Loads the favorite stores of one type while a progress dialog is shown, then reports them
 * through IGetFavoriteStoreListener. onPreExecute opens the dialog on the UI thread.
 * doInBackground posts a fixed del_fl of N and the type to the favorite store search endpoint,
 * then maps the reply's "list" array to User objects. onPostExecute gives the listener that list,
 * or null, before dismissing the dialog.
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
import ch.boye.httpclientandroidlib.util.EntityUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.R;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.LogUtil;
import com.evdezo.barojob.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetFavoriteStoreTask extends AsyncTask<Void, Void, ArrayList<User>>{

	private CustomProgressDialog progressDialog;
	private Context context;
	private IGetFavoriteStoreListener receivedListener;
	/**
	 * Sent as-is as the favoritestore_type form field; the constructor always overwrites the
	 * default 0.
	 */
	private int favoritestore_type = 0;
	
	public GetFavoriteStoreTask(Context context, int favoritestore_type, IGetFavoriteStoreListener downloadListener) {
		this.context = context;
    	this.receivedListener = downloadListener;
    	this.favoritestore_type = favoritestore_type;
	}
	
    @Override
    protected void onPreExecute() {
        // Shown before the request starts and kept in the field so that onPostExecute can close it
        // after the callback.
        progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
        super.onPreExecute();
    }

    @Override
    protected ArrayList<User> doInBackground(Void... params) {
        HttpClient httpclient = new DefaultHttpClient();
        try
        {
            String sendurl = context.getString(R.string.base_url, "/mobile/favoritestore/search.do");
            HttpPost httppost = new HttpPost(sendurl); 
            httppost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
         	
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // del_fl is always N here; the constructor offers no way to change it.
            nameValuePairs.add(new BasicNameValuePair("del_fl", "N"));
          
            // String.valueOf turns the type into text; for example, type 2 is sent as
            // favoritestore_type=2.
            nameValuePairs.add(new BasicNameValuePair("favoritestore_type", String.valueOf(favoritestore_type)));
           
            // Logs the URL together with the pairs that are about to be encoded into the body.
            LogUtil.logHttpParameters("aa", "즐겨찾기업체 조회", sendurl, nameValuePairs);
            
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(httpclient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
            HttpResponse httpResponse = httpclient.execute(httppost);
            HttpEntity httpEntity = httpResponse.getEntity();
           
            if(httpEntity != null)
            {
                String result = EntityUtils.toString(httpEntity);
                LogUtil.d("aa", "즐겨찾기업체 조회 결과="+result);
                if(result != null && !result.equals(""))
            	{
                	JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                    
                    ArrayList<User> list = new ArrayList<User>();
                    Gson gson = new Gson();
                    // Gson maps each array element to a User; the empty list made above is
                    // discarded.
                    list = gson.fromJson(jsonArray.toString(), new TypeToken<List<User>>(){}.getType());
                    
                    return list;
            	}
            }
        } 
        catch (Exception e)
        {
        	// Network, HTTP and JSON failures all end here and fall through to return null.
        	e.printStackTrace();
        }
        finally
        {
            httpclient.getConnectionManager().shutdown();
        }
        return null;
    }


    @Override
    protected void onPostExecute(ArrayList<User> list) {
        super.onPostExecute(list);
        
        if(receivedListener != null)
        	receivedListener.onGetFavoriteStore(list);
        
        // Dismissal runs after the listener, and any exception it throws is ignored so it cannot
        // disturb the callback flow.
        if(progressDialog != null)
        {
        	try
	        {
	        	progressDialog.dismiss();
	        }
	        catch(Exception e){}
        }
    }
	
	
	public interface IGetFavoriteStoreListener
	{
		public void onGetFavoriteStore(ArrayList<User> list);
	}
}
