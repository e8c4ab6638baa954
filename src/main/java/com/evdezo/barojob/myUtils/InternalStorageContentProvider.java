package com.evdezo.barojob.myUtils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Serves CropImageUtil's temp photo in app-private storage (files dir), so the camera app can
 * write its picture there when no external storage is mounted. It holds exactly that one JPEG;
 * nothing can be queried, inserted, updated or deleted.
 */
public class InternalStorageContentProvider extends ContentProvider {

    /** Must match android:authorities of this provider in the manifest. */
    public static final Uri CONTENT_URI = Uri.parse("content://com.evdezo.barojob.internalstorage/");

    @Override
    public boolean onCreate() {
        // the camera can only open a file that exists
        File file = new File(getContext().getFilesDir(), CropImageUtil.TEMP_PHOTO_FILE_NAME);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = new File(getContext().getFilesDir(), CropImageUtil.TEMP_PHOTO_FILE_NAME);
        if (file.exists()) {
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE);
        }
        throw new FileNotFoundException(uri.getPath());
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
