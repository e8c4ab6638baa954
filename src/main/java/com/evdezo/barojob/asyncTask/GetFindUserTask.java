/*
 * Looks up user accounts that match details held in a User template and reports the matches
 * through IGetFindUserListener. The template supplies phone, name and user_gb, plus business
 * number and store name when user_gb is 1. While a progress dialog is up, doInBackground posts
 * these with the session cookie and maps the "list" array of the JSON reply to User objects.
 * onPostExecute gives the listener that list, or null on any failure, then closes the dialog.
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
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.LogUtil;
import com.evdezo.barojob.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetFindUserTask extends AsyncTask<Void, Void, ArrayList<User>>{

	private CustomProgressDialog progressDialog;
	private Context context;
	private User user = new User();
	private IGetFindUserListener receivedListener;
	/**
	 * Controls whether onPreExecute opens the dialog; the constructor sets it to true, so the
	 * dialog is shown on each run.
	 */
	private boolean isVisibleProgressbar = true;
	
	public GetFindUserTask(Context context, User user, IGetFindUserListener downloadListener) {
		this.context = context;
		this.user = user;
    	this.receivedListener = downloadListener;
    	isVisibleProgressbar = true;
	}
	
    @Override
    protected void onPreExecute() {
        // When no dialog is opened, the field stays null and onPostExecute skips the dismissal.
        if(isVisibleProgressbar)
        	progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
        super.onPreExecute();
    }

    @Override
    protected ArrayList<User> doInBackground(Void... params) {
        HttpClient httpclient = new DefaultHttpClient();
        try
        {
            String sendurl = context.getString(R.string.base_url, "/mobile/user/searchFind.do");
            HttpPost httppost = new HttpPost(sendurl); 
            httppost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
         	
            ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
            // phone, user_nm and user_gb are sent for every lookup; a null template makes these
            // getters throw and ends in a null result.
            nameValuePairs.add(new BasicNameValuePair("phone",user.getPhone())); 
            nameValuePairs.add(new BasicNameValuePair("user_nm",user.getUser_nm())); 
            nameValuePairs.add(new BasicNameValuePair("user_gb",String.valueOf(user.getUser_gb()))); 
            // Only user_gb 1 adds business_num and store_nm, giving five fields; any other value,
            // 0 included, sends just the first three.
            if(user.getUser_gb() == 1)
            {
            	nameValuePairs.add(new BasicNameValuePair("business_num",user.getBusiness_num())); 
            	nameValuePairs.add(new BasicNameValuePair("store_nm",user.getStore_nm())); 
            }
            else if(user.getUser_gb() == 0)
            {
            	
            }
            
            LogUtil.d("aa", "계정 찾기 url="+sendurl);
            
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(httpclient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
            // A blocking request bounded by the two timeouts set just above; a timeout throws and
            // is caught below.
            HttpResponse httpResponse = httpclient.execute(httppost);
            HttpEntity httpEntity = httpResponse.getEntity();
           
            if(httpEntity != null)
            {
                String result = EntityUtils.toString(httpEntity);
                LogUtil.d("aa", "계정 찾기 결과="+result);
                if(result != null && !result.equals(""))
            	{
                	JSONObject jsonObject = new JSONObject(result);
                    // A reply without a "list" array throws and yields null, while an empty array
                    // yields an empty list, so callers can tell the two apart.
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
        	// Runs on every path, so the per-run client does not outlive this method.
        	httpclient.getConnectionManager().shutdown();
        }
        return null;
    }


    @Override
    protected void onPostExecute(ArrayList<User> list) {
        super.onPostExecute(list);
        
        // The listener is called before the dismissal and must accept a null list.
        if(receivedListener != null)
        	receivedListener.onGetFindUser(list);
        
        if(progressDialog != null)
        {
        	try
	        {
	        	progressDialog.dismiss();
	        }
	        catch(Exception e){}
        }
    }
	
	
	public interface IGetFindUserListener
	{
		public void onGetFindUser(ArrayList<User> list);
	}
	

}
