/*
 * Registers a beacon by posting its uuid, major and minor as a UTF-8 form to the beacon save
 * endpoint, with the stored cookie and the login timeouts from StaticValues. doInBackground maps
 * the first entry of the reply's "list" array to a RequestResult. It returns null for a missing
 * entity, an empty body, an empty list or any exception. On the UI thread, onPostExecute finishes
 * the hosting Activity with RESULT_OK when the status is "0", shows the fail toast for any other
 * status, and always dismisses the progress dialog shown by onPreExecute.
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
import com.evdezo.barojob.model.Beacon;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.LogUtil;
import com.evdezo.barojob.utils.ToastUtil;
import com.evdezo.barojob.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddBeaconTask extends AsyncTask<Void, Void, RequestResult> {

    private Context context;
    private CustomProgressDialog progressDialog;

    /**
     * Source of the three form values; a null beacon makes doInBackground throw inside the try, so
     * the task ends with a null result.
     */
    private Beacon beacon;

    public AddBeaconTask(Context context, Beacon beacon) {
        this.context = context;

        this.beacon = beacon;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);

        super.onPreExecute();
    }

    @Override
    protected RequestResult doInBackground(Void... params) {
        // Created before the try, so the finally block can always shut it down; a failure in this
        // constructor is not caught here.
        HttpClient client = new DefaultHttpClient();
        try {

            String url = context.getString(R.string.base_url, "/mobile/beacon/save.do");

            HttpPost post = new HttpPost(url);

            post.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("uuid", beacon.getUuid()));
            // major and minor are sent in their String.valueOf form, for example 100 becomes
            // "100".
            nameValuePairs.add(new BasicNameValuePair("major", String.valueOf(beacon.getMajor())));
            nameValuePairs.add(new BasicNameValuePair("minor", String.valueOf(beacon.getMinor())));

            // The log shows the values as a query string for reading only; the request carries
            // them in the POST body.
            LogUtil.d("aa", "비콘 추가 url=" + url + "?uuid=" + beacon.getUuid() + "&major=" + beacon.getMajor() + "&minor=" + beacon.getMinor());

            post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            // The timeouts are set on the client's parameters before execute, so they apply to
            // this request.
            HttpConnectionParams.setConnectionTimeout(client.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);   //socket을 생성하여 서버에 접속할때까지는 연결 타임이 걸린다.(이때 걸리는 대기시간을 연결 타임아웃이라고 한다.)
            HttpConnectionParams.setSoTimeout(client.getParams(), StaticValues.TIMEOUT_SO_LOGIN);    //데이타를(문자열) 전송하고 데이타(문자열)를 받을 때까지의 대기시간

            HttpResponse response = client.execute(post);

            HttpEntity resEntity = response.getEntity();

            if (resEntity != null) {
                String responseString = EntityUtils.toString(resEntity);

                LogUtil.d("aa", "비콘 추가 결과=" + responseString);

                if ((responseString != null) && !responseString.equals("")) {
                    JSONObject jsonObject = new JSONObject(responseString);

                    // Throws when "list" is missing, which the catch turns into null; an empty
                    // array also yields null.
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
            // Releases the client's connections on every path, including the early null returns.
            client.getConnectionManager().shutdown();
        }
    }

    @Override
    protected void onPostExecute(RequestResult result) {
        super.onPostExecute(result);

        // A null result, which covers every failure in doInBackground, shows no toast; only the
        // dialog is closed.
        if(result != null){
            //입력 결과에 따라 화면 처리
            if("0".equals(result.get_STATUS())){
                ((Activity)context).setResult(Activity.RESULT_OK);
                ((Activity)context).finish();

                // Shown after finish has been requested, using the same context, which must be an
                // Activity for the casts above.
                ToastUtil.show(context, context.getString(R.string.add_success_msg));
            }else{
                ToastUtil.show(context, context.getString(R.string.add_fail_msg));
            }
        }

        if (progressDialog != null) {
            try {
                // Any dismiss error is swallowed so that it cannot propagate on the UI thread.
                progressDialog.dismiss();
            } catch (Exception e) {

            }
        }
    }
}
