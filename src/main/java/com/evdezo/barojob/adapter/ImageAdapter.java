/*
 * Shows image paths as rows and loads each picture through ImageLoader from a URL built with the
 * base_url string resource. Tapping a row opens PhotoDetailsActivity at that index with every
 * path. ResizeImage and getResizedBitmap scale a drawable resource to the screen width.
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

import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.PhotoDetailsActivity;
import com.evdezo.barojob.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.barojob.myUtils.StaticValues;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter  extends ArrayAdapter<String> {
	private List<String> items = new ArrayList<>();

	private ImageLoader imageLoader;

	public ImageAdapter(Context context, List<String> objects) {
		super(context,R.layout.adapter_image, objects);
		this.items  = objects;

		imageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
		// The loader is set to resize decoded images, with 200 as its required size.
		imageLoader.setResize(true);
		imageLoader.setREQUIRED_SIZE(200);
	}
	
	@Override
	public int getCount() {
		return super.getCount();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.adapter_image, parent, false);
		}

		ImageView img = (ImageView) v.findViewById(R.id.image);

		// The path, prefixed with "/", is the format argument of the base_url string, so that
		// resource needs a placeholder for it.
		imageLoader.DisplayImage(getContext().getString(R.string.base_url,"/"+getItem(position)), img);

		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The raw paths, without the base_url prefix, are copied so the detail screen can
				// page through all images starting at this position.
				String[] url = new String[getCount()];
				for(int i=0; i<getCount(); i++) {
					url[i] = getItem(i);
				}
					
				Intent intent = new Intent(getContext(), PhotoDetailsActivity.class);
				
				intent.putExtra("position", position);
				intent.putExtra("imagePaths", url);
			
				getContext().startActivity(intent);
			}
			
		});

		return v;
	}
	
	/**
	 * Scales the resource to the screen width while keeping its aspect ratio: a 540×300 image on a
	 * 1080-wide screen gives a ratio of 2 and a 1080×600 result. getContext() must be an Activity
	 * for the display lookup.
	 */
	public Drawable ResizeImage(int resource){
		Display displaytmp = ((Activity) getContext()).getWindowManager().getDefaultDisplay(); 
		double screenWidth = displaytmp.getWidth();
		BitmapDrawable bd=(BitmapDrawable) getContext().getResources().getDrawable(resource);
		
		double imageHeight = bd.getBitmap().getHeight();
		double ratio = screenWidth / bd.getBitmap().getWidth();  
		double imageWidth = screenWidth;
		
		imageHeight *= ratio;   
	
		Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(),resource);
		Bitmap resizedBitmap = getResizedBitmap(bitmap, (int)imageHeight,(int)imageWidth);
		Drawable newdD = new BitmapDrawable(getContext().getResources(),resizedBitmap);
		
		return newdD;
	}
	
	/**
	 * Turns the target size into separate x and y scale factors, so width and height can stretch
	 * differently; scaling 100×50 to 200×200 uses factors of 2 and 4.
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
}
