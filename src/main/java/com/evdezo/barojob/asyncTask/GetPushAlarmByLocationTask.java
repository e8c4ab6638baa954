/*
 * Fetches the push alarms for a GPS position and returns them, with that same position, to a
 * listener on the UI thread. doInBackground posts latitude, longitude, fixed del_fl and test_fl
 * flags, and the user id when known, to the location search endpoint with the session cookie. It
 * reads the "list" array of the JSON reply into PushAlarm objects with Gson. The list, or null
 * after any failure, goes to the listener in onPostExecute.
 */
package com.evdezo.barojob.asyncTask;

import android.content.Context;
import android.location.Location;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * GPS 위치 기반 푸시알림 조회 태스크
 *
 */
public class GetPushAlarmByLocationTask extends AsyncTask<Void, Void, ArrayList<PushAlarm>> {
    private Context context;
    private CustomProgressDialog progressDialog;
    /**
     * An android.location.Location; its coordinates are sent, and the object itself is handed back
     * to the listener.
     */
    private Location location;
    private IGetPushAlarmByLocationListener receivedListener;
    /**
     * Checked for a stored user before the in-memory MainApplication.mUser.
     */
    private PreferOptions preferOptions;

    public interface IGetPushAlarmByLocationListener {
        /**
         * list is null if the request or the parsing failed; the location lets the caller match
         * the reply to the position it asked about.
         */
        void onGetPushAlarmByLocation(ArrayList<PushAlarm> list, Location location);
    }

    public GetPushAlarmByLocationTask(Context context, Location location, IGetPushAlarmByLocationListener receivedListener) {
        this.context = context;
        this.location = location;
        this.receivedListener = receivedListener;
        this.preferOptions = new PreferOptions(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected ArrayList<PushAlarm> doInBackground(Void... params) {
        // A new client is made per run and shut down in finally on every path.
        HttpClient client = new DefaultHttpClient();
        try {
            String url = context.getString(R.string.base_url, "/mobile/pushalarm/searchPushAlarmByLocation.do");
            HttpPost post = new HttpPost(url);
            // The stored session cookie authenticates the request.
            post.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("del_fl", "N"));
            nameValuePairs.add(new BasicNameValuePair("test_fl", "N"));
            // Coordinates are sent as Double.toString text, e.g. 37.5 becomes "37.5".
            nameValuePairs.add(new BasicNameValuePair("latitude", String.valueOf(location.getLatitude())));
            nameValuePairs.add(new BasicNameValuePair("longitude", String.valueOf(location.getLongitude())));

            // The preferences user comes first, then MainApplication.mUser; an id of 0 or less
            // means no user_id parameter at all.
            long user_id = 0;
            if (preferOptions.getUser() != null) {
                user_id = preferOptions.getUser().getId();
            } else if (MainApplication.mUser != null) {
                user_id = MainApplication.mUser.getId();
            }
            if (user_id > 0) {
                nameValuePairs.add(new BasicNameValuePair("user_id", String.valueOf(user_id)));
            }

            // A log line only; user_id is not shown in it although it may be in the body.
            LogUtil.d("aa", "GPS 푸시알림 조회 url=" + url + "?del_fl=N&test_fl=N&latitude=" + location.getLatitude() + "&longitude=" + location.getLongitude());

            post.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            // The login timeout constants are reused for this request.
            HttpConnectionParams.setConnectionTimeout(client.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(client.getParams(), StaticValues.TIMEOUT_SO_LOGIN);

            HttpResponse response = client.execute(post);
            HttpEntity entity = response.getEntity();


            // No entity or an empty string skips parsing and leads to the null return.
            if (entity != null) {
                String result = EntityUtils.toString(entity);

                LogUtil.d("aa", "GPS 푸시알림 조회 결과=" + result);

                if (result != null && !result.equals("")) {

                    JSONObject object = new JSONObject(result);
                    // The reply must hold a "list" array at the top level; otherwise a
                    // JSONException is thrown and caught below.
                    JSONArray array = object.getJSONArray("list");
                    ArrayList<PushAlarm> list = new ArrayList<>();
                    Gson gson = new Gson();
                    // Gson needs the TypeToken to build a typed List<PushAlarm> from the array
                    // text.
                    list = gson.fromJson(array.toString(), new TypeToken<List<PushAlarm>>() {
                    }.getType());
                    return list;
                }
            }
        } catch (Exception e) {
            // All failures are swallowed after printing, so the caller sees them only as a null
            // result.
            e.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
        }

        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<PushAlarm> result) {
        super.onPostExecute(result);

        if (receivedListener != null) {
            // The listener is called even for a null result.
            receivedListener.onGetPushAlarmByLocation(result, location);
        }

        if (progressDialog != null) {
            try {
                // Exceptions from dismiss are ignored so they cannot surface after the callback.
                progressDialog.dismiss();
            } catch (Exception e) {}
        }
    }
}
