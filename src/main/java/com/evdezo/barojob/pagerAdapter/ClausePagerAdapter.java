/*
 * Supplies two static ViewPager pages of terms text: position 0 shows the service terms and
 * position 1 the personal-information policy, both filled from string resources. Tab titles come
 * from getPageTitle as fixed Korean literals instead.
 */
package com.evdezo.barojob.pagerAdapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdezo.barojob.R;

public class ClausePagerAdapter extends PagerAdapter {

	private Context context;

	private LayoutInflater mInflater;

	public ClausePagerAdapter(Context context) {
		mInflater = LayoutInflater.from(context);

		this.context = context;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Inflated without a parent; the view is attached to the pager below and removed again in
		// destroyItem.
		View cv = mInflater.inflate(R.layout.pager_clause, null);

		TextView tv_title = (TextView) cv.findViewById(R.id.tv_title);
		TextView tv_content = (TextView) cv.findViewById(R.id.tv_content);

		// item 셋팅
		if(position == 1) {
			tv_title.setText(context.getString(R.string.clause_personal_information));
			tv_content.setText(context.getString(R.string.clause_personal_information_cont));
		} else if(position == 0) {
			tv_title.setText(context.getString(R.string.clause_service_information));
			tv_content.setText(context.getString(R.string.clause_service_information_cont));
		}
		
		// vp에 추가.
		((ViewPager) container).addView(cv, 0);

		return cv;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object obj) {
		// The object returned by instantiateItem is the page view itself, so identity is enough.
		return arg0 == obj;
	}

	@Override
	public int getCount() {
		// Must stay in step with the two branches in instantiateItem and getPageTitle.
		return 2;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		switch (position) {
		case 0:
			return "서비스 이용약관";
		case 1:
			return "개인정보 취급방침";
		default:
			return "";
		}
	}
}
