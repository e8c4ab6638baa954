/*
 * Sends an advertisement's fields and any number of image files as a multipart/form-data POST
 * built by hand over URLConnection, then shows a success or failure toast. doInBackground writes
 * the text parts, then one file part for each image path that ImageUtil.decodeFile turns into a
 * non-empty path, then the closing boundary. It then reads the whole reply and maps the first
 * element of its list array to a RequestResult. When the status is "0", onPostExecute sets
 * RESULT_OK and finishes the context, so the task must be given an Activity.
 */
package com.evdezo.barojob.asyncTask;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.R;
import com.evdezo.barojob.model.Advertisement;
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

public class UpdateAdvertisementTask extends AsyncTask<Void, Void, RequestResult> {
	private Context context;
	private Advertisement advertisement;
	/**
	 * The empty default is replaced by the constructor argument, which may be null; the upload
	 * loop checks for that.
	 */
	private ArrayList<String> imagePath = new ArrayList<String>();
	private CustomProgressDialog progressDialog;

	public UpdateAdvertisementTask(Context context, Advertisement advertisement, ArrayList<String> imagePath) {
		this.context = context;
		this.advertisement = advertisement;
		this.imagePath = imagePath;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
		super.onPreExecute();
	}

	@Override
	protected RequestResult doInBackground(Void... params) {
		try {
			String url = context.getString(R.string.base_url, "/mobile/advertisement/update.do");
			URLConnection conn = new URL(url).openConnection();
			// Every part starts with CRLF, two dashes and this value, and the body ends with the
			// same marker followed by two more dashes.
			String boundary = "boundary";
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			// Enabling output lets the multipart body below be written to the connection.
			conn.setDoOutput(true);
			conn.addRequestProperty("Cookie", MainApplication.mPreferOptions.getCookie());

			DataOutputStream outputStream = new DataOutputStream(conn.getOutputStream());
			// Each text part is a boundary line, a Content-Disposition header naming the field, a
			// blank line and then the value. Values are joined by string concatenation, so a null
			// getter result is sent as the text null.
			String data = "\r\n--" + boundary + "\r\n" + "Content-Disposition: form-data; name=\"id\"\r\n\r\n" + advertisement.getId() +
			              "\r\n--" + boundary + "\r\n" + "Content-Disposition: form-data; name=\"keep_image_fl\"\r\n\r\n" + advertisement.getKeep_image_fl() +
			              "\r\n--" + boundary + "\r\n" + "Content-Disposition: form-data; name=\"location\"\r\n\r\n" + advertisement.getLocation() +
			              "\r\n--" + boundary + "\r\n" + "Content-Disposition: form-data; name=\"advertise_type\"\r\n\r\n" + advertisement.getAdvertise_type() +
			              "\r\n--" + boundary + "\r\n" + "Content-Disposition: form-data; name=\"advertise_nm\"\r\n\r\n" + advertisement.getAdvertise_nm() +
			              "\r\n--" + boundary + "\r\n" + "Content-Disposition: form-data; name=\"advertise_content\"\r\n\r\n" + advertisement.getAdvertise_content();
			// The text parts are written as UTF-8 bytes. The header lines below use writeBytes,
			// which keeps only the low byte of each char, and the file name is URL-encoded so that
			// it stays ASCII.
			outputStream.write(data.getBytes("UTF-8"));

			if (imagePath != null) {
				for (int j = 0; j < imagePath.size(); j++) {

					LogUtil.d("aa", "파일 패스 " + (j + 1) + "=" + imagePath.get(j));

					File file = new File(imagePath.get(j));
					String uploadPath = "";
					if (file != null) {
						// decodeFile supplies the path of the bytes to send. A null or empty
						// result skips this image, but part names still follow j, so with three
						// paths where the second fails, image1 and image3 are sent and image2 is
						// missing.
						uploadPath = ImageUtil.decodeFile(file);
					}

					if (uploadPath != null && !uploadPath.equals("")) {
						outputStream.writeBytes("\r\n--" + boundary + "\r\n");
						// Part names are numbered from one, so index 0 becomes image1.
						outputStream.writeBytes("Content-Disposition: form-data; name=\"" + "image" + (j + 1) + "\"; filename=" + "\"" + URLEncoder.encode(file.getName(), "utf-8") + "\"" + "\r\n");
						outputStream.writeBytes("Content-Type: application/octet-stream" + "\r\n\r\n");

						FileInputStream fileInputStream = new FileInputStream(uploadPath);
						try {
						int maxBufferSize = 1024;
						int bufferSize;
						// Each pass reads at most 1024 bytes, sized by available(). The loop stops
						// when a read returns zero or -1.
						bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
						byte[] buffer = new byte[bufferSize];
						int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
						while (bytesRead > 0) {
							new DataOutputStream(conn.getOutputStream()).write(buffer, 0, bytesRead);
							bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
							bytesRead = fileInputStream.read(buffer, 0, bufferSize);

						}
						} finally {
							// The file stream is closed even if a read or write throws.
							fileInputStream.close();
						}
					}
				}
			}

			// The closing marker ends the multipart body before the reply is read.
			outputStream.writeBytes("\r\n--" + boundary + "--\r\n");
			outputStream.flush();
			outputStream.close();

			BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line = null;
			// Lines are joined without their line breaks, which the JSON parsing below does not
			// need.
			while ((line = br.readLine()) != null) {
				sb.append(line.toString());
			}
			br.close();

			String result = sb.toString();

			if (result != null && !result.equals("")) {
				LogUtil.d("aa", "푸시알림 추가 결과=" + result);

				JSONObject jsonObj = new JSONObject(result);
				// A missing or non-array list throws, and the catch turns that into a null result.
				JSONArray jsonArray = jsonObj.getJSONArray("list");

				Gson searchGson = new Gson();
				RequestResult requestResult = null;
				if (jsonArray.length() > 0) {
					requestResult = searchGson.fromJson(jsonArray.get(0).toString(), RequestResult.class);
				}

				return requestResult;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Null means an empty reply or any caught exception, including a malformed reply.
		return null;
	}

	@Override
	protected void onPostExecute(RequestResult requestResult) {
		super.onPostExecute(requestResult);

		if (requestResult != null) {
			// Only the status string "0" counts as success. The host Activity is given RESULT_OK
			// and finished before the toast appears.
			if ("0".equals(requestResult.get_STATUS())) {
				((Activity) context).setResult(Activity.RESULT_OK);
				((Activity) context).finish();
				ToastUtil.show(context, context.getString(R.string.add_success_msg));
			} else {
				ToastUtil.show(context, context.getString(R.string.add_fail_msg));
			}
		} else {
			// A null result, whether from a network, parse or empty-list failure, shows the same
			// failure toast as a non-zero status.
			ToastUtil.show(context, context.getString(R.string.add_fail_msg));
		}

		if (progressDialog != null) {
			try {
				// Any exception from dismiss is ignored so that it cannot break the end of the
				// task.
				progressDialog.dismiss();
			} catch (Exception e) {
			}
		}
	}
}
