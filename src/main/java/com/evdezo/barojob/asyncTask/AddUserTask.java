/*
 * Sends a user's details to the server's user save endpoint as one multipart/form-data POST and
 * hands the reply to an OnAddUserListener. doInBackground writes the text fields and an optional
 * profile image part, then parses the JSON reply. The first "list" entry becomes the
 * RequestResult, and the first "result" entry replaces mUser. onPostExecute passes both to the
 * listener and dismisses the progress dialog opened in onPreExecute. Any exception during the
 * request yields a null result.
 */
package com.evdezo.barojob.asyncTask;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.R;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.ImageUtil;
import com.evdezo.barojob.utils.LogUtil;
import com.evdezo.barojob.widget.CustomProgressDialog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 회원 추가
 *
 */
public class AddUserTask extends AsyncTask<Void, Void, RequestResult> {

	private Context mContext;
	/**
	 * Starts as the caller's user and is replaced by the server's copy when the reply has a
	 * non-empty "result" array; the listener receives whichever is current.
	 */
	private User mUser;

	private CustomProgressDialog progressDialog;

	/**
	 * The listener may be null, in which case onPostExecute only dismisses the dialog.
	 */
	public AddUserTask(Context context, User user, OnAddUserListener onAddUserListener) {

		mContext = context;
		this.mUser = user;
		this.onAddUserListener = onAddUserListener;
	}

	@Override
	protected void onPreExecute() {

		progressDialog = CustomProgressDialog.show(mContext, "", "", true, true, null);
		super.onPreExecute();
	}

	@Override
	protected RequestResult doInBackground(Void... arg0) {

		try {
			String urlStr = mContext.getString(R.string.base_url, "/mobile/user/save.do");
			URL url = new URL(urlStr);

			URLConnection conn = url.openConnection();
			// The literal "boundary" set here must match every separator written below, including
			// the closing "--boundary--".
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + "boundary");

			conn.setDoOutput( true );
			conn.addRequestProperty("Cookie", MainApplication.mPreferOptions.getCookie());

			DataOutputStream request = new DataOutputStream( conn.getOutputStream()); 

			StringBuilder sb = new StringBuilder();
			sb.append("\r\n--" + "boundary" + "\r\n");
			sb.append("Content-Disposition: form-data; name=\"user_nm\"\r\n\r\n"
					+ mUser.getUser_nm());
			sb.append("\r\n--" + "boundary" + "\r\n");
			sb.append("Content-Disposition: form-data; name=\"msg\"\r\n\r\n"+ mUser.getMsg());
			sb.append("\r\n--" + "boundary" + "\r\n");
			sb.append("Content-Disposition: form-data; name=\"id\"\r\n\r\n" + String.valueOf(mUser.getId()));
			sb.append("\r\n--" + "boundary" + "\r\n");
			sb.append("Content-Disposition: form-data; name=\"phone\"\r\n\r\n" + mUser.getPhone());
			sb.append("\r\n--" + "boundary" + "\r\n");
			sb.append("Content-Disposition: form-data; name=\"user_pw\"\r\n\r\n" + mUser.getUser_pw());
			sb.append("\r\n--" + "boundary" + "\r\n");
			sb.append("Content-Disposition: form-data; name=\"user_gb\"\r\n\r\n" + String.valueOf(mUser.getUser_gb()));

			sb.append("\r\n--" + "boundary" + "\r\n");
			sb.append("Content-Disposition: form-data; name=\"company_id\"\r\n\r\n" + String.valueOf(mUser.getCompany_id()));
			
			sb.append("\r\n--" + "boundary" + "\r\n");
			sb.append("Content-Disposition: form-data; name=\"store_nm\"\r\n\r\n" + mUser.getStore_nm());
			
			sb.append("\r\n--" + "boundary" + "\r\n");
			sb.append("Content-Disposition: form-data; name=\"content\"\r\n\r\n" + mUser.getContent());
			
			// url and user_id are the optional text fields. The others are always sent, and a null
			// value goes out as the text "null".
			if(mUser.getUrl() != null) {
				sb.append("\r\n--" + "boundary" + "\r\n");
				sb.append("Content-Disposition: form-data; name=\"url\"\r\n\r\n" + mUser.getUrl());
			}
			if(mUser.getUser_id() != null) {
				sb.append("\r\n--" + "boundary" + "\r\n");
				sb.append("Content-Disposition: form-data; name=\"user_id\"\r\n\r\n" + mUser.getUser_id());
			}
			
			// Upload_profile_img carries three meanings. "del" sends an empty profile_img text
			// field; any other non-empty value is a local path uploaded as a profile_img file part
			// below; null or empty sends neither.
			if("del".equals(mUser.getUpload_profile_img())) {
				sb.append("\r\n--" + "boundary" + "\r\n");
				sb.append("Content-Disposition: form-data; name=\"profile_img\"\r\n\r\n");
			}


			// The text fields are sent as standard UTF-8 bytes.
			request.write(sb.toString().getBytes("UTF-8"));

			LogUtil.d("aa", "회원 추가 url=" + urlStr
					+"?user_nm=" + mUser.getUser_nm() 
					+ "&msg=" + mUser.getMsg()
					+ "&id=" + mUser.getId());

			if(mUser.getUpload_profile_img() != null 
					&& !mUser.getUpload_profile_img().equals("") 
					&& !mUser.getUpload_profile_img().equals("del")) {

				String imagePath =  mUser.getUpload_profile_img();

				LogUtil.d("aa", "파일 패스 " + imagePath);

				File f = new File(imagePath);

				String localImagePath = "";

				if(f != null) {
					// The bytes come from the path decodeFile returns, while the filename comes
					// from the original file.
					localImagePath = ImageUtil.decodeFile(f);
				}


				request.writeBytes("\r\n--" + "boundary" + "\r\n");
				request.writeBytes("Content-Disposition: form-data; name=\"profile_img\"; filename=\"" + URLEncoder.encode(f.getName(), "utf-8") + "\"\r\n");

				request.writeBytes("Content-Type: application/octet-stream\r\n\r\n"); 


				FileInputStream fis = new FileInputStream(localImagePath);
				try {

				// The same chunked copy as elsewhere: bufferSize is recomputed from available()
				// after each chunk. Once it reaches 0, read returns 0 and the loop stops.
				int bufferSize = Math.min(fis.available(), 1024);		
				byte[] buffer = new byte[bufferSize];

				for (int length = fis.read(buffer, 0, bufferSize); length > 0; length = fis.read(buffer, 0, bufferSize)) {
					DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
					dos.write(buffer, 0, length);	                   

					bufferSize = Math.min(fis.available(), 1024);    
				}

				} finally {
					fis.close();
				}


			}

			// End of multipart/form-data.
			request.writeBytes("\r\n--" + "boundary" + "--\r\n");

			// The body is only flushed here; the reply is then read through getInputStream.
			request.flush();

			BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(),"UTF-8"));	
			StringBuilder result = new StringBuilder(); 
			String line;

			while ((line = rd.readLine()) != null)              
			{
				result.append(line.toString());                                 
			}
			rd.close();

			String resultData = result.toString();

			if(resultData != null && !resultData.equals("")) {

				LogUtil.d("aa", "회원 추가 결과=" + resultData);

				JSONObject jObj = new JSONObject(resultData);
				JSONArray jArray = jObj.getJSONArray("list");
				Gson gson = new Gson();
				RequestResult requestResult = new RequestResult();

				if(jArray.length() > 0) {

					requestResult = gson.fromJson(jArray.get(0).toString(), RequestResult.class);
					
					// A missing "result" key throws here after RequestResult was parsed. The catch
					// then returns null, and mUser stays the caller's object.
					JSONArray userArray = jObj.getJSONArray("result");

					Gson userGson = new Gson();
					
					ArrayList<User> mList = userGson.fromJson(userArray.toString(), new TypeToken<List<User>>(){}.getType());

					// An empty "result" array keeps the original mUser but still returns the
					// parsed result.
					if(mList != null && mList.size() > 0) {
						
						mUser = mList.get(0);
					}


					return requestResult;
				}
				else {

					return null;
				}
			}
			else {

				return null;
			}

		} catch (Exception e) {
			e.printStackTrace();


		} 

		return null;
	}

	@Override
	protected void onPostExecute(RequestResult result) {
		super.onPostExecute(result);

		// Called for every outcome, including a null result, which the listener has to handle.
		if(onAddUserListener != null) {
			onAddUserListener.onAddUser(result, mUser);
		}

		if(progressDialog != null) {

			try{
				progressDialog.dismiss();
			}catch(Exception e){}
		}
	}

	public interface OnAddUserListener {

		/**
		 * Receives the server result (null on any failure) and the user, which is the server's
		 * copy when one came back.
		 */
		public void onAddUser(RequestResult result, User user);
	}

	/**
	 * Set only through the constructor.
	 */
	private OnAddUserListener onAddUserListener;
}
