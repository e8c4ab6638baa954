/*
 * Builds the inner view of a Google Maps info window for one held Request. getInfoWindow returns
 * null, so the map keeps its default frame and asks getInfoContents for the body. getInfoContents
 * inflates a fresh layout on every call and fills it from the item and from a bitmap supplied
 * through setImageBitmap. A new item or bitmap only shows up the next time the map requests
 * contents.
 */
package com.evdezo.barojob.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.evdezo.barojob.R;
import com.evdezo.barojob.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.barojob.model.Request;
import com.evdezo.barojob.myUtils.CustomUtil;
import com.evdezo.barojob.myUtils.StaticValues;

public class RequestInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
	private Context context;
	private Request item;
	private ImageLoader imageLoader;
	/**
	 * Bitmap drawn for the item's image; while it is null the noimage drawable is shown instead.
	 */
	private Bitmap imageBitmap;
	public Bitmap getImageBitmap() {
		return imageBitmap;
	}
	public void setImageBitmap(Bitmap imageBitmap) {
		this.imageBitmap = imageBitmap;
	}
	public RequestInfoWindowAdapter(Context context, Request item) {
		super();
		this.context = context;
		this.item = item;
		imageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
		imageLoader.setDefaultDrawable(R.drawable.noimage);
	}
	@Override
	public View getInfoContents(Marker marker) {
		LayoutInflater inflater = 
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);           
		// Inflated with no parent, so every call returns a new, unattached view.
		View infoWindow = inflater.inflate(R.layout.adapter_request, null, false);
		ImageView iv_image = (ImageView) infoWindow.findViewById(R.id.image);
		TextView tv_req_gb = (TextView) infoWindow.findViewById(R.id.tv_req_gb);
		TextView tv_category = (TextView) infoWindow.findViewById(R.id.tv_category);
		TextView tv_price = (TextView) infoWindow.findViewById(R.id.tv_price);
		TextView tv_square_measure = (TextView) infoWindow.findViewById(R.id.tv_square_measure);
		TextView tv_title = (TextView) infoWindow.findViewById(R.id.tv_title);
		TextView tv_content = (TextView) infoWindow.findViewById(R.id.tv_content);
		TextView tv_address = (TextView) infoWindow.findViewById(R.id.tv_address);
		TextView tv_distance = (TextView) infoWindow.findViewById(R.id.tv_distance);
		
		// The placeholder is used when the item has no image path, and also when it has one but no
		// bitmap has been set yet.
		if (item.getReq_img() != null && !item.getReq_img().equals("")) {
			if (imageBitmap != null) {
				iv_image.setImageBitmap(imageBitmap);
			} else {
				iv_image.setImageResource(R.drawable.noimage);
			}
		} else {
			iv_image.setImageResource(R.drawable.noimage);
		}
		
		tv_req_gb.setText(CustomUtil.getReqGbText(item.getReq_gb()));
		
		String category_str = item.getParent_category_nm() + " > " + item.getCategory_nm();
		tv_category.setText(category_str + " - " + CustomUtil.getTransactionTypeText(item.getTransaction_type()));

		// Type 1 shows the selling price, type 2 the deposit only, and types 3 and 4 show deposit
		// and monthly price; any other type leaves the text empty. For example, type 3 with
		// deposit 5000 and monthly 50 gives "5,000만 / 50만".
		String price_str = "";
		if (item.getTransaction_type() == 1) {
			price_str = String.format("%,d", item.getSelling_price()) + "만";
		} else if (item.getTransaction_type() == 2) {
			price_str = String.format("%,d", item.getDeposit_price()) + "만";
		} else if (item.getTransaction_type() == 3) {
			price_str = String.format("%,d", item.getDeposit_price()) + "만";
			price_str += " / " + String.format("%,d", item.getMonthly_price()) + "만";
		} else if (item.getTransaction_type() == 4) {
			price_str = String.format("%,d", item.getDeposit_price()) + "만";
			price_str += " / " + String.format("%,d", item.getMonthly_price()) + "만";
		}
		
		tv_price.setText(price_str);
		
		// Two decimals with grouping, so 1234.5 is shown as "1,234.50 ㎡".
		tv_square_measure.setText(String.format("%,.2f", item.getSquare_measure()) + " ㎡");
		tv_title.setText(item.getTitle());
		tv_content.setText(item.getContent());
		tv_address.setText(item.getReq_code_full_nm());
		
		// Shown only when the distance is strictly between 0 and 10000, with one decimal, so 3.26
		// becomes "3.3㎞". Zero, negative or larger values set GONE, so the view takes no space.
		if (item.getDistance() > 0.0 && item.getDistance() < 10000.0) {
			tv_distance.setText(String.format("%.1f", item.getDistance()) + "㎞");
			tv_distance.setVisibility(View.VISIBLE);
		} else {
			tv_distance.setVisibility(View.GONE);
		}
		
		return infoWindow;
	}
	/**
	 * Returning null makes the map draw its default window around the view from getInfoContents.
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}
	public Request getItem() {
		return item;
	}
	public void setItem(Request item) {
		this.item = item;
	}

}
