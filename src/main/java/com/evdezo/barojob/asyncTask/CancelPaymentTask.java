/*
 * Cancels a payment on the server by posting its id in the background, then hands the parsed
 * result back on the UI thread. onPreExecute shows a progress dialog. doInBackground sends a form
 * POST with the stored session cookie and turns the first entry of the response's "list" array
 * into a RequestResult. onPostExecute passes that result, or null on any failure, to the
 * ICancelPayment listener and then closes the dialog. Each instance opens and shuts down its own
 * HTTP client, and like any AsyncTask it can be executed only once.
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

public class CancelPaymentTask extends AsyncTask<Void, Void, RequestResult> {

    private Context context;
    private boolean isAdmin = false;
    private long id;
    /**
     * Receives the outcome in onPostExecute; when it is null the result is dropped, but the dialog
     * is still closed.
     */
    private ICancelPayment onAddUserListener;
    /**
     * Created in onPreExecute and kept so that onPostExecute can dismiss the same dialog.
     */
    private CustomProgressDialog progressDialog;

    public CancelPaymentTask(Context context, long id, ICancelPayment onAddUserListener){
        this.context = context;
        this.id = id;
        this.onAddUserListener = onAddUserListener;
    }

    @Override
    protected void onPreExecute() {

        // Runs on the UI thread before doInBackground starts, so the dialog is visible for the
        // whole request.
        progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
        super.onPreExecute();
    }

    @Override
    protected RequestResult doInBackground(Void... params) {
        HttpClient client = new DefaultHttpClient();
        try {
            // The base_url string resource is a format string, and the endpoint path is
            // substituted into it to form the full URL.
            String url = context.getString(R.string.base_url, "/mobile/payment/cancel.do");
            HttpPost post = new HttpPost(url);
            // Sends the session cookie held in the application preferences so the server can
            // identify the logged-in user.
            post.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
            List<NameValuePair> data = new ArrayList<>();
            // The id goes into the form-encoded body; for example, a task built with 42 posts
            // id=42.
            data.add(new BasicNameValuePair("id", String.valueOf(id)));

            LogUtil.d("aa", "결제 취소 url=" + url + "?id=" + id);
            post.setEntity(new UrlEncodedFormEntity(data, "UTF-8"));
            // Both timeouts are set on the client params before execute; a connect or read timeout
            // throws, is caught below and yields null.
            HttpConnectionParams.setConnectionTimeout(client.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(client.getParams(), StaticValues.TIMEOUT_SO_LOGIN);

            // 요청결과를 HttpResponse로 한다.
            HttpResponse res = client.execute(post);

            // HttpResponse에서 결과값을 가져오기
            HttpEntity resEntity = res.getEntity();
            if (resEntity != null) {
                String result = null;
                result = EntityUtils.toString(resEntity);
                LogUtil.d("aa", "결제 취소 결과=" + result);
                // A null or empty body returns null without any JSON parsing.
                if (result != null && !result.equals("")) {
                    JSONObject jsonObject = new JSONObject(result);
                    // getJSONArray throws when "list" is missing, and the catch turns that into
                    // null; only the first array element is used, and an empty array returns null.
                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                    RequestResult requestResult = new RequestResult();
                    Gson gson = new Gson();
                    if (jsonArray.length() > 0){
                        String model = jsonArray.get(0).toString();
                        requestResult = gson.fromJson(model,  RequestResult.class);
                        return requestResult;
                    }
                }
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every exit path, including the early returns and exceptions, so this
            // per-task client's connections are released.
            client.getConnectionManager().shutdown();
        }
    }

    @Override
    protected void onPostExecute(RequestResult result) {
        super.onPostExecute(result);

        if (onAddUserListener != null) {
            // The result is null whenever the request, the parsing or the list check failed, so
            // the listener has to handle null.
            onAddUserListener.onCancelPayment(result);
        }
        if(progressDialog !=null)
        {
            // Exceptions from dismiss are swallowed so that closing the dialog cannot throw out of
            // onPostExecute.
            try{progressDialog.dismiss();}catch (Exception ex){}
        }
    }

    public interface ICancelPayment {
        public void onCancelPayment(RequestResult requestResult);
    }
}
