/*
 * Fetches the file records that match the del_fl, tb_nm and tb_id of a File filter and passes them
 * to an IGetFile callback. Those three values are posted with the session cookie, and on the
 * background thread Gson maps the "list" array of the JSON reply to File objects. onPostExecute
 * delivers that list on the UI thread, or null when anything fails.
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
import com.evdezo.barojob.model.File;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.LogUtil;
import com.evdezo.barojob.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetFileTask extends AsyncTask<Void, Void, ArrayList<File>>{

	private CustomProgressDialog progressDialog;
	private Context context;
	/**
	 * Read only to build the request; a null value throws inside the try block, so the listener
	 * receives null.
	 */
	private File file;
	private IGetFile receivedListener;
	
	public GetFileTask(Context context, File file, IGetFile downloadListener) {
		this.context = context;
		this.file = file;
    	receivedListener = downloadListener;
	}
	
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected ArrayList<File> doInBackground(Void... params) {
        HttpClient httpclient = new DefaultHttpClient();
        try
        {
            String sendurl = context.getString(R.string.base_url, "/mobile/file/search.do");
            HttpPost httppost = new HttpPost(sendurl); 
            httppost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
         	
            ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
            // All three fields are always sent; tb_id is converted with String.valueOf, so a tb_id
            // of 7 goes out as tb_id=7.
            nameValuePairs.add(new BasicNameValuePair("del_fl",file.getDel_fl())); 
            nameValuePairs.add(new BasicNameValuePair("tb_nm",file.getTb_nm())); 
            nameValuePairs.add(new BasicNameValuePair("tb_id",String.valueOf(file.getTb_id()))); 
            
            // The query string in this log line is only for reading; the parameters are actually
            // sent in the POST body set below.
            LogUtil.d("aa", "파일 조회 url="+sendurl+"?del_fl="+file.getDel_fl()+"&tb_nm="+file.getTb_nm()+"&tb_id="+file.getTb_id() );
            
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(httpclient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
            HttpResponse httpResponse = httpclient.execute(httppost);
            // getEntity can return null for a reply without a body, which skips parsing and
            // returns null.
            HttpEntity httpEntity = httpResponse.getEntity();
           
            if(httpEntity != null)
            {
                String result = EntityUtils.toString(httpEntity);
                LogUtil.d("aa", "파일 조회 결과="+result);
                if(result != null && !result.equals(""))
            	{
                	JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                    
                    ArrayList<File> list = new ArrayList<File>();
                    Gson gson = new Gson();
                    // The TypeToken carries List<File> to Gson so that each element becomes a
                    // File; the list created above is replaced.
                    list = gson.fromJson(jsonArray.toString(), new TypeToken<List<File>>(){}.getType());
                    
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
            // Shutting down the manager releases this run's connections whether the try returned,
            // fell through or threw.
            httpclient.getConnectionManager().shutdown();
        }
        return null;
    }


    @Override
    protected void onPostExecute(ArrayList<File> list) {
        super.onPostExecute(list);
        
        if(receivedListener != null)
        	receivedListener.onGetFile(list);
        
        // The dialog is dismissed only if one was set, after the listener has run; failures while
        // dismissing are swallowed.
        if(progressDialog != null)
        {
        	try
	        {
	        	progressDialog.dismiss();
	        }
	        catch(Exception e){}
        }
    }
	
	
	public interface IGetFile
	{
		public void onGetFile(ArrayList<File> list);
	}
	
	
}
