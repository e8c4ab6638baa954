/*
 * Posts one request's id as a URL-encoded form to the updateSeeker endpoint on a background
 * thread, sending the session cookie kept in the app's preferences. The first element of the
 * "list" array in the JSON reply is parsed by Gson into a RequestResult and handed to the callback
 * on the UI thread. A progress dialog is shown before the call and dismissed after the callback
 * runs. A failed call, an empty body or an empty list all give the callback null.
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
import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.R;
import com.evdezo.barojob.model.Request;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.LogUtil;
import com.evdezo.barojob.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateRequestSeekerTask extends AsyncTask<Void, Void, RequestResult> {
    private Context context;
    private Request request;

    /**
     * May be null, in which case the result is dropped and only the dialog is dismissed.
     */
    private IUpdateRequestSeeker iUpdateRequestSeeker;

    /**
     * Set in onPreExecute on the UI thread and read in onPostExecute.
     */
    private CustomProgressDialog progressDialog;

    public interface IUpdateRequestSeeker {
        /**
         * Receives null whenever the call, the parse or the list yields nothing.
         */
        void onUpdateRequestSeeker(RequestResult result);
    }

    public UpdateRequestSeekerTask(Context context, Request request, IUpdateRequestSeeker iUpdateRequestSeeker) {
        this.context = context;
        this.request = request;
        this.iUpdateRequestSeeker = iUpdateRequestSeeker;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
        super.onPreExecute();
    }

    @Override
    protected RequestResult doInBackground(Void... params) {
        HttpClient client = new DefaultHttpClient();
        try {

            // The path fills the placeholder in the base_url format string resource.
            String url = context.getString(R.string.base_url, "/mobile/request/updateSeeker.do");
            HttpPost post = new HttpPost(url);
            post.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("id", String.valueOf(request.getId())));

            LogUtil.d("aa", "배정받기 url=" + url);

            post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            // Both timeouts use the login constants and must be set on the client's params before
            // execute.
            HttpConnectionParams.setConnectionTimeout(client.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(client.getParams(), StaticValues.TIMEOUT_SO_LOGIN);

            HttpResponse response = client.execute(post);
            HttpEntity entity = response.getEntity();

            if (entity != null) {
                String result = EntityUtils.toString(entity);
                LogUtil.d("aa", "배정받기 결과 url=" + result);

                // An empty body returns here, before the JSONObject constructor would throw on it.
                if (result == null || result.equals("")) {
                    return null;
                }

                JSONObject jsonObject = new JSONObject(result);
                // A missing "list" key throws JSONException, which the catch below turns into a
                // null result.
                JSONArray jsonArray = jsonObject.getJSONArray("list");

                RequestResult requestResult = new RequestResult();
                Gson gson = new Gson();

                if (jsonArray.length() > 0) {
                    // Only the first element is used; a list of three results returns just the
                    // first.
                    return gson.fromJson(jsonArray.get(0).toString(), RequestResult.class);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This runs on every path, including both early returns and exceptions, so the
            // client's connections are always released.
            client.getConnectionManager().shutdown();
        }

        return null;
    }

    @Override
    protected void onPostExecute(RequestResult requestResult) {
        super.onPostExecute(requestResult);

        // The callback runs before the dialog is dismissed.
        if (iUpdateRequestSeeker != null) {
            iUpdateRequestSeeker.onUpdateRequestSeeker(requestResult);
        }

        if (progressDialog != null) {
            try {
                // Any exception from dismissing is swallowed, so onPostExecute does not throw
                // after the callback has run.
                progressDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }
}
