/*
 * Sends the user's profile to the server's user update endpoint as a hand-built
 * multipart/form-data POST, then reports the outcome through a listener. onPreExecute shows a
 * progress dialog on the UI thread. doInBackground writes every text field, then the image files,
 * then an optional profile photo, closes the body with the final boundary and parses the JSON
 * reply. onPostExecute hands the result and the user to the listener before dismissing the dialog.
 * The user field is shared across threads: doInBackground may replace it with the user the server
 * returns, and onPostExecute passes whichever object it holds by then.
 */
package com.evdezo.barojob.asyncTask;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateUserTask extends AsyncTask<Void, Void, RequestResult> {
    private Context context;

    private User user = new User();
    /**
     * Paths of pictures uploaded as parts image1, image2, … in list order; a null list sends no
     * image parts.
     */
    private ArrayList<String> imagePath;
    private CustomProgressDialog progressDialog;

    private IUpdateUserListener iUpdateUserListener;
    /**
     * Career data sent unchanged as the careerJson field; only the five-argument constructor sets
     * it, and a null or empty value leaves the part out.
     */
    private String careerJson;

    public interface IUpdateUserListener {
        /**
         * Called on the UI thread with null when the request fails, the reply is empty, or its
         * "list" array is empty; user is the server's copy when the reply held one, otherwise the
         * object passed in.
         */
        public void onUpdateUser(RequestResult requestResult, User user);
    }

    /**
     * Leaves careerJson null, so requests built this way carry no careerJson part.
     */
    public UpdateUserTask(Context context, User user, ArrayList<String> imagePath, IUpdateUserListener updateUserListener) {
        this.context = context;
        this.user = user;
        this.imagePath = imagePath;
        iUpdateUserListener = updateUserListener;
    }

    public UpdateUserTask(Context context, User user, ArrayList<String> imagePath, String careerJson, IUpdateUserListener updateUserListener) {
        this.context = context;
        this.user = user;
        this.imagePath = imagePath;
        this.careerJson = careerJson;
        iUpdateUserListener = updateUserListener;
    }

    @Override
    protected void onPreExecute() {
        // Shown before the background work starts; onPostExecute dismisses it after the listener
        // runs.
        progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
        super.onPreExecute();
    }

    @Override
    protected RequestResult doInBackground(Void... params) {
        try {
            // Every part opens with CRLF, "--" and this value, and the body ends with the same
            // value followed by "--".
            String BOUNDARY = "boundary";
            String url = context.getString(R.string.base_url, "/mobile/user/update.do");
            URL dataUrl = new URL(url);
            URLConnection urlConnection = dataUrl.openConnection();
            urlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            // Enabling output makes the connection send a request body, which for HTTP turns the
            // request into a POST.
            urlConnection.setDoOutput(true);
            // Session cookie from the stored preferences, so the update is made under the
            // logged-in session.
            urlConnection.addRequestProperty("Cookie", MainApplication.mPreferOptions.getCookie());

            DataOutputStream writer = new DataOutputStream(urlConnection.getOutputStream());

            // All text parts are collected here and written in one UTF-8 block before any file
            // part.
            StringBuilder sb = new StringBuilder();

            // Optional text fields are added only when non-null and non-empty; for example a phone
            // value yields "\r\n--boundary\r\nContent-Disposition: form-data;
            // name=\"phone\"\r\n\r\n" followed by the number.
            if (user.getAdmin_fl() != null && !user.getAdmin_fl().equals("")) {
                String fName = "admin_fl";
                String fValue = user.getAdmin_fl();
                sb.append("\r\n--").append(BOUNDARY).append("\r\n");
                sb.append("Content-Disposition: form-data; name=\"" + fName + "\"" + "\r\n\r\n" + fValue);
            }

            if (user.getPhone() != null && !user.getPhone().equals("")) {
                String fName = "phone";
                String fValue = user.getPhone();
                sb.append("\r\n--").append(BOUNDARY).append("\r\n");
                sb.append("Content-Disposition: form-data; name=\"" + fName + "\"" + "\r\n\r\n" + fValue);
            }

            {
                // Fields in bare blocks are always sent; a null getter result is joined by string
                // concatenation and so goes out as the text "null".
                String fName = "user_nm";
                String fValue = user.getUser_nm();
                sb.append("\r\n--").append(BOUNDARY).append("\r\n");
                sb.append("Content-Disposition: form-data; name=\"" + fName + "\"" + "\r\n\r\n" + fValue);
            }

            {
                String fName = "business_num";
                String fValue = user.getBusiness_num();
                sb.append("\r\n--").append(BOUNDARY).append("\r\n");
                sb.append("Content-Disposition: form-data; name=\"" + fName + "\"" + "\r\n\r\n" + fValue);
            }

            {
                String fName = "id";
                // Concatenating with "" turns the numeric id into its decimal text.
                String fValue = "" + user.getId();
                sb.append("\r\n--").append(BOUNDARY).append("\r\n");
                sb.append("Content-Disposition: form-data; name=\"" + fName + "\"" + "\r\n\r\n" + fValue);
            }

            {
                String fName = "email";
                String fValue = "" + user.getEmail();
                sb.append("\r\n--").append(BOUNDARY).append("\r\n");
                sb.append("Content-Disposition: form-data; name=\"" + fName + "\"" + "\r\n\r\n" + fValue);
            }

            {
                String fName = "store_nm";
                String fValue = "" + user.getStore_nm();
                sb.append("\r\n--").append(BOUNDARY).append("\r\n");
                sb.append("Content-Disposition: form-data; name=\"" + fName + "\"" + "\r\n\r\n" + fValue);
            }

            {
                String fName = "store_phone";
                String fValue = user.getStore_phone();
                sb.append("\r\n--").append(BOUNDARY).append("\r\n");
                sb.append("Content-Disposition: form-data; name=\"" + fName + "\"" + "\r\n\r\n" + fValue);
            }

            // Unlike the phone check, this sends address_code whenever it is non-null, including
            // an empty string.
            if (user.getAddress_code() != null) {
                String fName = "address_code";
                String fValue = user.getAddress_code();
                sb.append("\r\n--").append(BOUNDARY).append("\r\n");
                sb.append("Content-Disposition: form-data; name=\"" + fName + "\"" + "\r\n\r\n" + fValue);
            }

            {
                String fName = "address_details";
                String fValue = user.getAddress_details();
                sb.append("\r\n--").append(BOUNDARY).append("\r\n");
                sb.append("Content-Disposition: form-data; name=\"" + fName + "\"" + "\r\n\r\n" + fValue);
            }

            {
                String fName = "intro_msg";
                String fValue = user.getIntro_msg();
                sb.append("\r\n--").append(BOUNDARY).append("\r\n");
                sb.append("Content-Disposition: form-data; name=\"" + fName + "\"" + "\r\n\r\n" + fValue);
            }

            {
                String fName = "email";
                String fValue = user.getEmail();
                sb.append("\r\n--").append(BOUNDARY).append("\r\n");
                sb.append("Content-Disposition: form-data; name=\"" + fName + "\"" + "\r\n\r\n" + fValue);
            }

            // Coordinates are sent only as a pair and only when both are strictly positive:
            // latitude 37.5 with longitude 127.0 sends both parts, while latitude 37.5 with
            // longitude 0 sends neither.
            if (user.getLatitude() > (double)0 && user.getLongitude() > (double)0) {
                {
                    String fName = "latitude";
                    String fValue = user.getLatitude() + "";
                    sb.append("\r\n--").append(BOUNDARY).append("\r\n");
                    sb.append("Content-Disposition: form-data; name=\"" + fName + "\"" + "\r\n\r\n" + fValue);
                }

                {
                    String fName = "longitude";
                    String fValue = user.getLongitude() + "";
                    sb.append("\r\n--").append(BOUNDARY).append("\r\n");
                    sb.append("Content-Disposition: form-data; name=\"" + fName + "\"" + "\r\n\r\n" + fValue);
                }
            }

            if (careerJson != null && !careerJson.equals("")) {
                String fName = "careerJson";
                String fValue = careerJson;
                sb.append("\r\n--").append(BOUNDARY).append("\r\n");
                sb.append("Content-Disposition: form-data; name=\"" + fName + "\"" + "\r\n\r\n" + fValue);
            }

            // Only a non-empty password produces a user_pw part, so updates without a new password
            // omit the field entirely.
            if (user.getUser_pw() != null && !user.getUser_pw().equals("")) {
                {
                    String fName = "user_pw";
                    String fValue = user.getUser_pw();
                    sb.append("\r\n--").append(BOUNDARY).append("\r\n");
                    sb.append("Content-Disposition: form-data; name=\"" + fName + "\"" + "\r\n\r\n" + fValue);
                }
            }

            // "del" sends an empty profile_img value; a new photo's path is sent as a file part
            // after the images. Calling equals on the literal also covers a null marker.
            if ("del".equals(user.getUpload_profile_img())) {
                String fName = "profile_img";
                String fValue = "";
                sb.append("\r\n--").append(BOUNDARY).append("\r\n");
                sb.append("Content-Disposition: form-data; name=\"" + fName + "\"" + "\r\n\r\n" + fValue);
            }

            // The profile screen's status message, URL and introduction; null leaves a part out.
            String[][] profileFields = {{"msg", user.getMsg()}, {"url", user.getUrl()}, {"content", user.getContent()}};
            for (String[] field : profileFields) {
                if (field[1] != null) {
                    sb.append("\r\n--").append(BOUNDARY).append("\r\n");
                    sb.append("Content-Disposition: form-data; name=\"" + field[0] + "\"" + "\r\n\r\n" + field[1]);
                }
            }

            // Text parts are encoded as UTF-8; the file-part headers below use writeBytes, which
            // keeps only the low byte of each char, so the file names placed in them are
            // URL-encoded first.
            writer.write(sb.toString().getBytes("UTF-8"));

            LogUtil.d("aa", "프로필 수정 url=" + url + "?" + "user_nm=" + user.getUser_nm() + "&msg=" + user.getMsg() + "&id=" + user.getId());

            // Counts through imagePath; part names are 1-based, so the path at index 2 is sent as
            // image3.
            int take = 0;
            while (imagePath != null && take < imagePath.size()) {
                LogUtil.d("aa", "파일 패스 " + (take + 1) + "=" + imagePath.get(take));
                // Each path is passed through ImageUtil.decodeFile and the returned path is the
                // file streamed; a null or empty return skips that image but take still advances,
                // so a skipped first image leaves the second named image2.
                File file1 = new File(imagePath.get(take));
                String filepath1 = "";
                if (file1 != null)
                    filepath1 = ImageUtil.decodeFile(file1);

                if (filepath1 != null && !filepath1.equals("")) {
                    writer.writeBytes("\r\n--" + BOUNDARY + "\r\n");
                    writer.writeBytes("Content-Disposition: form-data; name=\"image" + (take + 1) + "\"; filename=\"" + URLEncoder.encode(file1.getName(), "utf-8") + "\"\r\n");
                    writer.writeBytes("Content-Type: application/octet-stream\r\n\r\n");

                    // Copies the file in chunks of at most 1024 bytes until a read returns
                    // nothing; the finally block closes the stream even if writing throws.
                    FileInputStream fis = new FileInputStream(filepath1);
                    try {
                    int bufSize = Math.min(fis.available(), 1024);
                    byte[] buffer = new byte[bufSize];
                    int read = fis.read(buffer, 0, bufSize);
                    while (read > 0) {
                        DataOutputStream postFileWrite = new DataOutputStream(urlConnection.getOutputStream());
                        postFileWrite.write(buffer, 0, read);
                        bufSize = Math.min(fis.available(), 1024);
                        read = fis.read(buffer, 0, bufSize);
                    }
                    } finally {
                        fis.close();
                    }
                }

                take++;
            }

            // The profile photo is the last file part, named profile_img; the "del" marker was
            // already sent as an empty text part, so it is excluded here.
            String profilePath = user.getUpload_profile_img();
            if (profilePath != null && !profilePath.equals("") && !profilePath.equals("del")) {
                String decoded = ImageUtil.decodeFile(new File(profilePath));
                if (decoded != null && !decoded.equals("")) {
                    writer.writeBytes("\r\n--" + BOUNDARY + "\r\n");
                    writer.writeBytes("Content-Disposition: form-data; name=\"profile_img\"; filename=\"" + URLEncoder.encode(new File(profilePath).getName(), "utf-8") + "\"\r\n");
                    writer.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
                    FileInputStream fis = new FileInputStream(decoded);
                    try {
                    // Fixed 1024-byte buffer, copied until read returns -1.
                    byte[] buffer = new byte[1024];
                    for (int read = fis.read(buffer); read > 0; read = fis.read(buffer))
                        writer.write(buffer, 0, read);
                    } finally {
                        fis.close();
                    }
                }
            }

            // The trailing "--" after the boundary ends the multipart body; flush pushes buffered
            // bytes out before the response is requested.
            writer.writeBytes("\r\n--" + BOUNDARY + "--\r\n");
            writer.flush();

            // Reading the input stream completes the request and waits for the reply; lines are
            // joined with their line breaks dropped.
            BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
            StringBuilder builder = new StringBuilder();
            String temp;
            try {
                while ((temp = br.readLine()) != null) {
                    builder.append(temp.toString());
                }
            } finally {
                br.close();
            }
            String result = builder.toString();
            // An empty reply returns null, which the listener cannot tell apart from a failure.
            if (result == null || result.equals(""))
                return null;
            LogUtil.d("aa", "프로필 수정 결과=" + result);
            // The reply must be an object with a "list" array, whose first element maps to
            // RequestResult, and a "result" array of users; a missing key makes getJSONArray
            // throw, which ends in the catch and a null result.
            JSONObject jObject = new JSONObject(result);
            JSONArray jArrayList = jObject.getJSONArray("list");
            Gson gson = new Gson();
            RequestResult requestResult = new RequestResult();
            if (jArrayList.length() > 0) {
                requestResult = gson.fromJson(jArrayList.get(0).toString(), RequestResult.class);
                // The first returned user replaces the field so the listener receives the server's
                // version; an empty array keeps the local user.
                JSONArray userArr = jObject.getJSONArray("result");
                Gson gson2 = new Gson();
                ArrayList<User> userList = gson2.fromJson(userArr.toString(), new TypeToken<List<User>>() {}.getType());
                if (userList != null && userList.size() > 0)
                    user = userList.get(0);
                return requestResult;
            } else {
                return null;
            }
        } catch (Exception e) {
            // Network, I/O and JSON errors are all reduced to a null result.
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(RequestResult requestResult) {
        // Runs on the UI thread: the listener is called first, then the dialog is dismissed, with
        // any dismiss error ignored.
        super.onPostExecute(requestResult);
        if(iUpdateUserListener != null){
            iUpdateUserListener.onUpdateUser(requestResult, user);
        }
        if(progressDialog != null){
            try{
                progressDialog.dismiss();
            }catch (Exception e){}
        }
    }
}
