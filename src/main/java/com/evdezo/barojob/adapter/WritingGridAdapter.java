/*
 * Shows Writing posts as grid cells, each with the author's profile image, the first attached
 * image, the date and emoticon-rendered content. Both images are loaded by URL through base_url,
 * and a cell with no attached images shows a placeholder. Tapping a cell opens the details screen
 * for a result through the hosting Activity. addAll and refreshItem change the list shared with
 * ArrayAdapter in place and notify the view.
 */
package com.evdezo.barojob.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.WritingDetailsActivity;
import com.evdezo.barojob.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.barojob.model.Writing;
import com.evdezo.barojob.model.WritingMode;
import com.evdezo.barojob.myUtils.DateUtil;
import com.evdezo.barojob.myUtils.EmoticonUtil;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WritingGridAdapter extends ArrayAdapter<Writing> {
	private WritingMode writingMode = null;
	private int itemWidth = 0;
	private EmoticonUtil emoticonUtil;
	
	private Map<Long, Boolean> imageAddedMap = new HashMap<Long, Boolean>();
	private ArrayList<Writing> items = new ArrayList<Writing>();
	private ImageLoader imageLoader;
	private ImageLoader profileImageLoader;
	
	public WritingGridAdapter(Context context, ArrayList<Writing> items) {
		// This constructor only hands the list to ArrayAdapter; writingMode, the loaders and the
		// emoticon helper that getView uses are set only by the three-argument constructor.
		super(context, R.layout.adapter_writing_grid, items);
	}

	public WritingGridAdapter(Context context, ArrayList<Writing> items, WritingMode writingMode) {
		super(context, R.layout.adapter_writing_grid, items);
		// The same list given to super is kept here, so addAll and refreshItem change the rows
		// ArrayAdapter serves.
		this.items = items;
		this.writingMode = writingMode;
		emoticonUtil = new EmoticonUtil(context);
		itemWidth = ScreenUtil.getScreenWidth(context);
		imageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
		imageLoader.setRequiredSize(true);
		imageLoader.setResize(false);
		imageAddedMap.clear();
		profileImageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
		profileImageLoader.setDefaultDrawable(R.drawable.no_profile);
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.adapter_writing_grid, parent, false);
		}

		ImageView iv_profile = (ImageView)view.findViewById(R.id.iv_profile);
		ImageView image = (ImageView)view.findViewById(R.id.image);
		TextView tv_user_nm = (TextView)view.findViewById(R.id.tv_user_nm);
		TextView tv_created_time = (TextView)view.findViewById(R.id.tv_created_time);
		TextView tv_content = (TextView)view.findViewById(R.id.tv_content);
		
		tv_user_nm.setText(getItem(position).getUser_nm());
		tv_content.setText(getItem(position).getContent());
		// The profile URL is built by formatting the base_url string with "/" plus the writing's
		// profile image path; missing images fall back to no_profile.
		profileImageLoader.DisplayImage(getContext().getString(R.string.base_url, "/" + getItem(position).getProfile_img()), iv_profile);
		emoticonUtil.setEmoticon(tv_content);
		// The date is shown in the yyyy.MM.dd form rather than the preformatted time used by the
		// list adapter.
		tv_created_time.setText(DateUtil.longToFormat(getItem(position).getCreated_time(), "yyyy.MM.dd"));
		String img_path = getItem(position).getImage_paths();
		// image_paths is a comma-separated list and only its first entry is shown, so
		// "a.jpg,b.jpg" loads a.jpg. A null or empty value shows the noimage drawable instead.
		if (img_path != null && img_path.length() > 0) {
			String[] img_paths = img_path.split(",");
			imageLoader.DisplayImage(getContext().getString(R.string.base_url, "/" + img_paths[0]), image);
		} else {
			int iDefaultImage = R.drawable.noimage;
			image.setImageDrawable(getContext().getResources().getDrawable(iDefaultImage));
		}

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The context is cast to Activity for startActivityForResult with request code
				// GO_WRITING_DETAILS, so this adapter needs an Activity context.
				Intent intent = new Intent(getContext(), WritingDetailsActivity.class);
				intent.putExtra("writingMode", writingMode);
				intent.putExtra("item", getItem(position));
				((Activity)getContext()).startActivityForResult(intent, StaticValues.GO_WRITING_DETAILS);
			}
		});

		return view;
	}
	
	/**
	 * Inserts before index position and redraws; a position greater than the list size throws.
	 */
	public void addAll(int position, ArrayList<Writing> writings) {
		items.addAll(position, writings);
		notifyDataSetChanged();
	}

	/**
	 * Matches by id and stops at the first match. A writing marked "Y" is removed; otherwise the
	 * stored entry is replaced by the passed object so its new fields are shown.
	 */
	public void refreshItem(Writing writing) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getId() == writing.getId()) {
				if ("Y".equals(writing.getDel_fl())) {
					items.remove(i);
				} else {
					items.set(i, writing);
				}
				break;
			}
		}
		notifyDataSetChanged();
	}
	
}
