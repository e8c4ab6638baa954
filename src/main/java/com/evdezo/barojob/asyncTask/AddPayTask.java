/*
 * Saves a pay record to the server and, on success, closes the calling Activity with RESULT_OK.
 * doInBackground posts the Pay's address code, salary type, work time, salary and type as a form
 * with the stored cookie. It then maps the first element of the reply's "list" array to
 * RequestResult. Back on the UI thread, onPostExecute reads the status: "0" finishes the Activity
 * and shows the success toast. Any other status, or a null result, shows the failure toast and
 * leaves the screen open. The progress dialog opened in onPreExecute is closed last.
 */
package com.evdezo.barojob.asyncTask;

import android.app.Activity;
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
import com.evdezo.barojob.model.Pay;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.LogUtil;
import com.evdezo.barojob.utils.ToastUtil;
import com.evdezo.barojob.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 임금 추가
 */
public class AddPayTask extends AsyncTask<Void, Void, RequestResult> {

    /**
     * Must be an Activity, because onPostExecute casts it to Activity on success; any other
     * Context type would throw ClassCastException there.
     */
    private Context context;
    private CustomProgressDialog progressDialog;
    private Pay pay;

    public AddPayTask(Context context, Pay pay) {
        this.context = context;
        this.pay = pay;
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


            String requestUrl = context.getString(R.string.base_url, "/mobile/pay/save.do");

            HttpPost httpPost = new HttpPost(requestUrl);
            httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            // String.valueOf turns each value into text, and a null object value becomes the
            // literal "null" rather than throwing. A null pay does throw, and the catch turns that
            // into a null result.
            nameValuePairs.add(new BasicNameValuePair("address_code", String.valueOf(pay.getAddress_code())));
            nameValuePairs.add(new BasicNameValuePair("salary_gb", String.valueOf(pay.getSalary_gb())));
            nameValuePairs.add(new BasicNameValuePair("work_time", String.valueOf(pay.getWork_time())));
            nameValuePairs.add(new BasicNameValuePair("salary", String.valueOf(pay.getSalary())));
            nameValuePairs.add(new BasicNameValuePair("type", String.valueOf(pay.getType())));

            // This is only a debug log. The query-string form is for reading and is not what is
            // sent, since the fields go in the POST body below.
            LogUtil.d("aa", "임금 추가 url=" + requestUrl + "?salary_gb=" + pay.getSalary_gb() + "&work_time=" + pay.getWork_time() + "&salary=" + pay.getSalary() + "&type=" + pay.getType());

            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            int timeoutConnection = StaticValues.TIMEOUT_CONNECTION_LOGIN;
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), timeoutConnection);
            int timeoutSocket = StaticValues.TIMEOUT_SO_LOGIN;
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), timeoutSocket);

            // Runs synchronously on the worker thread, limited by the connection and socket
            // timeouts set above.
            HttpResponse response = httpClient.execute(httpPost);

            HttpEntity entity = response.getEntity();

            if (entity != null) {
                String resultStr= EntityUtils.toString(entity);
                LogUtil.d("aa", "임금 추가 결과=" + resultStr);

                if(resultStr != null && !resultStr.equals("")) {
                    JSONObject jsonObject = new JSONObject(resultStr);

                    // A missing or non-array "list" throws JSONException. The catch turns that
                    // into a null result, which ends in the failure toast.
                    JSONArray jsonArray = jsonObject.getJSONArray("list");

                    RequestResult requestResult = new RequestResult();
                    Gson gson = new Gson();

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
            // This runs on every exit from the try, so the client made for this call is always
            // shut down.
            httpClient.getConnectionManager().shutdown();
        }

        return null;
    }

    @Override
    protected void onPostExecute(RequestResult requestResult) {
        super.onPostExecute(requestResult);

        if(requestResult != null) {
            // Calling equals on the literal tolerates a null status; only the exact string "0"
            // counts as success.
            if("0".equals(requestResult.get_STATUS())) {
                ((Activity) context).setResult(Activity.RESULT_OK);
                ((Activity) context).finish();

                // finish only asks for the Activity to close, so this toast still shows while the
                // screen goes away.
                ToastUtil.show(context, context.getString(R.string.add_success_msg));
            } else {
                ToastUtil.show(context, context.getString(R.string.add_fail_msg));
            }
        } else {
            // A null result covers every failure in doInBackground: no entity, an empty body, an
            // empty list or any exception.
            ToastUtil.show(context, context.getString(R.string.add_fail_msg));
        }

        if(progressDialog != null) {
            try {
                // The dialog is closed after the result is handled; exceptions from dismiss, such
                // as a window already gone after finish, are swallowed.
                progressDialog.dismiss();
            } catch (Exception e) {

            }
        }
    }
}
