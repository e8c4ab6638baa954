/*
 * Changes a payment's status on the server through a background POST of id and payment_st, sent
 * with the session cookie. The first "list" element of the reply is parsed into a RequestResult
 * and handed to a listener with the same id and status. onPreExecute shows a progress dialog,
 * doInBackground does the request and parsing, and onPostExecute calls the listener and dismisses
 * the dialog. No toast or screen change happens here, so any reaction to the result is up to the
 * listener.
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
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.LogUtil;
import com.evdezo.barojob.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 결제상태 변경
 */
public class UpdatePaymentStTask extends AsyncTask<Void, Void, RequestResult> {
    private Context context;
    private CustomProgressDialog progressDialog;
    private IUpdatePaymentStListener iUpdateUserStListener;

    /**
     * Both values are kept as strings and posted unchanged; the empty defaults are replaced by the
     * constructor arguments.
     */
    private String id = "";
    private String payment_st = "";

    public UpdatePaymentStTask(Context context, String id, String payment_st,
                              IUpdatePaymentStListener iUpdateUserStListener) {
        this.context = context;
        this.id = id;
        this.payment_st = payment_st;
        this.iUpdateUserStListener = iUpdateUserStListener;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = CustomProgressDialog.show(context, "", "", true,
                true, null);
        super.onPreExecute();
    }

    @Override
    protected RequestResult doInBackground(Void... voids) {
        // A new client per run; the finally block shuts it down on every path.
        HttpClient mHttpClient = new DefaultHttpClient();
        try {
            String url = context.getString(R.string.base_url,
                    "/mobile/payment/updatePaymentSt.do");
            HttpPost httpPost = new HttpPost(url);
            httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie()); // 쿠키

            List<NameValuePair> params = new ArrayList<>(); // 파라미터

            params.add(new BasicNameValuePair("id", id));
            params.add(new BasicNameValuePair("payment_st", payment_st));

            LogUtil.logHttpParameters("aa", "결제상태 수정", url, params);
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

            HttpConnectionParams.setConnectionTimeout(mHttpClient.getParams(),
                    StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(mHttpClient.getParams(),
                    StaticValues.TIMEOUT_SO_LOGIN);
            HttpResponse httpResponse = mHttpClient.execute(httpPost);
            HttpEntity entity = httpResponse.getEntity();
            if (entity != null) {
                String responseString = EntityUtils.toString(entity);
                LogUtil.d("aa", "결제상태 수정 결과=" + responseString);
                // An empty body gives the listener a null result.
                if (responseString == null || responseString.equals(""))
                    return null;
                JSONObject obj = new JSONObject(responseString);
                JSONArray array = obj.getJSONArray("list");
                RequestResult result = new RequestResult();
                Gson gson = new Gson();
                // Only the first list entry is used; an empty list ends in null.
                if (array.length() > 0) {
                    result = gson.fromJson(array.get(0).toString(),
                            RequestResult.class);
                    return result;
                }
            }
        } catch (Exception ex) {
            // Failures are printed and swallowed, so the listener receives null.
            ex.printStackTrace();
        } finally {
            mHttpClient.getConnectionManager().shutdown();
        }
        return null;
    }

    @Override
    protected void onPostExecute(RequestResult result) {
        super.onPostExecute(result);
        // The id and payment_st passed on are the task's own fields, not values parsed from the
        // reply, so they are present even when result is null.
        if (iUpdateUserStListener != null) {
            iUpdateUserStListener.onUpdatePaymentSt(result, id, payment_st);
        }
        // Dismiss errors are ignored so the callback completes.
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Called on the UI thread with the result, null on failure, and the id and status that were
     * sent.
     */
    public interface IUpdatePaymentStListener {
        void onUpdatePaymentSt(RequestResult result, String id, String payment_st);
    }


}
