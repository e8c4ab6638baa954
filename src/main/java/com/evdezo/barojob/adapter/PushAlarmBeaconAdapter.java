/*
 * Lists beacons in an ArrayAdapter filtered by searchText. The filter matches a beacon when its
 * UUID, or its major or minor number turned into decimal text, matches. getCount and getItem apply
 * that same test so positions refer to the filtered subset, and getView shows the three fields
 * with search highlighting. Delete results from DelBeaconTask arrive in OnDelCompleted, which
 * refreshes the hosting BeaconManagementActivity.
 */
package com.evdezo.barojob.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.AddBeaconActivity;
import com.evdezo.barojob.activity.BeaconManagementActivity;
import com.evdezo.barojob.asyncTask.DelBeaconTask;
import com.evdezo.barojob.model.Beacon;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.myUtils.SearchUtil;
import com.evdezo.barojob.utils.StringMatcher;
import com.evdezo.barojob.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ViewHolder")
public class PushAlarmBeaconAdapter extends ArrayAdapter<Beacon> implements DelBeaconTask.IDelCompleteListener {
	private List<Beacon> items = new ArrayList<Beacon>();
	private List<String> alpabetList = new ArrayList<String>();
	private Map<Integer, String> indexMap = new HashMap<Integer, String>();
	private String mSections = "";
	private String searchText = "";
	
	public PushAlarmBeaconAdapter(Context context, ArrayList<Beacon> items) {
		super(context, R.layout.adapter_pushalarm_beacon, items);
		this.items = items;
	}
	
	/**
	 * Major and minor are compared as their decimal text, so a major of 100 is tested as "100".
	 */
	@Override
	public int getCount() {
		if(searchText.trim().equals("")) {
			return items.size();
		} else {
			int count = 0;
			for(int i=0; i<items.size(); i++)
				if(StringMatcher.match(items.get(i).getUuid(), searchText) || StringMatcher.match(String.valueOf(items.get(i).getMajor()), searchText) || StringMatcher.match(String.valueOf(items.get(i).getMinor()), searchText))
					count++;
			return count;
		}
	}
	

	/**
	 * Returns the item at the position-th match, counting matches from 0; past the last match it
	 * falls back to ArrayAdapter.getItem on the unfiltered index.
	 */
	@Override
	public Beacon getItem(int position) {
		if(searchText.trim().equals("")) {
			return items.get(position);
		} else {
			int i = 0;
			for(int p=0; p<items.size(); p++) {
				if(StringMatcher.match(items.get(p).getUuid(), searchText) || StringMatcher.match(String.valueOf(items.get(p).getMajor()), searchText) || StringMatcher.match(String.valueOf(items.get(p).getMinor()), searchText)) {
					if(position == i) {
						return items.get(p);
					}
					i++;
				}
			}
			return super.getItem(position);
		}
	}
	
	/**
	 * The same string is passed as both the text and the third highlight argument, so highlighting
	 * works on the plain field value.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.adapter_pushalarm_beacon, parent, false);
		}
		
		TextView uuidTextView = (TextView) convertView.findViewById(R.id.tv_uuid);
		TextView majorTextView = (TextView) convertView.findViewById(R.id.tv_major);
		TextView minorTextView = (TextView) convertView.findViewById(R.id.tv_minor);
		
		uuidTextView.setText(SearchUtil.searchHighlight(this.searchText, this.getItem(position).getUuid(), this.getItem(position).getUuid()));
		majorTextView.setText(SearchUtil.searchHighlight(this.searchText, String.valueOf(this.getItem(position).getMajor()), String.valueOf(this.getItem(position).getMajor())));
		minorTextView.setText(SearchUtil.searchHighlight(this.searchText, String.valueOf(this.getItem(position).getMinor()), String.valueOf(this.getItem(position).getMinor())));
		
		return convertView;
	}
	
	/**
	 * A null result and a non-"0" status both produce the failure toast. On success the context is
	 * cast to BeaconManagementActivity, so the adapter must be hosted there.
	 */
	@Override
	public void OnDelCompleted(RequestResult result) {
		if(result != null) {
			if("0".equals(result.get_STATUS())) {
				((BeaconManagementActivity) getContext()).refresh();
				ToastUtil.show(getContext(), getContext().getString(R.string.del_success_msg));
			} else {
				ToastUtil.show(getContext(), getContext().getString(R.string.del_fail_msg));
			}
		} else {
			ToastUtil.show(getContext(), getContext().getString(R.string.del_fail_msg));
		}
	}
	
	/**
	 * Opens AddBeaconActivity with the beacon under "item", using request code 30, which the
	 * hosting Activity's onActivityResult must check for.
	 */
	private void goAdd(Beacon item) {
		Intent intent = new Intent(getContext(), AddBeaconActivity.class);
		intent.putExtra("item", item);
		((Activity) getContext()).startActivityForResult(intent, 30);
	}
	
	public String getSearchText() {
		return searchText;
	}
	/**
	 * Because getCount and getItem re-filter on every call, the notify alone is enough to apply
	 * the new text.
	 */
	public void setSearchText(String searchText) {
		this.searchText = searchText;
		notifyDataSetChanged();
	}
}
