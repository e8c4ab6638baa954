package com.evdezo.barojob.myUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.evdezo.barojob.model.Request;
import com.evdezo.barojob.utils.Converter;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Helpers for the request map (MapActivity): distances, request markers and marker images.
 */
public class MapUtil {
	private Context context;
	private GoogleMap googleMap;

	public MapUtil(Context context, GoogleMap googleMap) {
		this.context = context;
		this.googleMap = googleMap;
	}

	/**
	 * Straight-line distance between two points, in kilometres when isKm (2500 m gives 2.5),
	 * otherwise in metres.
	 */
	public float getDistance(LatLng from, LatLng to, boolean isKm) {
		float[] results = new float[1];
		Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, results);
		if (isKm) {
			return results[0] / 1000f;
		}
		return results[0];
	}

	/**
	 * Marker at the request's position, titled with the request title and the address as snippet.
	 * The caller adds it and tags the marker with the request.
	 */
	public MarkerOptions createRequestMarker(Request request) {
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.position(new LatLng(request.getReq_latitude(), request.getReq_longitude()));
		markerOptions.title(request.getTitle());
		if (request.getReq_code_full_nm() != null)
			markerOptions.snippet(request.getReq_code_full_nm());
		return markerOptions;
	}

	/**
	 * URL을 통해서 비트맵을 가져옴 (blocking; call it off the main thread)
	 * @param url 이미지 주소
	 * @param noBitmap 실패 시 사용할 drawable 리소스 (0 이하면 사용 안 함)
	 * @return 비트맵
	 */
	public Bitmap getBitmapFromURL(String url, int noBitmap) {
		url = url.replace("\\", "/");
		HttpURLConnection conn = null;
		try {
			URL _url = new URL(url);
			conn = (HttpURLConnection) _url.openConnection();

			conn.setDoInput(true);
			conn.connect();

			InputStream is = conn.getInputStream();

			Bitmap bmImg;
			try {
				bmImg = BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}

			// not an image: the fallback drawable, if one was given
			if (bmImg == null && noBitmap > 0) {
				bmImg = Converter.drawableToBitmap(context.getResources().getDrawable(noBitmap));
			}

			return bmImg;
		} catch (IOException e) {
			e.printStackTrace();
			if (noBitmap > 0) return Converter.drawableToBitmap(context.getResources().getDrawable(noBitmap));
		} finally {
			if (conn != null) conn.disconnect();
		}

		return null;
	}
}
