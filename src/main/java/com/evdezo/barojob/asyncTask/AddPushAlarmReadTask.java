/*
 * Records on the server that a push alarm was read, by posting the alarm id, user id and type as a
 * URL-encoded form off the UI thread. doInBackground sends the POST with the saved session cookie,
 * parses the reply's "list" array and maps its first element to a RequestResult with Gson.
 * onPostExecute passes that result to the listener on the UI thread, or null on any failure or
 * empty reply. The six-argument constructor adds a Peripheral whose UUID, major and minor are sent
 * as extra fields.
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
import com.sysanex.sdk.peripheral.Peripheral;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddPushAlarmReadTask extends AsyncTask<Void, Void, RequestResult> {
    private CustomProgressDialog progressDialog;

    private Context context;
    private long pushalarm_id;
    private long user_id;
    private int type;
    /**
     * Null unless the six-argument constructor is used; only when it is set are the uuid, major
     * and minor fields added to the form.
     */
    private Peripheral peripheral = null;

    /**
     * Optional callback; when null the result is simply dropped.
     */
    private IAddPushAlarmReadListener iAddPushAlarmReadListener;

    public AddPushAlarmReadTask(Context context, long pushalarm_id, long user_id, int type, IAddPushAlarmReadListener iAddPushAlarmReadListener) {
        this.context = context;
        this.pushalarm_id = pushalarm_id;
        this.user_id = user_id;
        this.type = type;
        this.iAddPushAlarmReadListener = iAddPushAlarmReadListener;
    }

    public AddPushAlarmReadTask(Context context, long pushalarm_id, long user_id, int type, Peripheral peripheral, IAddPushAlarmReadListener iAddPushAlarmReadListener) {
        this.context = context;
        this.pushalarm_id = pushalarm_id;
        this.user_id = user_id;
        this.type = type;
        this.peripheral = peripheral;
        this.iAddPushAlarmReadListener = iAddPushAlarmReadListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected RequestResult doInBackground(Void... params) {
        // A new client per run; the finally block shuts its connection manager down, so
        // connections are released whether the run returns a result, returns null or throws.
        HttpClient client = new DefaultHttpClient();
        try {
            // base_url is a format string resource and the endpoint path is substituted into it.
            String url = context.getString(R.string.base_url, "/mobile/pushalarm/saveRead.do");
            HttpPost post = new HttpPost(url);
            post.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            nameValuePairs.add(new BasicNameValuePair("pushalarm_id", String.valueOf(pushalarm_id)));
            nameValuePairs.add(new BasicNameValuePair("user_id", String.valueOf(user_id)));
            nameValuePairs.add(new BasicNameValuePair("type", String.valueOf(type)));

            if(peripheral != null) {
                // Dashes are stripped before sending, so a UUID written with dashes goes out as
                // one unbroken run of characters.
                nameValuePairs.add(new BasicNameValuePair("uuid", peripheral.getProximityUUID().replaceAll("-", "")));
                nameValuePairs.add(new BasicNameValuePair("major", String.valueOf(peripheral.getMajor())));
                nameValuePairs.add(new BasicNameValuePair("minor", String.valueOf(peripheral.getMinor())));
            }

            // The logged query shows only the three base fields; the real request sends them as a
            // form body, and it also carries any beacon fields.
            LogUtil.d("aa", "푸시알림 읽음 추가 url=" + url + "?pushalarm_id=" + pushalarm_id + "&user_id=" + user_id + "&type=" + type);
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            // Timeouts go on the client's params before execute so they apply to this request.
            HttpConnectionParams.setConnectionTimeout(client.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(client.getParams(), StaticValues.TIMEOUT_SO_LOGIN);

            HttpResponse responsePost = client.execute(post);
            HttpEntity resEntity = responsePost.getEntity();
            if (resEntity != null) {
                String strResult = EntityUtils.toString(resEntity);
                LogUtil.d("aa", "푸시알림 읽음 추가 결과=" + strResult);

                // An empty body falls through to return null, the same as a missing entity.
                if (strResult != null && !strResult.equals("")) {
                    JSONObject jsonObject = new JSONObject(strResult);
                    // getJSONArray throws if "list" is absent or not an array, and the catch turns
                    // that into null.
                    JSONArray jsonArray = jsonObject.getJSONArray("list");

                    RequestResult requestResult = new RequestResult();
                    Gson gson = new Gson();

                    // Only the first element is used; an empty array returns null, not the blank
                    // RequestResult created above.
                    if (jsonArray.length() > 0) {
                        requestResult = gson.fromJson(jsonArray.get(0).toString(), RequestResult.class);
                        return requestResult;
                    }
                }
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    @Override
    protected void onPostExecute(RequestResult requestResult) {
        super.onPostExecute(requestResult);

        // Called with null as well, so listeners must handle a failed or empty response.
        if(iAddPushAlarmReadListener != null) {
            iAddPushAlarmReadListener.onAddPushAlarmRead(requestResult);
        }

        // Dismiss errors are swallowed, for example when the window is already gone.
        if(progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {}
        }
    }

    public interface IAddPushAlarmReadListener {
        void onAddPushAlarmRead(RequestResult requestResult);
    }
}
