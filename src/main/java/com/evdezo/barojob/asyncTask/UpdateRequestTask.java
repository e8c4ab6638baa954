/*
 * Sends the fields of a Request as a multipart/form-data POST built by hand, followed by any
 * listed image files, and parses the first entry of the JSON "list" array in the reply into a
 * RequestResult. The protected path() and keyPart() supply the endpoint and the part that names
 * the row, so a subclass can reuse the same body for another endpoint. onPreExecute shows a
 * progress dialog. doInBackground writes the body and reads the reply. onPostExecute gives the
 * result and the original Request to the listener, then dismisses the dialog. A failure at any
 * step gives the listener null.
 */
package com.evdezo.barojob.asyncTask;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.R;
import com.evdezo.barojob.model.Request;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.myUtils.ImageUtil;
import com.evdezo.barojob.utils.LogUtil;
import com.evdezo.barojob.widget.CustomProgressDialog;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateRequestTask extends AsyncTask<Void, Void, RequestResult> {
    /**
     * May be null; then the result is dropped and only the dialog is dismissed.
     */
    private IUpdateRequest onJoinUserListener;

    static public interface IUpdateRequest {
        /**
         * requestResult is null on any failure; request is the same object passed to the
         * constructor.
         */
        void onUpdateRequest(RequestResult requestResult, Request request);
    }

    private Context context;
    private Request request;

    private CustomProgressDialog progressDialog;

    public UpdateRequestTask(Context context, Request request, IUpdateRequest onJoinUserListener) {
        this.context = context;
        this.request = request;
        this.onJoinUserListener = onJoinUserListener;
    }

    /** The path the request is posted to; AddRequestTask saves a new one instead. */
    protected String path() {
        return "/mobile/request/update.do";
    }

    /** The part that names the row: its id here. */
    protected String keyPart(String boundary) {
        // Like every part here, this starts with CRLF and the delimiter and has no trailing CRLF,
        // so the next part's leading "\r\n--boundary" ends it; for id 7 it yields
        // "\r\n--boundary\r\nContent-Disposition: form-data; name=\"id\"\r\n\r\n7".
        return "\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"id\"\r\n\r\n" + request.getId();
    }

    @Override
    protected void onPreExecute() {
        progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
        super.onPreExecute();
    }

    @Override
    protected RequestResult doInBackground(Void... params) {
        RequestResult requestResult = null;
        URLConnection urlConnection = null;
        DataOutputStream out = null;
        BufferedReader reader = null;

        try {
            // path() fills the placeholder in the base_url format string, so an override changes
            // only the endpoint.
            String url = context.getString(R.string.base_url, path());

            URL serverUrl = new URL(url);
            urlConnection = serverUrl.openConnection();
            // The same literal is used in the Content-Type header and in every delimiter,
            // including the closing "--boundary--", so all of them must match.
            String boundary = "boundary";

            //Set some HTTP Headers
            urlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            urlConnection.setDoOutput(true);
            // Request properties must be set before getOutputStream below, which connects; setting
            // them afterwards throws IllegalStateException.
            urlConnection.addRequestProperty("Cookie", MainApplication.mPreferOptions.getCookie());

            out = new DataOutputStream(urlConnection.getOutputStream());

            StringBuilder postData = new StringBuilder();

            // Each text part is appended here as a CRLF, "--boundary", a CRLF, the
            // Content-Disposition header, a blank line and then the value. Values are joined by
            // string concatenation, so a getter that returns a null object is sent as the text
            // "null".
            StringBuilder postDatas = new StringBuilder();
            postDatas.append("\r\n--" + boundary + "\r\n");
            postDatas.append("Content-Disposition: form-data; name=\"category_id\"\r\n\r\n" + request.getCategory_id());

            postDatas.append(keyPart(boundary));
            
            postDatas.append("\r\n--" + boundary + "\r\n");
            postDatas.append("Content-Disposition: form-data; name=\"req_address_code\"\r\n\r\n" + request.getReq_address_code());
            // Address details are sent only when non-null.
            if (request.getReq_address_details() != null) {
                postDatas.append("\r\n--" + boundary + "\r\n");
                postDatas.append("Content-Disposition: form-data; name=\"req_address_details\"\r\n\r\n" + request.getReq_address_details());
            }

            // The coordinates are sent only when both are positive; latitude 37.5 with longitude 0
            // sends neither, and negative values are also left out.
            if (request.getReq_latitude() > 0 && request.getReq_longitude() > 0) {
                postDatas.append("\r\n--" + boundary + "\r\n");
                postDatas.append("Content-Disposition: form-data; name=\"req_latitude\"\r\n\r\n" + request.getReq_latitude());

                postDatas.append("\r\n--" + boundary + "\r\n");
                postDatas.append("Content-Disposition: form-data; name=\"req_longitude\"\r\n\r\n" + request.getReq_longitude());
            }

            postDatas.append("\r\n--" + boundary + "\r\n");
            postDatas.append("Content-Disposition: form-data; name=\"req_gb\"\r\n\r\n" + request.getReq_gb());

            postDatas.append("\r\n--" + boundary + "\r\n");
            postDatas.append("Content-Disposition: form-data; name=\"transaction_type\"\r\n\r\n" + request.getTransaction_type());

            postDatas.append("\r\n--" + boundary + "\r\n");
            postDatas.append("Content-Disposition: form-data; name=\"selling_price\"\r\n\r\n" + request.getSelling_price());

            postDatas.append("\r\n--" + boundary + "\r\n");
            postDatas.append("Content-Disposition: form-data; name=\"deposit_price\"\r\n\r\n" + request.getDeposit_price());

            postDatas.append("\r\n--" + boundary + "\r\n");
            postDatas.append("Content-Disposition: form-data; name=\"monthly_price\"\r\n\r\n" + request.getMonthly_price());

            postDatas.append("\r\n--" + boundary + "\r\n");
            postDatas.append("Content-Disposition: form-data; name=\"loan_price\"\r\n\r\n" + request.getLoan_price());

            postDatas.append("\r\n--" + boundary + "\r\n");
            postDatas.append("Content-Disposition: form-data; name=\"administration_price\"\r\n\r\n" + request.getAdministration_price());

            postDatas.append("\r\n--" + boundary + "\r\n");
            postDatas.append("Content-Disposition: form-data; name=\"lease_fl\"\r\n\r\n" + request.getLease_fl());

            postDatas.append("\r\n--" + boundary + "\r\n");
            postDatas.append("Content-Disposition: form-data; name=\"monthly_lease_fl\"\r\n\r\n" + request.getMonthly_lease_fl());

            postDatas.append("\r\n--" + boundary + "\r\n");
            postDatas.append("Content-Disposition: form-data; name=\"short_lease_fl\"\r\n\r\n" + request.getShort_lease_fl());

            postDatas.append("\r\n--" + boundary + "\r\n");
            postDatas.append("Content-Disposition: form-data; name=\"shoppingmall_gb\"\r\n\r\n" + request.getShoppingmall_gb());

            postDatas.append("\r\n--" + boundary + "\r\n");
            postDatas.append("Content-Disposition: form-data; name=\"electric_power\"\r\n\r\n" + request.getElectric_power());

            postDatas.append("\r\n--" + boundary + "\r\n");
            postDatas.append("Content-Disposition: form-data; name=\"floor_height\"\r\n\r\n" + request.getFloor_height());

            postDatas.append("\r\n--" + boundary + "\r\n");
            postDatas.append("Content-Disposition: form-data; name=\"hoist\"\r\n\r\n" + request.getHoist());

            postDatas.append("\r\n--" + boundary + "\r\n");
            postDatas.append("Content-Disposition: form-data; name=\"square_measure\"\r\n\r\n" + request.getSquare_measure());

            postDatas.append("\r\n--" + boundary + "\r\n");
            postDatas.append("Content-Disposition: form-data; name=\"total_floors\"\r\n\r\n" + request.getTotal_floors());

            postDatas.append("\r\n--" + boundary + "\r\n");
            postDatas.append("Content-Disposition: form-data; name=\"floors\"\r\n\r\n" + request.getFloors());

            postDatas.append("\r\n--" + boundary + "\r\n");
            postDatas.append("Content-Disposition: form-data; name=\"room_cnt\"\r\n\r\n" + request.getRoom_cnt());

            postDatas.append("\r\n--" + boundary + "\r\n");
            postDatas.append("Content-Disposition: form-data; name=\"bathroom_cnt\"\r\n\r\n" + request.getBathroom_cnt());

            postDatas.append("\r\n--" + boundary + "\r\n");
            postDatas.append("Content-Disposition: form-data; name=\"direction\"\r\n\r\n" + request.getDirection());

            postDatas.append("\r\n--" + boundary + "\r\n");
            postDatas.append("Content-Disposition: form-data; name=\"porch_type\"\r\n\r\n" + request.getPorch_type());

            // A completion year of 0 or less leaves the part out entirely.
            if (request.getCompletion_year() > 0) {
                postDatas.append("\r\n--" + boundary + "\r\n");
                postDatas.append("Content-Disposition: form-data; name=\"completion_year\"\r\n\r\n" + request.getCompletion_year());
            }

            postDatas.append("\r\n--" + boundary + "\r\n");
            postDatas.append("Content-Disposition: form-data; name=\"heating_system\"\r\n\r\n" + request.getHeating_system());

            // A parking_gb of 0 or less is not sent.
            if (request.getParking_gb() > 0) {
                postDatas.append("\r\n--" + boundary + "\r\n");
                postDatas.append("Content-Disposition: form-data; name=\"parking_gb\"\r\n\r\n" + request.getParking_gb());
            }

            // purpose, and recommend_purpose below, are left out when null or empty.
            if (request.getPurpose() != null && !request.getPurpose().equals("")) {
                postDatas.append("\r\n--" + boundary + "\r\n");
                postDatas.append("Content-Disposition: form-data; name=\"purpose\"\r\n\r\n" + request.getPurpose());
            }

            if (request.getRecommend_purpose() != null && !request.getRecommend_purpose().equals("")) {
                postDatas.append("\r\n--" + boundary + "\r\n");
                postDatas.append("Content-Disposition: form-data; name=\"recommend_purpose\"\r\n\r\n" +
                                 request.getRecommend_purpose());
            }
            
            postDatas.append("\r\n--" + boundary + "\r\n");
            postDatas.append("Content-Disposition: form-data; name=\"occupancy_date_gb\"\r\n\r\n" +
                             request.getOccupancy_date_gb());

            postDatas.append("\r\n--" + boundary + "\r\n");
            postDatas.append("Content-Disposition: form-data; name=\"occupancy_date\"\r\n\r\n" + request.getOccupancy_date());
            
            postDatas.append("\r\n--" + boundary + "\r\n");
            postDatas.append("Content-Disposition: form-data; name=\"requestoption_ids\"\r\n\r\n" +
                             request.getRequestoption_ids());

            postDatas.append("\r\n--" + boundary + "\r\n");
            postDatas.append("Content-Disposition: form-data; name=\"title\"\r\n\r\n" + request.getTitle());

            postDatas.append("\r\n--" + boundary + "\r\n");
            postDatas.append("Content-Disposition: form-data; name=\"content\"\r\n\r\n" + request.getContent());

            postDatas.append("\r\n--" + boundary + "\r\n");
            postDatas.append("Content-Disposition: form-data; name=\"registered_store_nm\"\r\n\r\n" +
                             request.getRegistered_store_nm());

            postDatas.append("\r\n--" + boundary + "\r\n");
            postDatas.append("Content-Disposition: form-data; name=\"registered_nm\"\r\n\r\n" + request.getRegistered_nm());

            postDatas.append("\r\n--" + boundary + "\r\n");
            postDatas.append("Content-Disposition: form-data; name=\"registered_phone\"\r\n\r\n" +
                             request.getRegistered_phone());

            postDatas.append("\r\n--" + boundary + "\r\n");
            postDatas.append("Content-Disposition: form-data; name=\"registered_store_phone\"\r\n\r\n" +
                             request.getRegistered_store_phone());

            postDatas.append("\r\n--" + boundary + "\r\n");
            postDatas.append("Content-Disposition: form-data; name=\"registered_email\"\r\n\r\n" +
                             request.getRegistered_email());

            postDatas.append("\r\n--" + boundary + "\r\n");
            postDatas.append("Content-Disposition: form-data; name=\"registered_fax\"\r\n\r\n" + request.getRegistered_fax());

            postData.append(postDatas.toString());

            // All text parts go out in one write encoded as UTF-8, so non-ASCII values keep their
            // multi-byte form.
            out.write(postData.toString().getBytes("UTF-8"));

            // 파일 추가
            int i = 0;
            // A null list skips every image. Parts are named image1, image2 and so on by position
            // in the list, so if the second path gives no file name the parts sent are image1 and
            // image3.
            while (request.getUploadImageList() != null && i < request.getUploadImageList().size()) {
                int number = i + 1;
                LogUtil.d("aa", "파일 패스 " + number + "=" + request.getUploadImageList().get(i));

                File file = new File(request.getUploadImageList().get(i));
                String fileName = "";

                if (file != null) {
                    // new File never returns null, so decodeFile is called for every path; its
                    // returned name decides whether a part is written and which file is read.
                    fileName = ImageUtil.decodeFile(file);
                }

                if (fileName != null && !fileName.equals("")) {
                    // writeBytes keeps only the low byte of each char; the file name is
                    // URL-encoded first, so the header stays ASCII.
                    out.writeBytes("\r\n--" + boundary + "\r\n");
                    out.writeBytes("Content-Disposition: form-data; name=\"image" + number + "\"; filename=\"" +
                                   URLEncoder.encode(file.getName(), "utf-8") + "\"" + "\r\n");
                    out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");

                    // Bytes are read from the path decodeFile returned, while the header carries
                    // the original file's name.
                    FileInputStream fileInputStream = new FileInputStream(fileName);
                    try {

                    // Chunks are at most 1024 bytes and are sized from available(). For 2500 bytes
                    // the reads are 1024, 1024 and 452; the next read asks for 0 bytes, returns 0
                    // and ends the loop. An empty file gives a zero-length buffer and writes
                    // nothing.
                    int bytesAvailable = fileInputStream.available();
                    int maxBufferSize = 1024;
                    int bufferSizes = Math.min(bytesAvailable, maxBufferSize);

                    byte[] buffer = new byte[bufferSizes];

                    // Read file
                    int bytesRead = fileInputStream.read(buffer, 0, bufferSizes);

                    while (bytesRead > 0) {
                        DataOutputStream dos = new DataOutputStream(urlConnection.getOutputStream());
                        dos.write(buffer, 0, bytesRead);
                        bytesAvailable = fileInputStream.available();
                        bufferSizes = Math.min(bytesAvailable, maxBufferSize);
                        bytesRead = fileInputStream.read(buffer, 0, bufferSizes);
                    }

                    } finally {
                        // The input file is closed even when writing a chunk throws.
                        fileInputStream.close();
                    }
                }

                i++;
            }

            // end of file adding
            out.writeBytes("\r\n--" + boundary + "--\r\n");

            // Flush
            out.flush();

            // Read response.
            reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));

            // Lines are joined without separators, so line breaks in the reply are dropped before
            // parsing.
            StringBuilder stringBuilder = new StringBuilder();

            String line = null;
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line.toString());
            }

            String result = stringBuilder.toString();
            // An empty reply returns null here; the finally block below still closes the streams
            // and disconnects.
            if (result != null && !result.equals("")) {
                LogUtil.d("aa", "글 추가 결과=" + result);
            } else {
                return null;
            }

            JSONObject object = new JSONObject(result);

            // A missing "list" key throws and is caught below, leaving requestResult null. Only
            // the first element is parsed.
            JSONArray postArray = object.getJSONArray("list");
            Gson gson = new Gson();
            new RequestResult();
            if (postArray.length() > 0) {
                requestResult = gson.fromJson(postArray.get(0).toString(), RequestResult.class);
            }

            if (requestResult == null) {
                return null;
            }
        } catch (Exception e) {
            // Exceptions are printed and swallowed. No step after requestResult is assigned can
            // throw, so this path always returns null.
            e.printStackTrace();
        } finally {
            // This runs on every exit, including the early returns. Fields still null because a
            // step failed before they were opened are skipped by closeQuietly.
            closeQuietly(reader);
            closeQuietly(out);
            if (urlConnection instanceof HttpURLConnection) {
                ((HttpURLConnection) urlConnection).disconnect();
            }
        }

        return requestResult;
    }

    /**
     * Closes a stream, ignoring null and any exception from close, so one failed close does not
     * stop the later cleanup in the finally block.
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
    protected void onPostExecute(RequestResult requestResult) {
        super.onPostExecute(requestResult);

        if (onJoinUserListener != null) {
            // The listener gets the Request this task was built with alongside the result.
            onJoinUserListener.onUpdateRequest(requestResult, request);
        }

        if (progressDialog != null) {
            // A failure to dismiss is swallowed, so onPostExecute does not throw after the
            // listener has run.
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }
}
