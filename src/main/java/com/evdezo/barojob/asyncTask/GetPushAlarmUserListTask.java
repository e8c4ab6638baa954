/*
 * Loads the users linked to one push alarm while a progress dialog is shown. onPreExecute opens
 * the dialog. doInBackground posts pushalarm_id with the session cookie to the member search
 * endpoint and maps the "list" array of the JSON reply to User objects with Gson. onPostExecute
 * passes the list, or null after any failure, to the listener and then dismisses the dialog.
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
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.LogUtil;
import com.evdezo.barojob.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetPushAlarmUserListTask extends AsyncTask<Void, Void, ArrayList<User>> {
    private Context context;
    /**
     * The alarm whose users are requested; it is the only parameter sent.
     */
    private long pushalarm_id;
    /**
     * Created in onPreExecute and dismissed in onPostExecute after the callback.
     */
    private CustomProgressDialog progressDialog;
    private IGetPushAlarmUserListListener receivedListener;

    public interface IGetPushAlarmUserListListener {
        /**
         * userList is null when the request or the parsing failed.
         */
        void onGetPushAlarmUserList(ArrayList<User> userList);
    }

    public GetPushAlarmUserListTask(Context context, long pushalarm_id, IGetPushAlarmUserListListener receivedListener) {
        this.context = context;
        this.pushalarm_id = pushalarm_id;
        this.receivedListener = receivedListener;
    }

    @Override
    protected void onPreExecute() {
        // The dialog is shown on the UI thread before the background work starts.
        progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
        super.onPreExecute();
    }

    @Override
    protected ArrayList<User> doInBackground(Void... params) {
        // A fresh client per run, shut down in finally whatever the outcome.
        HttpClient client = new DefaultHttpClient();
        try {
            String url = context.getString(R.string.base_url, "/mobile/pushalarm/searchPushAlarmMember.do");
            HttpPost post = new HttpPost(url);
            // The stored session cookie goes with the request.
            post.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("pushalarm_id", String.valueOf(pushalarm_id)));

            LogUtil.d("aa", "푸시알림 수신자 조회 url=" + url + "?pushalarm_id=" + pushalarm_id);

            post.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            HttpConnectionParams.setConnectionTimeout(client.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            // Both timeouts reuse the login constants.
            HttpConnectionParams.setSoTimeout(client.getParams(), StaticValues.TIMEOUT_SO_LOGIN);

            HttpResponse response = client.execute(post);
            HttpEntity entity = response.getEntity();


            // A missing entity or an empty body leads to the null return.
            if (entity != null) {
                String result = EntityUtils.toString(entity);

                LogUtil.d("aa", "푸시알림 수신자 조회 결과=" + result);

                if (result != null && !result.equals("")) {

                    JSONObject object = new JSONObject(result);
                    // A top-level "list" array is required; if it is absent, the exception is
                    // caught below.
                    JSONArray array = object.getJSONArray("list");
                    ArrayList<User> list = new ArrayList<>();
                    Gson gson = new Gson();
                    // The TypeToken lets Gson build a typed List<User> from the array text.
                    list = gson.fromJson(array.toString(), new TypeToken<List<User>>() {
                    }.getType());
                    return list;
                }
            }
        } catch (Exception e) {
            // Failures are only printed; the caller receives null.
            e.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
        }

        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<User> result) {
        super.onPostExecute(result);

        if (receivedListener != null) {
            // The listener is called for null results as well, before the dialog is closed.
            receivedListener.onGetPushAlarmUserList(result);
        }

        if (progressDialog != null) {
            try {
                // Exceptions from dismiss are swallowed.
                progressDialog.dismiss();
            } catch (Exception e) {}
        }
    }
}
