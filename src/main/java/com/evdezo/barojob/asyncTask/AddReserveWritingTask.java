/*
 * Uploads a scheduled ("reserve") writing to the server as one multipart/form-data POST and
 * reports the outcome on the calling screen. The constructor stores the writing, the attachment
 * paths, the locations and the reserve time. onPreExecute shows a progress dialog. doInBackground
 * writes the text fields, then the image, file and location-bitmap parts, closes the body and
 * parses the JSON reply into a RequestResult. onPostExecute turns that result into a toast and, on
 * success, finishes the Activity. Every exception inside doInBackground, from I/O to JSON parsing,
 * ends as a null result.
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

public class AddReserveWritingTask extends AsyncTask<Void, Void, RequestResult> {

	private Context mContext;

	private Writing writing;

	/**
	 * imagePath, filePath and mLocationList may each be null, in which case doInBackground skips
	 * that whole group of parts.
	 */
	private ArrayList<String> imagePath = new ArrayList<String>();

	private ArrayList<String> filePath = new ArrayList<String>();
	
	private ArrayList<Location> mLocationList = new ArrayList<Location>();
	
	/**
	 * Sent unchanged as the reserve_time field; no formatting or checking is done here.
	 */
	private String reserve_time = "";

	private CustomProgressDialog progressDialog;


	/**
	 * These arguments replace the empty lists the fields start with, so a null argument leaves the
	 * field null.
	 */
	public AddReserveWritingTask(Context context, Writing writing, 
			ArrayList<String> imagePath, ArrayList<String> filePath, ArrayList<Location> mLocationList, String reserve_time) {

		mContext = context;
		this.writing = writing;

		this.imagePath = imagePath;
		this.filePath = filePath;
		this.mLocationList = mLocationList;
		
		this.reserve_time = reserve_time;
	}

	@Override
	protected void onPreExecute() {

		// Shown before the upload starts and dismissed in onPostExecute whatever the result.
		progressDialog = CustomProgressDialog.show(mContext, "", "", true, true, null);
		super.onPreExecute();
	}

	@Override
	protected RequestResult doInBackground(Void... arg0) {

		try {
			String urlStr = mContext.getString(R.string.base_url, "/mobile/writing/saveReserve.do");
			URL url = new URL(urlStr);

			URLConnection conn = url.openConnection();
			// The literal "boundary" set here must match every separator written below,
			// "\r\n--boundary\r\n" between parts and "--boundary--" at the end.
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + "boundary");

			conn.setDoOutput( true );
			// Sends the cookie string kept in MainApplication.mPreferOptions with the request.
			conn.addRequestProperty("Cookie", MainApplication.mPreferOptions.getCookie());

			DataOutputStream request = new DataOutputStream( conn.getOutputStream()); 

			StringBuilder sb = new StringBuilder();
			sb.append("\r\n--" + "boundary" + "\r\n");
			sb.append("Content-Disposition: form-data; name=\"group_id\"\r\n\r\n"
					+ writing.getGroup_id());
			sb.append("\r\n--" + "boundary" + "\r\n");
			sb.append("Content-Disposition: form-data; name=\"user_id\"\r\n\r\n"+ writing.getUser_id());
			sb.append("\r\n--" + "boundary" + "\r\n");
			sb.append("Content-Disposition: form-data; name=\"writing_type\"\r\n\r\n" + writing.getWriting_type());
			sb.append("\r\n--" + "boundary" + "\r\n");
			sb.append("Content-Disposition: form-data; name=\"content\"\r\n\r\n" + writing.getContent());
			sb.append("\r\n--" + "boundary" + "\r\n");
			sb.append("Content-Disposition: form-data; name=\"file_no\"\r\n\r\n" + writing.getFile_no());
			// The board and the users picked in AddWritingActivity (comma lists of ids).
			sb.append("\r\n--boundary\r\nContent-Disposition: form-data; name=\"writingmode_id\"\r\n\r\n" + writing.getWritingmode_id());
			sb.append("\r\n--boundary\r\nContent-Disposition: form-data; name=\"receiver_ids\"\r\n\r\n" + writing.getReceiver_ids());
			sb.append("\r\n--boundary\r\nContent-Disposition: form-data; name=\"referencer_ids\"\r\n\r\n" + writing.getReferencer_ids());
			sb.append("\r\n--boundary\r\nContent-Disposition: form-data; name=\"grantor_ids\"\r\n\r\n" + writing.getGrantor_ids());
			// parent_id is sent only when it is positive, so 0 or a negative id leaves the part
			// out entirely.
			if(writing.getParent_id() > 0) {

				sb.append("\r\n--" + "boundary" + "\r\n");
				sb.append("Content-Disposition: form-data; name=\"parent_id\"\r\n\r\n" + writing.getParent_id());
			}
			sb.append("\r\n--" + "boundary" + "\r\n");
			sb.append("Content-Disposition: form-data; name=\"reserve_time\"\r\n\r\n" + reserve_time);
			// Only Location fields marked with Gson's @Expose go into locationJson; the bitmaps
			// are uploaded as separate location parts further down.
			Gson locationGson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
			String loacationJson = locationGson.toJson(mLocationList);
			sb.append("\r\n--" + "boundary" + "\r\n");
			sb.append("Content-Disposition: form-data; name=\"locationJson\"\r\n\r\n" + loacationJson);

			// The text fields are written as plain UTF-8 bytes, so long text is not limited in size.
			request.write(sb.toString().getBytes("UTF-8"));

			LogUtil.d("aa", "예약글 추가 url=" + urlStr
					+"?group_id=" + writing.getGroup_id() 
					+ "&user_id=" + writing.getUser_id()
					+ "&writing_type=" + writing.getWriting_type()
					+ "&content=" + writing.getContent()
					+ "&parent_id=" + writing.getParent_id()
					+ "&file_no=" + writing.getFile_no()
					+ "&locationJson=" + loacationJson
					);

			if(imagePath != null) {

				// image
				for(int i = 0; i < imagePath.size(); i++) {

					// Part names use 1-based list positions, so the second path becomes image2.
					int index = i + 1;

					LogUtil.d("aa", "파일 패스 " + index + "=" + imagePath.get(i));

					File fImage = new File(imagePath.get(i));

					String fImagePath = "";

					if(fImage != null) {
						// decodeFile yields the path whose bytes are uploaded, while the part's
						// filename still comes from the original file. If it returns null or an
						// empty string the image is skipped and its number stays unused: with
						// paths A, B, C and B skipped, the request carries image1 and image3.
						fImagePath = ImageUtil.decodeFile(fImage);
					}

					if(fImagePath != null && !fImagePath.equals("")) {

						request.writeBytes("\r\n--" + "boundary" + "\r\n");
						request.writeBytes("Content-Disposition: form-data; name=\"image"+ index +"\"; filename=\"" + URLEncoder.encode(fImage.getName(), "utf-8") + "\"\r\n");

						request.writeBytes("Content-Type: application/octet-stream\r\n\r\n"); 


						FileInputStream fis = new FileInputStream(fImagePath);
						try {

						// Chunked copy. For a regular file, available() gives the bytes left, so a
						// 2500-byte file reads 1024, 1024, then 452; after that bufferSize is 0,
						// read returns 0 and the loop ends. An empty file gives a zero-length
						// buffer and writes nothing.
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
				}
			}

			// Files are streamed as they are, as file1..fileN, without the decodeFile step the
			// images go through.
			if(filePath != null) {

				// file

				for(int i = 0; i < filePath.size(); i++) {

					int index = i + 1;
					LogUtil.d("aa", "파일 패스 " + index + "=" + filePath.get(i));

					File f = new File(filePath.get(i));


					request.writeBytes("\r\n--" + "boundary" + "\r\n");
					request.writeBytes("Content-Disposition: form-data; name=\"file"+ index +"\"; filename=\"" + URLEncoder.encode(f.getName(), "utf-8") + "\"\r\n");

					request.writeBytes("Content-Type: application/octet-stream\r\n\r\n"); 


					FileInputStream fis = new FileInputStream(filePath.get(i));

					int bufferSize = Math.min(fis.available(), 1024);		
					byte[] buffer = new byte[bufferSize];

					for (int length = fis.read(buffer, 0, bufferSize); length > 0; length = fis.read(buffer, 0, bufferSize)) {
						DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
						dos.write(buffer, 0, length);	                   

						bufferSize = Math.min(fis.available(), 1024);    
					}

					fis.close();	
				}
			}
			
			// Only locations with a bitmap get a part. Numbering follows the list position, so if
			// only the second location has a bitmap it is sent as location2.
			if(mLocationList != null) {

				for(int i = 0; i < mLocationList.size(); i++) {

					if(mLocationList.get(i).getBitmap() != null) {

						// storeImage writes the bitmap out and returns the path that is streamed.
						// This local imagePath hides the field of the same name inside this block.
						String imagePath =  ImageUtil.storeImage(mLocationList.get(i).getBitmap(), true);

						int index = i + 1;
						LogUtil.d("aa", "파일 패스 " + index + "=" + imagePath);

						File f = new File(imagePath);


						request.writeBytes("\r\n--" + "boundary" + "\r\n");
						request.writeBytes("Content-Disposition: form-data; name=\"location" + index + "\"; filename=\"" + URLEncoder.encode(f.getName(), "utf-8") + "\"\r\n");

						request.writeBytes("Content-Type: application/octet-stream\r\n\r\n"); 


						FileInputStream fis = new FileInputStream(imagePath);

						int bufferSize = Math.min(fis.available(), 1024);		
						byte[] buffer = new byte[bufferSize];

						for (int length = fis.read(buffer, 0, bufferSize); length > 0; length = fis.read(buffer, 0, bufferSize)) {
							DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
							dos.write(buffer, 0, length);	                   

							bufferSize = Math.min(fis.available(), 1024);    
						}

						fis.close();
					}
				}
			}

			// End of multipart/form-data.
			request.writeBytes("\r\n--" + "boundary" + "--\r\n");

			// The body has to be complete before conn.getInputStream() below, which reads the
			// server's reply.
			request.flush();
			request.close();

			BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(),"UTF-8"));	
			StringBuilder result = new StringBuilder(); 
			String line;

			// readLine drops line breaks, so a reply spread over several lines is joined into one
			// string before parsing.
			while ((line = rd.readLine()) != null)              
			{
				result.append(line.toString());                                 
			}

			rd.close();

			String resultData = result.toString();

			if(resultData != null && !resultData.equals("")) {

				LogUtil.d("aa", "예약글 추가 결과=" + resultData);
				
				// The reply is expected to be a JSON object whose "list" array holds the result,
				// and only element 0 is mapped to RequestResult. A missing "list" key throws, and
				// the catch below turns that into null.
				JSONObject jObj = new JSONObject(resultData);
				JSONArray jArray = jObj.getJSONArray("list");
				Gson gson = new Gson();
				RequestResult requestResult = new RequestResult();

				if(jArray.length() > 0) {

					requestResult = gson.fromJson(jArray.get(0).toString(), RequestResult.class);
										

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
			// Any exception falls through to the final return null.
			e.printStackTrace();


		} 

		return null;
	}

	@Override
	protected void onPostExecute(RequestResult result) {
		super.onPostExecute(result);

		// A null result (network or parse failure, empty list) shows the failure toast and keeps
		// the screen open.
		if(result != null) {

			// A "0" in _STATUS means success. mContext is cast to Activity here, so this task must
			// be started with an Activity as its context. RESULT_OK is set before finish() so the
			// calling screen receives it.
			if("0".equals(result.get_STATUS())) {

				((Activity)mContext).setResult(Activity.RESULT_OK);
				((Activity)mContext).finish();
				ToastUtil.show(mContext, mContext.getString(R.string.add_success_msg));
			}
			else {

				ToastUtil.show(mContext, mContext.getString(R.string.add_fail_msg));
			}
		}
		else {
			ToastUtil.show(mContext, mContext.getString(R.string.add_fail_msg));
		}

		if(progressDialog != null) {

			try{
				// Any exception from dismiss is swallowed, so it cannot disturb the result
				// handling above.
				progressDialog.dismiss();
			}catch(Exception e){}
		}
	}
}
