/*
 * Fetches a user's coin records from the server off the UI thread and delivers them to a listener.
 * The constructor stores a Coin whose fields act as the query and the listener. doInBackground
 * posts user_id, and payment_gb and limit when they are positive, with the session cookie, to the
 * coin search endpoint and maps the JSON "list" array to Coin objects with Gson. onPostExecute
 * passes the list, or null on failure, to the listener and then dismisses the progress dialog if
 * one is set.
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
import com.evdezo.barojob.model.Coin;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.LogUtil;
import com.evdezo.barojob.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 코인 조회
 */
public class GetCoinTask extends AsyncTask<Void, Void, ArrayList<Coin>> {
    private CustomProgressDialog progressDialog;
    private Context context;
    /**
     * Has no default value, so a null argument makes the first getter call in doInBackground
     * throw, and the task then yields null.
     */
    private Coin coin;
    // 리스너 선언
    private IGetCoin receivedListener;
    // 리스너 생성
    public interface IGetCoin {
        /**
         * Called on the UI thread with the coin records, or with null after a failure or an empty
         * reply.
         */
        void onGetCoin(ArrayList<Coin> coins);
    }

    // 생성자
    public GetCoinTask(
            Context context,
            Coin coin,
            IGetCoin receivedListener) {
        this.context = context;
        this.coin = coin;
        this.receivedListener = receivedListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected ArrayList<Coin> doInBackground(Void... params) {
        // Each run builds its own client and shuts it down in the finally block.
        HttpClient client = new DefaultHttpClient();
        HttpPost post = null;
        HttpEntity resEntity;
        String url;
        try {
            url = context.getString(R.string.base_url, "/mobile/coin/search.do");
            post = new HttpPost(url);

            // 세션 추가
            post.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // user_id is always sent, even when it is 0; payment_gb and limit are added only when
            // greater than zero, so limit 0 sends no limit field.
            nameValuePairs.add(new BasicNameValuePair("user_id", String.valueOf(coin.getUser_id())));
            if(coin.getPayment_gb() > 0){
                nameValuePairs.add(new BasicNameValuePair("payment_gb", String.valueOf(coin.getPayment_gb())));
            }
            if(coin.getLimit() > 0){
                nameValuePairs.add(new BasicNameValuePair("limit", String.valueOf(coin.getLimit())));
            }

            // 로그 표시
            LogUtil.d("aa", "코인 조회 url=" + url);

            post.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            // If either timeout elapses, execute throws and the result is null.
            HttpConnectionParams.setConnectionTimeout(client.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(client.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
            HttpResponse res = client.execute(post);
            resEntity = res.getEntity();

            if (resEntity != null) {
                String result = EntityUtils.toString(resEntity);

                // 로그 표시
                LogUtil.d("aa", "코인 조회 결과=" + result);

                // An empty body returns null; a reply without a "list" array throws and also gives
                // null.
                if (result != null && !result.equals("")) {
                    // Json Parsing
                    JSONObject jsonobject = new JSONObject(result);
                    JSONArray jsonArray = jsonobject.getJSONArray("list");

                    ArrayList<Coin> list = new ArrayList<>();
                    Gson gson = new Gson();
                    // Each array element becomes a Coin; an empty array gives an empty list rather
                    // than null.
                    list = gson.fromJson(jsonArray.toString(), new TypeToken<List<Coin>>() {}.getType());
                    return list;
                }
            }
        } catch (Exception e) {
            // Every failure reaches the listener only as a null result.
            e.printStackTrace();
        } finally {
            // Runs before any return, releasing the client's connections.
            client.getConnectionManager().shutdown();
        }
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<Coin> coins) {
        super.onPostExecute(coins);
        if (receivedListener != null) {
            // The listener gets the result before the dialog is dismissed.
            receivedListener.onGetCoin(coins);
        }
        // Exceptions thrown while dismissing are swallowed so they cannot escape onPostExecute.
        try {
            if (progressDialog != null)
                progressDialog.dismiss();
        } catch (Exception e) {

        }
    }

}
