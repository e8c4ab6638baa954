/*
 * Uploads a new advertisement as a hand-written multipart/form-data POST. The body holds four text
 * fields from the Advertisement model, followed by one file part for each image path that
 * ImageUtil.decodeFile turns into a readable file. The reply is read as UTF-8 text, and the first
 * entry of its "list" array becomes the RequestResult. On the UI thread, onPostExecute finishes
 * the hosting Activity with RESULT_OK when the status is "0", shows a toast either way, and closes
 * the progress dialog opened in onPreExecute.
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
import java.io.Closeable;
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

public class AddAdvertisementTask extends AsyncTask<Void, Void, RequestResult> {

    private Context context;
    private CustomProgressDialog progressDialog;

    private Advertisement advertisement;
    /**
     * Image paths in upload order. The constructor replaces this default list, so the field can
     * end up null, in which case no file parts are sent.
     */
    private ArrayList<String> imagePath = new ArrayList<String>();

    public AddAdvertisementTask(Context context, Advertisement advertisement, ArrayList<String> imagePath) {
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
        DataOutputStream dos = null;
        BufferedReader in = null;
        try {
            String url = context.getString(R.string.base_url, "/mobile/advertisement/save.do");
            URL connectURL = new URL(url);

            // This token must open every part and, followed by two hyphens, close the body; the
            // Content-Type header announces it to the server.
            String boundary = "boundary";
            URLConnection conn = connectURL.openConnection();
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // setDoOutput must come before getOutputStream so that the connection sends a request
            // body.
            conn.setDoOutput(true);
            conn.addRequestProperty("Cookie", MainApplication.mPreferOptions.getCookie());

            // All request headers have to be set before this line, because getOutputStream starts
            // the request.
            dos = new DataOutputStream(conn.getOutputStream());

            String lineEnd = "\r\n";
            String twoHyphens = "--";
            String boundary2 = "--" + boundary;

            // Each part starts with CRLF, "--boundary" and CRLF, then its header line, a blank
            // line and the raw value. The leading CRLF also ends the previous part's value.
            String content1 = lineEnd + boundary2 + lineEnd;
            content1 += "Content-Disposition: form-data; name=\"location\"" + lineEnd + lineEnd;
            content1 += advertisement.getLocation();

            String content2 = lineEnd + boundary2 + lineEnd;
            content2 += "Content-Disposition: form-data; name=\"advertise_type\"" + lineEnd + lineEnd;
            content2 += advertisement.getAdvertise_type();

            String content3 = lineEnd + boundary2 + lineEnd;
            content3 += "Content-Disposition: form-data; name=\"advertise_nm\"" + lineEnd + lineEnd;
            content3 += advertisement.getAdvertise_nm();

            String content4 = lineEnd + boundary2 + lineEnd;
            content4 += "Content-Disposition: form-data; name=\"advertise_content\"" + lineEnd + lineEnd;
            content4 += advertisement.getAdvertise_content();

            String totalContent = content1 + content2 + content3 + content4;
            // The four text parts are written together as UTF-8, so non-ASCII names and content
            // keep their encoding.
            dos.write(totalContent.getBytes("UTF-8"));

            //이미지전달
            if (imagePath != null) {
                for (int i = 0; i < imagePath.size(); i++) {
                    LogUtil.d("aa", "파일 패스 " + (i + 1) + "=" + imagePath.get(i));

                    String mImagePath = "";
                    File mImageFile = new File(imagePath.get(i));
                    //디코딩
                    if (mImageFile != null) {
                        // The bytes uploaded come from the path returned here, not from the
                        // original file; a null or empty path skips the image.
                        mImagePath = ImageUtil.decodeFile(mImageFile);
                    }

                    if ((mImagePath == null) || (mImagePath.equals(""))) {
                        continue;
                    }

                    // Part names follow the position in imagePath, not the number of parts sent.
                    // If the second of three images is skipped, the parts are named image1 and
                    // image3.
                    dos.writeBytes(lineEnd + boundary2 + lineEnd);
                    // The file name is URL-encoded because writeBytes keeps only the low byte of
                    // each char.
                    dos.writeBytes("Content-Disposition: form-data; name=\"image" + (i + 1) + "\"; filename=\"" + URLEncoder.encode(mImageFile.getName(), "utf-8") + "\"\r\n");
                    dos.writeBytes("Content-Type: application/octet-stream\r\n\r\n");


                    FileInputStream mFileInputStream = new FileInputStream(mImagePath);
                    try {

                    int bytesAvailable = mFileInputStream.available();
                    int maxBufferSize = 1024;
                    // Chunks are capped at 1024 bytes, so a file that reports 2500 available bytes
                    // goes out as 1024, 1024 and 452. The loop ends when a read returns 0 or -1.
                    int bufferSize = Math.min(bytesAvailable, maxBufferSize);

                    byte[] buffer = new byte[bufferSize];
                    int bytesRead = mFileInputStream.read(buffer, 0, bufferSize);
                    while (bytesRead > 0) {

                        DataOutputStream mDataOutputStream = new DataOutputStream(conn.getOutputStream());
                        mDataOutputStream.write(buffer, 0, bytesRead);

                        bytesAvailable = mFileInputStream.available();
                        bufferSize = Math.min(bytesAvailable, maxBufferSize);
                        bytesRead = mFileInputStream.read(buffer, 0, bufferSize);
                    }

                    } finally {
                        // The file is closed in its own finally, so a failed read does not leave
                        // it open while the outer catch returns null.
                        mFileInputStream.close();
                    }
                }
            }

            // Writes the closing "--boundary--" delimiter, then flush pushes any buffered bytes
            // before the reply is read.
            dos.writeBytes(lineEnd + boundary2 + twoHyphens + lineEnd);
            dos.flush();

            in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            String line = null;
            StringBuilder builder = new StringBuilder();
            // Lines are joined without separators; the JSON parser does not need the line breaks.
            while ((line = in.readLine()) != null) {
                builder.append(line.toString());
            }

            String responseString = builder.toString();

            if ((responseString != null) && !responseString.equals("")) {
                LogUtil.d("aa", "푸시알림 추가 결과=" + responseString);

                JSONObject jsonObject = new JSONObject(responseString);

                // A missing "list" key throws here and ends up as null; an empty array also gives
                // null.
                JSONArray jsonArray = jsonObject.getJSONArray("list");

                Gson gson = new Gson();

                RequestResult requestResult = new RequestResult();

                if(jsonArray.length() > 0){
                    requestResult = gson.fromJson(jsonArray.get(0).toString(), RequestResult.class);
                }else{
                    requestResult = null;
                }

                return requestResult;
            } else {
                return null;
            }
        } catch (Exception e) {
            // Any failure, including a response without a "list" array, yields null. onPostExecute
            // then shows the failure toast.
            e.printStackTrace();

            return null;
        } finally {
            // Both streams are closed whatever happened, and closeQuietly ignores nulls and close
            // errors so cleanup cannot replace the return value.
            closeQuietly(in);
            closeQuietly(dos);
        }
    }

    /**
     * Closing is best effort: null is skipped and any exception from close is ignored.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onPostExecute(RequestResult result) {
        // Runs on the UI thread. The context must be an Activity, because it is cast for setResult
        // and finish.
        super.onPostExecute(result);

        // Only status "0" counts as success; any other status or a null result shows the failure
        // toast and leaves the screen open.
        if(result != null){
            //입력 결과에 따라 화면 처리
            if("0".equals(result.get_STATUS())){
                ((Activity)context).setResult(Activity.RESULT_OK);
                ((Activity)context).finish();
                // The success toast is shown after finish has been requested, using the same
                // context.
                ToastUtil.show(context, context.getString(R.string.add_success_msg));
            }else{
                ToastUtil.show(context, context.getString(R.string.add_fail_msg));
            }
        }else{
            ToastUtil.show(context, context.getString(R.string.add_fail_msg));
        }

        // The dialog is dismissed on every outcome, after the toast, and any dismiss error is
        // swallowed.
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {

            }
        }
    }
}
