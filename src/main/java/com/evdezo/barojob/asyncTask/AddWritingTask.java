/*
 * Saves a new writing to the server as one multipart/form-data POST and closes the calling screen
 * when the server accepts it. onPreExecute shows a progress dialog. doInBackground writes the text
 * fields and a JSON list of locations, then each image after ImageUtil.decodeFile, each attached
 * file, and a stored picture for every location that carries a bitmap, and parses the first entry
 * of the reply's list into a RequestResult. onPostExecute finishes the Activity with RESULT_OK on
 * status "0", shows a failure toast otherwise, and dismisses the dialog. Any exception in the
 * background step yields null.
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
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An instance runs only once; execute it from the UI thread with an Activity as context.
 */
public class AddWritingTask extends AsyncTask<Void, Void, RequestResult>
{
	private CustomProgressDialog progressDialog;
	
	private Context context;
	private Writing writing;
	/**
	 * The constructor replaces these default lists with the caller's lists; a null list skips its
	 * upload loop.
	 */
	private ArrayList<String> imagePath = new ArrayList<String>();
	private ArrayList<String> filePath = new ArrayList<String>();
	private ArrayList<Location> locationList = new ArrayList<Location>();
	
	public AddWritingTask(Context context, Writing writing, ArrayList<String> imagePath, ArrayList<String> filePath, ArrayList<Location> locationList)
	{
		this.context = context;
		this.writing = writing;
		this.imagePath = imagePath;
		this.filePath = filePath;
		this.locationList = locationList;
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
		try {
			String result = null;
			// The save path is substituted into the base_url string resource as a format argument.
			String url = context.getString(R.string.base_url, "/mobile/writing/save.do");
			
			URL connectUrl = new URL(url);
			
			// open a URL connection
			URLConnection con = connectUrl.openConnection();
			
			// Every part opens with CRLF, --boundary, CRLF and the body ends with --boundary--;
			// the first group_id part spells this value out literally, so changing this string
			// means changing that literal too.
			String boundary = "boundary";
			StringBuilder builder = null;
			 
			con.setRequestProperty("Content-Type", "multipart/form-data; boundary="+boundary); 
	        // Requesting output turns the HTTP request into a POST; the session Cookie must be
	        // added before getOutputStream, after which headers are fixed.
	        con.setDoOutput(true);
	        
	        con.addRequestProperty("Cookie", MainApplication.mPreferOptions.getCookie());

    		OutputStream output = con.getOutputStream();
    		DataOutputStream ds =  new DataOutputStream(output);
			
			builder = new StringBuilder();
			// Each part value is joined in by string concatenation, so a null getter result is
			// sent as the text null.
			builder.append("\r\n--boundary\r\nContent-Disposition: form-data; name=\"group_id\"\r\n\r\n" + writing.getGroup_id());
			builder.append("\r\n--"+boundary+"\r\n");
			builder.append("Content-Disposition: form-data; name=\"user_id\"\r\n\r\n" + writing.getUser_id());
			builder.append("\r\n--"+boundary+"\r\n");
			builder.append("Content-Disposition: form-data; name=\"writingmode_id\"\r\n\r\n" + writing.getWritingmode_id());
			builder.append("\r\n--"+boundary+"\r\n");
			builder.append("Content-Disposition: form-data; name=\"writing_type\"\r\n\r\n" + writing.getWriting_type());
			builder.append("\r\n--"+boundary+"\r\n");
			builder.append("Content-Disposition: form-data; name=\"content\"\r\n\r\n" + writing.getContent());
			builder.append("\r\n--"+boundary+"\r\n");
			builder.append("Content-Disposition: form-data; name=\"file_no\"\r\n\r\n" + writing.getFile_no());
			// The users picked in AddWritingActivity, as comma lists of ids.
			builder.append("\r\n--"+boundary+"\r\nContent-Disposition: form-data; name=\"receiver_ids\"\r\n\r\n" + writing.getReceiver_ids());
			builder.append("\r\n--"+boundary+"\r\nContent-Disposition: form-data; name=\"referencer_ids\"\r\n\r\n" + writing.getReferencer_ids());
			builder.append("\r\n--"+boundary+"\r\nContent-Disposition: form-data; name=\"grantor_ids\"\r\n\r\n" + writing.getGrantor_ids());
			
			// parent_id goes out only when positive, so a writing without a parent omits the
			// field.
			if(writing.getParent_id() > 0){
				builder.append("\r\n--"+boundary+"\r\n");
				builder.append("Content-Disposition: form-data; name=\"parent_id\"\r\n\r\n" + writing.getParent_id());
			}
			
			// Only fields marked @Expose are written; an empty list gives [] and a null list the
			// text null.
			Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
			
			String locationJson = gson.toJson(locationList);
			
			builder.append("\r\n--"+boundary+"\r\n");
			builder.append("Content-Disposition: form-data; name=\"locationJson\"\r\n\r\n" + locationJson);
			
			// The text parts go out as UTF-8 bytes in one write so non-ASCII content survives; the
			// part headers written later with writeBytes keep only the low byte of each char and
			// must stay ASCII.
			ds.write(builder.toString().getBytes("UTF-8"));
			
			LogUtil.d("aa", "글 추가 url=" + url 
					+ "?group_id=" + writing.getGroup_id()
					+ "&user_id=" + writing.getUser_id()
					+ "&writing_type=" + writing.getWriting_type()
					+ "&content=" + writing.getContent()
					+ "&parent_id=" + writing.getParent_id()
					+ "&file_no=" + writing.getFile_no()
					+ "&locationJson=" + locationJson
					);
			
			// Here the local filePath hides the field; it holds the path ImageUtil.decodeFile
			// returns, and that file, not the picked one, is uploaded.
			for(int i=0;imagePath != null && i < imagePath.size();i++){
				LogUtil.d("aa", "파일 패스 " + (i+1) + "=" + imagePath.get(i));
				
				File file = new File(imagePath.get(i));
				String filePath = "";
				
				if(file != null){
					filePath = ImageUtil.decodeFile(file);
				}
				
				// A null or empty path skips the picture but keeps its number, so if the second of
				// three pictures fails, image1 and image3 are sent.
				if(filePath != null && !filePath.equals("")){
					ds.writeBytes("\r\n--"+boundary+"\r\n");
			        // URL-encoding keeps the filename ASCII for writeBytes, so my photo.jpg is
			        // sent as my+photo.jpg.
			        ds.writeBytes("Content-Disposition: form-data; name=\"image"+(i+1)+"\"; filename=\"" + URLEncoder.encode(file.getName(),"utf-8") + "\"\r\n");
			        ds.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
					
					
			        FileInputStream fStream = new FileInputStream(filePath);
			        try {
			        
			        // Copies in chunks of at most 1024 bytes, each sized by available(); a read
			        // returning 0 or -1 stops the copy.
			        int bufferSize = Math.min(fStream.available(), 1024);     
			        byte[] buffer = new byte[bufferSize];
			      
					// read file and write it into form...
			        int bytesRead = fStream.read(buffer, 0, bufferSize);
			      
			        while (bytesRead > 0)
			        {
			        	DataOutputStream dos = new DataOutputStream(con.getOutputStream());
			            dos.write(buffer, 0, bytesRead);
			            bufferSize = Math.min(fStream.available(), 1024);
			            bytesRead = fStream.read(buffer, 0, bufferSize);
			        }
			      
			        } finally {
			        	fStream.close();
			        }
				}
			}
			
			// This loop uses the field filePath, the caller's attachments, which are uploaded
			// unchanged as file1, file2 and so on.
			for(int i=0;filePath != null && i < filePath.size();i++){
				LogUtil.d("aa", "파일 패스 " + (i+1) + "=" + filePath.get(i));
				
				File file = new File(filePath.get(i));
				ds.writeBytes("\r\n--"+boundary+"\r\n");
		        ds.writeBytes("Content-Disposition: form-data; name=\"file"+(i+1)+"\"; filename=\"" + URLEncoder.encode(file.getName(),"utf-8") + "\"\r\n");
		        ds.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
				
				
		        FileInputStream fStream = new FileInputStream(this.filePath.get(i));
		        try {
		        
		        int bufferSize = Math.min(fStream.available(), 1024);     
		        byte[] buffer = new byte[bufferSize];
		      
				// read file and write it into form...
		        int bytesRead = fStream.read(buffer, 0, bufferSize);
		      
		        while (bytesRead > 0)
		        {
		        	DataOutputStream dos = new DataOutputStream(con.getOutputStream());
		            dos.write(buffer, 0, bytesRead);
		            bufferSize = Math.min(fStream.available(), 1024);
		            bytesRead = fStream.read(buffer, 0, bufferSize);
		        }
		      
		        } finally {
		        	fStream.close();
		        }
			}
			
			// For each location with a bitmap, ImageUtil.storeImage writes the bitmap to a file
			// and that file is uploaded; part names follow list positions, so bitmaps only at
			// positions 0 and 2 go out as location1 and location3.
			for(int i=0;locationList != null && i < locationList.size();i++){
				if(locationList.get(i).getBitmap() != null){
					String photoFileName = ImageUtil.storeImage(locationList.get(i).getBitmap(), true);
					
					LogUtil.d("aa", "파일 패스 " + (i+1) + "=" + photoFileName);
					
					File file = new File(photoFileName);
					ds.writeBytes("\r\n--"+boundary+"\r\n");
			        ds.writeBytes("Content-Disposition: form-data; name=\"location"+(i+1)+"\"; filename=\"" + URLEncoder.encode(file.getName(),"utf-8") + "\"\r\n");
			        ds.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
					
					
			        FileInputStream fStream = new FileInputStream(photoFileName);
			        try {
			        
			        int bufferSize = Math.min(fStream.available(), 1024);     
			        byte[] buffer = new byte[bufferSize];
			      
					// read file and write it into form...
					int bytesRead = fStream.read(buffer, 0, bufferSize);
					      
					while (bytesRead > 0)
					{
					        	DataOutputStream dos = new DataOutputStream(con.getOutputStream());
					        	
					            dos.write(buffer, 0, bytesRead);
					            bufferSize = Math.min(fStream.available(), 1024);
					            bytesRead = fStream.read(buffer, 0, bufferSize);
					}
					      
					} finally {
						fStream.close();
					}
				}
			}
			
	        // The closing delimiter ends the body; flush sends the remaining bytes before
	        // getInputStream issues the request and waits for the reply.
	        ds.writeBytes("\r\n--"+boundary+"--" + "\r\n");
	        ds.flush();
	        
	        BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
	        StringBuilder sb = new StringBuilder();
	        String line = null;
	        
	        // readLine strips line breaks, so the reply is joined into one string before it is
	        // parsed.
	        while ((line = in.readLine()) != null) {
	            sb.append(line.toString());
	        }
	        in.close();
	        
	        result = sb.toString();
	        
	        if(result != null && !result.equals("")){
				LogUtil.d("aa", "글 추가 결과=" + result);
				
				JSONObject jObj = new JSONObject(result);
				// The reply must be an object holding a list array; without that key the call
				// throws and the task returns null.
				JSONArray jArr = jObj.getJSONArray("list");
				
				gson = new Gson();
				RequestResult requestResult = new RequestResult();
				  
				if(jArr.length() > 0){
					// Only the first entry becomes the result; an empty list returns null.
					return gson.fromJson(jArr.get(0).toString(), RequestResult.class);
				}else{
					return null;
				}
				
				
			}else{
	        	return null;
	        }
		} catch (Exception e) {
			// Network, file and JSON errors all end here, and the task reports null.
			e.printStackTrace();
			
		}

		return null;
		
	}
	
	@Override
	protected void onPostExecute(RequestResult result)
	{
		super.onPostExecute(result);
		
		// A null result leaves the screen open and shows the failure toast.
		if(result != null){
			// Status "0" means success; context must be an Activity here because it is cast to set
			// RESULT_OK and to finish, and the success toast still shows after finish is called.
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
			// Errors from dismiss are swallowed so the callback cannot crash while the screen is
			// closing.
			if ( progressDialog != null ) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
		}
	}
}
