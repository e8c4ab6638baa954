/*
 * Posts a comment on a writing to the server as one multipart/form-data request and hands the
 * parsed reply to a listener. onPreExecute shows a progress dialog on the UI thread.
 * doInBackground writes the text fields, then each image after ImageUtil.decodeFile, then each
 * attached file, closes the body and reads the JSON reply. onPostExecute passes the RequestResult
 * to the listener, toasts on a non-zero status and dismisses the dialog set up in onPreExecute.
 * Any failure in the background step yields a null result.
 */
package com.evdezo.barojob.asyncTask;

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
 * Like any AsyncTask, an instance runs only once, so the caller builds a new task for each comment
 * and calls execute from the UI thread.
 */
public class AddWritingCommentTask extends AsyncTask<Void, Void, RequestResult>
{
	private CustomProgressDialog progressDialog;
	
	private Context context;
	private Writing writing;
	/**
	 * The constructor replaces these default lists with the caller's lists; a null list simply
	 * skips its upload loop.
	 */
	private ArrayList<String> imagePath = new ArrayList<String>();
	private ArrayList<String> filePath = new ArrayList<String>();
	private ArrayList<Location> locationList = new ArrayList<Location>();
	/**
	 * Called from onPostExecute with the result, including null on failure; when this is null, no
	 * callback is made.
	 */
	private OnRequestWritingCommentListener onRequestWritingCommentListener;
	
	public AddWritingCommentTask(Context context, Writing writing, ArrayList<String> imagePath, ArrayList<String> filePath, ArrayList<Location> locationList, OnRequestWritingCommentListener onRequestWritingCommentListener)
	{
		this.context = context;
		this.writing = writing;
		this.imagePath = imagePath;
		this.filePath = filePath;
		this.locationList = locationList;
		this.onRequestWritingCommentListener = onRequestWritingCommentListener;
	}
	
	@Override
	protected void onPreExecute()
	{
		// Shown before the upload starts; onPostExecute dismisses it, but that method does not run
		// if the task is cancelled.
		progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
		super.onPreExecute();
	}

	@Override
	protected RequestResult doInBackground(Void... params)
	{
		try {
			String result = null;
			// The endpoint path is passed as a format argument into the base_url string resource.
			String url = context.getString(R.string.base_url, "/mobile/writing/saveComment.do");
			
			URL connectUrl = new URL(url);
			
			// open a URL connection
			URLConnection con = connectUrl.openConnection();
			
			// Fixed separator: every part opens with CRLF, --boundary, CRLF and the body ends with
			// --boundary--, so every write below must use this same value.
			String boundary = "boundary";
			StringBuilder builder = null;
			 
			con.setRequestProperty("Content-Type", "multipart/form-data; boundary="+boundary); 
	        // Requesting output makes an HTTP connection send a POST; the saved session Cookie
	        // must be added before getOutputStream, after which request headers can no longer
	        // change.
	        con.setDoOutput(true);
	        
	        con.addRequestProperty("Cookie", MainApplication.mPreferOptions.getCookie());

    		OutputStream output = con.getOutputStream();
    		DataOutputStream ds =  new DataOutputStream(output);
			
			builder = new StringBuilder();
			
			// user_id is sent only when positive, so a missing user leaves the field out rather
			// than sending 0.
			if(writing.getUser_id() > 0){
				builder.append("\r\n--"+boundary+"\r\n");
				builder.append("Content-Disposition: form-data; name=\"user_id\"\r\n\r\n" + writing.getUser_id());
			}
			
			builder.append("\r\n--"+boundary+"\r\n");
			// This part always carries 2, not writing.getWriting_type(), which only the log below
			// prints.
			builder.append("Content-Disposition: form-data; name=\"writing_type\"\r\n\r\n" + 2);
			
			builder.append("\r\n--"+boundary+"\r\n");
			builder.append("Content-Disposition: form-data; name=\"content\"\r\n\r\n" + writing.getContent());
			
			builder.append("\r\n--"+boundary+"\r\n");
			builder.append("Content-Disposition: form-data; name=\"parent_id\"\r\n\r\n" + writing.getParent_id());
			
			// Only fields marked @Expose are serialized; an empty list becomes [] and a null list
			// the text null.
			Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
			
			String locationJson = gson.toJson(locationList);
			
			builder.append("\r\n--"+boundary+"\r\n");
			builder.append("Content-Disposition: form-data; name=\"locationJson\"\r\n\r\n" + locationJson);
			
			// Text parts go out as UTF-8 bytes in one write so non-ASCII content survives; the
			// part headers written later with writeBytes keep only the low byte of each char and
			// must stay ASCII.
			ds.write(builder.toString().getBytes("UTF-8"));
			
			LogUtil.d("aa", "댓글 추가 url=" + url 
					+ "?group_id=" + writing.getGroup_id()
					+ "&user_id=" + writing.getUser_id()
					+ "&writing_type=" + writing.getWriting_type()
					+ "&content=" + writing.getContent()
					+ "&parent_id=" + writing.getParent_id()
					+ "&file_no=" + writing.getFile_no()
					+ "&locationJson=" + locationJson
					);
			
			// Inside this loop the local filePath hides the field of the same name; it holds the
			// path ImageUtil.decodeFile returns, and that file, not the picked one, is uploaded.
			for(int i=0;imagePath != null && i < imagePath.size();i++){
				LogUtil.d("aa", "파일 패스 " + (i+1) + "=" + imagePath.get(i));
				
				File file = new File(imagePath.get(i));
				String filePath = "";
				
				if(file != null){
					filePath = ImageUtil.decodeFile(file);
				}
				
				// A null or empty path skips the picture but still uses up its index, so if the
				// second of three pictures fails, image1 and image3 are sent.
				if(filePath != null && !filePath.equals("")){
					ds.writeBytes("\r\n--"+boundary+"\r\n");
			        // URL-encoding keeps the filename ASCII for writeBytes; for example my
			        // photo.jpg is sent as my+photo.jpg.
			        ds.writeBytes("Content-Disposition: form-data; name=\"image"+(i+1)+"\"; filename=\"" + URLEncoder.encode(file.getName(),"utf-8") + "\"\r\n");
			        ds.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
					
					
			        FileInputStream fStream = new FileInputStream(filePath);
			        try {
			        
			        // Copies in chunks of at most 1024 bytes, each sized by available(); a read
			        // returning 0 or -1 ends the copy, so a stream reporting 0 available bytes at
			        // the start sends an empty part.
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
			
			// No local shadows the field here, so this loop reads the caller's attachment list and
			// sends each file unchanged as file1, file2 and so on.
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
			
	        // The closing delimiter ends the body; flush pushes the buffered bytes before
	        // getInputStream sends the request and waits for the reply.
	        ds.writeBytes("\r\n--"+boundary+"--" + "\r\n");
	        ds.flush();
	        
	        BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
	        StringBuilder sb = new StringBuilder();
	        String line = null;
	        
	        // readLine drops line breaks, so a reply spread over several lines is joined into one
	        // string before parsing.
	        while ((line = in.readLine()) != null) {
	            sb.append(line.toString());
	        }
	        in.close();
	        
	        result = sb.toString();
	        
	        if(result != null && !result.equals("")){
				LogUtil.d("aa", "글 추가 결과=" + result);
				
				JSONObject jObj = new JSONObject(result);
				// The reply must be a JSON object holding a list array; without that key the call
				// throws, is caught below, and the task returns null.
				JSONArray jArr = jObj.getJSONArray("list");
				
				gson = new Gson();
				RequestResult requestResult = new RequestResult();
				  
				if(jArr.length() > 0){
					// Only the first element is mapped to a RequestResult; an empty list gives
					// null.
					return gson.fromJson(jArr.get(0).toString(), RequestResult.class);
				}else{
					return null;
				}
				
				
			}else{
	        	return null;
	        }
		} catch (Exception e) {
			// Network, file and JSON errors all end here, and the method falls through to return
			// null.
			e.printStackTrace();
			
		}

		return null;
		
	}
	
	@Override
	protected void onPostExecute(RequestResult result)
	{
		super.onPostExecute(result);
		
		// The listener is called first, and it receives the result even when it is null.
		if(onRequestWritingCommentListener != null){
			onRequestWritingCommentListener.onResultWritingComment(result);
		}
		
		// The failure toast shows only for a non-null result whose status is not "0"; a null
		// result shows nothing here and is left to the listener.
		if(result != null && !"0".equals(result.get_STATUS())){
			ToastUtil.show(context, context.getString(R.string.add_fail_msg));
		}
		
		try {
			// Errors from dismiss are swallowed so they cannot crash the callback.
			if ( progressDialog != null ) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Callback for the code that started the task; it runs on the UI thread from onPostExecute.
	 */
	public interface OnRequestWritingCommentListener {
		void onResultWritingComment(RequestResult requestResult);
	}
}
