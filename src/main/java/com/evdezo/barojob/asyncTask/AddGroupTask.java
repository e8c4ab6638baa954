/*
 * Creates a group on the server by posting the fields of a Group to /mobile/group/save.do, and on
 * success closes the calling Activity with RESULT_OK. A progress dialog is shown in onPreExecute.
 * doInBackground sends parent_id, group_nm, group_desc and user_ids with the stored session cookie
 * and maps the first element of the response's list array into a RequestResult. onPostExecute
 * shows a success or failure toast based on the result's status, then dismisses the dialog; with
 * no listener, the Activity result is the only success signal the caller gets.
 */
package com.evdezo.barojob.asyncTask;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.entity.UrlEncodedFormEntity;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;
import ch.boye.httpclientandroidlib.params.HttpConnectionParams;
import ch.boye.httpclientandroidlib.params.HttpParams;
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

/**
 * 그룹 추가 요청 AsyncTask
 */
public class AddGroupTask extends AsyncTask<Void, Void, RequestResult> {

    private CustomProgressDialog progressDialog;
    /**
     * Read only in doInBackground. A null group throws there, which is caught and ends the task
     * with a null result and no toast.
     */
    private Group group;
    /**
     * Must be an Activity when the server reports success, because onPostExecute casts it to call
     * setResult and finish.
     */
    private Context context;

    public AddGroupTask(Context context, Group group) {
        this.context = context;
        this.group = group;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = CustomProgressDialog.show(context, "", "",
                true, true, null);
        super.onPreExecute();
    }

    @Override
    protected RequestResult doInBackground(Void... params) {
        HttpClient httpClient = new DefaultHttpClient();
        try {
            String menuUrl = context.getString(R.string.base_url,"/mobile/group/save.do");
            HttpPost request = new HttpPost(menuUrl);
            request.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

            List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
            // parent_id is converted with String.valueOf; the other three values are posted as the
            // Group getters return them.
            nameValuePairs.add(new BasicNameValuePair("parent_id", String.valueOf(group.getParent_id())));
            nameValuePairs.add(new BasicNameValuePair("group_nm", group.getGroup_nm()));
            nameValuePairs.add(new BasicNameValuePair("group_desc", group.getGroup_desc()));
            nameValuePairs.add(new BasicNameValuePair("user_ids", group.getUser_ids()));
            // The debug log also shows use_fl, which is not among the posted form fields.
            LogUtil.d("aa","그룹 추가 url=" + menuUrl + "?parent_id=" + group.getParent_id() +
                    "&group_nm=" + group.getGroup_nm() +
                    "&group_desc=" + group.getGroup_desc() +
                    "&use_fl=" + group.getUse_fl() +
                    "&user_ids=" + group.getUser_ids());

            request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpParams httpParameters = httpClient.getParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(httpParameters, StaticValues.TIMEOUT_SO_LOGIN);
            HttpResponse response = httpClient.execute(request);

            HttpEntity httpEntity = response.getEntity();
            if(null != httpEntity) {
                String jsonString = EntityUtils.toString(httpEntity);
                LogUtil.d("aa","그룹 추가 결과=" + jsonString);
                if(null == jsonString || jsonString.equals("")){
                } else {
                    // Expects {"list":[...]}; parse errors are caught and yield null.
                    JSONArray jsonArray = new JSONObject(jsonString).getJSONArray("list");
                    RequestResult requestResult = new RequestResult();
                    Gson gson = new Gson();
                    if (jsonArray.length() > 0) {//데이터가 있는경우
                        requestResult = gson.fromJson(jsonArray.get(0).toString(),
                                RequestResult.class);
                        return requestResult;
                    } else {//데이터가 없는경우
                        return null;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }

        return null;
    }

    @Override
    protected void onPostExecute(RequestResult requestResult) {
        super.onPostExecute(requestResult);
        // A null result, from a failure or empty data, skips both toasts, so the user sees only
        // the dialog close.
        if (requestResult != null) {
            // Status "0" counts as success. Any other value, a null status included, shows the
            // failure toast and leaves the Activity open.
            if ("0".equals(requestResult.get_STATUS())) {
                ((Activity)context).setResult(Activity.RESULT_OK);
                ((Activity)context).finish();
                // The toast comes after finish and uses the same context; finish only schedules
                // the Activity to close, so this call still runs.
                ToastUtil.show(context,context.getString(R.string.add_success_msg));
            } else {
                ToastUtil.show(context,context.getString(R.string.add_fail_msg));
            }

        }
        if (null != progressDialog) {
            try {
                // Any exception from dismiss is caught and ignored; this can run after finish has
                // been called on the Activity.
                progressDialog.dismiss();
            } catch(Exception e){

            }
        }
    }
}
