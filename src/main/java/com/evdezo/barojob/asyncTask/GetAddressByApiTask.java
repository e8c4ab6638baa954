/*
 * Fetches one level of an address hierarchy from the app server by posting an optional parent_code
 * and level as a form. It parses the JSON "list" array into Address objects with Gson and returns
 * them through IGetAddress on the UI thread. A missing or empty body, or any exception, yields
 * null. The callback always receives the request's level and parent_code as well, so a caller
 * running several lookups can tell which one answered.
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
import com.evdezo.barojob.model.Address;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.LogUtil;
import com.evdezo.barojob.widget.CustomProgressDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetAddressByApiTask extends AsyncTask<Void, Void, ArrayList<Address>> {
    private Context context;
    private CustomProgressDialog progressDialog;
    private IGetAddress iGetAddress;
    private int level = 0;
    private String parent_code = null;
    public GetAddressByApiTask(Context context, int level, String parent_code, IGetAddress iGetAddress){
        this.context = context;
        this.level = level;
        this.parent_code = parent_code;
        this.iGetAddress = iGetAddress;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected ArrayList<Address> doInBackground(Void... params) {
        HttpClient httpClient = new DefaultHttpClient();
        try{

            // base_url is a format string; the endpoint path is substituted into it.
            String url = context.getString(R.string.base_url, "/mobile/address/search.do");
            HttpPost httpPost = new HttpPost(url);
            httpPost.setHeader("Cookie",MainApplication.mPreferOptions.getCookie());
            List<BasicNameValuePair> nameValuePairs = new ArrayList<>();
            // Null or empty parent_code and non-positive level are left out, so a top-level
            // request posts an empty form.
            if(parent_code != null && !parent_code.equals("")){
                nameValuePairs.add(new BasicNameValuePair("parent_code", parent_code));
            }

            if(level > 0){
                nameValuePairs.add(new BasicNameValuePair("level", String.valueOf(level)));
            }

            LogUtil.d("aa", "주소 조회 url="+url+"?parent_code="+parent_code);
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            // The login timeouts from StaticValues apply to both connecting and reading.
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN); //http connection timeout
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), StaticValues.TIMEOUT_SO_LOGIN); //socket timeout

            HttpResponse response = httpClient.execute(httpPost);

            HttpEntity resEntity = response.getEntity();
            if (resEntity != null) {
                String text = EntityUtils.toString(resEntity);
                LogUtil.d("aa", "주소 조회 결과="+text);

                // An empty body returns null before JSON parsing, which would otherwise throw and
                // also end in null.
                if(text == null || text.equals(""))return null;

                JSONObject jsonObj = new JSONObject(text);
                JSONArray jsonArray = jsonObj.getJSONArray("list");
                List<Address> listAddress = new ArrayList<>();

                // The TypeToken keeps the element type, so Gson builds Address objects rather than
                // generic maps.
                Type listType = new TypeToken<List<Address>>(){}.getType();
                listAddress = new Gson().fromJson(jsonArray.toString(), listType);

                // Gson builds an ArrayList for a List target, which is what makes this cast hold.
                return (ArrayList<Address>)listAddress;

            }

        }catch(Exception e){
        	e.printStackTrace();
        }finally{
            // Runs on every path, so the client's connections are released after success, null and
            // exceptions alike.
            httpClient.getConnectionManager().shutdown();
        }
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<Address> result) {
        super.onPostExecute(result);

        if(iGetAddress != null){
            // The callback is invoked for null results too, so the implementation must handle a
            // null list.
            iGetAddress.onGetAddress(result, level, parent_code);
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Callback contract: the list is null on failure and in the server's order otherwise.
     */
    public interface IGetAddress {
        public void onGetAddress(ArrayList<Address> listAddress, int level, String parent_code);
    }
}
