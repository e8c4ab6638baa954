/*
 * Shows a grid of images from a list of path or URL strings, with each cell holding a square image
 * and a delete button. The constructor fixes the square's side once from the screen width. getView
 * sizes each cell's image to that side, loads the string through Glide and sets delete to drop
 * that entry from the list and refresh. The list passed in is the adapter's own backing list, so
 * removals here are seen by the caller and the caller's changes are seen here. ResizeImage and
 * getResizedBitmap scale bitmaps apart from the row path.
 */
package com.evdezo.barojob.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.evdezo.barojob.R;
import com.evdezo.barojob.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class UpdateImageAdapter extends ArrayAdapter<String> {

    /**
     * This is the same list object handed to the ArrayAdapter constructor, so removing from it
     * changes getCount and getItem directly.
     */
    private List<String> items = new ArrayList<>();

    private int columnWidth = 0;

    public UpdateImageAdapter(Context context, List<String> itemList) {
        super(context, R.layout.adapter_image, itemList);
        items = itemList;
        // Four columns and five gaps. If getScreenWidth returns 1080 and getDpToPix returns 12,
        // the side is (1080 - 60) / 4 = 255 pixels, and integer division drops any remainder.
        columnWidth =
                (ScreenUtil.getScreenWidth(context) - ScreenUtil.getDpToPix(context, 4.0) * 5) / 4;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when given, and only a missing one is inflated, so the code
        // below must reset the state of every view on each bind.
        if (convertView == null) {
            LayoutInflater inflater =
                    (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.adapter_upload_image, parent, false);
        }

        ImageView iv_img = (ImageView) convertView.findViewById(R.id.image);
        AppCompatButton btn_delete = (AppCompatButton) convertView.findViewById(R.id.btn_delete);

        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(columnWidth, columnWidth);
        iv_img.setLayoutParams(relativeParams);
        Glide.with(getContext()).load(getItem(position)).into(iv_img);

        // The listener is replaced on each bind and captures this bind's position; after a
        // removal, later entries shift down by one before the refresh.
        btn_delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                items.remove(position);
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    /**
     * Scales a drawable resource to the full display width and keeps its aspect ratio: a 540x300
     * image on a 1080-wide display gets factor 2.0 and height 600. The context must be an Activity
     * or the cast throws.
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
     * Builds a new bitmap stretched to exactly newWidth by newHeight through a scale matrix. From
     * 200x100 to 400x150 the factors are 2.0 and 1.5, so the aspect ratio is kept only if the
     * caller derived the sizes that way.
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
}
