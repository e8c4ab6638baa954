/*
 * Fetches the company list from the server on a background thread and hands it to an IGetCompany
 * callback on the UI thread. doInBackground posts an empty form to the company search endpoint
 * with the stored session cookie, reads the body and maps its "list" JSON array to Company objects
 * with Gson. onPostExecute then passes that list, or null on any failure, to the listener.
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
import com.evdezo.barojob.model.Company;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.LogUtil;
import com.evdezo.barojob.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetCompanyTask extends AsyncTask<Void, Void, ArrayList<Company>>{

	private CustomProgressDialog progressDialog;
	private Context context;
	private IGetCompany receivedListener;
	
	public GetCompanyTask(Context context, IGetCompany downloadListener) {
		this.context = context;
    	receivedListener = downloadListener;
	}
	
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected ArrayList<Company> doInBackground(Void... params) {
        // A new client is created for each run, so nothing is shared between tasks; the finally
        // block shuts its connection manager down whether the method returns a list, returns null
        // or throws.
        HttpClient httpclient = new DefaultHttpClient();
        try
        {
            // base_url is a format resource, and the endpoint path is substituted as its one
            // argument to build the full URL.
            String sendurl = context.getString(R.string.base_url, "/mobile/company/search.do");
            HttpPost httppost = new HttpPost(sendurl); 
            httppost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
         	
            // No pairs are added, so the POST carries an empty URL-encoded body.
            ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
            
            LogUtil.d("aa", "회사 조회 url="+sendurl);
            
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            // Both timeouts must be set on the client params before execute to take effect: the
            // first bounds connecting, and the second bounds waiting for data on the socket.
            HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(httpclient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
            HttpResponse httpResponse = httpclient.execute(httppost);
            HttpEntity httpEntity = httpResponse.getEntity();
           
            if(httpEntity != null)
            {
                String result = EntityUtils.toString(httpEntity);
                LogUtil.d("aa", "회사 조회 결과="+result);
                // An empty body falls through to the null return instead of being parsed, since
                // new JSONObject("") would throw.
                if(result != null && !result.equals(""))
            	{
                	JSONObject jsonObject = new JSONObject(result);
                    // getJSONArray throws when "list" is absent or not an array, and the catch
                    // below turns that into a null result; an empty array yields an empty list.
                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                    
                    ArrayList<Company> list = new ArrayList<Company>();
                    Gson gson = new Gson();
                    // The TypeToken keeps the element type at runtime, so Gson builds Company
                    // objects; the list created on the line above is replaced.
                    list = gson.fromJson(jsonArray.toString(), new TypeToken<List<Company>>(){}.getType());
                    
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
    protected void onPostExecute(ArrayList<Company> list) {
    	
        super.onPostExecute(list);
    	
        // The listener runs before the dialog check and can receive either null or an empty list,
        // so callers must handle both.
        if(receivedListener != null)
        	receivedListener.onGetCompany(list);
        
        if(progressDialog != null)
        {
        	try
	        {
	        	progressDialog.dismiss();
	        }
	        catch(Exception e){}
        }
    }


	
	
	public interface IGetCompany
	{
		public void onGetCompany(ArrayList<Company> list);
	}
	
	
}
