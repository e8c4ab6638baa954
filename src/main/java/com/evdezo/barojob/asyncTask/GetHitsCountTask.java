/*
 * Asks the server for visitor count statistics and reports a single Count record to a callback.
 * doInBackground posts an empty form with the stored cookie and reads the reply's "list" array
 * into Count objects. It returns null on any failure or empty body. onPostExecute then reduces
 * that list to one value: the sole element if there is exactly one, otherwise null.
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
import ch.boye.httpclientandroidlib.protocol.HTTP;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.R;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.LogUtil;
import com.evdezo.barojob.widget.CustomProgressDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 방문자 수 통계를 조회한다.
 */
public class GetHitsCountTask extends AsyncTask<Void, Void, ArrayList<GetHitsCountTask.Count>> {
    private Context context;
    private IGetHits iGetHits;

    public GetHitsCountTask(Context _context, IGetHits _iGetHits) {
        this.context = _context;
        this.iGetHits = _iGetHits;
    }

    private CustomProgressDialog progressDialog;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected ArrayList<Count> doInBackground(Void... params) {
        ArrayList<Count> data = null;
        // Created before the try so the finally block can always shut it down.
        HttpClient httpclient = new DefaultHttpClient();
        try {
            String url = this.context.getString(R.string.base_url, "/mobile/hits/searchCount.do");
            HttpPost httpPost = new HttpPost(url);
            httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
            // Left empty: the endpoint is called with no form fields, and the empty list still
            // yields an empty URL-encoded body.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            LogUtil.d("aa", "방문자수 조회 url=" + url);

            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(httpclient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
            HttpResponse response = httpclient.execute(httpPost);
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                String result = EntityUtils.toString(entity);
                LogUtil.d("aa", "방문자수 조회 결과=" + result);
                if (result != null && !result.equals("")) {
                    JSONObject jsonObject1 = new JSONObject(result);
                    // A reply without a "list" array throws, is caught and results in null.
                    JSONArray jsonArray = jsonObject1.getJSONArray("list");
                    data = new ArrayList<Count>();
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<Count>>() {
                    }.getType();
                    // Gson fills each Count by matching the JSON field names count and
                    // today_count.
                    data = (ArrayList<Count>) gson.fromJson(jsonArray.toString(), type);
                }
            }
            return data;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Runs after the return in the try as well as after the catch, so the client is closed
            // every time.
            httpclient.getConnectionManager().shutdown();
        }
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<Count> result) {
        super.onPostExecute(result);
        if (this.iGetHits != null) {
            // Exactly one element is required; an empty list, a null result or a list of two or
            // more all produce onGetHits(null). For example a reply with list
            // [{count:120,today_count:7}] yields that Count, while [] yields null.
            if (result != null && result.size() == 1) {
                this.iGetHits.onGetHits(result.get(0));
            } else {
                this.iGetHits.onGetHits(null);
            }
        }
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception ex) {

            }
        }
    }

    public interface IGetHits {
        public void onGetHits(Count count);
    }

    /**
     * Plain data holder filled reflectively by Gson; a field the JSON omits keeps its default of
     * 0.
     */
    public class Count {
        public long count;
        public long today_count;
    }
}
