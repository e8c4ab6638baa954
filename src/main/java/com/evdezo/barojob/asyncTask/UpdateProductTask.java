/*
 * Posts an edited product's fields to the server in the background and reports the server's reply,
 * together with the same Product that was sent, to an IUpdateProductListener. onPreExecute puts up
 * a progress dialog. doInBackground builds a UTF-8 form body from the product's getters and reads
 * the first element of the JSON response's "list" array into a RequestResult. onPostExecute
 * delivers that result and closes the dialog. A null result means the call threw or the server
 * sent nothing usable. This class only reads the product and does not modify it.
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
import ch.boye.httpclientandroidlib.protocol.HTTP;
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

public class UpdateProductTask extends AsyncTask<Void, Void, RequestResult> {
    private CustomProgressDialog progressDialog;
    private Context context;
    private Product product;
    /**
     * Holds the IUpdateProductListener passed to the constructor; it may be null, in which case
     * the result is simply dropped.
     */
    private IUpdateProductListener onAddUserListener;


    public UpdateProductTask(Context context, Product product, IUpdateProductListener onAddUserListener) {
        this.context = context;
        this.product = product;
        this.onAddUserListener = onAddUserListener;
    }

    @Override
    protected void onPreExecute() {
        // The dialog is shown before the background work starts, and the reference is kept for
        // dismissal in onPostExecute.
        progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
        super.onPreExecute();
    }

    @Override
    protected RequestResult doInBackground(Void... params) {
        HttpClient httpclient = new DefaultHttpClient();
        try {
            // The endpoint path is formatted into the base_url string resource to form the full
            // URL.
            String url = context.getString(R.string.base_url, "/mobile/product/update.do");
            HttpPost httpPost = new HttpPost(url);
            // The session cookie from MainApplication's stored preferences is the only credential
            // sent with the update.
            httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            // Form pairs carry only text, so numeric and other non-string fields are converted
            // with String.valueOf. The key names here are exactly what the endpoint receives.
            nameValuePairs.add(new BasicNameValuePair("id", String.valueOf(product.getId())));
            nameValuePairs.add(new BasicNameValuePair("product_nm", product.getProduct_nm()));

            nameValuePairs.add(new BasicNameValuePair("inapp_id", product.getInapp_id()));
            nameValuePairs.add(new BasicNameValuePair("product_value", String.valueOf(product.getProduct_value())));
            nameValuePairs.add(new BasicNameValuePair("price", String.valueOf(product.getPrice())));
            nameValuePairs.add(new BasicNameValuePair("payment_gb", String.valueOf(product.getPayment_gb())));
            nameValuePairs.add(new BasicNameValuePair("product_user_gb", String.valueOf(product.getProduct_user_gb())));

            LogUtil.d("aa", "상품 추가 url=" + url);
            // UTF-8 encoding keeps non-ASCII product names intact in the URL-encoded body.
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

            // Connect and read timeouts come from StaticValues. A timeout makes execute throw,
            // which ends in a null result.
            HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(httpclient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
            HttpResponse httpResponse = httpclient.execute(httpPost);

            HttpEntity httpEntity = httpResponse.getEntity();
            if (httpEntity != null) {
                String response = EntityUtils.toString(httpEntity);
                LogUtil.d("aa", "상품 추가 결과=" + response);
                // An empty body skips JSON parsing and reaches the final return null.
                if (response != null && !response.equals("")) {

                    // If "list" is missing, the resulting JSONException is caught and the task
                    // returns null. For example, {"list":[{...}]} yields that first object as a
                    // RequestResult, while {"list":[]} returns null.
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray list = jsonObject.getJSONArray("list");

                    RequestResult requestResult = new RequestResult();
                    Gson gson = new Gson();
                    if (list.length() > 0) {
                        requestResult = gson.fromJson(list.get(0).toString(), RequestResult.class);
                        return requestResult;
                    }

                }
            }

        } catch (Exception e) {
            // Network, IO and JSON errors all collapse into a null result for the listener.
            e.printStackTrace();
            return null;
        } finally {
            // This executes on every exit path, so the client's connection manager is shut down
            // even after an early return.
            httpclient.getConnectionManager().shutdown();
        }
        return null;
    }

    @Override
    protected void onPostExecute(RequestResult requestResult) {
        super.onPostExecute(requestResult);
        if (onAddUserListener != null) {
            // The product that was posted is handed back with the result, so the listener can tell
            // which item the reply refers to. The result may be null.
            onAddUserListener.onUpdateProduct(requestResult, product);
        }
        if (progressDialog != null) {
            try {
                // The dialog is closed only after the listener has run. Any exception from dismiss
                // is ignored.
                progressDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Callback invoked on the UI thread with the parsed reply and the product that was submitted.
     */
    public interface IUpdateProductListener {
        void onUpdateProduct(RequestResult requestResult, Product product);
    }
}
