/*
 * Runs a filtered and paged push-alarm search described by a SearchPushAlarm and returns the
 * result to a listener. doInBackground turns the search fields into POST form parameters, adding
 * the optional ones only when set. It sends them with the session cookie and maps the "list" array
 * of the JSON reply to PushAlarm objects through Gson. The paging direction decides whether
 * first_id or last_id is sent. onPostExecute delivers the list, or null after any failure, to the
 * listener.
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
import com.evdezo.barojob.model.SearchPushAlarm;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.LogUtil;
import com.evdezo.barojob.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 푸시알림 가져오기 태스크
 *
 */
public class GetPushAlarmTask extends AsyncTask<Void, Void, ArrayList<PushAlarm>> {
    private Context context;
    private CustomProgressDialog progressDialog;
    /**
     * The constructors replace this default with the caller's search, and doInBackground reads
     * every filter from it.
     */
    private SearchPushAlarm search = new SearchPushAlarm();
    private IGetPushAlarmListener receivedListener;
    private String order_by = "";

    public interface IGetPushAlarmListener {
        /**
         * pushAlarmList is null when the request or the parsing failed.
         */
        void onGetPushAlarm(ArrayList<PushAlarm> pushAlarmList);
    }

    public GetPushAlarmTask(Context context, SearchPushAlarm search, IGetPushAlarmListener receivedListener) {
        this.context = context;
        this.search = search;
        this.receivedListener = receivedListener;
    }

    public GetPushAlarmTask(Context context, SearchPushAlarm search, IGetPushAlarmListener receivedListener, String order_by) {
        this.context = context;
        this.search = search;
        this.receivedListener = receivedListener;
        this.order_by = order_by;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected ArrayList<PushAlarm> doInBackground(Void... params) {
        // A new client per run; the finally block shuts it down on every path.
        HttpClient client = new DefaultHttpClient();
        try {
            String url = context.getString(R.string.base_url, "/mobile/pushalarm/searchPushAlarm.do");
            HttpPost post = new HttpPost(url);
            // The stored session cookie authenticates the request.
            post.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            // del_fl and test_fl are always sent, whatever the search holds.
            nameValuePairs.add(new BasicNameValuePair("del_fl", search.getDel_fl()));
            // id, user_id and limit are only sent when positive, so 0 means "no filter".
            if (search.getId() > 0) {
                nameValuePairs.add(new BasicNameValuePair("id", String.valueOf(search.getId())));
            }
            if (search.getUser_id() > 0) {
                nameValuePairs.add(new BasicNameValuePair("user_id", String.valueOf(search.getUser_id())));
            }
            nameValuePairs.add(new BasicNameValuePair("test_fl", search.getTest_fl()));
            // A keyword is sent only if it is non-null and non-empty.
            if (search.getKeyword() != null && !search.getKeyword().equals("")) {
                nameValuePairs.add(new BasicNameValuePair("keyword", search.getKeyword()));
            }
            // Exactly one paging anchor can go out. When refreshing for newer items, first_id is
            // sent; otherwise last_id is sent. For example, isNewRefreshing true with first_id 120
            // and last_id 80 sends first_id=120 only; false sends last_id=80 only. An anchor of 0
            // is never sent.
            if (search.isNewRefreshing() && search.getFirst_id() > 0) {
                nameValuePairs.add(new BasicNameValuePair("first_id", String.valueOf(search.getFirst_id())));
            }
            if (!search.isNewRefreshing() && search.getLast_id() > 0) {
                nameValuePairs.add(new BasicNameValuePair("last_id", String.valueOf(search.getLast_id())));
            }
            if (search.getLimit() > 0) {
                nameValuePairs.add(new BasicNameValuePair("limit", String.valueOf(search.getLimit())));
            }
            // offset is always sent, even when it is 0.
            nameValuePairs.add(new BasicNameValuePair("offset", String.valueOf(search.getOffset())));

            LogUtil.logHttpParameters("aa", "푸시알림 조회", url, nameValuePairs);

            post.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            // The login timeout constants are reused here.
            HttpConnectionParams.setConnectionTimeout(client.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(client.getParams(), StaticValues.TIMEOUT_SO_LOGIN);

            HttpResponse response = client.execute(post);
            HttpEntity entity = response.getEntity();


            // No entity or an empty body means no parsing and a null result.
            if (entity != null) {
                String result = EntityUtils.toString(entity);

                LogUtil.d("aa", "푸시알림 조회 결과=" + result);

                if (result != null && !result.equals("")) {

                    JSONObject object = new JSONObject(result);
                    // A reply without a top-level "list" array throws here and ends in the catch
                    // below.
                    JSONArray array = object.getJSONArray("list");
                    ArrayList<PushAlarm> list = new ArrayList<>();
                    Gson gson = new Gson();
                    // Gson needs the TypeToken to produce a typed List<PushAlarm>.
                    list = gson.fromJson(array.toString(), new TypeToken<List<PushAlarm>>() {
                    }.getType());
                    return list;
                }
            }
        } catch (Exception e) {
            // Any failure is printed and turned into a null return.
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
            // The listener is called even with a null result.
            receivedListener.onGetPushAlarm(result);
        }

        if (progressDialog != null) {
            try {
                // Exceptions from dismiss are ignored.
                progressDialog.dismiss();
            } catch (Exception e) {}
        }
    }
}
