package com.evdezo.barojob.myUtils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.evdezo.barojob.R;

import java.net.URISyntaxException;
import java.text.DecimalFormat;

/**
 * File type icons, MIME types, sizes and real paths of picked files.
 */
public class FileUtil {

    /**
     * Icon for a file extension (no dot). Callers pass the whole name when it has no dot, so any
     * unknown text gets the generic attachment icon.
     */
    public static Drawable getFileExtensionDrawable(Context context, String extension) {
        String ext = extension == null ? "" : extension.toLowerCase();
        int resId;
        if (ext.equals("hwp")) {
            resId = R.drawable.ic_file_hwp;
        } else if (ext.equals("xls") || ext.equals("xlsx") || ext.equals("csv")) {
            resId = R.drawable.ic_file_excel;
        } else if (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png") || ext.equals("gif") || ext.equals("bmp")) {
            resId = R.drawable.ic_photo_album_gray_24dp;
        } else if (ext.equals("mp4") || ext.equals("avi") || ext.equals("mov") || ext.equals("3gp") || ext.equals("wmv")) {
            resId = R.drawable.ic_play_circle_outline_gray_24dp;
        } else {
            resId = R.drawable.ic_attach_file_gray_24dp;
        }
        return context.getResources().getDrawable(resId);
    }

    /**
     * MIME type for ACTION_VIEW. Callers pass the text after the first dot, so "b.xls" is read by
     * its last part ("xls"). Unknown or empty extensions give the any-type wildcard.
     */
    public static String getFileMimeType(String extension) {
        String ext = extension.substring(extension.lastIndexOf(".") + 1).toLowerCase();
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (mimeType == null) {
            mimeType = "*/*";
        }
        return mimeType;
    }

    /**
     * Byte count as text with one decimal, e.g. 1536 gives "1.5 KB" and 0 gives "0 B".
     */
    public static String readableFileSize(long size) {
        if (size <= 0) {
            return "0 B";
        }
        final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Real file path of a picked file: file:// URIs, document provider URIs (external storage,
     * downloads, media) and MediaStore content:// URIs. Returns null when no path is known.
     */
    public static String getPath(Context context, Uri uri) throws URISyntaxException {
        String selection = null;
        String[] selectionArgs = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // "primary:Download/a.pdf"
                final String[] split = DocumentsContract.getDocumentId(uri).split(":");
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                final String id = DocumentsContract.getDocumentId(uri);
                try {
                    uri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // "image:123"
                final String[] split = DocumentsContract.getDocumentId(uri).split(":");
                final String type = split[0];
                if ("image".equals(type)) {
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                selection = "_id=?";
                selectionArgs = new String[] { split[1] };
            }
        }

        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = { MediaStore.Images.Media.DATA };
            Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null) {
                try {
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    if (cursor.moveToFirst()) {
                        return cursor.getString(columnIndex);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                }
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }

        return null;
    }
}
