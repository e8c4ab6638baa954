/*
 * Adapts User records to a grid of store tiles using adapter_store_grid, showing the store image,
 * name, address and a favorite marker, and opening the details screen on tap. A search text
 * filters tiles: getCount and getItem scan the backing list and keep only stores whose name
 * StringMatcher.match accepts. initChosung builds the section letters once in the constructor for
 * getSections, while getPositionForSection searches the unfiltered list. Status updates from
 * UpdateUserStTask are written into matching users, followed by a refresh.
 */
package com.evdezo.barojob.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.UserDetailsActivity;
import com.evdezo.barojob.asyncTask.UpdateUserStTask;
import com.evdezo.barojob.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.IndexUtil;
import com.evdezo.barojob.utils.StringMatcher;
import com.evdezo.barojob.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreGridAdapter extends ArrayAdapter<User> implements SectionIndexer, UpdateUserStTask.IUpdateUserStListener {
	
	private ImageLoader imageLoader;
	/**
	 * Raw item index where each new key run begins, mapped to its key.
	 */
	private Map<Integer,String> indexMap = new HashMap<Integer,String>();
	private List<String> alpabetList = new ArrayList<String>();
	private String	mSections	= "";
	/**
	 * Must stay non-null, since getCount and getItem trim it; blank means no filter.
	 */
	private String searchText = "";
	
	/**
	 * Shares its instance with the list passed to super.
	 */
	private List<User> items = new ArrayList<User>();

	// Constructors   
	public StoreGridAdapter(Context context, ArrayList<User> items) {
		super(context, R.layout.adapter_store_grid, items);
		this.items = items;
		
		imageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
		imageLoader.setDefaultDrawable(R.drawable.noimage);
		// Sections reflect the list only as it is now; initChosung is not run again.
		initChosung();
	}
	
	private void initChosung(){
		
		alpabetList.clear();
		indexMap.clear();

		String preStr = "";
		for(int i = 0; i < items.size(); i++)
		{
			// Empty user names are skipped for sectioning even when the store name is set.
			if(items.get(i).getUser_nm().equals("")){
				continue;
			}
			String currStr = IndexUtil.getChoSung(items.get(i).getStore_nm());
			// An entry is added only when the key differs from the previous kept item's, so keys
			// A, A, B give mSections "AB".
			if(preStr.equals("") || !currStr.equals(preStr)){
					alpabetList.add(currStr);
					indexMap.put(i, currStr);
					preStr = currStr;
				}	
			
		}	
		
		StringBuilder sectionsBuilder = new StringBuilder();
		for(int i = 0; i < alpabetList.size(); i++)
		{
			sectionsBuilder.append(alpabetList.get(i).charAt(0));
		}	
		
		mSections = sectionsBuilder.toString();
		
	}
	
	@Override
	public int getCount(){
		// Search text made only of spaces counts as no filter.
		if(searchText.trim().equals("")){
			return items.size();
		}else{
			int count = 0;
			for(int i=0; i<items.size(); i++){
				if(StringMatcher.match(items.get(i).getStore_nm(),searchText)){
					count++;
				}
			}
			return count;
		}
	}
	
	@Override
	public User getItem(int position){
		if(searchText.trim().equals("")){
			return items.get(position);
		}else{
			int count = 0;
			for(int i=0; i<items.size(); i++){
				if(StringMatcher.match(items.get(i).getStore_nm(),searchText)){
					// Returns the match at rank position among matches, e.g. matches at raw 1 and
					// 4 make position 1 return items.get(4).
					if(position==count)
						return items.get(i);
					
					count++;
				}
			}
			// Positions past the last match fall through to ArrayAdapter's item at that raw index.
			return super.getItem(position);
		}
	}
	
	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		View v = view;
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.adapter_store_grid, parent, false);
		}

		ImageView iv_profile = (ImageView) v.findViewById(R.id.iv_profile);
		ImageView iv_category = (ImageView) v.findViewById(R.id.iv_category);
		ImageView iv_favorite = (ImageView) v.findViewById(R.id.iv_favorite);
		TextView tv_category = (TextView) v.findViewById(R.id.tv_category);
		TextView tv_store_nm = (TextView) v.findViewById(R.id.tv_store_nm);
		TextView tv_address = (TextView) v.findViewById(R.id.tv_address);
		
		// Marker visibility is set both ways, since a recycled tile may carry it from another
		// item.
		if(getItem(position).getFavoritestore_type() > 0){
			iv_favorite.setVisibility(View.VISIBLE);
		}else{
			iv_favorite.setVisibility(View.GONE);
		}
		
		imageLoader.DisplayImage(getContext().getString(R.string.base_url,"/" + getItem(position).getStore_img()), iv_profile);
	
		tv_store_nm.setText(getItem(position).getStore_nm());
		tv_address.setText(getItem(position).getWay_address());
		
		v.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				User item = getItem(position);
				// For favorites the item's id is overwritten with its user id before launch; the
				// item is the list element itself, so the new id stays and later onUpdateUserSt
				// matching uses it.
				if(getItem(position).getFavoritestore_type() > 0){
					item.setId(Long.valueOf(item.getUser_id()));
				}
				Intent detailIntent = new Intent(getContext(),
						UserDetailsActivity.class);
				detailIntent.putExtra("item", item);
				getContext().startActivity(detailIntent);
				
			}
		});
		return v;
	}

	@Override
	public int getPositionForSection(int section){
		
		for(int i = section; i >= 0; i--)
		{
			// Unlike getCount and getItem, this scans the unfiltered items, so the returned index
			// is a raw list index even while a search is active.
			for(int j = 0; j < items.size(); j++)
			{
				if(i == 0)
				{
					// Section 0 matches first characters against the digits 0 to 9 instead of
					// mSections.
					for(int k = 0; k <= 9; k++)
					{
						if(!items.get(j).getStore_nm().equals("") && StringMatcher.match(String.valueOf(items.get(j).getStore_nm().charAt(0)), String.valueOf(k)))
							return j;
					}
				}
				else
				{
					if(!items.get(j).getStore_nm().equals("") && StringMatcher.match(String.valueOf(items.get(j).getStore_nm().charAt(0)), String.valueOf(mSections.charAt(i))))
						return j;
				}
			}
		}
		// Falls back to the first position when no section down to 0 has a match.
		return 0;
	}

	@Override
	public int getSectionForPosition(int position){
		return 0;
	}

	@Override
	public Object[] getSections(){
		
		String[] sections	= new String[mSections.length()];
		for(int i = 0; i < mSections.length(); i++){
			// Splits mSections into one-letter strings, one per section.
			sections[i]		= String.valueOf(mSections.charAt(i));
		}
		return sections;
	}
	
	public String getSearchText() {
		return searchText;
	}

	public void setSearchText(String searchText) {
		this.searchText = searchText;
		// The refresh makes the grid re-read getCount and getItem under the new filter.
		this.notifyDataSetChanged();
	}

	@Override
	public void onUpdateUserSt(final RequestResult result, final String id, final String st) {
		if (result != null) {
			// Only status "0" changes users and shows the success toast; either status refreshes,
			// but a null result does neither.
			if ("0".equals(result.get_STATUS())) {
				
				// For each comma-separated id, only the first item whose id string equals it is
				// changed, so "3,7" touches two items.
				String idArr[] = id.split(",");
				for (int i = 0; i < idArr.length; i++) {
					for (int j = 0; j < items.size(); j++) {
						if (idArr[i].equals(String.valueOf(items.get(j).getId()))) {
							items.get(j).setUser_st(st);
							break;
						}
					}
				}
				
				ToastUtil.show(getContext(), getContext().getString(R.string.update_user_st_success_msg));
			} else {
				ToastUtil.show(getContext(), 
						getContext().getString(R.string.update_user_st_fail_msg));
			}
			
			notifyDataSetChanged();
		}
	}
}
