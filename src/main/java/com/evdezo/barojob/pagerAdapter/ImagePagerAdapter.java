/*
 * Shows a list of image addresses as ViewPager pages, each an ImageView loaded through one shared
 * ImageLoader configured in the constructor. Tapping a page starts PhotoDetailsActivity with every
 * address and the tapped index. Each created page view is also stored by position in viewArray, so
 * callers can fetch it with getView.
 */
package com.evdezo.barojob.pagerAdapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.PhotoDetailsActivity;
import com.evdezo.barojob.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.ScreenUtil;

import java.util.ArrayList;

/**
 * 사진 상세 보기
 */
public class ImagePagerAdapter extends PagerAdapter {

	private Context context;
	/** 이미지를 불러와 표시하는 로더 */
	private ImageLoader imageLoader;

	/**
	 * 이미지가 담겨있는 주소를 담고있는 리스트임.
	 */
	private ArrayList<String> items = new ArrayList<String>();

	/** 위치별로 생성된 뷰를 보관함. */
	private View[] viewArray = null;

	/**
	 * The list is kept by reference and viewArray is sized from it here, so every position later
	 * instantiated must be below the size at construction.
	 */
	public ImagePagerAdapter(Context context, ArrayList<String> items) {
		this.context = context;

		this.items = items;
		
		// These settings are applied once and shared by every page the adapter loads.
		imageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
		imageLoader.setImageWidth(ScreenUtil.getScreenWidth(context));
		imageLoader.setDefaultDrawable(R.drawable.noimage);
		imageLoader.setRequiredSize(true);
		imageLoader.setREQUIRED_SIZE(500);
		imageLoader.setSquare(true);

		viewArray = new View[items.size()];
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object obj) {
		return arg0 == obj;
	}

	@Override
	public void startUpdate(View container) {
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) { 
		// layoutinflater 생성.
		LayoutInflater inflater = LayoutInflater.from(context);
		// 레이아웃 형식을 해당 inflater로 만들고 cv로 담아줌.
		View cv = inflater.inflate(R.layout.pager_image, null);

		// cv는 이미 위에서 만들었으니 거기서 find하고.
		ImageView image = (ImageView) cv.findViewById(R.id.image);
		// The page's address, picked from items by position, is handed to the shared loader
		// together with this page's ImageView.
		imageLoader.DisplayImage(items.get(position), image);
		
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, PhotoDetailsActivity.class);
				// The list is copied into a String array for the intent extra; the keys imagePaths
				// and position must match what the started activity reads.
				String[] imagePaths = new String[items.size()];
				for (int ii = 0; ii < items.size(); ii++) {
					imagePaths[ii] = items.get(ii);
				}
				i.putExtra("imagePaths", imagePaths);
				// position is final, so each page's listener reports its own index.
				i.putExtra("position", position);
				context.startActivity(i);
			}
		});
		((ViewPager) container).addView(cv, 0);

		// destroyItem does not clear this slot, so getView may return a view already removed from
		// the pager.
		viewArray[position] = cv;

		return viewArray[position];
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}
	
	public View getView(int position) {
		// Null for a position whose page was never instantiated.
		return viewArray[position];
	}
}
