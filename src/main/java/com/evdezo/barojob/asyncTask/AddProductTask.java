/*
 * Creates a product on the server off the UI thread and returns the outcome, together with the
 * submitted Product, to a listener. doInBackground turns the product's name, in-app id, value,
 * price, payment type and user type into form fields. It posts them with the stored cookie and
 * maps the first element of the reply's "list" array to RequestResult. onPostExecute hands back
 * both the result and the same Product instance, so the caller can tell which item the reply is
 * for. It then closes the progress dialog opened in onPreExecute.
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
import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.R;
import com.evdezo.barojob.model.Product;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.LogUtil;
import com.evdezo.barojob.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 상품 추가
 */
public class AddProductTask extends AsyncTask<Void, Void, RequestResult> {

    private Context context;
    /**
     * Read on the worker thread to build the form, then handed unchanged to the listener on the UI
     * thread. It must be non-null, or the request fails with a null result.
     */
    private Product product;

    private CustomProgressDialog progressDialog;
    /**
     * Optional; when it is null the result is discarded and only the dialog is closed.
     */
    private IAddProductListener onAddUserListener;

    public AddProductTask(Context context, Product product, IAddProductListener onAddUserListener) {
        this.context = context;
        this.product = product;
        this.onAddUserListener = onAddUserListener;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);

        super.onPreExecute();
    }

    @Override
    protected RequestResult doInBackground(Void... params) {
        HttpClient httpClient = new DefaultHttpClient();
        try {


            String requestUrl = context.getString(R.string.base_url, "/mobile/product/save.do");

            HttpPost httpPost = new HttpPost(requestUrl);
            httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            // The name and in-app id are sent as given. Numeric fields go through String.valueOf,
            // so a price of 1200 is sent as "1200".
            nameValuePairs.add(new BasicNameValuePair("product_nm", product.getProduct_nm()));
            nameValuePairs.add(new BasicNameValuePair("inapp_id", product.getInapp_id()));
            nameValuePairs.add(new BasicNameValuePair("product_value", String.valueOf(product.getProduct_value())));
            nameValuePairs.add(new BasicNameValuePair("price", String.valueOf(product.getPrice())));
            nameValuePairs.add(new BasicNameValuePair("payment_gb", String.valueOf(product.getPayment_gb())));
            nameValuePairs.add(new BasicNameValuePair("product_user_gb", String.valueOf(product.getProduct_user_gb())));

            LogUtil.d("aa", "상품 추가 url=" + requestUrl);

            // UTF-8 form encoding keeps non-ASCII product names intact by percent-encoding their
            // bytes.
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            int timeoutConnection = StaticValues.TIMEOUT_CONNECTION_LOGIN;
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), timeoutConnection);
            int timeoutSocket = StaticValues.TIMEOUT_SO_LOGIN;
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), timeoutSocket);

            // Blocks until a reply arrives or one of the timeouts set above fires; a timeout is
            // caught and yields null.
            HttpResponse response = httpClient.execute(httpPost);

            HttpEntity entity = response.getEntity();

            if (entity != null) {
                String resultStr= EntityUtils.toString(entity);
                LogUtil.d("aa", "상품 추가 결과=" + resultStr);

                if(resultStr != null && !resultStr.equals("")) {
                    JSONObject jsonObject = new JSONObject(resultStr);

                    JSONArray jsonArray = jsonObject.getJSONArray("list");

                    RequestResult requestResult = new RequestResult();
                    Gson gson = new Gson();

                    // Only the first element is used. An empty list yields null, the same value as
                    // a network or parse failure.
                    if(jsonArray.length() > 0) {
                        requestResult = gson.fromJson(jsonArray.get(0).toString(), RequestResult.class);
                        return requestResult;
                    } else {
                        return null;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // finally shuts down the client made for this call on every exit path, including the
            // early returns above.
            httpClient.getConnectionManager().shutdown();
        }

        return null;
    }

    @Override
    protected void onPostExecute(RequestResult requestResult) {
        super.onPostExecute(requestResult);

        // The listener gets the original product even when requestResult is null, so it can still
        // tell which item failed.
        if(onAddUserListener != null)
            onAddUserListener.onAddProduct(requestResult, product);

        if(progressDialog != null) {
            try {
                // Exceptions from dismiss, such as a window that is already gone, are swallowed.
                progressDialog.dismiss();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Callers implement this to receive the reply, and the product it was sent for, on the UI
     * thread.
     */
    public interface IAddProductListener {
        void onAddProduct(RequestResult requestResult, Product product);// 상속받으면 반드시 가지게 되는 RequestResult 함수
    }
}
