/*
 * Lists saved locations in an ArrayAdapter filtered by searchText against the address, latitude or
 * longitude. getCount and getItem share that test so positions refer to the filtered subset, and
 * getView renders each field with search highlighting. OnDelCompleted handles a DelBeaconTask
 * result by refreshing the hosting BeaconManagementActivity.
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
import com.evdezo.barojob.model.Location;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.myUtils.SearchUtil;
import com.evdezo.barojob.utils.IndexUtil;
import com.evdezo.barojob.utils.StringMatcher;
import com.evdezo.barojob.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ViewHolder")
public class PushAlarmLocationAdapter extends ArrayAdapter<Location> implements DelBeaconTask.IDelCompleteListener {
	private List<Location> items = new ArrayList<Location>();
	private List<String> alpabetList = new ArrayList<String>();
	private Map<Integer, String> indexMap = new HashMap<Integer, String>();
	private String mSections = "";
	private String searchText = "";
	
	public PushAlarmLocationAdapter(Context context, ArrayList<Location> items) {
		super(context, R.layout.adapter_pushalarm_location, items);
		this.items = items;
	}
	
	/**
	 * Latitude and longitude are matched in their String.valueOf form, with full precision, not in
	 * the three-decimal form that getView displays.
	 */
	@Override
	public int getCount() {
		if(searchText.trim().equals("")) {
			return items.size();
		} else {
			int count = 0;
			for(int i=0; i<items.size(); i++) {
				if(StringMatcher.match(items.get(i).getAddress(), searchText) || StringMatcher.match(String.valueOf(items.get(i).getLatitude()), searchText) || StringMatcher.match(String.valueOf(items.get(i).getLongitude()), searchText))
					count++;
			}
			return count;
		}
	}
	

	/**
	 * Walks the list counting matches from 0 and returns the position-th one; past the last match
	 * it falls back to ArrayAdapter.getItem on the unfiltered index.
	 */
	@Override
	public Location getItem(int position) {
		if(searchText.trim().equals("")) {
			return items.get(position);
		} else {
			int i = 0;
			for(int p=0; p<items.size(); p++) {
				if(StringMatcher.match(items.get(p).getAddress(), searchText) || StringMatcher.match(String.valueOf(items.get(p).getLatitude()), searchText) || StringMatcher.match(String.valueOf(items.get(p).getLongitude()), searchText)) {
					if(position == i) {
						return items.get(p);
					}
					i++;
				}
			}
			return super.getItem(position);
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.adapter_pushalarm_location, parent, false);
		}
		
		TextView uuidTextView = (TextView) convertView.findViewById(R.id.tv_address);
		TextView majorTextView = (TextView) convertView.findViewById(R.id.tv_latitude);
		TextView minorTextView = (TextView) convertView.findViewById(R.id.tv_longitude);
		
		// The address is highlighted with the extra list that IndexUtil.getChoSungList builds from
		// it.
		uuidTextView.setText(SearchUtil.searchHighlight(this.searchText, this.getItem(position).getAddress(), IndexUtil.getChoSungList(getItem(position).getAddress())));
		// Coordinates are shown with String.format("%.3f"), so a latitude of 37.56654 is filtered
		// as "37.56654" but shown and highlighted as "37.567". The format follows the default
		// locale, which may use a comma as the decimal separator.
		majorTextView.setText(SearchUtil.searchHighlight(this.searchText, String.format("%.3f", this.getItem(position).getLatitude()), String.format("%.3f", this.getItem(position).getLatitude())));
		minorTextView.setText(SearchUtil.searchHighlight(this.searchText, String.format("%.3f", this.getItem(position).getLongitude()), String.format("%.3f", this.getItem(position).getLongitude())));
		
		return convertView;
	}
	
	/**
	 * Null and non-"0" results give the failure toast. Success casts the context to
	 * BeaconManagementActivity and calls refresh, so this adapter needs that activity as its
	 * context.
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
	 * Starts AddBeaconActivity for a Beacon under the "item" extra with request code 30, which the
	 * hosting Activity's onActivityResult must handle.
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
	 * getCount and getItem read searchText on every call, so the notify is what applies the new
	 * filter.
	 */
	public void setSearchText(String searchText) {
		this.searchText = searchText;
		notifyDataSetChanged();
	}
}
