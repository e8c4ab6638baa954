/*
 * Registers the device's push registration id with the server by posting a form to
 * /mobile/device/save.do on a background thread. The caller builds the task with a registration
 * id, can set an IAddDeviceListener, and then executes it. doInBackground builds the form from the
 * id plus hardware, OS and app-version fields, sends it with the saved session cookie, and turns
 * the first element of the response's list array into a RequestResult. onPostExecute hands that
 * result to the listener on the UI thread, or null on any failure or empty reply.
 */
package com.evdezo.barojob.asyncTask;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.entity.UrlEncodedFormEntity;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;
import ch.boye.httpclientandroidlib.params.HttpConnectionParams;
import ch.boye.httpclientandroidlib.params.HttpParams;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import com.google.gson.Gson;
import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.R;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.DeviceUtil;
import com.evdezo.barojob.utils.LogUtil;
import com.evdezo.barojob.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 기기 등록 요청 AsyncTask
 */
public class AddDeviceTask extends AsyncTask<Void, Void, RequestResult> {
    /**
     * Callback for the outcome. The result is null whenever the request failed, the body was empty
     * or the list was empty, so implementations must check for null before reading it.
     */
    public interface IAddDeviceListener {
        public void onAddDevice(RequestResult result);
    }

    private CustomProgressDialog progressDialog;
    private Context context;

    private IAddDeviceListener iAddDeviceListener;
    /**
     * Starts as an empty string, but the constructor always overwrites it with the caller's value,
     * which is posted as reg_id unchanged.
     */
    private String reg_id = "";

    public AddDeviceTask(Context context, String reg_id) {
        this.context = context;
        this.reg_id = reg_id;
    }

    /**
     * Must be called before the task finishes to get a callback; onPostExecute reads the field
     * once and skips the call while it is still null.
     */
    public void setAddDeviceListener(IAddDeviceListener iAddDeviceListener) {
        this.iAddDeviceListener = iAddDeviceListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected RequestResult doInBackground(Void... params) {
        // Declared outside the try and created inside it, so the finally block checks for null
        // before shutting the connection manager down.
        HttpClient httpClient = null;
        try {
            httpClient = new DefaultHttpClient();
            // The endpoint path is passed as a format argument to the base_url string resource, so
            // that resource must hold a placeholder for it.
            String menuUrl = context.getString(R.string.base_url,"/mobile/device/save.do");
            HttpPost request = new HttpPost(menuUrl);
            request.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

            List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
            // device_type is always the literal gcm; the other fields come from DeviceUtil and the
            // stored id.
            nameValuePairs.add(new BasicNameValuePair("device_type", "gcm"));
            nameValuePairs.add(new BasicNameValuePair("reg_id", reg_id));
            nameValuePairs.add(new BasicNameValuePair("device_id", DeviceUtil.getDeviceId(context)));
            nameValuePairs.add(new BasicNameValuePair("mac_address", DeviceUtil.getMacAddress(context)));
            nameValuePairs.add(new BasicNameValuePair("model", DeviceUtil.getModel()));
            nameValuePairs.add(new BasicNameValuePair("os_nm", DeviceUtil.getOSName(context)));
            nameValuePairs.add(new BasicNameValuePair("os_version", DeviceUtil.getOSVersion(context)));

            // The app version fields are optional: if the package lookup throws
            // NameNotFoundException, the trace is printed and the request still goes out without
            // version_name and version_code.
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                if (packageInfo != null) {
                    String versionName = packageInfo.versionName;
                    int versionCode = packageInfo.versionCode;
                    nameValuePairs.add(new BasicNameValuePair("version_name",versionName));
                    nameValuePairs.add(new BasicNameValuePair("version_code",String.valueOf(versionCode)));

                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // Debug log only. It rebuilds a query-string view by calling the DeviceUtil getters
            // again and leaves out the version fields, while the real request sends the form body
            // built above.
            LogUtil.d("aa","기기 추가 url=" + menuUrl + "?device_type=gcm" +
                    "&reg_id="+reg_id +
                    "&device_id="+DeviceUtil.getDeviceId(context) +
                    "&mac_address="+DeviceUtil.getMacAddress(context) +
                    "&model="+DeviceUtil.getModel()+
                    "&os_nm="+DeviceUtil.getOSName(context)+
                    "&os_version="+DeviceUtil.getOSVersion(context));

            // The form is URL-encoded as UTF-8 so non-ASCII values survive; the connect and read
            // timeouts reuse the login constants from StaticValues.
            request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpParams httpParameters = httpClient.getParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(httpParameters, StaticValues.TIMEOUT_SO_LOGIN);
            HttpResponse response = httpClient.execute(request);

            HttpEntity httpEntity = response.getEntity();
            if(null != httpEntity) {
                String jsonString = EntityUtils.toString(httpEntity);
                LogUtil.d("aa","기기 추가 결과=" + jsonString);
                // A null or empty body falls through to the final return null.
                if(null == jsonString || jsonString.equals("")){
                } else {
                    // The reply must be a JSON object with a list array; a missing key or
                    // malformed JSON throws, lands in the catch and also yields null.
                    JSONArray jsonArray = new JSONObject(jsonString).getJSONArray("list");
                    RequestResult requestResult = new RequestResult();
                    Gson gson = new Gson();
                    // Only element 0 is mapped: for a reply of {"list":[{...},{...}]}, the
                    // RequestResult comes from the first object and the second is ignored.
                    if (jsonArray.length() > 0) {//데이터가 있는경우
                        requestResult = gson.fromJson(jsonArray.get(0).toString(),
                                RequestResult.class);
                        return requestResult;
                    } else {//데이터가 없는경우
                        return null;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (httpClient != null) {
                // Runs on every path, including the returns inside try, so each task releases its
                // own client.
                httpClient.getConnectionManager().shutdown();
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(RequestResult requestResult) {
        super.onPostExecute(requestResult);
        // Runs on the UI thread with whatever doInBackground returned, null included.
        if (iAddDeviceListener != null) {
            iAddDeviceListener.onAddDevice(requestResult);
        }

        if (null != progressDialog) {
            try {
                progressDialog.dismiss();
            } catch(Exception e){

            }
        }
    }
}
