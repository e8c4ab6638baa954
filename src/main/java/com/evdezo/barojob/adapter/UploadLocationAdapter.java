/*
 * Lists picked locations as rows, each showing a Location's bitmap in a square beside its address
 * text, with a delete button. The constructor fixes the square side once from the screen width.
 * getView fills each row from the item at its position. Delete removes the entry from the shared
 * backing list and refreshes right away, with no confirmation and no server call. ResizeImage and
 * getResizedBitmap offer width-fit bitmap scaling apart from the rows.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.model.Location;
import com.evdezo.barojob.utils.ScreenUtil;

import java.util.ArrayList;

public class UploadLocationAdapter extends ArrayAdapter<Location> {

    /**
     * Becomes the very list passed to ArrayAdapter, so direct removals here change the count and
     * items the adapter reports.
     */
    private ArrayList<Location> items = new ArrayList<>();

    private int columnWidth = 0;

    public UploadLocationAdapter(Context context, ArrayList<Location> itemList) {
        super(context, R.layout.adapter_image, itemList);
        items = itemList;
        // Eight columns' worth of width: with a screen width of 1080 and a gap of 12, the side is
        // (1080 - 60) / 8 = 127 pixels.
        columnWidth =
                (ScreenUtil.getScreenWidth(context) - ScreenUtil.getDpToPix(context, 4.0) * 5) / 8;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only a missing row is inflated. Recycled rows are rebound below, so every view is reset
        // on each call.
        if (convertView == null) {
            LayoutInflater inflater =
                    (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.adapter_upload_location, parent, false);
        }
        final TextView tv_address = (TextView) convertView.findViewById(R.id.tv_address);
        final ImageView iv_img = (ImageView) convertView.findViewById(R.id.image);
        final AppCompatButton btn_delete = (AppCompatButton) convertView.findViewById(R.id.btn_delete);

        final LinearLayout.LayoutParams relativeParams = new LinearLayout.LayoutParams(columnWidth, columnWidth);
        iv_img.setLayoutParams(relativeParams);

        // Captures this bind's position and removes by index, so later entries shift down by one
        // before the refresh.
        btn_delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                items.remove(position);
                notifyDataSetChanged();
            }
        });

        // The bitmap comes straight from the model, so no loading or decoding happens here.
        iv_img.setImageBitmap(getItem(position).getBitmap());
        tv_address.setText(getItem(position).getAddress());

        return convertView;
    }

    /**
     * Fits a drawable resource to the display width and keeps its aspect ratio: a 540x300 image on
     * a 1080-wide display gets factor 2.0 and height 600. This requires an Activity context.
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
     * Returns a new bitmap stretched to exactly newWidth by newHeight, with separate x and y
     * factors from one scale matrix.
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
     * Returns the live backing list rather than a copy.
     */
    public ArrayList<Location> getItems() {
        return items;
    }
}
