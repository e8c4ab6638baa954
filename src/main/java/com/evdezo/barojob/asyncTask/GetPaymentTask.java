/*
 * Queries the payment history matching the filter values set on a Payment object and returns the
 * rows as a Payment list through a callback. onPreExecute shows a progress dialog on the UI thread
 * before the worker thread starts. doInBackground builds the form from only the filter fields that
 * are set, adds the ordering, POSTs it with the stored session cookie, and maps the JSON "list"
 * array with Gson. onPostExecute first passes the list, or null on any failure or empty body, to
 * the listener, and only then dismisses the dialog. The listener therefore runs while the dialog
 * is still showing.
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
import com.evdezo.barojob.model.Payment;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.LogUtil;
import com.evdezo.barojob.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetPaymentTask extends AsyncTask<Void, Void, ArrayList<Payment>> {
    private Context context;
    /**
     * Used only as a carrier of filter values; numeric fields at zero or below and blank cancel_fl
     * are treated as "no filter".
     */
    private Payment payment;
    /**
     * The initial empty string is overwritten by the constructor argument.
     */
    private String orderBy = "";

    private CustomProgressDialog progressDialog;
    private IGetPaymentListener receivedListener;

    public GetPaymentTask(Context context, Payment payment, String orderBy, IGetPaymentListener receivedListener) {
        this.context = context;
        this.payment = payment;
        this.orderBy = orderBy;
        this.receivedListener = receivedListener;

    }

    /**
     * Receives the matching payments, or null when the request or parsing failed, on the UI
     * thread.
     */
    public interface IGetPaymentListener {
        public void onGetPayment(ArrayList<Payment> list);
    }

    @Override
    protected void onPreExecute() {
        // Stored in the field so that onPostExecute can dismiss the same dialog after the result
        // is delivered.
        progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
        super.onPreExecute();
    }

    @Override
    protected ArrayList<Payment> doInBackground(Void... vs) {

        HttpClient client = new DefaultHttpClient();
        try{
            String postURL = context.getString(R.string.base_url, "/mobile/payment/search.do");
            HttpPost post = new HttpPost(postURL);
            // Carries the cookie from the shared preferences so the server sees the same session
            // as the other requests.
            post.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

            // If payment is null, the first getter below throws, and the catch returns null.
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            // Each filter is added only when set: for example, id 0, user_id 12 and product_id 0
            // send only user_id=12 plus orderBy.
            if(payment.getId() > 0){
                params.add(new BasicNameValuePair("id", String.valueOf(payment.getId())));
            }

            if(payment.getUser_id() > 0){
                params.add(new BasicNameValuePair("user_id", String.valueOf(payment.getUser_id())));
            }

            if(payment.getProduct_id() > 0){
                params.add(new BasicNameValuePair("product_id", String.valueOf(payment.getProduct_id())));
            }

            if(payment.getPayment_gb() > 0){
                params.add(new BasicNameValuePair("payment_gb", String.valueOf(payment.getPayment_gb())));
            }

            // cancel_fl is included only when it is non-null and non-empty; it is sent as given.
            if(payment.getCancel_fl() != null && !payment.getCancel_fl().equals("")){
                params.add(new BasicNameValuePair("cancel_fl", String.valueOf(payment.getCancel_fl())));
            }

            // orderBy is always sent, even when empty, so the server always receives the field.
            params.add(new BasicNameValuePair("orderBy", orderBy));

            // Logs the URL together with every parameter being sent.
            LogUtil.logHttpParameters("aa", "결제내역 조회", postURL, params);

            UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params, "UTF-8");
            post.setEntity(ent);

            HttpConnectionParams.setConnectionTimeout(client.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(client.getParams(), StaticValues.TIMEOUT_SO_LOGIN);

            HttpResponse responsePost = client.execute(post);
            HttpEntity resEntity = responsePost.getEntity();
            // A null entity or empty body skips parsing and ends at the final return of null.
            if(resEntity != null){
                String result = EntityUtils.toString(resEntity);
                LogUtil.d("aa", "결제내역 결과=" + result);

                //결과 파싱처리
                if(result != null&& !result.equals("")){
                    JSONObject json = new JSONObject(result);

                    JSONArray array = json.getJSONArray("list");


                    ArrayList<Payment> list = new ArrayList<Payment>();
                    Gson gson = new Gson();
                    // Gson replaces the list allocated above; a body of {"list":[]} yields an
                    // empty list rather than null.
                    list = gson.fromJson(array.toString(), new TypeToken<List<Payment>>() {}.getType());
                    return list;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }finally{
            // Shuts down the connections on every path, including after the returns in the try and
            // catch.
            client.getConnectionManager().shutdown();
        }

        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<Payment> list) {
        super.onPostExecute(list);

        // The listener is called before the dialog is dismissed, so any UI work it does happens
        // with the dialog still visible.
        if(receivedListener != null){
            receivedListener.onGetPayment(list);
        }

        try {
            // Errors from dismissing, such as a window that is already gone, are swallowed so they
            // cannot surface after the result has been delivered.
            if (progressDialog != null) progressDialog.dismiss();

        } catch (Exception e) {}

    }
}
