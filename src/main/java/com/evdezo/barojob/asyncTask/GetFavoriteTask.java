/*
 * Queries favorites that match the fields set on a User template and returns them as User objects
 * through IGetFavoriteListener. While a progress dialog is shown, doInBackground builds a form
 * from the template, sending only the fields that hold a value. It adds the requested sort order
 * and posts the form with the session cookie, and Gson maps the "list" array of the JSON reply.
 * onPostExecute passes the list, or null on any failure, to the listener and then closes the
 * dialog.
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

public class GetFavoriteTask  extends AsyncTask<Void, Void, ArrayList<User>>{

	private CustomProgressDialog progressDialog;
	private Context context;
	/**
	 * Used as a query template, not as a result. The constructor replaces this default with the
	 * caller's object, and a null there makes the first getter in doInBackground throw, which ends
	 * in a null result.
	 */
	private User user = new User();
	/**
	 * Sent unchanged as the orderBy field, even when empty.
	 */
	private String orderBy = "";
	private IGetFavoriteListener receivedListener;
	
	public GetFavoriteTask(Context context, User user, String orderBy, IGetFavoriteListener downloadListener) {
		this.context = context;
		this.user = user;
		this.orderBy = orderBy;
    	receivedListener = downloadListener;
	}
	
    @Override
    protected void onPreExecute() {
        progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
        super.onPreExecute();
    }

    @Override
    protected ArrayList<User> doInBackground(Void... params) {
        HttpClient httpclient = new DefaultHttpClient();
        try
        {
            String sendurl = context.getString(R.string.base_url, "/mobile/favorite/search.do");
            HttpPost httppost = new HttpPost(sendurl); 
            httppost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
         	
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            
            // del_fl is the only filter added unconditionally, whatever its value.
            nameValuePairs.add(new BasicNameValuePair("del_fl", user.getDel_fl()));
            
            // The numeric filters treat values of 0 or less as not set, and user_id treats null or
            // "" as not set, so those fields are left out. For id 0, user_id "abc",
            // favorite_user_id 0 and favorite_type 2, the body holds del_fl, user_id,
            // favorite_type and orderBy.
            if(user.getId() > 0)
            	nameValuePairs.add(new BasicNameValuePair("id", String.valueOf(user.getId())));
           
            if(user.getUser_id() != null && !user.getUser_id().equals(""))
            	nameValuePairs.add(new BasicNameValuePair("user_id", String.valueOf(user.getUser_id())));
           
            if(user.getFavorite_user_id() > 0)
          		nameValuePairs.add(new BasicNameValuePair("favorite_user_id", String.valueOf(user.getFavorite_user_id())));
          	
            if(user.getFavorite_type() > 0)
        		nameValuePairs.add(new BasicNameValuePair("favorite_type", String.valueOf(user.getFavorite_type())));
            
            //정렬
            nameValuePairs.add(new BasicNameValuePair("orderBy", orderBy));
            
            LogUtil.logHttpParameters("aa", "즐겨찾기 조회", sendurl, nameValuePairs);
            
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(httpclient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
            HttpResponse httpResponse = httpclient.execute(httppost);
            HttpEntity httpEntity = httpResponse.getEntity();
           
            if(httpEntity != null)
            {
                String result = EntityUtils.toString(httpEntity);
                LogUtil.d("aa", "즐겨찾기 조회 결과="+result);
                if(result != null && !result.equals(""))
            	{
                	JSONObject jsonObject = new JSONObject(result);
                    // A missing or non-array "list" throws and ends in null; an empty array gives
                    // an empty list.
                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                    
                    ArrayList<User> list = new ArrayList<User>();
                    Gson gson = new Gson();
                    list = gson.fromJson(jsonArray.toString(), new TypeToken<List<User>>(){}.getType());
                    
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
            // Also runs after the return above, releasing this run's client connections in every
            // outcome.
            httpclient.getConnectionManager().shutdown();
        }
        return null;
    }


    @Override
    protected void onPostExecute(ArrayList<User> list) {
        super.onPostExecute(list);
        
        // The callback gets null on failure and must handle it; the dialog is dismissed only after
        // the callback returns.
        if(receivedListener != null)
        	receivedListener.onGetFavorite(list);
        
        if(progressDialog != null)
        {
        	try
	        {
	        	progressDialog.dismiss();
	        }
	        catch(Exception e){}
        }
    }

	
	
	public interface IGetFavoriteListener
	{
		public void onGetFavorite(ArrayList<User> list);
	}
	
	
}
