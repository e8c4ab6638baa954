/*
 * Lists attached files, remote or local, as rows that show an extension icon, a name, a size and a
 * delete button. An entry whose path starts with "http" counts as already on the server, and any
 * other entry counts as a local file. Deleting a local entry removes it from the shared list at
 * once. Deleting a remote one starts DelFileLogicByRealPath and records the File under a fresh
 * request id in pendingDeletes. The task reports back through onDelLogicByRealPath with that id,
 * and the matching File is removed only on success. getItems and setItems expose and refill the
 * backing list.
 */
package com.evdezo.barojob.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.asyncTask.DelFileLogicByRealPath;
import com.evdezo.barojob.model.File;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.myUtils.FileUtil;
import com.evdezo.barojob.utils.ScreenUtil;

import java.util.ArrayList;

public class UploadFileAdapter extends ArrayAdapter<File> implements DelFileLogicByRealPath.IDelLogicByRealPath {

    private ArrayList<File> items = new ArrayList<>();

    private int columnWidth = 0;

    /**
     * Maps the request id of each server delete still in flight to the File it targets, so the
     * callback finds the right entry even if indices shifted while waiting.
     */
    private final SparseArray<File> pendingDeletes = new SparseArray<>();

    /**
     * Grows by one for each remote delete, so deletes started by this adapter get distinct ids.
     */
    private int nextDeleteId = 0;

    public UploadFileAdapter(Context context, ArrayList<File> itemList) {
        super(context, R.layout.adapter_upload_file, itemList);
        items = itemList;
        // Eight columns instead of four, which gives a smaller square icon: with a screen width of
        // 1080 and a gap of 12, (1080 - 60) / 8 = 127 pixels.
        columnWidth =
                (ScreenUtil.getScreenWidth(context) - ScreenUtil.getDpToPix(context, 4.0) * 5) / 8;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater =
                    (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.adapter_upload_file, parent, false);
        }
        final TextView tv_file_nm = (TextView) convertView.findViewById(R.id.tv_file_nm);
        final TextView tv_file_size = (TextView) convertView.findViewById(R.id.tv_file_size);
        final ImageView iv_img = (ImageView) convertView.findViewById(R.id.image);
        final AppCompatButton btn_delete = (AppCompatButton) convertView.findViewById(R.id.btn_delete);

        final LinearLayout.LayoutParams relativeParams = new LinearLayout.LayoutParams(columnWidth, columnWidth);
        iv_img.setLayoutParams(relativeParams);

        // Both the path and the File are captured for the dialog handlers, which run later, when
        // this row view may already show another entry.
        final String path = getItem(position).getReal_path();
        final File item = getItem(position);

        btn_delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage("이미지를 삭제하시겠습니까?");
                builder.setPositiveButton("삭제", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // A remote entry goes to the server, and the list changes only when the
                        // callback reports success.
                        if (path.startsWith("http")) {
                            int baseLength = getContext().getString(R.string.base_url).length();
                            // Keeps the path from index (base_url length - 3) onward and sends
                            // that remainder as the server-side path.
                            String real_path = path.substring(baseLength - 3);
                            int requestId = nextDeleteId++;
                            pendingDeletes.put(requestId, item);
                            new DelFileLogicByRealPath(getContext(), real_path, UploadFileAdapter.this, requestId).execute();
                        } else {
                            // Local entries are dropped right away by index, with no server call.
                            items.remove(position);
                        }
                        notifyDataSetChanged();
                    }
                });
                builder.setNegativeButton("취소", null);
                builder.show();

                notifyDataSetChanged();
            }
        });

        // Remote rows take the name, size and extension from the model's fields; local rows derive
        // them from the path on disk.
        if (path.startsWith("http")) {
            iv_img.setImageDrawable(FileUtil.getFileExtensionDrawable(getContext(), getItem(position).getFile_extension()));
            tv_file_nm.setText(getItem(position).getOriginal_file_nm());
            tv_file_size.setText(String.valueOf(getItem(position).getFile_size()));
        } else {
            // Takes the text after the last dot. With no dot, lastIndexOf gives -1, so the whole
            // path is used.
            String file_ext_tmp = path.substring(path.lastIndexOf(".") + 1);
            iv_img.setImageDrawable(FileUtil.getFileExtensionDrawable(getContext(), file_ext_tmp));

            java.io.File file = new java.io.File(path);
            if (file != null) {
                tv_file_nm.setText(file.getName());
                // java.io.File.length returns 0 for a path that doesn't exist, so a missing local
                // file shows size 0. The size appears as a raw number.
                tv_file_size.setText(String.valueOf(file.length()));
            }
        }
        return convertView;
    }

    /**
     * Fits a drawable resource to the display width and keeps its aspect ratio; the context must
     * be an Activity for the cast to succeed.
     */
    public Drawable ResizeImage(int resourceId) {
        double screenWidth =
                ((Activity) getContext()).getWindowManager().getDefaultDisplay().getWidth();

        BitmapDrawable bd = (BitmapDrawable) getContext().getResources().getDrawable(resourceId);
        int originalImageHeight = bd.getBitmap().getHeight();
        int originalImageWidth = bd.getBitmap().getWidth();

        double multiplyFactor = screenWidth / (double) originalImageWidth;

        int finalHeight = (int) (originalImageHeight * multiplyFactor);

        Bitmap bmpOriginal = BitmapFactory.decodeResource(getContext().getResources(), resourceId);
        Bitmap bmpResult = getResizedBitmap(bmpOriginal, finalHeight, (int) screenWidth);

        return new BitmapDrawable(getContext().getResources(), bmpResult);
    }

    /**
     * Stretches the bitmap to exactly newWidth by newHeight with a scale matrix, so the caller
     * controls the aspect ratio.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
        int width = bm.getWidth();
        int height = bm.getHeight();

        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);

        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
        return resizedBitmap;
    }

    /**
     * Returns the live backing list, not a copy.
     */
    public ArrayList<File> getItems() {
        return items;
    }

    public void setItems(ArrayList<File> itemList) {
        // If the caller passes the backing list itself, clear is skipped. Clearing first would
        // empty the source, and addAll would then add nothing.
        if (itemList != items) {
            items.clear();
            items.addAll(itemList);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onDelLogicByRealPath(RequestResult result, int position) {
        // Only status "0" removes the row; position is the id recorded when the delete was
        // requested, mapped to the file it refers to.
        File target = pendingDeletes.get(position);
        // The mapping is removed whatever the outcome. On failure or a null result, the File
        // simply stays listed.
        pendingDeletes.remove(position);
        if (result != null && "0".equals(result.get_STATUS()) && target != null) {
            // ArrayList.remove(Object) drops the first element equal to the target, so the right
            // entry goes even if its index moved.
            items.remove(target);
            notifyDataSetChanged();
        }
    }
}
