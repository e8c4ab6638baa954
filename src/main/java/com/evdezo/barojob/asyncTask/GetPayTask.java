/*
 * Fetches the pay entries for an address code and passes them to a callback as Pay objects. The
 * constructor fixes the code and an isAll flag. doInBackground POSTs one form field to the pay
 * search endpoint with the stored session cookie. It takes the JSON "list" array and maps it to
 * Pay with Gson. onPostExecute hands the list, or null, to the listener on the UI thread. A null
 * result covers both failures and a missing or empty response body, while a server "list" of []
 * yields an empty list, so callers can tell "nothing found" from "request failed".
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
import com.evdezo.barojob.model.Pay;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.LogUtil;
import com.evdezo.barojob.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetPayTask extends AsyncTask<Void, Void, ArrayList<Pay>> {
    private Context context;
    private String address_code;
    /**
     * Picks the form field name for address_code; it does not change the value sent.
     */
    private boolean isAll;
    private CustomProgressDialog progressDialog;
    private IGetPay receivedListener;

    public GetPayTask(Context context, String address_code, boolean isAll, IGetPay receivedListener) {
        this.context = context;
        this.address_code = address_code;
        this.isAll = isAll;
        this.receivedListener = receivedListener;

    }

    /**
     * Receives the parsed list, or null when the request or parsing failed; it is called on the UI
     * thread.
     */
    public interface IGetPay {
        public void onGetPay(ArrayList<Pay> list);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected ArrayList<Pay> doInBackground(Void... vs) {

        HttpClient client = new DefaultHttpClient();
        try{
            String postURL = context.getString(R.string.base_url, "/mobile/pay/search.do");
            HttpPost post = new HttpPost(postURL);
            post.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // For example, code "11" with isAll true sends address_code_all=11, and with isAll
            // false sends address_code=11; only one of the two fields is ever sent.
            if(isAll){
                params.add(new BasicNameValuePair("address_code_all", address_code));
            }else {
                params.add(new BasicNameValuePair("address_code", address_code));
            }

            LogUtil.d("aa", "지역별 임금 조회 url=" + postURL);

            UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params, "UTF-8");
            post.setEntity(ent);

            // Both timeouts reuse the login constants; a timeout raises an exception that ends in
            // a null result.
            HttpConnectionParams.setConnectionTimeout(client.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(client.getParams(), StaticValues.TIMEOUT_SO_LOGIN);

            HttpResponse responsePost = client.execute(post);
            HttpEntity resEntity = responsePost.getEntity();
            // A null entity, like an empty body below, falls through to the final return of null.
            if(resEntity != null){
                String result = EntityUtils.toString(resEntity);
                LogUtil.d("aa", "지역별 임금 조회 결과=" + result);

                //결과 파싱처리
                if(result != null&& !result.equals("")){
                    JSONObject json = new JSONObject(result);

                    // Throws JSONException when the body has no "list" array, which the catch
                    // converts to null.
                    JSONArray array = json.getJSONArray("list");

                    ArrayList<Pay> list = new ArrayList<Pay>();
                    Gson gson = new Gson();
                    // The ArrayList allocated just above is replaced by the Gson result; the
                    // TypeToken carries the element type, so each array element becomes a Pay.
                    list = gson.fromJson(array.toString(), new TypeToken<List<Pay>>() {}.getType());
                    return list;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }finally{
            // Runs after either return, shutting down the client's connections on success and
            // failure alike.
            client.getConnectionManager().shutdown();
        }

        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<Pay> list) {
        super.onPostExecute(list);

        // With no listener, the fetched list is discarded.
        if(receivedListener != null){
            receivedListener.onGetPay(list);
        }

        try {
            if (progressDialog != null) progressDialog.dismiss();

        } catch (Exception e) {}

    }
}
