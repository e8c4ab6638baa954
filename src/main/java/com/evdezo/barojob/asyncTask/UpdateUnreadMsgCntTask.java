/*
 * Reads the unread message count from searchUnreadMsgCnt.do and sets the launcher badge from it.
 * doInBackground POSTs an empty form with the stored cookie and takes unread_msg_cnt from the
 * first element of "list". On any failure or empty reply it returns -1. onPostExecute updates the
 * badge only for 0 or more, so a failed read leaves the badge as it was.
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
import ch.boye.httpclientandroidlib.params.HttpConnectionParams;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.R;
import com.evdezo.barojob.myUtils.BadgeCountUtil;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads my total unread message count and puts it on the launcher badge, as
 * UpdateBadgeCountService does. No dialog and no listener.
 */
public class UpdateUnreadMsgCntTask extends AsyncTask<Void, Void, Integer> {

    private Context context;

    public UpdateUnreadMsgCntTask(Context context) {
        this.context = context;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        HttpClient client = new DefaultHttpClient();
        try {
            String url = context.getString(R.string.base_url, "/mobile/chatting/searchUnreadMsgCnt.do");
            HttpPost post = new HttpPost(url);
            post.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

            // The form has no fields; the request carries only the Cookie header.
            List<NameValuePair> keyValues = new ArrayList<NameValuePair>();

            LogUtil.d("aa", "안읽은 메시지 카운트 url=" + url);

            post.setEntity(new UrlEncodedFormEntity(keyValues, "UTF-8"));
            HttpConnectionParams.setConnectionTimeout(client.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(client.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
            HttpResponse response = client.execute(post);
            HttpEntity entity = response.getEntity();

            if (entity != null) {
                String content = EntityUtils.toString(entity);
                LogUtil.d("aa", "안읽은 메시지 카운트 결과=" + content);
                if (content != null && !content.equals("")) {
                    JSONObject jsonObj = new JSONObject(content);
                    JSONArray jsonArray = jsonObj.getJSONArray("list");
                    if (jsonArray.length() > 0) {
                        // getInt throws if unread_msg_cnt is missing or not a number; the catch
                        // then leads to the -1 return.
                        return jsonArray.getJSONObject(0).getInt("unread_msg_cnt");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, so the client's connections are shut down before either return
            // value is handed back.
            client.getConnectionManager().shutdown();
        }
        // -1 leaves the badge as it is
        return -1;
    }

    @Override
    protected void onPostExecute(Integer cnt) {
        super.onPostExecute(cnt);
        // doInBackground always returns either a count or -1, never null, so unboxing cnt here
        // cannot fail. A count of 0 is passed on to the badge as well.
        if (cnt >= 0) {
            BadgeCountUtil.updateBadgeCount(context, cnt);
        }
    }
}
