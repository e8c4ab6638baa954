/*
 * Fetches the beacons linked to one push alarm and returns them as Beacon objects through a
 * callback. onPreExecute shows a progress dialog. doInBackground POSTs the pushalarm_id as a form
 * field with the stored session cookie and converts the JSON "list" array with Gson. onPostExecute
 * passes the list, or null after any failure or an empty body, to the listener, and then closes
 * the dialog. The id is fixed in the constructor, so each task instance queries exactly one alarm.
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
import com.google.gson.reflect.TypeToken;
import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.R;
import com.evdezo.barojob.model.Beacon;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.LogUtil;
import com.evdezo.barojob.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetPushAlarmBeaconListTask extends AsyncTask<Void, Void, ArrayList<Beacon>> {
    private Context context;
    /**
     * The default of 0 is always overwritten by the constructor.
     */
    private long pushalarm_id = 0;

    private CustomProgressDialog progressDialog;
    private IGetPushAlarmBeaconListListener receivedListener;

    public GetPushAlarmBeaconListTask(Context context, long pushalarm_id, IGetPushAlarmBeaconListListener receivedListener) {
        this.context = context;
        this.pushalarm_id = pushalarm_id;
        this.receivedListener = receivedListener;

    }

    /**
     * Receives the beacons for the alarm, or null if the request or parsing failed, on the UI
     * thread.
     */
    public interface IGetPushAlarmBeaconListListener {
        public void onGetPushAlarmBeaconList(ArrayList<Beacon> list);
    }

    @Override
    protected void onPreExecute() {
        // Shown on the UI thread before the background work starts, and dismissed only in
        // onPostExecute.
        progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
        super.onPreExecute();
    }

    @Override
    protected ArrayList<Beacon> doInBackground(Void... vs) {

        HttpClient client = new DefaultHttpClient();
        try{
            String postURL = context.getString(R.string.base_url, "/mobile/pushalarm/searchPushAlarmBeacon.do");
            HttpPost post = new HttpPost(postURL);
            post.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

            List<NameValuePair> params = new ArrayList<NameValuePair>();

            // The long id is sent as its decimal string; for example, 42 is sent as
            // pushalarm_id=42.
            params.add(new BasicNameValuePair("pushalarm_id", String.valueOf(pushalarm_id)));

            // The log shows the id in query-string form, but the value is actually sent in the
            // POST body built below.
            LogUtil.d("aa", "푸시알림 비콘 조회 url=" + postURL + "?pushalarm_id=" + pushalarm_id);

            UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params, "UTF-8");
            post.setEntity(ent);

            HttpConnectionParams.setConnectionTimeout(client.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(client.getParams(), StaticValues.TIMEOUT_SO_LOGIN);

            HttpResponse responsePost = client.execute(post);
            HttpEntity resEntity = responsePost.getEntity();
            // A null entity skips parsing and falls through to return null.
            if(resEntity != null){
                String result = EntityUtils.toString(resEntity);
                LogUtil.d("aa", "푸시알림 비콘 조회 결과=" + result);

                //결과 파싱처리
                if(result != null&& !result.equals("")){
                    JSONObject json = new JSONObject(result);
                    // Throws when "list" is absent, which the catch maps to null; a list of []
                    // becomes an empty list below.
                    JSONArray array = json.getJSONArray("list");;
                    ArrayList<Beacon> list = new ArrayList<Beacon>();
                    Gson gson = new Gson();
                    // The Gson result replaces the empty list allocated on the line above.
                    list = gson.fromJson(array.toString(), new TypeToken<List<Beacon>>() {}.getType());
                    return list;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }finally{
            // Shuts down the client's connections after every path out of the try block.
            client.getConnectionManager().shutdown();
        }

        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<Beacon> list) {
        super.onPostExecute(list);

        if(receivedListener != null){
            // The listener runs before the dialog is dismissed, so it sees the dialog still on
            // screen.
            receivedListener.onGetPushAlarmBeaconList(list);
        }

        try {
            // Dismiss errors are swallowed, so a dialog whose window is already gone does not
            // throw from here.
            if (progressDialog != null) progressDialog.dismiss();

        } catch (Exception e) {}

    }
}
