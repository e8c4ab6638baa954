/*
 * Creates a category by posting its name as a UTF-8 form to the category save endpoint, sending
 * the stored cookie and using the login timeouts from StaticValues. The reply's "list" array is
 * read, and its first entry becomes the RequestResult. A missing entity, an empty body, an empty
 * list or any exception gives null instead. On the UI thread, onPostExecute finishes the hosting
 * Activity with RESULT_OK for status "0", shows the fail toast for other statuses, and then
 * dismisses the progress dialog.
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
import com.evdezo.barojob.model.Category;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.LogUtil;
import com.evdezo.barojob.utils.ToastUtil;
import com.evdezo.barojob.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddCategoryTask extends AsyncTask<Void, Void, RequestResult> {

    private Context context;
    private CustomProgressDialog progressDialog;

    /**
     * Only category_nm is read from this model; a null category fails inside the try and yields a
     * null result.
     */
    private Category category;

    public AddCategoryTask(Context context, Category category) {
        this.context = context;

        this.category = category;
    }

    @Override
    protected void onPreExecute() {
        // Opened on the UI thread before the request and closed only in onPostExecute.
        progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);

        super.onPreExecute();
    }

    @Override
    protected RequestResult doInBackground(Void... params) {
        // Created before the try so the finally block can shut it down on every path.
        HttpClient client = new DefaultHttpClient();
        try {

            String url = context.getString(R.string.base_url, "/mobile/category/save.do");

            HttpPost post = new HttpPost(url);

            post.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // The name is the only form field; UTF-8 encoding below keeps non-ASCII names intact.
            nameValuePairs.add(new BasicNameValuePair("category_nm", category.getCategory_nm()));

            // The logged query string is for reading only; the value travels in the POST body.
            LogUtil.d("aa", "카테고리 추가 url=" + url + "?category_nm=" + category.getCategory_nm());

            post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            // Applied before execute, so both limits govern this request.
            HttpConnectionParams.setConnectionTimeout(client.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);   //socket을 생성하여 서버에 접속할때까지는 연결 타임이 걸린다.(이때 걸리는 대기시간을 연결 타임아웃이라고 한다.)
            HttpConnectionParams.setSoTimeout(client.getParams(), StaticValues.TIMEOUT_SO_LOGIN);    //데이타를(문자열) 전송하고 데이타(문자열)를 받을 때까지의 대기시간

            HttpResponse response = client.execute(post);

            HttpEntity resEntity = response.getEntity();

            if (resEntity != null) {
                String responseString = EntityUtils.toString(resEntity);

                LogUtil.d("aa", "카테고리 추가 결과=" + responseString);

                if ((responseString != null) && !responseString.equals("")) {
                    JSONObject jsonObject = new JSONObject(responseString);

                    // A missing "list" key throws here and becomes null; {"list":[]} also gives
                    // null.
                    JSONArray jsonArray = jsonObject.getJSONArray("list");

                    RequestResult requestResult = new RequestResult();

                    Gson gson = new Gson();

                    if(jsonArray.length() > 0){
                        requestResult = gson.fromJson(jsonArray.get(0).toString(), RequestResult.class);
                    }else{
                        requestResult = null;
                    }

                    return requestResult;
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        } finally {
            // Releases connections whether the request returned a result, returned null or threw.
            client.getConnectionManager().shutdown();
        }
    }

    @Override
    protected void onPostExecute(RequestResult result) {
        super.onPostExecute(result);

        // Null results show no toast; the dialog below is still dismissed.
        if(result != null){
            //입력 결과에 따라 화면 처리
            if("0".equals(result.get_STATUS())){
                ((Activity)context).setResult(Activity.RESULT_OK);
                ((Activity)context).finish();
                // Shown after finish has been requested; the context must be an Activity for the
                // casts just above.
                ToastUtil.show(context, context.getString(R.string.add_success_msg));
            }else{
                ToastUtil.show(context, context.getString(R.string.add_fail_msg));
            }
        }

        if (progressDialog != null) {
            try {
                // Any exception from dismiss is ignored so that it cannot surface on the UI
                // thread.
                progressDialog.dismiss();
            } catch (Exception e) {

            }
        }
    }
}
