/*
 * Shows image paths as square thumbnails in a four-column grid. Each cell's size is computed from
 * the screen width once in the constructor, and pictures load through ImageLoader. Tapping a cell
 * opens PhotoDetailsActivity at that position with all paths. The list given to the constructor
 * backs the adapter and is returned as-is by getItems.
 */
package com.evdezo.barojob.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.PhotoDetailsActivity;
import com.evdezo.barojob.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.ScreenUtil;

import java.util.ArrayList;

public class IntroduceImageAdapter extends ArrayAdapter<String> {
	/**
	 * This is the list passed to the constructor, which is also handed to the base adapter.
	 */
	private ArrayList<String> items = new ArrayList<>();

	private ImageLoader imageLoader;
	private int columnWidth = 0;
	public IntroduceImageAdapter(Context context,
							 ArrayList<String> objects) {
		super(context,R.layout.adapter_introduce_image, objects);
		this.items  = objects;
		// Four columns with five 4dp gaps around and between them. If 4dp is 12px and the screen
		// is 1080px wide, each cell is (1080 − 60) / 4 = 255px.
		columnWidth =  (ScreenUtil.getScreenWidth(context) - (ScreenUtil.getDpToPix(context, 4.0)*5))/ 4;

		imageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
		imageLoader.setDefaultDrawable(R.drawable.noimage);
		imageLoader.setRequiredSize(true);
		imageLoader.setREQUIRED_SIZE(300);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.adapter_introduce_image, parent, false);
		}

		ImageView img = (ImageView) v.findViewById(R.id.image);
		// Forces each cell square at the computed width, replacing the layout's own size; the
		// RelativeLayout params require the image's parent to be a RelativeLayout.
		img.setLayoutParams(new RelativeLayout.LayoutParams(columnWidth, columnWidth));
		// Paths go to the loader as they are, with no base URL added.
		imageLoader.DisplayImage(getItem(position), img);

		v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), PhotoDetailsActivity.class);
					// Copies every path into an array, because the extra is passed as a String
					// array.
					String[] url = new String[items.size()];
					int i =0;
					for(String image : items) {
						url[i++] = image;
					}

					intent.putExtra("imagePaths", url);
					intent.putExtra("position", position);
					getContext().startActivity(intent);
				}

			});

		return v;
	}

	/**
	 * Scales a drawable resource to the screen width with its height kept in proportion; a 400×200
	 * image on a 1200-wide screen becomes 1200×600. Needs an Activity context.
	 */
	public Drawable ResizeImage(int resource){
		Display displaytmp = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
		double screenWidth = displaytmp.getWidth();
		BitmapDrawable bd=(BitmapDrawable) getContext().getResources().getDrawable(resource);

		double imageHeight = bd.getBitmap().getHeight();
		double ratio = screenWidth / bd.getBitmap().getWidth();
		double imageWidth = screenWidth;

		imageHeight *= ratio;

		Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), resource);
		Bitmap resizedBitmap = getResizedBitmap(bitmap, (int)imageHeight,(int)imageWidth);
		Drawable newdD = new BitmapDrawable(getContext().getResources(),resizedBitmap);

		return newdD;
	}

	/**
	 * Copies the whole bitmap through a matrix with independent width and height factors; resizing
	 * 300×300 to 150×600 uses factors of 0.5 and 2.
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
	 * Returns the cell edge in pixels, for callers that size the grid columns to match.
	 */
	public int getColumnWidth() {
		return columnWidth;
	}

	public ArrayList<String> getItems() {
		return items;
	}
}
