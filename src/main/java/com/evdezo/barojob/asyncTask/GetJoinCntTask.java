/*
 * Fetches sign-up statistics for a date range, optionally narrowed by user_gb, and returns them to
 * a callback. The constructor stores the query values. doInBackground posts them as form fields to
 * the join-count endpoint and parses the reply's "list" array into Statistics objects.
 * onPostExecute passes that list back to the callback together with the same start_date, end_date
 * and user_gb, so the receiver knows which query produced it without tracking that separately.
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
import com.evdezo.barojob.model.Statistics;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.LogUtil;
import com.evdezo.barojob.widget.CustomProgressDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 가입통계를 조회한다.
 */
public class GetJoinCntTask extends AsyncTask<Void, Void, ArrayList<Statistics>> {
    private Context context;
    private IGetJoinCnt receivedListener;
    /**
     * Dates are sent exactly as given; no format is checked or converted here.
     */
    private String start_date;
    private String end_date;
    /**
     * Only values above zero filter the query; 0 or less means no user_gb field is sent.
     */
    private int user_gb;

    public GetJoinCntTask(Context _context, String _start_date, String _end_date, int _user_gb, IGetJoinCnt _receivedListener) {
        this.context = _context;
        this.start_date = _start_date;
        this.end_date = _end_date;
        this.user_gb = _user_gb;
        this.receivedListener = _receivedListener;
    }

    private CustomProgressDialog progressDialog;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected ArrayList<Statistics> doInBackground(Void... params) {
        ArrayList<Statistics> data = null;
        HttpClient httpclient = new DefaultHttpClient();
        try {
            String url = this.context.getString(R.string.base_url, "/mobile/user/searchJoinCnt.do");
            HttpPost httpPost = new HttpPost(url);
            httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("start_date", this.start_date));
            nameValuePairs.add(new BasicNameValuePair("end_date", this.end_date));
            // For example user_gb 2 adds user_gb=2 to the form, while user_gb 0 leaves the field
            // out so the server receives only the date range.
            if (this.user_gb > 0) {
                nameValuePairs.add(new BasicNameValuePair("user_gb", String.valueOf(this.user_gb)));
            }
            LogUtil.d("aa", "가입 통계 조회 url=" + url);

            // The fields are URL-encoded as UTF-8 and sent in the POST body rather than the URL.
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(httpclient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
            HttpResponse response = httpclient.execute(httpPost);
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                String result = EntityUtils.toString(entity);
                LogUtil.d("aa", "가입 통계 조회 결과=" + result);
                if (result != null && !result.equals("")) {
                    JSONObject jsonObject1 = new JSONObject(result);
                    // The reply must be a JSON object holding a "list" array; otherwise a
                    // JSONException is caught and the result is null.
                    JSONArray jsonArray = jsonObject1.getJSONArray("list");
                    data = new ArrayList<Statistics>();
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<Statistics>>() {
                    }.getType();
                    // Gson builds an ArrayList for the List type token, so the cast holds; an
                    // empty JSON array gives an empty list.
                    data = (ArrayList<Statistics>) gson.fromJson(jsonArray.toString(), type);
                }
            }
            return data;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Runs after both the return in the try and the catch, releasing the client's
            // connections every time.
            httpclient.getConnectionManager().shutdown();
        }
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<Statistics> result) {
        super.onPostExecute(result);
        if (this.receivedListener != null) {
            // result is null after any failure or an empty body, while the echoed query values are
            // always the ones given to the constructor.
            this.receivedListener.onGetJoinCnt(result, this.start_date, this.end_date, this.user_gb);
        }
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Implemented by callers to receive the statistics list, possibly null, together with the
     * query parameters that produced it.
     */
    public interface IGetJoinCnt {
        public void onGetJoinCnt(ArrayList<Statistics> result, String start_date, String end_date, int user_gb);
    }
}
