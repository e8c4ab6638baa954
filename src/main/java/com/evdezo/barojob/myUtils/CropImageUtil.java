/*
 * Lets an Activity get an image from the camera or the gallery, crop it with the simplecropimage
 * CropImage screen, and save the result as a JPEG. Every step shares one temp file, cropFile: the
 * camera writes into it, a gallery pick is copied into it, and the cropper reads and writes it.
 * The host Activity must pass its results to activityResult, which chains each pick into cropping
 * and, once cropping returns, stores a copy and hands its path and bitmap to ICropImageListener.
 * The Context must be an Activity, since launches and results cast it.
 */
package com.evdezo.barojob.myUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;

import com.evdezo.barojob.R;
import com.evdezo.barojob.utils.LogUtil;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageUtil {
    /**
     * activityResult switches on these codes; the movie codes 4 and 5 have no case there, so their
     * results do nothing.
     */
    public static final int REQUEST_CODE_GALLERY      = 0x1;
    public static final int REQUEST_CODE_TAKE_PICTURE = 0x2;
    public static final int REQUEST_CODE_CROP_IMAGE   = 0x3;
    /**
     * Evaluates to 104,857,600 bytes, i.e. 100 MiB; the int product fits before widening to long.
     */
    public static final long EXTRA_SIZE_LIMIT = 1024 * 1024 * 100;
    public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
    /**
     * storeImage and deleteFolderPhoto both build on this folder, so moving it changes where saved
     * crops land and what gets deleted.
     */
    public static final String TEMP_PHOTO_FILE_HIDDEN_PATH = "/.SCS_App/Upload/";
    public static final String TEMP_PHOTO_FILE_PATH = "/SCS_App/";
    public static final int REQUEST_CODE_MOVIE_GALLERY      = 0x4;
    public static final int REQUEST_CODE_TAKE_MOVIE         = 0x5;

    private Context context;
    /**
     * Set once in the constructor; no method checks it for null, so readyCropImage must run before
     * any other call.
     */
    private File cropFile;
    private ICropImageListener iCropImageListener;

    private String[] items;

    public CropImageUtil(Context context, ICropImageListener iCropImageListener) {
        this.context = context;
        this.iCropImageListener = iCropImageListener;

        readyCropImage();
    }

    /**
     * With mounted external storage the file is the storage root plus temp_photo.jpg; otherwise it
     * is the same name in the app's private files dir.
     */
    private void readyCropImage() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cropFile = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
        } else {
            cropFile = new File(context.getFilesDir(), TEMP_PHOTO_FILE_NAME);
        }
    }

    public void takePicture() {
        Intent            intent    = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        try {
            Uri mImageCaptureUri = null;

            String state = Environment.getExternalStorageState();

            if (Environment.MEDIA_MOUNTED.equals(state)) {
                // A plain file Uri, so the camera app writes the capture straight into cropFile,
                // which the crop step then reads.
                mImageCaptureUri = Uri.fromFile(cropFile);
            } else {
                // without external storage the camera writes through the internal content provider
                mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
            }

            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);

            intent.putExtra("return-data", true);

            ((Activity) context).startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
        } catch (ActivityNotFoundException e) {
            // Thrown when no camera app handles the intent; it is only logged, no activity starts
            // and no result comes back.
            Log.d("tt", "cannot take picture", e);
        }
    }

    public void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE_GALLERY);
    }

    /**
     * cropType 0 gives aspect 0:0, a free crop; any other value forces 1:1.
     */
    public void startCropImage(final int cropType) {
        final Intent intent = new Intent(context, CropImage.class);
        intent.putExtra("image-path", cropFile.getPath());
        intent.putExtra("scale", true);

        try {
            // If the EXIF read throws, no rotation extra is added and cropping goes on with the
            // library's default.
            ExifInterface exif = new ExifInterface(cropFile.getPath());
            int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int rotate = exifToDegrees(exifOrientation);
            intent.putExtra("rotation", rotate);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if(cropType == 0) {
            // crop as free size
            intent.putExtra("aspectX", 0);
            intent.putExtra("aspectY", 0);
        } else {
            // crop as fixed size
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
        }

        // The no-argument Handler binds to the calling thread's Looper, so this must run on a
        // thread that has one; the crop screen opens 500 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((Activity) context).startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
            }
        }, 500);
    }

    /**
     * Copies in 1 KB chunks until read returns -1 and closes neither stream, so callers own both.
     */
    public void copyStream(final InputStream input, final OutputStream output) throws IOException {
        final byte[] buffer = new byte[1024];
        int bytesRead;
        while (true) {
            bytesRead = input.read(buffer);
            if (bytesRead == -1) {
                break;
            }
            output.write(buffer, 0, bytesRead);
        }
    }

    public void activityResult(int cropType, int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_GALLERY:
                try {
                    // The gallery result code is not checked; on cancel data is null and the
                    // resulting exception falls into the empty catch, so nothing happens.
                    final InputStream inputStream = context.getContentResolver().openInputStream(data.getData());
                    try {
                        // Overwrites cropFile with the picked image; the nested finally blocks
                        // close the output first, then the input.
                        final FileOutputStream fileOutputStream = new FileOutputStream(cropFile);
                        try {
                            copyStream(inputStream, fileOutputStream);
                        } finally {
                            fileOutputStream.close();
                        }
                    } finally {
                        inputStream.close();
                    }

                    // Cropping starts only after both streams close, so the cropper sees the whole
                    // copied file.
                    startCropImage(cropType);

                } catch(Exception e) {
                }
                break;

            case REQUEST_CODE_TAKE_PICTURE:
                // The camera already wrote into cropFile, so only the result code needs checking.
                if (resultCode == Activity.RESULT_OK)
                    startCropImage(cropType);
                break;

            // As to crop image
            case REQUEST_CODE_CROP_IMAGE:
                // A cancelled crop or a missing path returns without calling the listener.
                if (data == null)
                    return;

                String imagePath = data.getStringExtra("image-path");
                if (imagePath == null)
                    return;
                LogUtil.e("aa", "Crop Path=" + imagePath);

                // show image
                final Bitmap bitmap = BitmapFactory.decodeFile(cropFile.getPath());
                // The bitmap comes from cropFile, not imagePath, which is only checked and logged,
                // so this relies on the cropper writing back to the path it was given.
                final String filePath = storeImage(bitmap, true);

                if(iCropImageListener != null)
                    iCropImageListener.onCropImage(filePath, bitmap);
                break;
        }
    }

    /**
     * Builds external root plus the hidden or visible folder plus photos_<millis>.jpg, writes the
     * bitmap as JPEG at quality 70, and returns the full path, or "" if the file can't be opened
     * or written.
     */
    public String storeImage(Bitmap bitmap, boolean isHidden) {
        String photoPath = Environment.getExternalStorageDirectory().toString();
        if(isHidden)
            photoPath = photoPath + TEMP_PHOTO_FILE_HIDDEN_PATH;
        else
            photoPath = photoPath + TEMP_PHOTO_FILE_PATH;

        File pictureFileDir = new File(photoPath);

        // The result of mkdirs is ignored; if the folder can't be made, opening the stream throws
        // FileNotFoundException and "" is returned.
        pictureFileDir.mkdirs();

        // The name comes from the current time, e.g. n = 1234 gives "photos_1234.jpg", so two
        // saves in the same millisecond share one file name.
        long n = System.currentTimeMillis();
        String fileName = "photos_" + String.valueOf(n) + ".jpg";
        photoPath += fileName;
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(photoPath);
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bufferedOutputStream);

                // Flushed inside try so buffered bytes reach the file before the close in finally.
                bufferedOutputStream.flush();
            } finally {
                bufferedOutputStream.close();
            }
        } catch (FileNotFoundException e) {
            Log.w("TAG", "Error saving image file: " + e.getMessage());
            return "";
        } catch (IOException e) {
            Log.w("TAG", "Error saving image file: " + e.getMessage());
            return "";
        }

        return photoPath;
    }

    /**
     * flag true adds a fourth item; in both lists only items 0 and 1 act, and the others just
     * close the dialog.
     */
    public void showPhotoDialog(boolean flag) {
        if(flag) {
            items = new String[4];
            items[0] = context.getString(R.string.shot_photo).toString();
            items[1] = context.getString(R.string.pick_photo).toString();
            items[2] = context.getString(R.string.pick_photos).toString();
            items[3] = context.getString(R.string.attach_file).toString();

        } else {
            items = new String[3];
            items[0] = context.getString(R.string.shot_photo).toString();
            items[1] = context.getString(R.string.pick_photo).toString();
            items[2] = context.getString(R.string.pick_photos).toString();
        }

        // A local copy shadows the field; deleting any leftover temp file keeps a new crop from
        // starting on an older image.
        File cropFile = new File(this.cropFile.getAbsolutePath());
        if (cropFile.exists()) {
            cropFile.delete();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    takePicture();
                } else if (item == 1) {
                    openGallery();
                }
            }
        });

        builder.create().show();
    }

    /**
     * Same camera and gallery choices as showPhotoDialog, plus a third item that reports removal.
     */
    public void showPhotoOneDialog() {
        items = new String[3];
        items[0] = context.getString(R.string.shot_photo).toString();
        items[1] = context.getString(R.string.pick_photo_one).toString();
        items[2] = context.getString(R.string.delete).toString();

        File cropFile = new File(this.cropFile.getAbsolutePath());
        if (cropFile.exists()) {
            cropFile.delete();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    takePicture();
                } else if (item == 1) {
                    openGallery();
                } else if (item == 2) {
					// Signals removal with "" and null, the same empty path storeImage returns on
					// failure, so listeners can't tell these cases apart by path alone.
					if(iCropImageListener != null)
						iCropImageListener.onCropImage("", null);
				}
            }
        });

        builder.create().show();
    }

    /**
     * A null dir defaults to the hidden upload folder, under external storage when mounted, else
     * under the files dir; a missing dir returns false.
     */
    public boolean deleteFolderPhoto(File dir) {
        if(dir == null)	{
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                dir = new File(Environment.getExternalStorageDirectory(), "/.SCS_App/Upload/");
            } else {
                dir = new File(context.getFilesDir(), "/.SCS_App/Upload/");
            }
        }
        if(!dir.exists()) return false;

        File[] files = dir.listFiles();
        // Files are deleted directly and subfolders by recursion, so each folder is empty before
        // its own delete.
        int offset = files.length;
        if (offset > 0) {
            for (int i = 0; i < offset; i++) {
                if(files[i].isFile())  {
                    files[i].delete();
                } else {
                    deleteFolderPhoto(files[i]);
                }
            }
        }

        dir.delete();
        // Reports whether the folder is gone; it stays if any entry inside could not be removed.
        return !dir.exists();
    }

    /**
     * Called with the stored path and decoded bitmap after a crop, or with "" and null from the
     * delete item.
     */
    public interface ICropImageListener {
        void onCropImage(String path, Bitmap bmp);
    }

    /**
     * Only the three rotation tags map to degrees; normal, flipped, transposed and unknown values
     * all give 0.
     */
    private static int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) { return 90; }
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {  return 180; }
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {  return 270; }
        return 0;
    }
}
