/*
 * Reports the edits to a push alarm to the server as a multipart/form-data POST, showing a
 * progress dialog while it runs. The background step writes the text fields first, then the image,
 * file and location-bitmap parts, then the closing delimiter. It then reads the response, whose
 * first "list" entry becomes a RequestResult, or null on any failure. On the UI thread,
 * onPostExecute shows a toast, and after a non-test success it sets RESULT_OK and finishes the
 * calling Activity.
 */
package com.evdezo.barojob.asyncTask;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.R;
import com.evdezo.barojob.model.Location;
import com.evdezo.barojob.model.PushAlarm;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.myUtils.ImageUtil;
import com.evdezo.barojob.utils.LogUtil;
import com.evdezo.barojob.utils.ToastUtil;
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

public class UpdatePushAlarmTask extends AsyncTask<Void, Void, RequestResult> {

	private CustomProgressDialog progressDialog;
	/**
	 * Cast to Activity in onPostExecute after a non-test success, so the task must be started with
	 * an Activity context.
	 */
	private Context context;
	private PushAlarm pushAlarm;
	/**
	 * The constructor replaces these lists with the caller's references, which may be null; each
	 * upload loop checks for null before reading them.
	 */
	private ArrayList<String> imagePath = new ArrayList<String>();
	private ArrayList<String> filePath = new ArrayList<String>();
	private ArrayList<Location> locationList = new ArrayList<Location>();

	public UpdatePushAlarmTask(Context context, PushAlarm pushAlarm, ArrayList<String> imagePath, ArrayList<String> filePath, ArrayList<Location> locationList) {
		this.context = context;
		this.pushAlarm = pushAlarm;
		this.imagePath = imagePath;
		this.filePath = filePath;
		this.locationList = locationList;
	}

	@Override
	protected void onPreExecute() {
		// Created on the UI thread before the background work starts, and dismissed at the end of
		// onPostExecute.
		progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
		super.onPreExecute();
	}

	@Override
	protected RequestResult doInBackground(Void... params) {
		try {
			// base_url is a format string that takes the endpoint path as its argument.
			String url_string = context.getString(R.string.base_url, "/mobile/pushalarm/updatePushAlarm.do");
			URLConnection conn = (new URL(url_string)).openConnection();

			// Every part starts with CRLF, "--" and this boundary, and the body ends with
			// "--boundary--", so the value must match the one declared in the Content-Type header.
			String boundary = "boundary";
			String crlf = "\r\n";
			String twoHyphens = "--";
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			// Needed before getOutputStream so the connection accepts a request body.
			conn.setDoOutput(true);
			// 쿠키값 넣기
			conn.addRequestProperty("Cookie", MainApplication.mPreferOptions.getCookie());

			DataOutputStream request = new DataOutputStream(conn.getOutputStream());
			StringBuilder sb = new StringBuilder();

			// The body opens with "\r\n--boundary\r\n" and this part's header. push_type is always
			// sent as the constant 4, not read from pushAlarm.
			sb.append(crlf + twoHyphens + boundary + crlf + "Content-Disposition: form-data; name=\"push_type\"" + crlf + crlf + 4);
			sb.append(crlf + twoHyphens + boundary + crlf);
			sb.append("Content-Disposition: form-data; name=\"id\"" + crlf + crlf + pushAlarm.getId());
			sb.append(crlf + twoHyphens + boundary + crlf);
			sb.append("Content-Disposition: form-data; name=\"msg_type\"" + crlf + crlf + pushAlarm.getMsg_type());
			sb.append(crlf + twoHyphens + boundary + crlf);
			sb.append("Content-Disposition: form-data; name=\"title\"" + crlf + crlf + pushAlarm.getTitle());
			sb.append(crlf + twoHyphens + boundary + crlf);
			sb.append("Content-Disposition: form-data; name=\"msg\"" + crlf + crlf + pushAlarm.getMsg());
			sb.append(crlf + twoHyphens + boundary + crlf);
			sb.append("Content-Disposition: form-data; name=\"popup_fl\"" + crlf + crlf + pushAlarm.getPopup_fl());
			sb.append(crlf + twoHyphens + boundary + crlf);
			sb.append("Content-Disposition: form-data; name=\"test_fl\"" + crlf + crlf + pushAlarm.getTest_fl());
			sb.append(crlf + twoHyphens + boundary + crlf);
			sb.append("Content-Disposition: form-data; name=\"click_type\"" + crlf + crlf + pushAlarm.getClick_type());
			sb.append(crlf + twoHyphens + boundary + crlf);
			sb.append("Content-Disposition: form-data; name=\"keep_image_fl\"" + crlf + crlf + pushAlarm.getKeep_image_fl());
			sb.append(crlf + twoHyphens + boundary + crlf);
			sb.append("Content-Disposition: form-data; name=\"keep_file_fl\"" + crlf + crlf + pushAlarm.getKeep_file_fl());
			sb.append(crlf + twoHyphens + boundary + crlf);
			sb.append("Content-Disposition: form-data; name=\"keep_map_fl\"" + crlf + crlf + pushAlarm.getKeep_map_fl());
			// radius is sent only when it is positive, so 0 or a negative value leaves the field
			// out.
			if (pushAlarm.getRadius() > 0) {
				sb.append(crlf + twoHyphens + boundary + crlf);
				sb.append("Content-Disposition: form-data; name=\"radius\"" + crlf + crlf + pushAlarm.getRadius());
			}
			// receiver_ids is sent whenever it is non-null, even if empty. beacon_ids and
			// sensingLocationJson below are also skipped when empty.
			if (pushAlarm.getReceiver_ids() != null) {
				sb.append(crlf + twoHyphens + boundary + crlf);
				sb.append("Content-Disposition: form-data; name=\"receiver_ids\"" + crlf + crlf + pushAlarm.getReceiver_ids());
			}
			if (pushAlarm.getBeacon_ids() != null && !pushAlarm.getBeacon_ids().equals("")) {
				sb.append(crlf + twoHyphens + boundary + crlf);
				sb.append("Content-Disposition: form-data; name=\"beacon_ids\"" + crlf + crlf + pushAlarm.getBeacon_ids());
			}
			if (pushAlarm.getSensingLocationJson() != null && !pushAlarm.getSensingLocationJson().equals("")) {
				sb.append(crlf + twoHyphens + boundary + crlf);
				sb.append("Content-Disposition: form-data; name=\"sensingLocationJson\"" + crlf + crlf + pushAlarm.getSensingLocationJson());
			}
			// 위치정보를 관리하는 jsonString
			Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
			// Only Location fields marked @Expose are serialized. An empty list gives "[]" and a
			// null list gives "null", so this part is always present.
			String locationJson = gson.toJson(locationList);
			sb.append(crlf + twoHyphens + boundary + crlf);
			sb.append("Content-Disposition: form-data; name=\"locationJson\"" + crlf + crlf + locationJson);

			// All text parts go out in one UTF-8 write. The part headers below use writeBytes,
			// which keeps only the low byte of each char.
			request.write(sb.toString().getBytes("UTF-8"));

			LogUtil.d("aa", "푸시알림 추가 url=" + url_string + "?push_type=" + pushAlarm.getPush_type() + "&msg_type=" + pushAlarm.getMsg_type() + "&title=" + pushAlarm.getTitle() + "&msg=" + pushAlarm.getMsg() + "&locationJson=" + locationJson);

			for (int i = 0; imagePath != null && i < imagePath.size(); i++) {
				LogUtil.d("aa", "파일 패스 " + (i + 1) + "=" + imagePath.get(i));
				File file = new File(imagePath.get(i));

				String file_Path = "";
				if (file != null) {
					// Each image is replaced by the path ImageUtil.decodeFile returns, and the
					// bytes are uploaded from that path. The part's filename still comes from the
					// original file.
					file_Path = ImageUtil.decodeFile(file);
				}
				// An image with a null or empty decoded path is skipped entirely. Parts keep
				// index-based names, so skipping the second of three images sends image1 and
				// image3.
				if (file_Path != null && !file_Path.equals("")) {
					request.writeBytes(crlf + twoHyphens + boundary + crlf);
					// The filename is URL-encoded so it is plain ASCII and survives writeBytes.
					request.writeBytes("Content-Disposition: form-data; name=\"" + "image" + (i + 1) + "\"; filename=\"" + URLEncoder.encode(file.getName(), "utf-8") + "\"" + crlf);
					request.writeBytes("Content-Type: application/octet-stream" + crlf + crlf);
					FileInputStream fileInputStream = new FileInputStream(file_Path);
					try {
					int fileByteLength = fileInputStream.available(); // available: 다음 메서드 호출로 읽거나
																		// 건너뛸수 있는 바이트의，또는 이 입력 스트림의 이 인터페이스에
																		// 메서드 호출을 하여 입력 스트림으로부터 차단되지 않고 읽힐 수 있는
																		// 예상 바이트 수를 반환합니다
					int bytesAvailable = Math.min(fileByteLength, 1024);
					byte[] buffer = new byte[bytesAvailable];
					int bytesRead = fileInputStream.read(buffer, 0, bytesAvailable);
					while (bytesRead > 0) {
						request = new DataOutputStream(conn.getOutputStream());
						request.write(buffer, 0, bytesRead);
						bytesAvailable = Math.min(fileInputStream.available(), 1024);
						bytesRead = fileInputStream.read(buffer, 0, bytesAvailable);
					}
					} finally {
						fileInputStream.close();
					}
				}

			}

			// Plain files are sent as file1..fileN straight from their paths, without decoding. A
			// missing file throws, and the whole task then returns null.
			for (int i = 0; filePath != null && i < filePath.size(); i++) {
				LogUtil.d("aa", "파일 패스 " + (i + 1) + "=" + filePath.get(i));
				File file = new File(filePath.get(i));
				request.writeBytes(crlf + twoHyphens + boundary + crlf);
				request.writeBytes("Content-Disposition: form-data; name=\"" + "file" + (i + 1) + "\"; filename=\"" + URLEncoder.encode(file.getName(), "utf-8") + "\"" + crlf);
				request.writeBytes("Content-Type: application/octet-stream" + crlf + crlf);
				FileInputStream fileInputStream = new FileInputStream(filePath.get(i));
				try {
				int fileByteLength = fileInputStream.available(); // available: 다음
																	// 메서드 호출로 읽거나
																	// 건너뛸수 있는 바이트의，또는 이 입력 스트림의
																	// 이 인터페이스에 메서드 호출을 하여 입력
																	// 스트림으로부터 차단되지 않고 읽힐 수 있는 예상
																	// 바이트 수를 반환합니다
				int bytesAvailable = Math.min(fileByteLength, 1024);
				byte[] buffer = new byte[bytesAvailable];
				int bytesRead = fileInputStream.read(buffer, 0, bytesAvailable);
				while (bytesRead > 0) {
					request = new DataOutputStream(conn.getOutputStream());
					request.write(buffer, 0, bytesRead);
					bytesAvailable = Math.min(fileInputStream.available(), 1024);
					bytesRead = fileInputStream.read(buffer, 0, bytesAvailable);
				}
				} finally {
					fileInputStream.close();
				}
			}

			// Only locations that hold a bitmap are uploaded. Each bitmap is first stored as a
			// file by ImageUtil.storeImage.
			for (int i = 0; locationList != null && i < locationList.size(); i++) {
				if (locationList.get(i).getBitmap() != null) {
					// 위치 이미지를 파일로 저장
					String filePath = ImageUtil.storeImage(locationList.get(i).getBitmap(), true);
					LogUtil.d("aa", "파일 패스 " + (i + 1) + "=" + filePath);
					File file = new File(filePath);
					request.writeBytes(crlf + twoHyphens + boundary + crlf);
					// The part name locationN uses the list position plus one, the same position
					// the entry has in the locationJson array.
					request.writeBytes("Content-Disposition: form-data; name=\"" + "location" + (i + 1) + "\"; filename=\"" + URLEncoder.encode(file.getName(), "utf-8") + "\"" + crlf);
					request.writeBytes("Content-Type: application/octet-stream" + crlf + crlf);
					FileInputStream fileInputStream = new FileInputStream(filePath);
					try {
					int fileByteLength = fileInputStream.available(); // available: 다음 메서드 호출로 읽거나 건너뛸 수 있는 바이트의 또는 이 입력 스트림의 이 인터페이스에 메서드 호출을 하여 입력 스트림으로부터 차단되지 않고 읽을 수 있는 예상 바이트 수를 반환합니다
					int bytesAvailable = Math.min(fileByteLength, 1024);
					byte[] buffer = new byte[bytesAvailable];
					int bytesRead = fileInputStream.read(buffer, 0, bytesAvailable);
					while (bytesRead > 0) {
						request = new DataOutputStream(conn.getOutputStream());
						request.write(buffer, 0, bytesRead);
						bytesAvailable = Math.min(fileInputStream.available(), 1024);
						bytesRead = fileInputStream.read(buffer, 0, bytesAvailable);
					}
					} finally {
						fileInputStream.close();
					}
				}
			}

			// The closing delimiter has trailing hyphens to end the multipart body. flush pushes
			// everything out before the response is requested.
			request.writeBytes(crlf + twoHyphens + boundary + twoHyphens + crlf);
			request.flush();

			// getInputStream sends the request and waits for the reply. The response lines are
			// joined without line breaks.
			BufferedReader input = new BufferedReader(new InputStreamReader((conn.getInputStream()), "UTF-8"));
			sb = new StringBuilder();
			String line;

			try {
				while ((line = input.readLine()) != null) {
					sb.append(line.toString());
				}
			} finally {
				input.close();
			}

			String resultLoginData = sb.toString();
			if (resultLoginData != null && !resultLoginData.equals("")) {
				LogUtil.d("aa", "푸시알림 추가 결과=" + resultLoginData);
				// The expected response is {"list":[{...}]}. A missing "list" throws and yields
				// null, and an empty list or empty body falls through to return null.
				JSONObject jsonObject = new JSONObject(resultLoginData);
				JSONArray jsonArray = jsonObject.getJSONArray("list");
				Gson gson2 = new Gson();
				RequestResult result = new RequestResult();
				if (jsonArray.length() > 0) {
					// Only the first list entry is mapped to RequestResult; any other entries are
					// ignored.
					result = gson2.fromJson(jsonArray.get(0).toString(), RequestResult.class);
					return result;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Any failure (network, file or JSON) returns null, which onPostExecute reports as an
			// update failure.
			return null;
		}

		return null;
	}

	@Override
	protected void onPostExecute(RequestResult result) {
		super.onPostExecute(result);
		if (result != null) {
			// A status of "0" means success. For a test send, only a toast is shown and the screen
			// stays open; otherwise the caller gets RESULT_OK and the Activity finishes.
			if ("0".equals(result.get_STATUS())) {
				if ("Y".equals(pushAlarm.getTest_fl())) { // 테스트 발송이 성공한 경우
					ToastUtil.show(context, context.getString(R.string.test_send_success_msg));
				} else {
					((Activity) context).setResult(Activity.RESULT_OK);
					((Activity) context).finish();
					ToastUtil.show(context, context.getString(R.string.update_success_msg));
				}
			} else {
				ToastUtil.show(context, context.getString(R.string.update_fail_msg));
			}
		} else {
			ToastUtil.show(context, context.getString(R.string.update_fail_msg));
		}
		// Any exception from dismiss is swallowed, so the result handling above is not
		// interrupted.
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {

			}
		}
	}

}
