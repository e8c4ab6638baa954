/*
 * Marks the comments of one writing as read on the server via a background POST, then hands the
 * outcome to a listener and shows a toast. onPreExecute shows a progress dialog. doInBackground
 * posts writing_id with the session cookie and parses the first element of the reply's "list"
 * array into a RequestResult. onPostExecute passes that result, possibly null, together with the
 * same writing_id to the listener, then shows a success or failure toast and dismisses the dialog.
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
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.LogUtil;
import com.evdezo.barojob.utils.ToastUtil;
import com.evdezo.barojob.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*  댓글 읽음 처리*/
public class UpdateCommentReadTask extends AsyncTask<Void, Void, RequestResult> {

    /**
     * Echoed back to the listener unchanged, so a caller running several of these tasks can tell
     * which writing a result belongs to.
     */
    private long writing_id;
    private Context context;
    private CustomProgressDialog progressDialog;
    /**
     * Optional; when null the callback is skipped but the toasts still show.
     */
    private OnRequestCommentReadListener onRequestCommentReadListener;

    public UpdateCommentReadTask(Context context, long writing_id, OnRequestCommentReadListener onRequestCommentReadListener) {
        this.context = context;
        this.writing_id = writing_id;
        this.onRequestCommentReadListener = onRequestCommentReadListener;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
        super.onPreExecute();
    }

    @Override
    protected RequestResult doInBackground(Void... voids) {
        // One client per run, shut down in the finally block on every path out of the try.
        HttpClient mHttpClient = new DefaultHttpClient();
        try {
            String url = context.getString(R.string.base_url, "/mobile/writing/updateCommentRead.do");
            HttpPost httpPost = new HttpPost(url);
            httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());  // 쿠키

            List<NameValuePair> params = new ArrayList<NameValuePair>(); // 파라미터

            // An id of zero or below adds no field at all, so the form goes out empty; e.g. 0
            // posts an empty body while 57 posts writing_id=57.
            if(writing_id > 0)
                params.add(new BasicNameValuePair("writing_id", String.valueOf(writing_id)));

            LogUtil.d("aa", "글 읽음 url="+url+"?"+"writing_id="+writing_id);
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

            HttpConnectionParams.setConnectionTimeout(mHttpClient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(mHttpClient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
            HttpResponse httpResponse = mHttpClient.execute(httpPost);
            HttpEntity entity = httpResponse.getEntity();
            if (entity != null) {
                String responseString = EntityUtils.toString(entity);
                LogUtil.d("aa", "글 읽음 결과=" + responseString);
                // An empty body gives the listener a null result.
                if(responseString == null || responseString.equals(""))
                    return null;
                JSONObject obj = new JSONObject(responseString);
                JSONArray array = obj.getJSONArray("list");
                RequestResult result = new RequestResult();
                Gson gson = new Gson();
                // Only the first list entry is used; an empty list ends in null.
                if(array.length() > 0) {
                    result = gson.fromJson(array.get(0).toString(), RequestResult.class);
                    return result;
                }
            }
        } catch (Exception ex) {
            // Failures are printed and swallowed; the listener then receives null.
            ex.printStackTrace();
        } finally {
            mHttpClient.getConnectionManager().shutdown();
        }
        return null;
    }

    @Override
    protected void onPostExecute(RequestResult result) {
        super.onPostExecute(result);


        // Called before any toast and for every outcome, including a null result, so
        // implementations must accept null.
        if(onRequestCommentReadListener != null) {
            onRequestCommentReadListener.onResultCommentRead(result, writing_id);
        }

        // For a null result the listener has already been told, but no toast is shown.
        if(result != null) {
            // Status "0" is success; a null status falls to the failure message.
            if("0".equals(result.get_STATUS()))
                ToastUtil.show(context, context.getString(R.string.confirm_comment_success_msg));
            else
                ToastUtil.show(context, context.getString(R.string.confirm_comment_fail_msg));
        }

        // Dismiss errors are ignored so the callback always finishes.
        if(progressDialog != null) {
            try {
                progressDialog.dismiss();
            }catch (Exception ex){}
        }
    }

    /**
     * Invoked on the UI thread from onPostExecute; result is null when the request failed, the
     * body was empty or the list was empty.
     */
    public interface OnRequestCommentReadListener {
        void onResultCommentRead(RequestResult result, long writing_id);
    }

}
