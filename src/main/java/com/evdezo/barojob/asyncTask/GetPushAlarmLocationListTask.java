/*
 * Loads the saved locations of one push alarm, showing a progress dialog while the request runs.
 * onPreExecute opens the dialog; doInBackground posts the table name "pushalarm" and the alarm id
 * to the location search endpoint with the session cookie. It then maps the "list" array of the
 * JSON reply to the app's own Location model with Gson. onPostExecute hands the list, or null
 * after any failure, to the listener first and dismisses the dialog afterwards.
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
import com.evdezo.barojob.model.Location;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.LogUtil;
import com.evdezo.barojob.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Location here is com.evdezo.barojob.model.Location, not the Android location class.
 */
public class GetPushAlarmLocationListTask extends AsyncTask<Void, Void, ArrayList<Location>> {
    private Context context;
    /**
     * The alarm whose locations are requested; it is sent as tb_id.
     */
    private long pushalarm_id;
    /**
     * Created in onPreExecute on the UI thread and dismissed in onPostExecute after the listener
     * has run.
     */
    private CustomProgressDialog progressDialog;
    private IGetPushAlarmLocationListListener receivedListener;

    public interface IGetPushAlarmLocationListListener {
        /**
         * locationList is null when the request or the parsing fails.
         */
        void onGetPushAlarmLocationList(ArrayList<Location> locationList);
    }

    public GetPushAlarmLocationListTask(Context context, long pushalarm_id, IGetPushAlarmLocationListListener receivedListener) {
        this.context = context;
        this.pushalarm_id = pushalarm_id;
        this.receivedListener = receivedListener;
    }

    @Override
    protected void onPreExecute() {
        // The dialog opens before the background work starts, so the user sees progress for the
        // whole request.
        progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
        super.onPreExecute();
    }

    @Override
    protected ArrayList<Location> doInBackground(Void... params) {
        // A new client per run, shut down in finally.
        HttpClient client = new DefaultHttpClient();
        try {
            String url = context.getString(R.string.base_url, "/mobile/location/search.do");
            HttpPost post = new HttpPost(url);
            post.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            // The endpoint is addressed by table name plus row id, so "pushalarm" with the alarm
            // id picks this alarm's rows; e.g. id 15 sends tb_nm=pushalarm&tb_id=15.
            nameValuePairs.add(new BasicNameValuePair("tb_nm", "pushalarm"));
            nameValuePairs.add(new BasicNameValuePair("tb_id", String.valueOf(pushalarm_id)));

            LogUtil.d("aa", "푸시알림 위치 조회 url=" + url + "?tb_nm=pushalarm&tb_id=" + pushalarm_id);

            post.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            HttpConnectionParams.setConnectionTimeout(client.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            // Both timeouts reuse the login constants.
            HttpConnectionParams.setSoTimeout(client.getParams(), StaticValues.TIMEOUT_SO_LOGIN);

            HttpResponse response = client.execute(post);
            HttpEntity entity = response.getEntity();


            // A missing entity or an empty body falls through to the null return.
            if (entity != null) {
                String result = EntityUtils.toString(entity);

                LogUtil.d("aa", "푸시알림 위치 조회 결과=" + result);

                if (result != null && !result.equals("")) {

                    JSONObject object = new JSONObject(result);
                    // A reply without a top-level "list" array throws here and is caught below.
                    JSONArray array = object.getJSONArray("list");
                    ArrayList<Location> list = new ArrayList<>();
                    Gson gson = new Gson();
                    // The TypeToken gives Gson the generic List<Location> type.
                    list = gson.fromJson(array.toString(), new TypeToken<List<Location>>() {
                    }.getType());
                    return list;
                }
            }
        } catch (Exception e) {
            // Errors are printed only; the task then returns null.
            e.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
        }

        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<Location> result) {
        super.onPostExecute(result);

        if (receivedListener != null) {
            // The listener gets null results too, and is called before the dialog closes.
            receivedListener.onGetPushAlarmLocationList(result);
        }

        if (progressDialog != null) {
            try {
                // Exceptions from dismiss are swallowed.
                progressDialog.dismiss();
            } catch (Exception e) {}
        }
    }
}
