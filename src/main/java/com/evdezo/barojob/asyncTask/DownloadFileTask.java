/*
 * Downloads one file from a URL into a folder on external storage, showing a horizontal progress
 * dialog and a status-bar progress notification, then records the download in the local database.
 * onPreExecute creates the dialog and the notification with id mId. doInBackground streams the
 * bytes and publishes ("progress", percent, message) triples. onProgressUpdate moves the dialog on
 * every update and the notification once per 10% step. onPostExecute closes the dialog, posts a
 * separate completion notification that opens the file, and inserts the download record. fileUri
 * is set on the background thread and read afterwards by notifyFile.
 */
package com.evdezo.barojob.asyncTask;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.evdezo.barojob.MainActivity;
import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.R;
import com.evdezo.barojob.db.DB_Handler;
import com.evdezo.barojob.myUtils.FileUtil;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.LogUtil;
import com.evdezo.barojob.utils.ToastUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadFileTask extends AsyncTask<String, String, Boolean> {
    private ProgressDialog mDlg;
    private Context context;

    private String url = "";
    private String fileName = "";
    /**
     * Folder the file is written to; empty until doInBackground runs, then used by notifyFile to
     * rebuild the file's path.
     */
    private String fileUri = "";

    public DownloadFileTask(Context context, String url, String fileName) {
        this.context = context;
        this.url = url;
        this.fileName = fileName;
    }

    @Override
    protected void onPreExecute() {
        mDlg = new ProgressDialog(context);
        mDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDlg.setMessage("다운로드 준비중입니다.");
        mDlg.show();

        // initNotification must run first, because setStartedNotification uses the manager and
        // builder it creates.
        initNotification();
        setStartedNotification();

        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            LogUtil.e("aa", "파일 다운로드 url=" + url);
            // Backslashes are turned into forward slashes so a path-style URL still parses as a
            // URL.
            URL _url = new URL(url.replace("\\", "/"));
            URLConnection conn = _url.openConnection();
            // The stored session cookie goes with the request, so the server sees the same session
            // as the app's other calls.
            conn.setRequestProperty("Cookie", MainApplication.mPreferOptions.getCookie());

            conn.connect();
            // The length is -1 when the server sends none; the check before publishing then skips
            // progress updates entirely.
            int lenghtOfFile = conn.getContentLength();
            Log.d("aa", "Lenght of file: " + lenghtOfFile);

            InputStream input = new BufferedInputStream(conn.getInputStream());
            String path = Environment.getExternalStorageDirectory().toString() + StaticValues.DOWNLOAD_PATH;

            fileUri = path;

            File file = new File(path);
            file.mkdirs();

            // The file name is appended straight to the folder path, so the name decides where the
            // file lands.
            File outFile = new File(path + fileName);
            // A name such as "../x" resolves outside the folder; the task then closes the input
            // and fails without writing anything.
            if (!isInsideFolder(file, outFile)) {
                input.close();
                return false;
            }

            OutputStream output = null;
            try {
                output = new FileOutputStream(outFile);

                byte data[] = new byte[1024];
                long total = 0;
                int count = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // writing data to file
                    output.write(data, 0, count);

                    // progress... streaming... iterating...
                    if (lenghtOfFile > 0) {
                        // total is a long, so total * 100 cannot overflow before the division;
                        // e.g. 512000 of 1024000 bytes gives 50.
                        publishProgress("progress", String.valueOf((int) (total * 100 / lenghtOfFile)),
                                "다운로드 중입니다.");
                    }
                }

                output.flush();
            } finally {
                // The streams are closed even when a read or write throws; that IOException then
                // reaches the outer catch and the task returns false.
                if (output != null) output.close();
                input.close();
            }

            return true;
        } catch (IOException e) {
        	e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        // "start" is accepted but changes nothing.
        if (values[0].equals("start")) {
        } else if (values[0].equals("progress")) {
        	mDlg.setProgress(Integer.parseInt(values[1]));
            mDlg.setMessage(values[2]);

            // value is the 10% bucket, e.g. 37% gives 3, so the notification is rebuilt only about
            // eleven times per download rather than on every chunk.
            int value = Integer.parseInt(values[1]) / 10;

            int barValue = Integer.parseInt(values[1]);
            // At 0% only the builder's title and text change; they appear with the next bucket
            // change, since bucket 0 equals the initial progressBarValue.
            if (barValue == 0) {
                setProgressNotification(fileName, "");
            }
            if (progressBarValue != value) {
                progressBarValue = value;
                updateProgressNotification(barValue);
            }
        } else if (values[0].equals("max")) {
        	// The "max" message comes from onPostExecute; it cancels the progress notification so
        	// only the completion notification stays.
        	mDlg.setMax(Integer.parseInt(values[1]));
            mNotifyManager.cancel(mId);
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
    	mDlg.dismiss();

        // Routed through onProgressUpdate, which sets the dialog maximum and removes notification
        // mId on both success and failure.
        publishProgress("max", "100", "다운로드가 완료되었습니다.");

        if (result) {
            notifyFile(fileName, fileUri);

            // The row stores the source URL and the file name, not the folder.
            DB_Handler dbManager = new DB_Handler(context);
            dbManager.open();

            dbManager.insertDownload(url, fileName);

        } else ToastUtil.show(context, context.getString(R.string.download_file_fail_msg));
    }

    private NotificationManager mNotifyManager;
    private NotificationCompat.Builder mBuilder;
    /**
     * Id of the progress notification; the completion notification uses id 0, so the two never
     * replace each other.
     */
    private int mId = 50;
    /**
     * Last 10% bucket shown in the notification; compared in onProgressUpdate to skip repeat
     * updates.
     */
    private int progressBarValue = 0;

    private void initNotification() {
        String ns = Context.NOTIFICATION_SERVICE;
        mNotifyManager =
                (NotificationManager) context.getSystemService(ns);
        mBuilder =
                new NotificationCompat.Builder(context);
    }

    private void setStartedNotification() {
        mBuilder.setSmallIcon(getNotificationIcon())
                .setContentTitle("다운로드 준비중입니다.")
                .setContentText("Started");

        Intent intent = new Intent(context, MainActivity.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(intent);

        // The back stack built from MainActivity's declared parents means tapping the notification
        // opens MainActivity with that stack behind it.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        mNotifyManager.notify(mId, mBuilder.build());
    }

    private void updateProgressNotification(int progress) {
        // The bar is determinate with a fixed maximum of 100, matching the percent values from
        // doInBackground.
        mBuilder.setProgress(100, progress, false);

        mNotifyManager.notify(mId, mBuilder.build());
    }

    private void setProgressNotification(String title, String content) {
        mBuilder.setContentTitle(title)
                .setContentText("다운로드 중입니다.")
                .setSmallIcon(getNotificationIcon());

    }

    private void notifyFile(String fileTitle, String fileUri) {

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // Here the folder and name are joined with "/", rebuilding the path doInBackground wrote
        // to.
        File file = new File(fileUri + "/" + fileTitle);
        if (file != null)
            LogUtil.e("aa", "다운로드 받은 파일명=" + file.getName());
        MimeTypeMap.getSingleton();
        // The extension is everything after the last dot, e.g. "a.pdf" gives "pdf"; a name with
        // no dot gives "".
        String type = FileUtil.getFileMimeType(file.getName().contains(".")?file.getName().substring(file.getName().lastIndexOf(".") + 1):"");
        LogUtil.e("aa", "다운로드 받은 파일 type=" + type);
        intent.setDataAndType(Uri.fromFile(file), type);

        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                0,
                intent,
                0);

        Notification notification = new NotificationCompat.Builder(context)
                .setContentTitle("다운로드가 완료되었습니다.")
                .setContentText(fileTitle)
                .setSmallIcon(getNotificationIcon())
                .setContentIntent(pendingIntent)
                .build();
        // 알림을 누르면 자동으로 사라지도록 설정
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Id 0 is fixed, so each completed download replaces the previous completion notification.
        notificationManager.notify(0, notification);
        Toast.makeText(context, "'" + fileUri + "'\n위치에 다운로드가 되었습니다.", Toast.LENGTH_LONG).show();
    }



    /**
     * For 1536 bytes with si false, unit is 1024 and exp is 1, giving prefix "Ki" and "1.5 KiB";
     * with si true the result is "1.5 kB". Values below one unit return plain bytes, e.g. "999 B".
     */
    public String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }
    private NotificationManager notificationManager;
    private Notification notification;

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. The trailing separator
     * stops a sibling such as "/dl2/a" from matching the folder "/dl".
     */
    private static boolean isInsideFolder(File folder, File target) throws IOException {
        String base = folder.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return target.getCanonicalPath().startsWith(base);
    }

    private int getNotificationIcon() {
        // API 21 and later use the drawable icon; older versions use the launcher mipmap.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_alarm_launcher : R.mipmap.ic_launcher;
    }
}
