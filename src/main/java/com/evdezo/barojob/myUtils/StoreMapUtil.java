/*
 * Builds Google Maps MarkerOptions whose icon is a bitmap drawn from the marker_store layout. The
 * constructor inflates that layout once and keeps its child views. Each addMarker call fills those
 * shared views from a User via initView, then renders the whole layout to a bitmap. It sets that
 * bitmap as the icon, along with the store name as title, the message as snippet and the user's
 * coordinates. The profile picture is fetched over HTTP on the calling thread, with no_profile as
 * fallback. Because each icon is a bitmap snapshot, refilling the one view does not change markers
 * already built.
 */
package com.evdezo.barojob.myUtils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.evdezo.barojob.R;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.utils.Converter;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class StoreMapUtil {
	private Context context;
	private GoogleMap googleMap;
	
	/**
	 * Root of the inflated layout; the same instance is refilled and redrawn on every addMarker
	 * call.
	 */
	private View view_chatting;
	private View view_root;
	private TextView tv_store_nm;
	private ImageView iv_profile;
	private View view_msg;
	private TextView tv_msg;
	private TextView tv_created_time;
	private TextView tv_phone_request_label;
	private TextView tv_contacts_label;

	public StoreMapUtil(Context context, GoogleMap googleMap) {
		this.context = context;
		this.googleMap = googleMap;
		
		// Must run before addMarker, because initView writes into the views looked up here.
		setCustomMarkerView();
	}
	
	private void setCustomMarkerView() {
		// Inflated with no parent, so the root's XML layout params are not applied;
		// createDrawableFromView sets wrap-content params itself before measuring.
		view_chatting = (LayoutInflater.from(context)).inflate(
				R.layout.marker_store, null);
		
		view_root = view_chatting.findViewById(R.id.view_root);
		tv_store_nm = (TextView) view_chatting.findViewById(R.id.tv_store_nm);
		iv_profile = (ImageView) view_chatting.findViewById(R.id.iv_profile);
		view_msg = view_chatting.findViewById(R.id.view_msg);
		tv_msg = (TextView) view_chatting.findViewById(R.id.tv_msg);
		tv_created_time = (TextView) view_chatting.findViewById(R.id.tv_created_time);
		tv_phone_request_label = (TextView) view_chatting.findViewById(R.id.tv_phone_request_label);
		tv_contacts_label = (TextView) view_chatting.findViewById(R.id.tv_contacts_label);
	}

	/**
	 * View to bitmap
	 */
	private Bitmap createDrawableFromView(Context context, View view) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Raw pixel counts used as measure specs carry zero mode bits, i.e. UNSPECIFIED, so the
		// view measures to its content size; the bitmap below takes that measured size, not the
		// screen size.
		view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
		view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
		view.buildDrawingCache();
		// Bitmap.createBitmap rejects a zero width or height, so the layout must measure to a
		// non-empty size.
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
				view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);

		return bitmap;
	}

	@SuppressWarnings("deprecation")
	public MarkerOptions addMarker(User user, boolean msgYn) {
		LatLng latLng = new LatLng(user.getLatitude(), user.getLongitude());
		
		// Runs before rendering so the icon shows this user's name, picture and message rather
		// than those of the previous call.
		initView(user);
		
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.title(user.getStore_nm());
		// A null message leaves the snippet unset instead of passing null.
		if (user.getMsg() != null)
			markerOptions.snippet(user.getMsg());
		markerOptions.position(latLng); // 마커 위치
		markerOptions.icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(context, view_chatting)));

		return markerOptions;
	}
	
	private void initView(User user) {
		tv_store_nm.setText(user.getStore_nm());
		// Blocks until the download ends or fails; the address is the base_url string formatted
		// with a slash followed by the profile file name.
		iv_profile.setImageBitmap(getBitmapFromURL(context.getString(R.string.base_url, "/" + user.getProfile_img()), R.drawable.no_profile));
		
		// tv_msg is cleared when getMsg() is null, so it never keeps the text from the
		// previous addMarker call.
		tv_msg.setText(user.getMsg() != null ? user.getMsg() : "");
	}
	
	/**
	 * URL을 통해서 비트맵을 가져옴
	 * @param url 이미지 주소
	 * @param noBitmap 실패 시 사용할 drawable 리소스 (0 이하면 사용 안 함)
	 * @return 비트맵
	 */
	private Bitmap getBitmapFromURL(String url, int noBitmap) {
		// Backslashes become forward slashes, so a path such as a\b.png is requested as a/b.png.
		url = url.replace("\\", "/");
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			URL _url = new URL(url);
			conn = (HttpURLConnection) _url.openConnection();

			conn.setDoInput(true);
			conn.connect();

			is = conn.getInputStream();

			// decodeStream gives null for data that is not a decodable image, which is then
			// handled like a failed download.
			Bitmap bmImg = BitmapFactory.decodeStream(is);
			
			if (bmImg == null){
				if (noBitmap > 0) {
					bmImg = Converter.drawableToBitmap(context.getResources().getDrawable(noBitmap));
				}
			}
			
			return bmImg;
		} catch (IOException e) {
			e.printStackTrace();
			// Any IOException, including a malformed address or an HTTP error while opening the
			// stream, lands here and yields the fallback drawable, or null when noBitmap is 0 or
			// less.
			if (noBitmap > 0) return Converter.drawableToBitmap(context.getResources().getDrawable(noBitmap));
		} finally {
			// Runs after the return in the try as well, so the stream is closed and the connection
			// released on every path.
			if (is != null) {
				try {
					is.close();
				} catch (IOException ignored) {
				}
			}
			if (conn != null) conn.disconnect();
		}
		
		return null;
	}
}
