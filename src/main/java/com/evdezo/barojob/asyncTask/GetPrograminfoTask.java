/*
 * Downloads the program info entries and passes them to a callback as Programinfo objects.
 * onPreExecute shows a progress dialog on the UI thread. doInBackground then POSTs an empty form
 * to the program info endpoint with the stored session cookie and maps the JSON "list" array
 * through Gson. onPostExecute hands the list to the listener, or null when the request failed or
 * the body was empty, and then dismisses the dialog.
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.R;
import com.evdezo.barojob.model.Programinfo;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.LogUtil;
import com.evdezo.barojob.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetPrograminfoTask extends AsyncTask<Void, Void, ArrayList<Programinfo>> {
    private Context context;
    private CustomProgressDialog progressDialog;
    private IGetPrograminfoListener receivedListener;

    public GetPrograminfoTask(Context context, IGetPrograminfoListener receivedListener) {
        this.context = context;
        this.receivedListener = receivedListener;

    }

    /**
     * Receives the program info list, or null on any failure; it runs on the UI thread.
     */
    public interface IGetPrograminfoListener {
        public void onGetPrograminfo(ArrayList<Programinfo> list);
    }

    @Override
    protected void onPreExecute() {
        // Kept in a field so onPostExecute can close this same dialog once the result has been
        // handed over.
        progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
        super.onPreExecute();
    }

    @Override
    protected ArrayList<Programinfo> doInBackground(Void... vs) {

        HttpClient client = new DefaultHttpClient();
        try{
            String postURL = context.getString(R.string.base_url, "/mobile/programinfo/search.do");
            HttpPost post = new HttpPost(postURL);
            // Reuses the session cookie from the application-wide preferences.
            post.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

            // No parameters are added, so the request body is an empty form.
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            LogUtil.d("aa", "프로그램정보  조회 url=" + postURL);

            UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params, "UTF-8");
            post.setEntity(ent);

            // Both timeouts reuse the login constants; exceeding either raises an exception that
            // becomes a null result.
            HttpConnectionParams.setConnectionTimeout(client.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(client.getParams(), StaticValues.TIMEOUT_SO_LOGIN);

            HttpResponse responsePost = client.execute(post);
            HttpEntity resEntity = responsePost.getEntity();
            // If there is no entity, parsing is skipped and the method ends at the final return of
            // null.
            if(resEntity != null){
                String result = EntityUtils.toString(resEntity);
                LogUtil.d("aa", "프로그램정보 조회 결과=" + result);

                //결과 파싱처리
                if(result != null&& !result.equals("")){
                    JSONObject json = new JSONObject(result);
                    JSONArray array = json.getJSONArray("list");;
                    ArrayList<Programinfo> list = new ArrayList<Programinfo>();
                    Gson gson = new Gson();
                    // The Gson result replaces the empty list created above; each element of the
                    // array becomes one Programinfo.
                    list = gson.fromJson(array.toString(), new TypeToken<List<Programinfo>>() {}.getType());
                    return list;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }finally{
            // Runs after both the success and exception returns, so connections are always shut
            // down.
            client.getConnectionManager().shutdown();
        }

        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<Programinfo> list) {
        super.onPostExecute(list);

        // The listener is called before the dialog is dismissed.
        if(receivedListener != null){
            receivedListener.onGetPrograminfo(list);
        }

        try {
            // Exceptions thrown while dismissing are ignored so that closing the dialog cannot
            // fail once the result has been delivered.
            if (progressDialog != null) progressDialog.dismiss();

        } catch (Exception e) {}

    }
}
