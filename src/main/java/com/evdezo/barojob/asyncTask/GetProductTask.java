/*
 * Loads the products available for a payment type, optionally narrowed to a product user type, and
 * returns them to a callback as Product objects. doInBackground always sends payment_gb and
 * del_fl=N. It sends product_user_gb as a number when that value is zero or more, and as an empty
 * value otherwise. The request is POSTed with the stored session cookie, and the JSON "list" array
 * is mapped with Gson. onPostExecute delivers the list, or null on failure or an empty body, to
 * the listener on the UI thread.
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
import com.evdezo.barojob.model.Product;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.LogUtil;
import com.evdezo.barojob.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetProductTask extends AsyncTask<Void, Void, ArrayList<Product>> {
    private Context context;
    private int payment_gb;
    /**
     * A negative value means "no filter" and is sent as an empty parameter, not left out.
     */
    private int product_user_gb;
    private CustomProgressDialog progressDialog;
    private IGetProductListener receivedListener;

    public GetProductTask(Context context, int payment_gb, int product_user_gb, IGetProductListener receivedListener) {
        this.context = context;
        this.payment_gb = payment_gb;
        this.product_user_gb = product_user_gb;
        this.receivedListener = receivedListener;
    }

    /**
     * Receives the product list, or null when the request or parsing failed.
     */
    public interface IGetProductListener {
        public void onGetProduct(ArrayList<Product> list);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected ArrayList<Product> doInBackground(Void... vs) {

        // Declared outside the try and created inside it, so the finally block must check for null
        // before shutting it down.
        HttpClient client = null;
        try{
            client = new DefaultHttpClient();
            String postURL = context.getString(R.string.base_url, "/mobile/product/search.do");
            HttpPost post = new HttpPost(postURL);
            post.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

            List<NameValuePair> params = new ArrayList<NameValuePair>();

            // payment_gb is always sent, including 0 or negative values, unlike the optional
            // product_user_gb below.
            params.add(new BasicNameValuePair("payment_gb", String.valueOf(payment_gb)));
            // The fixed del_fl=N is sent with every request.
            params.add(new BasicNameValuePair("del_fl", "N"));

            // For example, 2 sends product_user_gb=2, 0 sends product_user_gb=0, and -1 sends
            // product_user_gb with an empty value.
            if(product_user_gb >= 0){
                params.add(new BasicNameValuePair("product_user_gb", String.valueOf(product_user_gb)));
            }else{
                params.add(new BasicNameValuePair("product_user_gb", ""));
            }

            LogUtil.d("aa", "상품 조회 url=" + postURL);

            UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params, "UTF-8");
            post.setEntity(ent);

            HttpConnectionParams.setConnectionTimeout(client.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(client.getParams(), StaticValues.TIMEOUT_SO_LOGIN);

            HttpResponse responsePost = client.execute(post);
            HttpEntity resEntity = responsePost.getEntity();
            // A null entity or an empty body skips parsing and returns null at the end.
            if(resEntity != null){
                String result = EntityUtils.toString(resEntity);
                LogUtil.d("aa", "상품 조회 결과=" + result);

                //결과 파싱처리
                if(result != null&& !result.equals("")){
                    JSONObject json = new JSONObject(result);

                    // A body without a "list" array throws here, and the catch turns it into null.
                    JSONArray array = json.getJSONArray("list");

                    ArrayList<Product> list = new ArrayList<Product>();
                    Gson gson = new Gson();
                    // The Gson result replaces the empty list created just above; an empty JSON
                    // array gives an empty list.
                    list = gson.fromJson(array.toString(), new TypeToken<List<Product>>() {}.getType());
                    return list;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }finally{
            // The null check covers the case where client construction itself threw before the
            // assignment.
            if(client != null) client.getConnectionManager().shutdown();
        }

        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<Product> list) {
        super.onPostExecute(list);

        // With no listener registered, the loaded list is dropped.
        if(receivedListener != null){
            receivedListener.onGetProduct(list);
        }

        try {
            if (progressDialog != null) progressDialog.dismiss();

        } catch (Exception e) {}
    }
}
