/*
 * Sends an edited group to the server as a background POST and, on success, closes the calling
 * Activity with RESULT_OK. The group data sent is its id, parent id, name, description and a
 * user-id list. onPreExecute shows a progress dialog. doInBackground builds the form, adds the
 * cookie header, sends the request and parses the first element of the response's "list" array
 * into a RequestResult. onPostExecute checks the status, shows a toast and dismisses the dialog,
 * and every outcome produces a toast: success on status "0", failure on any other status and also
 * when no result came back.
 */
package com.evdezo.barojob.asyncTask;

import android.app.Activity;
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
import com.evdezo.barojob.model.Group;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.LogUtil;
import com.evdezo.barojob.utils.ToastUtil;
import com.evdezo.barojob.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*  그룹 업데이트*/
public class UpdateGroupTask extends AsyncTask<Void, Void, RequestResult> {

    /**
     * Cast to Activity on success, so it must be an Activity; it also supplies resources and hosts
     * the dialog.
     */
    private Context context;
    private CustomProgressDialog progressDialog;
    /**
     * Source of the five posted fields.
     */
    private Group group;

    public UpdateGroupTask(Context context, Group group) {
        this.context = context;
        this.group = group;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
        super.onPreExecute();
    }

    @Override
    protected RequestResult doInBackground(Void... voids) {
        // Declared null outside the try so the finally block can test it before shutting down.
        HttpClient mHttpClient = null;
        try {
            mHttpClient = new DefaultHttpClient();
            String url = context.getString(R.string.base_url, "/mobile/group/update.do");
            HttpPost httpPost = new HttpPost(url);
            httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());  // 쿠키

            List<NameValuePair> params = new ArrayList<NameValuePair>(); // 파라미터

            // Both ids go as decimal strings, e.g. parent id 3 becomes "3".
            params.add(new BasicNameValuePair("id", String.valueOf(group.getId())));
            params.add(new BasicNameValuePair("parent_id", String.valueOf(group.getParent_id())));
            params.add(new BasicNameValuePair("group_nm", group.getGroup_nm()));
            params.add(new BasicNameValuePair("group_desc", group.getGroup_desc()));
            // The user-id list is posted as the single string Group holds; nothing is split or
            // checked here.
            params.add(new BasicNameValuePair("user_ids", group.getUser_ids()));

            // This logged query string is built apart from the form and also prints use_fl, which
            // is not among the posted fields.
            LogUtil.d("aa", "그룹 수정 url="+url+"?"+"parent_id="+group.getParent_id()+"&group_nm="+group.getGroup_nm()+"&group_desc="+group.getGroup_desc()+"&use_fl="+group.getUse_fl()+"&user_ids="+group.getUser_ids());
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

            // Login timeouts from StaticValues bound connecting and socket reads.
            HttpConnectionParams.setConnectionTimeout(mHttpClient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(mHttpClient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
            HttpResponse httpResponse = mHttpClient.execute(httpPost);
            HttpEntity entity = httpResponse.getEntity();
            if (entity != null) {
                String responseString = EntityUtils.toString(entity);
                LogUtil.d("aa", "그룹 수정 결과=" + responseString);
                // An empty body returns null, which later shows the failure toast.
                if(responseString == null || responseString.equals(""))
                    return null;
                JSONObject obj = new JSONObject(responseString);
                JSONArray array = obj.getJSONArray("list");
                RequestResult result = new RequestResult();
                Gson gson = new Gson();
                // Only the first list entry is parsed; an empty list falls through to null.
                if(array.length() > 0) {
                    result = gson.fromJson(array.get(0).toString(), RequestResult.class);
                    return result;
                }
            }
        } catch (Exception ex) {
            // Errors are printed and swallowed, giving a null result.
            ex.printStackTrace();
        } finally {
            if (mHttpClient != null) {
                mHttpClient.getConnectionManager().shutdown();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(RequestResult result) {
        super.onPostExecute(result);
        if(result != null) {
            // "0" is success; equals on the literal makes a null status a failure rather than an
            // exception.
            if("0".equals(result.get_STATUS())) {
                ((Activity)context).setResult(Activity.RESULT_OK);
                ((Activity)context).finish();
                ToastUtil.show(context, context.getString(R.string.update_success_msg));
            }else {
                ToastUtil.show(context, context.getString(R.string.update_fail_msg));
            }
        } else {
            // A null result, from an error, an empty body or an empty list, also shows the failure
            // message.
            ToastUtil.show(context, context.getString(R.string.update_fail_msg));
        }

        // Exceptions from dismiss are ignored, including ones raised after finish() above.
        if(progressDialog != null) {
            try {
                progressDialog.dismiss();
            }catch (Exception ex){}
        }
    }
}
