/*
 * Saves a new writing by building the request with the httpclientandroidlib multipart entity
 * builder rather than a hand-written body, and sends only images and text fields. onPreExecute
 * shows a progress dialog. doInBackground adds a file part for each image path after
 * ImageUtil.decodeFile, adds the text fields, posts them with the session cookie and the login
 * timeouts, and maps the first entry of the reply's list to a RequestResult. onPostExecute closes
 * the Activity on status "0" and shows a failure toast otherwise. Any exception or empty reply
 * gives null.
 */
package com.evdezo.barojob.asyncTask;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.entity.ContentType;
import ch.boye.httpclientandroidlib.entity.mime.HttpMultipartMode;
import ch.boye.httpclientandroidlib.entity.mime.MultipartEntityBuilder;
import ch.boye.httpclientandroidlib.entity.mime.content.FileBody;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;
import ch.boye.httpclientandroidlib.params.HttpConnectionParams;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import com.google.gson.Gson;
import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.R;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.model.Writing;
import com.evdezo.barojob.myUtils.ImageUtil;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.LogUtil;
import com.evdezo.barojob.utils.ToastUtil;
import com.evdezo.barojob.widget.CustomProgressDialog;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddWritingTask_backup extends AsyncTask<Void, Void, RequestResult>
{
	private CustomProgressDialog progressDialog;
	
	private Context context;
	private Writing writing;
	private ArrayList<String> imagePath = new ArrayList<String>();
	
	public AddWritingTask_backup(Context context, Writing writing, ArrayList<String> imagePath)
	{
		this.context = context;
		this.writing = writing;
		this.imagePath = imagePath;
	}
	
	@Override
	protected void onPreExecute()
	{
		progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
		super.onPreExecute();
	}

	@Override
	protected RequestResult doInBackground(Void... params)
	{
		// Created outside the try so the finally block can shut its connection manager down on
		// every path, including errors.
		HttpClient httpClient	= new DefaultHttpClient();
		try {
			MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
			
			multipartEntityBuilder.setCharset(Charset.forName("UTF-8"));
	    	multipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			
			// imagePath is read without a null check; a null list throws, the exception is caught
			// below, and the task returns null.
			for(int i=0;i < imagePath.size();i++){
				File file = new File(imagePath.get(i));
				String filePath = "";
				
				if(file != null){
					// The part uploads the file at the path ImageUtil.decodeFile returns, not the
					// picked file.
					filePath = ImageUtil.decodeFile(file);
				}
				// Parts are numbered from zero here, so three pictures go out as image0, image1
				// and image2.
				multipartEntityBuilder.addPart("image"+i, new FileBody(new File(filePath)));
			}
			
			// Each text field is labelled with a Multipart/related content type in UTF-8.
			multipartEntityBuilder.addTextBody("group_id", String.valueOf(writing.getGroup_id()), ContentType.create("Multipart/related", "UTF-8"));
			multipartEntityBuilder.addTextBody("user_id", String.valueOf(writing.getUser_id()), ContentType.create("Multipart/related", "UTF-8"));
			multipartEntityBuilder.addTextBody("writing_type", String.valueOf(writing.getWriting_type()), ContentType.create("Multipart/related", "UTF-8"));
			multipartEntityBuilder.addTextBody("content", writing.getContent(), ContentType.create("Multipart/related", "UTF-8"));
			
			// parent_id is added only when positive.
			if(writing.getParent_id() > 0){
				multipartEntityBuilder.addTextBody("parent_id", String.valueOf(writing.getParent_id()), ContentType.create("Multipart/related", "UTF-8"));
			}
			
			multipartEntityBuilder.addTextBody("file_no", writing.getFile_no(), ContentType.create("Multipart/related", "UTF-8"));
			
			
			
			String url = context.getString(R.string.base_url, "/mobile/writing/save.do");
			HttpPost httpPost = new HttpPost(url);
			httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
		
			
			
			LogUtil.d("aa", "글 추가 url=" + url 
					+ "?group_id=" + writing.getGroup_id()
					+ "&user_id=" + writing.getUser_id()
					+ "&writing_type=" + writing.getWriting_type()
					+ "&content=" + writing.getContent()
					+ "&parent_id=" + writing.getParent_id()
					+ "&file_no=" + writing.getFile_no());
			
			httpPost.setEntity(multipartEntityBuilder.build());
			
			// The connection and read timeouts reuse the login values from StaticValues.
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
			
			// execute blocks this background thread until the response arrives.
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity httpEntity = response.getEntity();
			
			// A missing entity or an empty body falls through to the final return null.
			if(httpEntity != null){
				String result = EntityUtils.toString(httpEntity);
				LogUtil.d("aa", "글 추가 결과=" + result);
				
				if(result != null && !result.equals("")){
					JSONObject jObj = new JSONObject(result);
					// The reply must be an object holding a list array; otherwise parsing throws
					// and null is returned.
					JSONArray jArr = jObj.getJSONArray("list");
					
					RequestResult requestResult = new RequestResult();
					Gson gson = new Gson();
					
					if(jArr.length() > 0){
						// Only the first entry of the list becomes the result; an empty list gives
						// null.
						return gson.fromJson(jArr.get(0).toString(), RequestResult.class);
					}else{
						return null;
					}
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			
		} finally {
			// This also runs after each return inside the try, releasing the client's connections.
			httpClient.getConnectionManager().shutdown();
		}

		return null;
		
	}
	
	@Override
	protected void onPostExecute(RequestResult result)
	{
		super.onPostExecute(result);
		
		// A null result leaves the screen open and shows the failure toast. On success, context must
		// be an Activity or the casts throw.
		if(result != null){
			// Status "0" marks success and closes the screen with RESULT_OK; any other status
			// keeps it open.
			if("0".equals(result.get_STATUS())){
				((Activity)context).setResult(Activity.RESULT_OK);
				((Activity)context).finish();
				ToastUtil.show(context, context.getString(R.string.add_success_msg));
			}else{
				ToastUtil.show(context, context.getString(R.string.add_fail_msg));
			}
		}else{
			ToastUtil.show(context, context.getString(R.string.add_fail_msg));
		}
		
		try {
			// Errors from dismiss are ignored so the callback cannot crash.
			if ( progressDialog != null ) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
		}
	}
}
