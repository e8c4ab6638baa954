/*
 * Shows a list of Writing posts for one WritingMode through an ArrayAdapter backed by the caller's
 * list. getView picks one of two row layouts by the mode's name, shows a "new" badge only in that
 * mode and hides the author name in mode 4. It also wires a row tap to the details screen and an
 * overflow menu to the edit and delete actions. Screens are started through the WritingFragment so
 * their results return there. Deletion runs DelWritingTask; on status "0" it marks the writing
 * deleted and passes it to the fragment's refreshItem. addAll and refreshItem change the shared
 * list in place and notify the view.
 */
package com.evdezo.barojob.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.AddWritingActivity;
import com.evdezo.barojob.activity.WritingDetailsActivity;
import com.evdezo.barojob.asyncTask.DelWritingTask;
import com.evdezo.barojob.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.barojob.fragment.WritingFragment;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.model.Writing;
import com.evdezo.barojob.model.WritingMode;
import com.evdezo.barojob.myUtils.EmoticonUtil;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WritingAdapter extends ArrayAdapter<Writing> {

	private WritingMode writingMode = null;
	private int itemWidth = 0;
	private EmoticonUtil emoticonUtil;
	private Map<Long, Boolean> imageAddedMap = new HashMap<Long, Boolean>();
	/**
	 * The same list is handed to ArrayAdapter and kept here, so inserts and removals on items
	 * change what getCount and getItem return.
	 */
	private ArrayList<Writing> items = new ArrayList<Writing>();
	private ImageLoader imageLoader;
	private ImageLoader profileImageLoader;
	private WritingFragment writingFragment;

	public WritingAdapter(Context context, WritingFragment writingFragment, ArrayList<Writing> items, WritingMode writingMode) {
		super(context, R.layout.adapter_writing, items);
		this.items = items;
		this.writingFragment = writingFragment;
		this.writingMode = writingMode;
		// Used in getView to turn emoticon markup in the content text into images.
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
		// The layout is chosen only at inflation. Because writingMode is fixed in the constructor,
		// every recycled row already has the right layout.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			if ("회원마당".equals(writingMode.getWritingmode_nm())) {
				view = inflater.inflate(R.layout.adapter_writing_luxury, parent, false);
			} else {
				view = inflater.inflate(R.layout.adapter_writing, parent, false);
			}
		}

		ImageView iv_new = null;
		
		TextView tv_user_nm = (TextView)view.findViewById(R.id.tv_user_nm);
		TextView tv_created_time = (TextView)view.findViewById(R.id.tv_created_time);
		TextView tv_content = (TextView)view.findViewById(R.id.tv_content);
		
		if ("회원마당".equals(writingMode.getWritingmode_nm())) {
			iv_new = (ImageView) view.findViewById(R.id.iv_new);
			// writings up to three days old get the "new" badge
			final long interval = 24 * 60 * 60 * 1000;
			// created_time is in seconds and is multiplied by 1000L to get milliseconds. Dividing
			// the age by 86,400,000 ms gives whole days rounded down; for example 3.9 days gives 3
			// and the badge shows, while 4.0 days gives 4 and hides it.
			long guard = (System.currentTimeMillis() - getItem(position).getCreated_time() * 1000L) / interval; 
			if ( guard <= 3 ) {
				iv_new.setVisibility(View.VISIBLE);
			} else {
				iv_new.setVisibility(View.GONE);
			}
		}
		
		tv_user_nm.setText(getItem(position).getUser_nm());
		tv_content.setText(getItem(position).getContent());
		// In mode 4 the author name is hidden; the else branch makes it visible again in case a
		// recycled row was hidden earlier.
		if (writingMode.getWriting_mode() == 4) {
			tv_user_nm.setVisibility(View.GONE);	
		} else {
			tv_user_nm.setVisibility(View.VISIBLE);	
		}
		
		// Applied after setText so the emoticon pass works on this row's content, not a recycled
		// row's text.
		emoticonUtil.setEmoticon(tv_content);
		tv_created_time.setText(getItem(position).getCreated_time_format());
		
		view.findViewById(R.id.view_etc_settings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				// Menu order is deliver, delete, bookmark. Index 0 opens the editor with request
				// code GO_ADD_WRITING, index 1 deletes the writing and drops its row; bookmark does nothing.
				builder.setItems(new String[] { getContext().getString(R.string.deliver), getContext().getString(R.string.delete), getContext().getString(R.string.bookmark) }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							Intent intent = new Intent(getContext(), AddWritingActivity.class);
							intent.putExtra("writingMode", writingMode);
							intent.putExtra("item", getItem(position));
							writingFragment.startActivityForResult(intent, StaticValues.GO_ADD_WRITING);
						} else if (which == 1) {
							final Writing writing = getItem(position);
							new DelWritingTask(getContext(), writing.getId(), new DelWritingTask.OnRequestDelWritingListener() {
								@Override
								public void onResultDelWriting(RequestResult requestResult) {
									// A null result or any status other than "0" leaves the
									// writing and the list unchanged.
									if (requestResult != null && "0".equals(requestResult.get_STATUS())) {
										// Setting del_fl to "Y" is what makes refreshItem remove
										// the writing's row rather than keep it.
										writing.setDel_fl("Y");
										writingFragment.refreshItem(writing);
									}
								}
							}).execute();
						}
					}
				});
				builder.show();
			}
		});
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), WritingDetailsActivity.class);
				intent.putExtra("writingMode", writingMode);
				intent.putExtra("item", getItem(position));
				// Request code GO_WRITING_DETAILS returns the details result to the fragment.
				writingFragment.startActivityForResult(intent, StaticValues.GO_WRITING_DETAILS);
			}
		});
		return view;
	}
	
	/**
	 * Inserts the writings before index position in the shared list, for example 0 to put them at
	 * the top. A position greater than the list size throws.
	 */
	public void addAll(int position, ArrayList<Writing> writings) {
		items.addAll(position, writings);
		notifyDataSetChanged();
	}

	/**
	 * Finds the first writing with the same id and removes it only when the passed writing has
	 * del_fl "Y". A match that is not deleted stays as it is, and no match changes nothing, but
	 * the view is notified in every case.
	 */
	public void refreshItem(Writing writing) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getId() == writing.getId()) {
				if ("Y".equals(writing.getDel_fl())) {
					items.remove(i);
				}
				break;
			}
		}
		notifyDataSetChanged();
	}
}
