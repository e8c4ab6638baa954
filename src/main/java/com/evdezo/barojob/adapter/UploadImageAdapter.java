/*
 * Shows a four-column grid of image paths or URLs in one of two modes, which is fixed at
 * construction. In edit mode each cell has a delete button behind a confirmation dialog. In read
 * mode the button is hidden, and tapping a cell opens PhotoDetailsActivity on the whole set.
 * Strings starting with "http" load through ImageLoader, and all others load through Glide. A
 * remote delete runs DelFileLogicByRealPath, and its callback removes the path recorded in
 * pendingDeletes on success; a local delete removes the entry at once.
 */
package com.evdezo.barojob.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.PhotoDetailsActivity;
import com.evdezo.barojob.asyncTask.DelFileLogicByRealPath;
import com.evdezo.barojob.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class UploadImageAdapter extends ArrayAdapter<String> implements DelFileLogicByRealPath.IDelLogicByRealPath {

    private ArrayList<String> items = new ArrayList<>();
    /**
     * Keyed by the row position at the time the delete was requested. Each value is the path
     * string to remove when the server answers.
     */
    private final HashMap<Integer, String> pendingDeletes = new HashMap<>();

    private int columnWidth = 0;
    /**
     * False unless the three-argument constructor sets it.
     */
    private boolean isRead = false;
    private ImageLoader imageLoader;

    public UploadImageAdapter(Context context, ArrayList<String> itemList) {
        super(context, R.layout.adapter_image, itemList);
        // The backing list given to ArrayAdapter, so direct removals change what getCount and
        // getItem return.
        items = itemList;
        columnWidth =
                (ScreenUtil.getScreenWidth(context) - ScreenUtil.getDpToPix(context, 4.0) * 5) / 4;
        // ImageLoader serves only remote URLs here, with noimage set as its default drawable.
        imageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
        imageLoader.setDefaultDrawable(R.drawable.noimage);
    }

    public UploadImageAdapter(Context context, ArrayList<String> itemList, boolean isRead) {
        super(context, R.layout.adapter_image, itemList);
        items = itemList;
        this.isRead = isRead;
        columnWidth =
                (ScreenUtil.getScreenWidth(context) - ScreenUtil.getDpToPix(context, 4.0) * 5) / 4;
        imageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
        imageLoader.setDefaultDrawable(R.drawable.noimage);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater =
                    (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.adapter_upload_image, parent, false);
        }

        ImageView iv_img = (ImageView) convertView.findViewById(R.id.image);
        AppCompatButton btn_delete = (AppCompatButton) convertView.findViewById(R.id.btn_delete);

        RelativeLayout.LayoutParams relativeParams =
                new RelativeLayout.LayoutParams(columnWidth, columnWidth);
        iv_img.setLayoutParams(relativeParams);

        // Strings with the http prefix go to ImageLoader. Anything else, such as a local file
        // path, goes to Glide.
        if (getItem(position).startsWith("http")) {
            imageLoader.DisplayImage(getItem(position), iv_img);
        } else {
            Glide.with(getContext()).load(getItem(position)).into(iv_img);
        }

        // Visibility and a click listener are set on every bind, not only at inflation, because
        // row views are recycled.
        if (isRead) {
            btn_delete.setVisibility(View.GONE);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), PhotoDetailsActivity.class);
                    // Copies the whole list into an array, so the detail screen gets every image
                    // and starts at the tapped position.
                    String[] imagePaths = new String[items.size()];
                    for (int i = 0; i < items.size(); i++) {
                        imagePaths[i] = items.get(i);
                    }
                    intent.putExtra("imagePaths", imagePaths);
                    intent.putExtra("position", position);
                    getContext().startActivity(intent);
                }
            });
        } else {
            btn_delete.setVisibility(View.VISIBLE);
            btn_delete.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage("이미지를 삭제하시겠습니까?");
                    builder.setPositiveButton("삭제", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Remote entries are removed only after the server confirms, and the
                            // position doubles as the request id passed to the task.
                            if (getItem(position).startsWith("http")) {
                                int baseLength = getContext().getString(R.string.base_url).length();
                                // Keeps the URL from index (base_url length - 3) onward and sends
                                // that remainder as the server-side path.
                                String real_path = getItem(position).substring(baseLength - 3);
                                pendingDeletes.put(position, getItem(position));
                                new DelFileLogicByRealPath(getContext(), real_path, UploadImageAdapter.this, position).execute();
                            } else {
                                // Local entries are removed by index immediately, with no server
                                // call.
                                items.remove(position);
                            }
                            notifyDataSetChanged();
                        }
                    });
                    builder.setNegativeButton("취소", null);
                    builder.show();
                }
            });
        }

        return convertView;
    }

    /**
     * Fits a drawable resource to the display width and keeps its aspect ratio: 540x300 on a
     * 1080-wide display becomes 1080x600. The context must be an Activity.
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
     * Stretches to exactly newWidth by newHeight through a scale matrix; 200x100 to 400x150 uses
     * factors 2.0 and 1.5.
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

    public int getColumnWidth() {
        return columnWidth;
    }

    /**
     * Returns the live backing list, so the caller's edits appear after notifyDataSetChanged.
     */
    public ArrayList<String> getItems() {
        return items;
    }

    @Override
    public void onDelLogicByRealPath(RequestResult result, int position) {
        // remove returns the recorded path, or null if nothing was pending for this position, so
        // an unknown id changes nothing.
        String path = pendingDeletes.remove(position);
        if (path != null && result != null && "0".equals(result.get_STATUS())) {
            // Removes by value, taking out the first equal string, so the requested path goes even
            // if indices shifted meanwhile.
            items.remove(path);
            notifyDataSetChanged();
        }
    }
}
