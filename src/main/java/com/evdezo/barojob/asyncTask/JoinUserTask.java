/*
 * Registers a user by sending a multipart/form-data POST to the join endpoint on a background
 * thread. The user's fields go as text parts, and each image path that ImageUtil turns into a
 * readable file goes as a file part. onPreExecute shows a progress dialog on the UI thread.
 * doInBackground builds the body, sends it and parses the reply, and onPostExecute passes the
 * result and the original User to the listener, then dismisses the dialog. The request carries the
 * cookie saved in MainApplication.mPreferOptions. Any exception, empty reply or empty result list
 * reaches the listener as null.
 */
package com.evdezo.barojob.asyncTask;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class JoinUserTask extends AsyncTask<Void, Void, RequestResult> {
	private Context context;
	private CustomProgressDialog progressDialog;
	private User user;
	/**
	 * The constructor replaces this list with the caller's list, which may be null; the upload
	 * loop checks for null before reading it.
	 */
	private ArrayList<String> imagePath = new ArrayList<String>();
	private OnJoinUserListener onJoinUserListener;

	public JoinUserTask(Context context, User user, ArrayList<String> imagePath, OnJoinUserListener onJoinUserListener) {
		this.context = context;
		this.user = user;
		this.imagePath = imagePath;
		this.onJoinUserListener = onJoinUserListener;
	}

	@Override
	protected void onPreExecute() {
		// The dialog stays up for the whole background request and is dismissed only in
		// onPostExecute.
		progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
		super.onPreExecute();
	}

	@Override
	protected RequestResult doInBackground(Void... params) {
		try {
			String urlStr = context.getString(R.string.base_url, "/mobile/user/join.do");
			// Every part begins with CRLF, two dashes and this token, and the body ends with the
			// token followed by two dashes.
			String boundary = "boundary";
			URL url = new URL(urlStr);
			URLConnection conn = url.openConnection();
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			conn.setDoOutput(true);
			conn.addRequestProperty("Cookie", MainApplication.mPreferOptions.getCookie());
			// Opening the output stream connects, so every header must be set above this line,
			// because setRequestProperty on a connected URLConnection throws
			// IllegalStateException.
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			// The text parts are collected here and written in a single UTF-8 write, so non-ASCII
			// values such as names are encoded correctly.
			StringBuilder sb = new StringBuilder();

			// Request 파라미터
			if (user.getAdmin_fl() != null && !user.getAdmin_fl().equals("")) {
				sb.append("\r\n--" + boundary + "\r\n");
				sb.append("Content-Disposition: form-data; name=\"admin_fl\"\r\n\r\n" + user.getAdmin_fl());
			}

			sb.append("\r\n--" + boundary + "\r\n");
			sb.append("Content-Disposition: form-data; name=\"company_id\"\r\n\r\n" + String.valueOf(user.getCompany_id()));
			sb.append("\r\n--" + boundary + "\r\n");
			sb.append("Content-Disposition: form-data; name=\"user_nm\"\r\n\r\n" + user.getUser_nm());
			if (user.getBusiness_num() != null) {
				sb.append("\r\n--" + boundary + "\r\n");
				sb.append("Content-Disposition: form-data; name=\"business_num\"\r\n\r\n" + user.getBusiness_num());
			}
			sb.append("\r\n--" + boundary + "\r\n");
			sb.append("Content-Disposition: form-data; name=\"phone\"\r\n\r\n" + user.getPhone());
			sb.append("\r\n--" + boundary + "\r\n");
			sb.append("Content-Disposition: form-data; name=\"user_pw\"\r\n\r\n" + user.getUser_pw());
			if (user.getUser_id() != null) {
				sb.append("\r\n--" + boundary + "\r\n");
				sb.append("Content-Disposition: form-data; name=\"user_id\"\r\n\r\n" + user.getUser_id());
			}
			if (user.getEmail() != null) {
				sb.append("\r\n--" + boundary + "\r\n");
				sb.append("Content-Disposition: form-data; name=\"email\"\r\n\r\n" + user.getEmail());
			}
			if (user.getStore_nm() != null) {
				sb.append("\r\n--" + boundary + "\r\n");
				sb.append("Content-Disposition: form-data; name=\"store_nm\"\r\n\r\n" + user.getStore_nm());
			}
			if (user.getStore_phone() != null) {
				sb.append("\r\n--" + boundary + "\r\n");
				sb.append("Content-Disposition: form-data; name=\"store_phone\"\r\n\r\n" + user.getStore_phone());
			}
			if (user.getAddress_code() != null) {
				sb.append("\r\n--" + boundary + "\r\n");
				sb.append("Content-Disposition: form-data; name=\"address_code\"\r\n\r\n" + user.getAddress_code());
			}
			if (user.getAddress_details() != null) {
				sb.append("\r\n--" + boundary + "\r\n");
				sb.append("Content-Disposition: form-data; name=\"address_details\"\r\n\r\n" + user.getAddress_details());
			}
			if (user.getIntro_msg() != null) {
				sb.append("\r\n--" + boundary + "\r\n");
				sb.append("Content-Disposition: form-data; name=\"intro_msg\"\r\n\r\n" + user.getIntro_msg());
			}
			// Both coordinates must be greater than zero; if either one is zero or negative,
			// neither part is sent.
			if (user.getLatitude() > 0 && user.getLongitude() > 0) {
				sb.append("\r\n--" + boundary + "\r\n");
				sb.append("Content-Disposition: form-data; name=\"latitude\"\r\n\r\n" + String.valueOf(user.getLatitude()));
				sb.append("\r\n--" + boundary + "\r\n");
				sb.append("Content-Disposition: form-data; name=\"longitude\"\r\n\r\n" + String.valueOf(user.getLongitude()));
			}
			sb.append("\r\n--" + boundary + "\r\n");
			sb.append("Content-Disposition: form-data; name=\"user_gb\"\r\n\r\n" + user.getUser_gb());
			// user_st comes from user_gb: 1 sends "S", 2 sends "R", and any other value sends no
			// user_st part at all.
			if (user.getUser_gb() == 1) {
				sb.append("\r\n--" + boundary + "\r\n");
				sb.append("Content-Disposition: form-data; name=\"user_st\"\r\n\r\nS");
			} else if (user.getUser_gb() == 2) {
				sb.append("\r\n--" + boundary + "\r\n");
				sb.append("Content-Disposition: form-data; name=\"user_st\"\r\n\r\nR");
			}

			dos.write(sb.toString().getBytes("UTF-8"));

			LogUtil.d("aa",
					"회원 추가 url=" + urlStr + "?user_nm=" + user.getUser_nm() + "&msg=" + user.getMsg() + "&id=" + user.getId());

			int cnt = 0;
			// Part names use the list position, image1, image2 and so on, so if the first path is
			// skipped the second is still sent as image2.
			for (; imagePath != null && cnt < imagePath.size(); cnt++) {
				LogUtil.d("aa", "파일 패스 " + (cnt + 1) + "=" + imagePath.get(cnt));

				File file = new File(imagePath.get(cnt));
				String decodedImage = "";
				if (file != null) {
					// The string returned here is opened as a file path below; a null or empty
					// result skips this image without ending the loop.
					decodedImage = ImageUtil.decodeFile(file);
				}

				if (decodedImage != null && !decodedImage.equals("")) {
					dos.writeBytes("\r\n--" + boundary + "\r\n");

					// URL-encoding the file name keeps it ASCII, which matters because writeBytes
					// keeps only the low byte of each char.
					String contentdisposition = "Content-Disposition: form-data; name=\"image" + (cnt + 1) + "\"; filename=\""
							+ URLEncoder.encode(file.getName(), "utf-8") + "\"\r\n";
					dos.writeBytes(contentdisposition);

					String mimeType = "Content-Type: application/octet-stream\r\n\r\n";
					dos.writeBytes(mimeType);

					FileInputStream fr = new FileInputStream(decodedImage);
					try {
					// Chunks are at most 1024 bytes. For a 2500-byte file the reads are 1024, 1024
					// and 452; then available() gives 0, read returns 0, and the loop stops.
					int size = Math.min(fr.available(), 1 * 1024);

					byte[] byteBuff = new byte[size];
					int cnt2 = fr.read(byteBuff, 0, size);
					while (cnt2 > 0) {
						DataOutputStream dos2 = new DataOutputStream(conn.getOutputStream());
						dos2.write(byteBuff, 0, cnt2);
						size = Math.min(fr.available(), 1024);
						cnt2 = fr.read(byteBuff, 0, size);
					}
					} finally {
						// The file is closed even when a write to the connection throws.
						fr.close();
					}
				}
			}

			// 전송 시작
			dos.writeBytes("\r\n--" + boundary + "--\r\n");
			// The flush sends everything still buffered, including the closing boundary, before
			// the response is read.
			dos.flush();

			String temp = null;
			// build the string to store the response text from the server
			BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));

			StringBuilder resultSb = new StringBuilder();
			// Lines are joined without separators, which JSON parsing tolerates.
			while ((temp = rd.readLine()) != null) {
				resultSb.append(temp.toString());
			}
			rd.close();
			String result = resultSb.toString();

			if (result == null || result.equals(""))
				return null;
			LogUtil.d("aa", "회원 추가 결과=" + result);

			// The reply must be a JSON object with a "list" array. If "list" is missing, a
			// JSONException is thrown and caught below, and the method returns null.
			JSONObject object = new JSONObject(result);
			JSONArray array = object.getJSONArray("list");

			RequestResult requestResult = new RequestResult();
			Gson gson = new Gson();
			// Only the first element is mapped; an empty array gives null, the same as a failed
			// request.
			if (array.length() > 0)
				requestResult = gson.fromJson(array.get(0).toString(), RequestResult.class);
			else
				requestResult = null;

			return requestResult;
		} catch (Exception ex) {
			// Network, I/O and parse errors are all printed and then fall through to return null,
			// so the listener cannot tell them apart.
			ex.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(RequestResult requestResult) {
		super.onPostExecute(requestResult);
		// The listener runs before the dialog is dismissed and also gets the User that was sent,
		// so it can tell which registration finished.
		if (onJoinUserListener != null)
			onJoinUserListener.onJoinUser(requestResult, user);
		if (progressDialog != null) {
			try {
				// Any exception from dismiss is swallowed, so nothing escapes after the callback
				// has run.
				progressDialog.dismiss();
			} catch (Exception ex) {
			}
		}
	}

	public interface OnJoinUserListener {
		void onJoinUser(RequestResult requestResult, User user);
	}
}
