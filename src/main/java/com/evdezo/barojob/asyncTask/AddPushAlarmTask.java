/*
 * Uploads a new push alarm with its attachments as one multipart/form-data POST and reports the
 * outcome with toasts. onPreExecute shows a progress dialog. doInBackground writes the alarm's
 * text fields, then the image, file and location-bitmap parts, closes the multipart body, reads
 * the whole reply and maps the first element of its "list" array to a RequestResult. onPostExecute
 * reads that result on the UI thread: status "0" either shows a test-send toast or finishes the
 * calling Activity with RESULT_OK, and anything else shows a failure toast. The success path needs
 * the context to be an Activity.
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

public class AddPushAlarmTask extends AsyncTask<Void, Void, RequestResult> {
    private CustomProgressDialog progressDialog;

    private Context context;
    private PushAlarm pushAlarm;
    /**
     * The constructor replaces these initial lists with its arguments, which may be null; each
     * upload loop checks for null before reading its list.
     */
    private ArrayList<String> imagePath = new ArrayList<String>();
    private ArrayList<String> filePath = new ArrayList<String>();
    private ArrayList<Location> locationList = new ArrayList<>();

    public AddPushAlarmTask(Context context, PushAlarm pushAlarm, ArrayList<String> imagePath, ArrayList<String> filePath, ArrayList<Location> locationList) {
        this.context = context;
        this.pushAlarm = pushAlarm;
        this.imagePath = imagePath;
        this.filePath = filePath;
        this.locationList = locationList;
    }

    @Override
    protected void onPreExecute() {
        // Cancelable dialog with an empty title and message; onPostExecute dismisses it.
        progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
        super.onPreExecute();
    }

    @Override
    protected RequestResult doInBackground(Void... params) {
        try {
            int bytesRead, bytesAvailable, bufferSize;

            String pathToOurFile1 = null;
            String[] urls = {context.getString(R.string.base_url, "/mobile/pushalarm/savePushAlarm.do")};
            String urlServer = urls[0];
            String lineEnd = "\r\n";
            String twoHyphens = "--";
            // Every part opens with CRLF, "--boundary" and CRLF, and the body ends with
            // "--boundary--". The boundary text must not occur inside any field value or file for
            // the parts to split as intended.
            String boundary = "boundary";
            // Largest chunk, in bytes, copied from a file to the stream per read.
            int maxBufferSize = 1024;

            URL url = new URL(urlServer);
            URLConnection connection = url.openConnection();
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // For an HTTP connection, enabling output turns the request into a POST.
            connection.setDoOutput(true);

            connection.addRequestProperty("Cookie", MainApplication.mPreferOptions.getCookie());

            // Opening the output stream starts the request, so every request property must be set
            // before this line.
            DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());

            StringBuilder sb = new StringBuilder();
            // push_type is always sent as the literal 4; the alarm's own push type only appears in
            // the log line below. The CRLF before the first boundary is preamble, which the
            // multipart format permits.
            sb.append(lineEnd + twoHyphens + boundary + lineEnd + "Content-Disposition: form-data; name=\"push_type\"" + lineEnd + lineEnd + 4);
            sb.append(lineEnd + twoHyphens + boundary + lineEnd);
            sb.append("Content-Disposition: form-data; name=\"msg_type\"" + lineEnd + lineEnd + pushAlarm.getMsg_type());
            sb.append(lineEnd + twoHyphens + boundary + lineEnd);
            sb.append("Content-Disposition: form-data; name=\"title\"" + lineEnd + lineEnd + pushAlarm.getTitle());
            sb.append(lineEnd + twoHyphens + boundary + lineEnd);
            sb.append("Content-Disposition: form-data; name=\"msg\"" + lineEnd + lineEnd + pushAlarm.getMsg());
            sb.append(lineEnd + twoHyphens + boundary + lineEnd);
            sb.append("Content-Disposition: form-data; name=\"popup_fl\"" + lineEnd + lineEnd + pushAlarm.getPopup_fl());
            sb.append(lineEnd + twoHyphens + boundary + lineEnd);
            sb.append("Content-Disposition: form-data; name=\"test_fl\"" + lineEnd + lineEnd + pushAlarm.getTest_fl());
            sb.append(lineEnd + twoHyphens + boundary + lineEnd);
            sb.append("Content-Disposition: form-data; name=\"click_type\"" + lineEnd + lineEnd + pushAlarm.getClick_type());
            // Radius is sent only when positive; zero or a negative value leaves the part out.
            if(pushAlarm.getRadius() > 0d) {
                sb.append(lineEnd + twoHyphens + boundary + lineEnd);
                sb.append("Content-Disposition: form-data; name=\"radius\"" + lineEnd + lineEnd + pushAlarm.getRadius());
            }
            // receiver_ids is sent whenever it is non-null, even if empty, whereas beacon_ids and
            // sensingLocationJson are also skipped when empty.
            if(pushAlarm.getReceiver_ids() != null) {
                sb.append(lineEnd + twoHyphens + boundary + lineEnd);
                sb.append("Content-Disposition: form-data; name=\"receiver_ids\"" + lineEnd + lineEnd + pushAlarm.getReceiver_ids());
            }
            if(pushAlarm.getBeacon_ids() != null && !pushAlarm.getBeacon_ids().equals("")) {
                sb.append(lineEnd + twoHyphens + boundary + lineEnd);
                sb.append("Content-Disposition: form-data; name=\"beacon_ids\"" + lineEnd + lineEnd + pushAlarm.getBeacon_ids());
            }
            if(pushAlarm.getSensingLocationJson() != null && !pushAlarm.getSensingLocationJson().equals("")) {
                sb.append(lineEnd + twoHyphens + boundary + lineEnd);
                sb.append("Content-Disposition: form-data; name=\"sensingLocationJson\"" + lineEnd + lineEnd + pushAlarm.getSensingLocationJson());
            }
            // Only Location fields annotated with @Expose are serialized; an empty list gives "[]"
            // and a null list gives "null".
            Gson gson = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .create();

            String locationJson = gson.toJson(locationList);

            // locationJson is always sent, whatever the list holds.
            sb.append(lineEnd + twoHyphens + boundary + lineEnd);
            sb.append("Content-Disposition: form-data; name=\"locationJson\"" + lineEnd + lineEnd + locationJson);
            // All text fields go out in one write, encoded as standard UTF-8.
            outputStream.write(sb.toString().getBytes("UTF-8"));
            LogUtil.d("aa", "푸시알림 추가 url=" + urlServer + "?push_type=" + pushAlarm.getPush_type() + "&msg_type=" + pushAlarm.getMsg_type() + "&title=" + pushAlarm.getTitle() + "&msg=" + pushAlarm.getMsg() + "&locationJson=" + locationJson);

            // Image parts are named image1, image2 and so on by list position, so a skipped image
            // leaves a gap in the numbering.
            for(int i = 0; imagePath != null && i < imagePath.size(); i++) {
                LogUtil.d("aa", "파일 패스 " + (i + 1) + "=" + imagePath.get(i));
                pathToOurFile1 = imagePath.get(i);

                File f = new File(pathToOurFile1);
                String filePath = "";
                if(f != null) {
                    // The path returned by decodeFile is what gets uploaded, not the original
                    // path. A null or empty return skips that image entirely.
                    filePath = ImageUtil.decodeFile(f);
                }

                if (filePath != null && !filePath.equals("")) {
                    outputStream.writeBytes(lineEnd + twoHyphens + boundary + lineEnd);
                    // writeBytes keeps only the low byte of each char; URL-encoding the filename
                    // keeps it ASCII, so it survives that write intact.
                    outputStream.writeBytes("Content-Disposition: form-data; name=\"image"+(i+1)+"\"; filename=\"" + URLEncoder.encode(f.getName(), "utf-8") + "\"" + lineEnd);
                    outputStream.writeBytes("Content-Type: application/octet-stream" + lineEnd);
                    outputStream.writeBytes(lineEnd);
                    FileInputStream fis = new FileInputStream(filePath);
                    try {
                    // For a 3000-byte file fully available, the buffer is 1024 bytes and the
                    // chunks are 1024, 1024 and 952. Then available() is 0, bufferSize becomes 0,
                    // read returns 0 and the loop ends.
                    bytesAvailable = fis.available();
                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    byte[] buffers = new byte[bufferSize];
                    bytesRead = fis.read(buffers, 0, bufferSize);
                    while (bytesRead > 0) {
                        new DataOutputStream(connection.getOutputStream()).write(buffers, 0, bytesRead);
                        bytesAvailable = fis.available();
                        bufferSize = Math.min(bytesAvailable, maxBufferSize);
                        bytesRead = fis.read(buffers, 0, bufferSize);
                    }
                    } finally {
                        fis.close();
                    }
                }

            }

            // Inside the image loop a local String named filePath shadows this list field; here
            // filePath is the list again. These files are sent as they are, named file1, file2 and
            // so on, with no decode step and no skip. A missing file throws and makes the whole
            // upload return null.
            for(int i = 0; filePath != null && i < filePath.size(); i++) {
                LogUtil.d("aa", "파일 패스 " + (i + 1) + "=" + filePath.get(i));
                pathToOurFile1 = filePath.get(i);

                File f = new File(pathToOurFile1);
                outputStream.writeBytes(lineEnd + twoHyphens + boundary + lineEnd);
                outputStream.writeBytes("Content-Disposition: form-data; name=\"file"+(i+1)+"\"; filename=\"" + URLEncoder.encode(f.getName(), "utf-8") + "\"" + lineEnd);
                outputStream.writeBytes("Content-Type: application/octet-stream" + lineEnd);
                outputStream.writeBytes(lineEnd);
                FileInputStream fis = new FileInputStream(filePath.get(i));
                try {
                bytesAvailable = fis.available();
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                byte[] buffers = new byte[bufferSize];
                bytesRead = fis.read(buffers, 0, bufferSize);
                while (bytesRead > 0) {
                    new DataOutputStream(connection.getOutputStream()).write(buffers, 0, bytesRead);
                    bytesAvailable = fis.available();
                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    bytesRead = fis.read(buffers, 0, bufferSize);
                }
                } finally {
                    fis.close();
                }
            }

            // Only locations that have a bitmap get a part. The name uses the list index, so
            // "location3" matches the third entry of locationJson.
            for(int i = 0; locationList != null && i < locationList.size(); i++) {
                if(locationList.get(i).getBitmap() != null) {
                    // The path returned by storeImage is opened and streamed the same way as the
                    // other files.
                    String filePath = ImageUtil.storeImage(locationList.get(i).getBitmap(), true);
                    LogUtil.d("aa", "파일 패스 " + (i + 1) + "=" + filePath);
                    File f = new File(filePath);
                    outputStream.writeBytes(lineEnd + twoHyphens + boundary + lineEnd);
                    outputStream.writeBytes("Content-Disposition: form-data; name=\"location"+(i+1)+"\"; filename=\"" + URLEncoder.encode(f.getName(), "utf-8") + "\"" + lineEnd);
                    outputStream.writeBytes("Content-Type: application/octet-stream" + lineEnd);
                    outputStream.writeBytes(lineEnd);
                    FileInputStream fis = new FileInputStream(filePath);
                    try {
                    bytesAvailable = fis.available();
                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    byte[] buffers = new byte[bufferSize];
                    bytesRead = fis.read(buffers, 0, bufferSize);
                    while (bytesRead > 0) {
                        new DataOutputStream(connection.getOutputStream()).write(buffers, 0, bytesRead);
                        bytesAvailable = fis.available();
                        bufferSize = Math.min(bytesAvailable, maxBufferSize);
                        bytesRead = fis.read(buffers, 0, bufferSize);
                    }
                    } finally {
                        fis.close();
                    }
                }
            }

            // Closing delimiter of the multipart body; nothing may be written as a part after it.
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

            outputStream.flush();

            // getInputStream completes the request and waits for the reply; an HTTP error status
            // throws here and ends in the catch.
            BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));

            StringBuilder sb_response = new StringBuilder();
            String line;

            while ((line = br.readLine()) != null) {
                // readLine drops line breaks, so the reply is joined into one string before JSON
                // parsing.
                sb_response.append(line.toString());
            }
            br.close();

            String strResult = sb_response.toString();
            if(strResult != null && !strResult.equals("")) {
                LogUtil.d("aa", "푸시알림 추가 결과=" + strResult);
                JSONObject jsonObject = new JSONObject(strResult);
                // Only the first entry of "list" is used; an empty list falls through to return
                // null.
                JSONArray jsonArray = jsonObject.getJSONArray("list");
                gson = new Gson();

                RequestResult requestResult = new RequestResult();

                if(jsonArray.length() > 0) {
                    requestResult = gson.fromJson(jsonArray.get(0).toString(), RequestResult.class);
                    return requestResult;
                }
            }

            return null;
        } catch(Exception e) {
            // Any network, file or parsing error is printed and returned as null, which
            // onPostExecute shows as a failure toast.
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(RequestResult requestResult) {
        super.onPostExecute(requestResult);
        if(requestResult != null) {
            // The server status string "0" is the only one treated as success.
            if("0".equals(requestResult.get_STATUS())) {
                // A test send leaves the Activity open, while a real send closes it with
                // RESULT_OK.
                if("Y".equals(pushAlarm.getTest_fl())) {
                    ToastUtil.show(context, context.getString(R.string.test_send_success_msg));
                } else {
                    ((Activity)context).setResult(Activity.RESULT_OK);
                    ((Activity)context).finish();
                    ToastUtil.show(context, context.getString(R.string.add_success_msg));
                }
            } else {
                ToastUtil.show(context, context.getString(R.string.add_fail_msg));
            }
        } else {
            ToastUtil.show(context, context.getString(R.string.add_fail_msg));
        }

        // The dialog is dismissed last, whatever the result, and any dismiss error is swallowed.
        if(progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {}
        }
    }
}
