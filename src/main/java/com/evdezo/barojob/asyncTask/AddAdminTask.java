/*
 * Adds an admin for an address code and user id by sending a UTF-8 form POST, then hands the
 * parsed reply to the caller's IAddAdmin callback. onPreExecute shows a progress dialog on the UI
 * thread, and doInBackground performs the request and maps the first entry of the reply's "list"
 * array to a RequestResult. onPostExecute delivers that result and then closes the dialog. Every
 * failure path returns null rather than throwing, so the callback must cope with a null result.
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

public class AddAdminTask extends AsyncTask<Void, Void, RequestResult> {

    private Context context;
    private CustomProgressDialog progressDialog;
    private String address_code;

    private String user_id;
    /**
     * Receiver of the outcome; when it is null the result is dropped and only the dialog is
     * closed.
     */
    private IAddAdmin iAddAdmin;

    /**
     * Called on the UI thread with the parsed result, or with null when the request, the reply or
     * its parsing fails.
     */
    public interface IAddAdmin {
        public void onAddAdmin(RequestResult result);
    }

    public AddAdminTask(Context context, String address_code, String user_id, IAddAdmin iAddAdmin) {
        this.context = context;

        this.address_code = address_code;
        this.user_id = user_id;

        this.iAddAdmin = iAddAdmin;
    }

    @Override
    protected void onPreExecute() {
        // Shown before doInBackground starts, so it stays up for the whole request; only
        // onPostExecute closes it.
        progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);

        super.onPreExecute();
    }

    @Override
    protected RequestResult doInBackground(Void... params) {
        // Declared outside the try so the finally block can reach it; the null check there covers
        // a failure inside the constructor.
        HttpClient client = null;
        try {
            client = new DefaultHttpClient();

            // The endpoint path is the format argument of the base_url string resource, so only
            // the path is fixed in this class.
            String url = context.getString(R.string.base_url, "/mobile/admin/save.do");

            HttpPost post = new HttpPost(url);

            // Sends the cookie kept in the application's preferences along with the request.
            post.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("address_code", address_code));
            nameValuePairs.add(new BasicNameValuePair("user_id", user_id));

            LogUtil.d("aa", "관리자 추가 url=" + url);

            // UTF-8 keeps non-ASCII codes and ids intact in the form body.
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            HttpConnectionParams.setConnectionTimeout(client.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);   //socket을 생성하여 서버에 접속할때까지는 연결 타임이 걸린다.(이때 걸리는 대기시간을 연결 타임아웃이라고 한다.)
            HttpConnectionParams.setSoTimeout(client.getParams(), StaticValues.TIMEOUT_SO_LOGIN);    //데이타를(문자열) 전송하고 데이타(문자열)를 받을 때까지의 대기시간

            HttpResponse response = client.execute(post);

            HttpEntity resEntity = response.getEntity();

            if (resEntity != null) {
                String responseString = EntityUtils.toString(resEntity);

                LogUtil.d("aa", "관리자 추가 결과=" + responseString);

                // An empty body yields null, the same as a missing entity.
                if ((responseString != null) && !responseString.equals("")) {
                    JSONObject jsonObject = new JSONObject(responseString);

                    // getJSONArray throws when "list" is absent or not an array, and the catch
                    // below turns that into null. For example, {"list":[{...}]} yields the first
                    // object mapped by Gson, while {"list":[]} yields null.
                    JSONArray jsonArray = jsonObject.getJSONArray("list");

                    RequestResult requestResult = new RequestResult();

                    Gson gson = new Gson();

                    if(jsonArray.length() > 0){
                        requestResult = gson.fromJson(jsonArray.get(0).toString(), RequestResult.class);
                    }else{
                        requestResult = null;
                    }

                    return requestResult;
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        } finally {
            if (client != null) {
                // Runs on every path, including the early null returns, so the client's
                // connections are always released.
                client.getConnectionManager().shutdown();
            }
        }
    }

    @Override
    protected void onPostExecute(RequestResult result) {
        super.onPostExecute(result);

        if (iAddAdmin != null) {
            // The callback runs before the dialog is dismissed and receives a null result
            // unchanged.
            iAddAdmin.onAddAdmin(result);
        }

        if (progressDialog != null) {
            try {
                // Any exception from dismiss is swallowed so that closing the dialog cannot raise
                // an error after the callback has run.
                progressDialog.dismiss();
            } catch (Exception e) {

            }
        }
    }
}
