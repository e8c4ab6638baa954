/*
 * Fetches the push alarms tied to a detected beacon and hands the parsed list back on the UI
 * thread. The constructor stores the context, the beacon and the listener, and creates its own
 * PreferOptions. doInBackground sends a form-encoded POST with the session cookie, the beacon's
 * proximity UUID without dashes, its major and minor, and the user id when one is known. It then
 * turns the "list" array of the JSON reply into PushAlarm objects with Gson. onPostExecute passes
 * that list, or null after any failure, to the listener together with the same beacon.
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
import com.google.gson.reflect.TypeToken;
import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.R;
import com.evdezo.barojob.model.PushAlarm;
import com.evdezo.barojob.myUtils.PreferOptions;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.LogUtil;
import com.evdezo.barojob.widget.CustomProgressDialog;
import com.sysanex.sdk.peripheral.Peripheral;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 비콘 푸시알림 조회 태스크
 *
 */
public class GetPushAlarmByBeaconTask extends AsyncTask<Void, Void, ArrayList<PushAlarm>> {
    /**
     * Used for two things: resolving the base_url string resource and building PreferOptions.
     */
    private Context context;
    private CustomProgressDialog progressDialog;
    /**
     * The beacon whose identifiers are sent; it is handed back to the listener unchanged so the
     * caller knows which beacon the alarms belong to.
     */
    private Peripheral peripheral;
    /**
     * May be null, in which case the result is simply dropped.
     */
    private IGetPushAlarmByBeaconListener receivedListener;
    private PreferOptions preferOptions;

    /**
     * list is null when the request, the body or the JSON parsing fails; otherwise it is whatever
     * Gson built from the "list" array, possibly empty.
     */
    public interface IGetPushAlarmByBeaconListener {
        void onGetPushAlarmByBeacon(ArrayList<PushAlarm> list, Peripheral peripheral);
    }

    public GetPushAlarmByBeaconTask(Context context, Peripheral peripheral, IGetPushAlarmByBeaconListener receivedListener) {
        this.context = context;
        this.peripheral = peripheral;
        this.receivedListener = receivedListener;
        this.preferOptions = new PreferOptions(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected ArrayList<PushAlarm> doInBackground(Void... params) {
        // A new client is made for every run and shut down in the finally block, so its
        // connections are released even after an exception or an early return.
        HttpClient client = new DefaultHttpClient();
        try {
            String url = context.getString(R.string.base_url, "/mobile/pushalarm/searchPushAlarm.do");
            HttpPost post = new HttpPost(url);
            // The session cookie kept in the application-wide preferences goes with the request,
            // so the server sees the same session as the rest of the app.
            post.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("del_fl", "N"));
            nameValuePairs.add(new BasicNameValuePair("test_fl", "N"));
            // Hyphens are stripped from the UUID, e.g. "1234-5678" is sent as "12345678".
            nameValuePairs.add(new BasicNameValuePair("uuid", peripheral.getProximityUUID().replaceAll("-", "")));
            nameValuePairs.add(new BasicNameValuePair("major", String.valueOf(peripheral.getMajor())));
            nameValuePairs.add(new BasicNameValuePair("minor", String.valueOf(peripheral.getMinor())));

            // The user stored in preferences wins over the in-memory MainApplication.mUser; if
            // neither exists the id stays 0 and the user_id parameter is left out, so the query is
            // sent without a user.
            long user_id = 0;
            if (preferOptions.getUser() != null) {
                user_id = preferOptions.getUser().getId();
            } else if (MainApplication.mUser != null) {
                user_id = MainApplication.mUser.getId();
            }
            if (user_id > 0) {
                nameValuePairs.add(new BasicNameValuePair("user_id", String.valueOf(user_id)));
            }

            // Only a log line. It rebuilds the parameters as a query string but omits user_id; the
            // request itself carries them in the POST body.
            LogUtil.d("beacon", "비콘 푸시알림 조회 url=" + url + "?del_fl=N&test_fl=N&uuid=" + peripheral.getProximityUUID().replaceAll("-", "") + "&major=" + peripheral.getMajor() + "&minor=" + peripheral.getMinor());

            post.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            // Both timeouts reuse the login constants from StaticValues.
            HttpConnectionParams.setConnectionTimeout(client.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(client.getParams(), StaticValues.TIMEOUT_SO_LOGIN);

            HttpResponse response = client.execute(post);
            HttpEntity entity = response.getEntity();


            // A missing entity or an empty body skips parsing and ends in the null return below.
            if (entity != null) {
                String result = EntityUtils.toString(entity);

                LogUtil.d("beacon", "비콘 푸시알림 조회 결과=" + result);

                if (result != null && !result.equals("")) {

                    // The reply must be a JSON object with a "list" array; a missing key or
                    // malformed text throws and is caught below.
                    JSONObject object = new JSONObject(result);
                    JSONArray array = object.getJSONArray("list");
                    ArrayList<PushAlarm> list = new ArrayList<>();
                    Gson gson = new Gson();
                    // The array is serialised back to text so Gson can map it, and the TypeToken
                    // supplies the generic List<PushAlarm> type that a plain class literal cannot
                    // express.
                    list = gson.fromJson(array.toString(), new TypeToken<List<PushAlarm>>() {
                    }.getType());
                    return list;
                }
            }
        } catch (Exception e) {
            // Network errors, timeouts and JSON errors are only printed; the method then returns
            // null.
            e.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
        }

        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<PushAlarm> result) {
        super.onPostExecute(result);

        // The listener is called even when result is null, so implementations must check for it.
        if (receivedListener != null) {
            receivedListener.onGetPushAlarmByBeacon(result, peripheral);
        }

        if (progressDialog != null) {
            try {
                // Any exception from dismiss is ignored, so it cannot break the callback that has
                // already run.
                progressDialog.dismiss();
            } catch (Exception e) {}
        }
    }
}
