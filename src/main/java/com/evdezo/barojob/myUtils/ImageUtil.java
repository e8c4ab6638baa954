package com.evdezo.barojob.myUtils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image files for upload. Files go under external storage, in the hidden upload folder
 * (CropImageUtil.TEMP_PHOTO_FILE_HIDDEN_PATH, which CropImageUtil.deleteFolderPhoto clears) or in the
 * visible app folder.
 */
public class ImageUtil {

    /**
     * Re-encodes a picked image for upload: decoded so that its longer side is at most
     * StaticValues.UPLOAD_IMAGE_MAX_SIZE px, written as a temp JPEG. Returns that file's path, or ""
     * when the file is not a readable image (the caller then skips it).
     */
    public static String decodeFile(File file) {
        int maxSize = StaticValues.UPLOAD_IMAGE_MAX_SIZE;

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return "";
        }

        // Power-of-two sampling first (cheap on memory), then an exact scale down to the limit.
        int sampleSize = 1;
        while (bounds.outWidth / (sampleSize * 2) >= maxSize || bounds.outHeight / (sampleSize * 2) >= maxSize) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null) {
            return "";
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width > maxSize || height > maxSize) {
            // e.g. 1600x1200 with a limit of 800 gives 800x600
            float ratio = Math.min((float) maxSize / width, (float) maxSize / height);
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(width * ratio), Math.round(height * ratio), true);
        }

        return storeImage(bitmap, true);
    }

    /**
     * Same as storeImage(bitmap, true): a temp file in the hidden upload folder.
     */
    public static String storeImage(Bitmap bitmap) {
        return storeImage(bitmap, true);
    }

    /**
     * Writes the bitmap as a JPEG into the hidden upload folder (isHidden) or the visible app folder
     * and returns the file's full path, or "" when it could not be written.
     */
    public static String storeImage(Bitmap bitmap, boolean isHidden) {
        String photoPath = Environment.getExternalStorageDirectory().toString();
        if (isHidden)
            photoPath = photoPath + CropImageUtil.TEMP_PHOTO_FILE_HIDDEN_PATH;
        else
            photoPath = photoPath + CropImageUtil.TEMP_PHOTO_FILE_PATH;

        File pictureFileDir = new File(photoPath);
        pictureFileDir.mkdirs();

        try {
            // a unique name, so images stored in a row do not overwrite each other
            File pictureFile = File.createTempFile("photos_" + System.currentTimeMillis() + "_", ".jpg", pictureFileDir);

            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(pictureFile));
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bufferedOutputStream);
                bufferedOutputStream.flush();
            } finally {
                bufferedOutputStream.close();
            }

            return pictureFile.getAbsolutePath();
        } catch (IOException e) {
            Log.w("TAG", "Error saving image file: " + e.getMessage());
            return "";
        }
    }
}
