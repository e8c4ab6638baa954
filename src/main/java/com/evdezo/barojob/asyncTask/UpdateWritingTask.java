/*
 * Updates an existing post by sending one hand-built multipart/form-data POST and then reporting
 * the outcome on the UI thread. onPreExecute shows a progress dialog. doInBackground writes, in
 * this order, the text fields (group_id, content, id, locationJson), then compressed images, then
 * attached files, then location bitmaps saved to files, then the closing boundary. It then parses
 * the first element of the reply's "list" array into a RequestResult. onPostExecute turns that
 * result into a toast, and on status "0" also a RESULT_OK finish, so context must be an Activity.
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
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.model.Writing;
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

public class UpdateWritingTask extends AsyncTask<Void, Void, RequestResult> {

	private Context context;
	private CustomProgressDialog progressDialog;

	private Writing writing;
	/**
	 * These initial lists are replaced by the constructor's arguments, so they may be null; each
	 * upload loop below checks for null before reading the size.
	 */
	private ArrayList<String> imagePath = new ArrayList<String>();
	private ArrayList<String> filePath = new ArrayList<String>();
	private ArrayList<Location> locationList = new ArrayList<Location>();

	public UpdateWritingTask(Context context, Writing writing, ArrayList<String> imagePath, ArrayList<String> filePath,
			ArrayList<Location> locationList) {
		this.context = context;
		this.writing = writing;
		this.imagePath = imagePath;
		this.filePath = filePath;
		this.locationList = locationList;
	}

	@Override
	protected void onPreExecute() {
		// The dialog is shown before doInBackground starts and dismissed only at the end of
		// onPostExecute.
		progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
		super.onPreExecute();
	}

	@Override
	protected RequestResult doInBackground(Void... params) {
		try {
			// Each part is written as CRLF, "--boundary", CRLF, then headers. So the body opens
			// with a blank line, and each value runs right up to the CRLF of the next delimiter.
			String boundary = "boundary";
			// base_url is a format string, and the endpoint path fills its argument.
			String url = context.getString(R.string.base_url, "/mobile/writing/update.do");
			URL httpUrl = new URL(url);
			URLConnection conn = httpUrl.openConnection();

			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			conn.setDoOutput(true);
			// The session cookie comes from the stored preferences, so the server sees the
			// logged-in user.
			conn.addRequestProperty("Cookie", MainApplication.mPreferOptions.getCookie());

			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

			String data = "\r\n--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"group_id\"" + "\r\n\r\n" + writing.getGroup_id()
					+ "\r\n--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"content\"" + "\r\n\r\n" + writing.getContent()
					+ "\r\n--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"id\"" + "\r\n\r\n" + writing.getId()
			;
			// Only Location fields marked with @Expose go into locationJson.
			Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
			String locationJson = gson.toJson(locationList);

			data = data + "\r\n--" + boundary + "\r\n" + "Content-Disposition: form-data; name=\"locationJson\"" + "\r\n\r\n"
					+ locationJson;

			// The text parts are encoded as UTF-8 so non-ASCII content survives. The later header
			// lines use writeBytes, which keeps only the low byte of each char.
			dos.write(data.getBytes("UTF-8"));

			// The debug log is written as a query string and also lists user_id, writing_type,
			// parent_id and file_no, which are not among the parts written above.
			LogUtil.d("aa", "글 추가 url=" + url + "?group_id=" + writing.getGroup_id() + "&user_id=" + writing.getUser_id() + "&writing_type="
					+ writing.getWriting_type() + "&content=" + writing.getContent() + "&parent_id=" + writing.getParent_id() + "&file_no="
					+ writing.getFile_no() + "&locationJson=" + locationJson);

			// Image parts are named image1, image2, … after their position in imagePath.
			int index = 0;
			while (imagePath != null && index < imagePath.size()) {
				LogUtil.d("aa", "파일 패스 " + (index + 1) + "=" + imagePath.get(index));

				File uploadFile = new File(imagePath.get(index));

				String compressedImagePath = "";

				if (uploadFile != null) {
					// The bytes sent come from the path decodeFile returns, not from the original
					// file. A null or empty result skips this image, but index still advances. For
					// example, if image 2 is skipped, image3 follows image1.
					compressedImagePath = ImageUtil.decodeFile(uploadFile);
				}

				if (null != compressedImagePath && !compressedImagePath.equals("")) {
					dos.writeBytes("\r\n--" + boundary + "\r\n");
					// The file name is URL-encoded into ASCII because writeBytes would drop the
					// high byte of non-ASCII chars.
					dos.writeBytes("Content-Disposition: form-data; name=\"image" + (index + 1) + "\"; filename=\""
							+ URLEncoder.encode(uploadFile.getName(), "utf-8") + "\"\r\n");
					dos.writeBytes("Content-Type: application/octet-stream\r\n\r\n");

					FileInputStream mFileInputStream = new FileInputStream(compressedImagePath);
					try {
						// Chunks hold at most 1024 bytes. For a 2500-byte file the reads return
						// 1024, 1024 and 452. Then available() is 0, the read asks for 0 bytes and
						// returns 0, and the loop ends.
						int bytesAvailable = mFileInputStream.available();
						int bufferSize = Math.min(bytesAvailable, 1024);

						byte[] buffer = new byte[bufferSize];
						int bytesRead = mFileInputStream.read(buffer, 0, bufferSize);

						while (bytesRead > 0) {
							// A fresh wrapper over the connection's stream is made for each chunk,
							// and dos keeps the last one for all later writes.
							dos = new DataOutputStream(conn.getOutputStream());
							dos.write(buffer, 0, bytesRead);
							bytesAvailable = mFileInputStream.available();
							bufferSize = Math.min(bytesAvailable, 1024);
							bytesRead = mFileInputStream.read(buffer, 0, bufferSize);

						}
					}
					finally {
						// The input file is closed even when a write to the connection throws.
						mFileInputStream.close();
					}
				}

				index++;
			}

			index = 0;
			// Attached files are sent as-is under file1, file2, …, with no compression and no
			// skipping.
			while (filePath != null && index < filePath.size()) {
				LogUtil.d("aa", "파일 패스 " + (index + 1) + "=" + filePath.get(index));

				File uploadFile = new File(filePath.get(index));

				dos.writeBytes("\r\n--" + boundary + "\r\n");
				dos.writeBytes("Content-Disposition: form-data; name=\"file" + (index + 1) + "\"; filename=\""
						+ URLEncoder.encode(uploadFile.getName(), "utf-8") + "\"\r\n");
				dos.writeBytes("Content-Type: application/octet-stream\r\n\r\n");

				FileInputStream mFileInputStream = new FileInputStream(filePath.get(index));
				try {
					int bytesAvailable = mFileInputStream.available();
					int bufferSize = Math.min(bytesAvailable, 1024);

					byte[] buffer = new byte[bufferSize];
					int bytesRead = mFileInputStream.read(buffer, 0, bufferSize);

					while (bytesRead > 0) {
						dos = new DataOutputStream(conn.getOutputStream());
						dos.write(buffer, 0, bytesRead);
						bytesAvailable = mFileInputStream.available();
						bufferSize = Math.min(bytesAvailable, 1024);
						bytesRead = mFileInputStream.read(buffer, 0, bufferSize);

					}
				}
				finally {
					mFileInputStream.close();
				}

				index++;
			}

			index = 0;
			while (locationList != null && index < locationList.size()) {
				// Entries without a bitmap are skipped. index is advanced before continue so the
				// loop cannot repeat the same entry. Part numbers keep the list position, so gaps
				// appear. For example, if only entry 3 has a bitmap, the part is location3.
				if (locationList.get(index).getBitmap() == null) {
					index++;
					continue;
				}
				// The bitmap is first written to a file by storeImage, and the returned path is
				// both named in the header and read for the body.
				String picturePath = ImageUtil.storeImage(locationList.get(index).getBitmap(), true);
				LogUtil.d("aa", "파일 패스 " + (index + 1) + "=" + picturePath);

				File uploadFile = new File(picturePath);
				dos.writeBytes("\r\n--" + boundary + "\r\n");
				dos.writeBytes("Content-Disposition: form-data; name=\"location" + (index + 1) + "\"; filename=\""
						+ URLEncoder.encode(uploadFile.getName(), "utf-8") + "\"\r\n");
				dos.writeBytes("Content-Type: application/octet-stream\r\n\r\n");

				FileInputStream mFileInputStream = new FileInputStream(picturePath);
				try {
					int bytesAvailable = mFileInputStream.available();
					int bufferSize = Math.min(bytesAvailable, 1024);

					byte[] buffer = new byte[bufferSize];
					int bytesRead = mFileInputStream.read(buffer, 0, bufferSize);

					while (bytesRead > 0) {
						dos = new DataOutputStream(conn.getOutputStream());
						dos.write(buffer, 0, bytesRead);
						bytesAvailable = mFileInputStream.available();
						bufferSize = Math.min(bytesAvailable, 1024);
						bytesRead = mFileInputStream.read(buffer, 0, bufferSize);

					}
				}
				finally {
					mFileInputStream.close();
				}

				index++;
			}

			// The closing delimiter with its trailing "--" ends the body, so it must come after
			// every part.
			dos.writeBytes("\r\n--" + boundary + "--\r\n");
			// Flushing before getInputStream makes sure all buffered parts reach the server before
			// the reply is awaited.
			dos.flush();

			StringBuilder sb = new StringBuilder();
			BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			String line;

			while ((line = rd.readLine()) != null) {
				// readLine strips line breaks, so the JSON reply is joined into one line.
				sb.append(line.toString());
			}
			rd.close();

			String jsonString = sb.toString();

			if (null != jsonString && !jsonString.equals("")) {

				LogUtil.d("aa", "글 추가 결과=" + jsonString);

				JSONObject jobject = new JSONObject(jsonString);
				// If "list" is missing, getJSONArray throws, and the catch below turns that into a
				// null result.
				JSONArray jArray = jobject.getJSONArray("list");

				if (jArray != null) {
					Gson mGson = new Gson();
					RequestResult dataObject = new RequestResult();

					// Only the first element is used. An empty list falls through to return null,
					// which onPostExecute reports as a failure.
					if (jArray.length() > 0) {
						return mGson.fromJson(jArray.get(0).toString(), RequestResult.class);
					}
				}

			}
		}
		catch (Exception e) {
			// Any network, I/O or JSON error is printed, and the task yields null, which shows the
			// failure toast.
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(RequestResult result) {
		super.onPostExecute(result);

		if (result != null) {
			// Status "0" means success: the caller gets RESULT_OK and the screen closes. A null
			// result shows the failure message.
			if ("0".equals(result.get_STATUS())) {
				((Activity) context).setResult(Activity.RESULT_OK);
				((Activity) context).finish();

				ToastUtil.show(context, context.getString(R.string.update_success_msg));
			}
			else {
				ToastUtil.show(context, context.getString(R.string.update_fail_msg));
			}
		}
		else {
			ToastUtil.show(context, context.getString(R.string.update_fail_msg));
		}

		// Dismissal comes last, after the Activity may already have been finished above. Any
		// exception from dismiss is ignored.
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			}
			catch (Exception e) {

			}
		}
	}

}
