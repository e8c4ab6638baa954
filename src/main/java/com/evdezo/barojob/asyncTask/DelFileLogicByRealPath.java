/*
 * Asks the server to delete a file, identified by its real path, in the background. It posts the
 * path as one form field with the stored cookie and reads the first entry of the reply's "list"
 * array as a RequestResult. onPreExecute shows a progress dialog, doInBackground runs the request,
 * and onPostExecute returns the result, together with the caller's position, to the listener
 * before closing the dialog. The result is null when the request throws, the body is empty or the
 * list is empty.
 */
package com.evdezo.barojob.asyncTask;

import android.content.Context;
import android.os.AsyncTask;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.entity.UrlEncodedFormEntity;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;
import ch.boye.httpclientandroidlib.params.HttpConnectionParams;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import com.google.gson.Gson;
import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.R;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.LogUtil;
import com.evdezo.barojob.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DelFileLogicByRealPath extends AsyncTask<Void, Void, RequestResult> {

    private Context context;
    /**
     * Sent unchanged as the "real_path" form value.
     */
    private String real_path;
    private CustomProgressDialog progressDialog;
    /**
     * Optional listener; when it is null the result is discarded and only the dialog is closed.
     */
    private IDelLogicByRealPath iDelCompleteListener;
    /**
     * Never sent to the server; it is only carried through, so a caller that passes 3 receives 3
     * in the callback.
     */
    private int position;

    public DelFileLogicByRealPath(Context context,
                                  String real_path, IDelLogicByRealPath iDelCompleteListener, int position) {
        this.context = context;

        this.real_path = real_path;

        this.position = position;

        this.iDelCompleteListener = iDelCompleteListener;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);

        super.onPreExecute();
    }

    @Override
    protected RequestResult doInBackground(Void... params) {
        // Constructed before the try so that finally can shut it down on every path.
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {

            // The endpoint path is substituted into the base_url format string.
            String reqUrl = context.getString(R.string.base_url, "/mobile/file/delLogicByRealPath.do");

            HttpPost httpPost = new HttpPost(reqUrl);

            //저장된 쿠키 전송
            httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

            List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("real_path", real_path));

            // The path is URL-encoded as UTF-8 in the POST body, so non-ASCII characters in it are
            // sent intact.
            UrlEncodedFormEntity param = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
            httpPost.setEntity(param);

            // The connect and read timeouts come from shared constants and apply only to this
            // client.
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);

            HttpResponse httpResponse = httpClient.execute(httpPost);

            HttpEntity httpEntity = httpResponse.getEntity();

            if (httpEntity != null) {
                String strEntity = EntityUtils.toString(httpEntity);

                LogUtil.d("aa", "파일 삭제 결과=" + strEntity);

                // An empty body skips parsing and leads to the final return null.
                if (strEntity != null && !strEntity.equals("")) {
                    JSONObject jsonObj = new JSONObject(strEntity);

                    // Throws if "list" is missing or is not an array; the catch below then yields
                    // null.
                    JSONArray jsonList = jsonObj.getJSONArray("list");

                    RequestResult data = null;

                    Gson gson = new Gson();

                    // Only the first element is converted; an empty array returns null.
                    if (jsonList.length() > 0) {
                        data = gson.fromJson(jsonList.get(0).toString(), RequestResult.class);

                    }

                    return data;
                }
            }
        } catch (Exception ex) {
            // All failures are only printed, and the task returns null.
            ex.printStackTrace();
        } finally {
            // Also runs after the return inside the try, releasing this client's connections.
            httpClient.getConnectionManager().shutdown();
        }

        return null;
    }

    @Override
    protected void onPostExecute(RequestResult result) {
        super.onPostExecute(result);
        // Runs before the dialog is dismissed, and the listener must handle a null result.
        if (iDelCompleteListener != null) {
            iDelCompleteListener.onDelLogicByRealPath(result, position);
        }
        if (progressDialog != null) {
            try {
                // Exceptions from dismiss are ignored so onPostExecute always finishes.
                progressDialog.dismiss();
            } catch (Exception ex) {
            }
        }
    }


    /**
     * Called on the main thread with the result or null and the position given to the constructor.
     */
    public interface IDelLogicByRealPath {
        public void onDelLogicByRealPath(RequestResult result, int position);
    }

}
