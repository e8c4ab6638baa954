/*
 * Sends a category's id and name to the server as a URL-encoded POST on a background thread and
 * reacts to the status the server returns. onPreExecute opens a progress dialog on the UI thread.
 * doInBackground builds and sends the request with the stored session cookie and turns the first
 * element of the response's "list" array into a RequestResult. onPostExecute reads that result
 * back on the UI thread. The context passed in is used to load resources and, on success, as the
 * Activity whose result is set and which is finished, so it must be an Activity.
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
import com.evdezo.barojob.model.Category;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.LogUtil;
import com.evdezo.barojob.utils.ToastUtil;
import com.evdezo.barojob.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*  카테고리 업데이트*/
public class UpdateCategoryTask extends AsyncTask<Void, Void, RequestResult> {

    /**
     * Used for string resources, the progress dialog and, on a "0" status, cast to Activity; a
     * context that is not an Activity makes that cast throw ClassCastException.
     */
    private Context context;
    private CustomProgressDialog progressDialog;
    /**
     * Only its id and name are read, both inside doInBackground.
     */
    private Category category;

    public UpdateCategoryTask(Context context, Category category) {
        this.context = context;
        this.category = category;
    }

    @Override
    protected void onPreExecute() {
        // Kept in a field because onPostExecute, which runs after doInBackground, is the one that
        // dismisses it.
        progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
        super.onPreExecute();
    }

    @Override
    protected RequestResult doInBackground(Void... voids) {
        // A new client is made for each run; the finally block shuts down its connection manager
        // whether the request returns, returns early or throws.
        HttpClient mHttpClient = new DefaultHttpClient();
        try {
            // base_url is a format string, and the endpoint path is substituted as its first
            // argument.
            String url = context.getString(R.string.base_url, "/mobile/category/update.do");
            HttpPost httpPost = new HttpPost(url);
            // Attaches the cookie string kept in MainApplication's preferences as the Cookie
            // header.
            httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());  // 쿠키

            List<NameValuePair> params = new ArrayList<NameValuePair>(); // 파라미터

            // The id goes as its decimal string, e.g. 12 becomes "12"; the name is percent-encoded
            // by the UTF-8 form entity below, so non-ASCII names are carried intact.
            params.add(new BasicNameValuePair("id", String.valueOf(category.getId())));
            params.add(new BasicNameValuePair("category_nm", category.getCategory_nm()));

            LogUtil.d("aa", "카테고리 수정 url="+url+"?"+"category_nm="+category.getCategory_nm());
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

            // Both limits reuse the login timeouts from StaticValues: one bounds connecting, the
            // other bounds waiting for data on the socket.
            HttpConnectionParams.setConnectionTimeout(mHttpClient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(mHttpClient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
            HttpResponse httpResponse = mHttpClient.execute(httpPost);
            HttpEntity entity = httpResponse.getEntity();
            if (entity != null) {
                String responseString = EntityUtils.toString(entity);
                LogUtil.d("aa", "카테고리 수정 결과=" + responseString);
                // An empty body yields null, which onPostExecute treats as no result, so no toast
                // appears.
                if(responseString == null || responseString.equals(""))
                    return null;
                JSONObject obj = new JSONObject(responseString);
                // getJSONArray throws if "list" is missing or not an array; the catch below turns
                // that into a null result.
                JSONArray array = obj.getJSONArray("list");
                RequestResult result = new RequestResult();
                Gson gson = new Gson();
                // Only the first element is read; an empty list falls through to the final return
                // null.
                if(array.length() > 0) {
                    result = gson.fromJson(array.get(0).toString(), RequestResult.class);
                    return result;
                }
            }
        } catch (Exception ex) {
            // Any network, JSON or Gson failure is printed and swallowed, so the task still
            // completes, with null.
            ex.printStackTrace();
        } finally {
            mHttpClient.getConnectionManager().shutdown();
        }
        return null;
    }

    @Override
    protected void onPostExecute(RequestResult result) {
        super.onPostExecute(result);
        // A null result leaves the screen open and shows no message; only the dialog is dismissed.
        if(result != null) {
            // "0" means success; calling equals on the literal makes a null status count as
            // failure instead of throwing.
            if("0".equals(result.get_STATUS())) {
                ((Activity)context).setResult(Activity.RESULT_OK);
                ((Activity)context).finish();
                ToastUtil.show(context, context.getString(R.string.update_success_msg));
            }else {
                ToastUtil.show(context, context.getString(R.string.update_fail_msg));
            }
        }

        // Any exception from dismiss, such as one raised once the host window has gone after
        // finish() above, is ignored so the callback ends normally.
        if(progressDialog != null) {
            try {
                progressDialog.dismiss();
            }catch (Exception ex){}
        }
    }
}
