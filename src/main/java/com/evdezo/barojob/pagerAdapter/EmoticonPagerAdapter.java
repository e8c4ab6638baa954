/*
 * Splits an emoticon list into ViewPager pages of StaticValues.EMOTICON_COUNT_PER_PAGE items, each
 * shown as a GridView. instantiateItem takes the slice for its position and gives it to an
 * EmoticonAdapter together with this adapter. This adapter's onEmoticonSelected passes a pick on
 * to the listener given to the constructor. No page state is saved or restored.
 */
package com.evdezo.barojob.pagerAdapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.adapter.EmoticonAdapter;
import com.evdezo.barojob.model.Emoticon;
import com.evdezo.barojob.myUtils.StaticValues;

import java.util.ArrayList;

public class EmoticonPagerAdapter extends PagerAdapter {
	
	private Context context;
	
	/** 이모티콘 목록 (한 페이지에 24개씩 표시) */
	private ArrayList<Emoticon> emoticonList = new ArrayList<Emoticon>();
	
	private OnEmoticonListener onEmoticonListener;
	
	public interface OnEmoticonListener {
		/**
		 * 이모티콘 선택 리스너
		 * @param emoticon 선택된 이모티콘
		 */
		void onEmoticonSelected(Emoticon emoticon);
	}
	
	public EmoticonPagerAdapter(Context context, ArrayList<Emoticon> emoticonList, OnEmoticonListener onEmoticonListener) {
		this.context = context;
		
		// Kept by reference, replacing the default empty list; a null list would make getCount
		// throw.
		this.emoticonList = emoticonList;
		
		this.onEmoticonListener = onEmoticonListener;
	}
	
	@Override
	public int getCount() {
	    // Rounded-up division: 50 emoticons give 3 pages and exactly 24 give 1 page. An empty
	    // list still gives one empty page.
	    return Math.max(1, (emoticonList.size() + StaticValues.EMOTICON_COUNT_PER_PAGE - 1)
	            / StaticValues.EMOTICON_COUNT_PER_PAGE);
	}
	
	@Override
	public boolean isViewFromObject(View arg0, Object obj) {
		return arg0 == obj;
	}
	
	@Override
	public void startUpdate(View container) {}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position){

		LayoutInflater inflater = LayoutInflater.from(context);
		View cv = inflater.inflate(R.layout.pager_emoticon, null);

		GridView gridview = (GridView) cv.findViewById(R.id.gridview);
		ArrayList<Emoticon> emoticonSubList = new ArrayList<Emoticon>();
		
		// With 24 per page, position 2 covers indexes 48 up to but not including 72; with 50
		// emoticons the loop stops at 50, giving a two-item last page.
		int startNumber = (position * StaticValues.EMOTICON_COUNT_PER_PAGE);
		int endNumber = (position * StaticValues.EMOTICON_COUNT_PER_PAGE) + StaticValues.EMOTICON_COUNT_PER_PAGE;
		// Checking the list size as well lets the last page be partial and leaves the single page
		// of an empty list blank.
		for (int i = startNumber; i < emoticonList.size() && i < endNumber; i++) {
			emoticonSubList.add(emoticonList.get(i));
		}
		
	    gridview.setAdapter(new EmoticonAdapter(context, emoticonSubList, this));
		
		((ViewPager)container).addView(cv, 0);
		
		return cv;
	}
	
	@Override
	public void destroyItem(View container, int position, Object object)    {
		((ViewPager)container).removeView((View)object);
	}
	
	@Override
	public void finishUpdate(View container) {}
	
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {}
	
	@Override
	public Parcelable saveState() {
	    return null;
	}
	
	/**
	 * With a null listener a selection does nothing.
	 */
	public void onEmoticonSelected(Emoticon emoticon) {
		if (onEmoticonListener != null) {
			onEmoticonListener.onEmoticonSelected(emoticon);
		}
	}
}
