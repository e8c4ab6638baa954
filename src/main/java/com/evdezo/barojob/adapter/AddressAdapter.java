/*
 * Shows a list of Address rows (road address, lot-number address and an optional detail-building
 * note) and highlights the current search text in both addresses when one is set. Tapping a row
 * reports that address to the ISelectedAddressListener at once. It then opens a menu dialog whose
 * choice opens the map app, reports the address again, copies it to the clipboard or shares it
 * through a chooser. addressList is the list handed to the constructor, so addItems and clearItems
 * change that list and then redraw. setSearchText only changes highlighting; it never hides rows.
 */
package com.evdezo.barojob.adapter;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.dialog.SelectAddressDialog;
import com.evdezo.barojob.model.Address;
import com.evdezo.barojob.myUtils.SearchUtil;

import java.util.ArrayList;

public class AddressAdapter extends ArrayAdapter<Address> {

	/**
	 * The empty initial list is replaced in the constructor by the caller's own list, which
	 * getCount and getItem then read.
	 */
	private ArrayList<Address> addressList = new ArrayList<Address>();

	/**
	 * Empty or whitespace-only text turns highlighting off in getView. No value of it filters
	 * rows.
	 */
	private String searchText = "";

	private String[] way_name_dialog_array = null;

	private Context context;
	private LayoutInflater layoutInflater;
	/**
	 * Receives the tapped address on the row tap and again on every menu choice. A completed pick
	 * therefore calls it twice, and menu index 1 calls it three times. A dialog dismissed without
	 * a choice leaves just the one call.
	 */
	private SelectAddressDialog.ISelectedAddressListener iSelectedAddressListener;
	private SelectAddressDialog selectAddressDialog;

	public AddressAdapter(Context context, SelectAddressDialog.ISelectedAddressListener iSelectedAddressListener, ArrayList<Address> items) {
		super(context, R.layout.adapter_address, items);

		this.context = context;

		this.iSelectedAddressListener = iSelectedAddressListener;

		addressList = items;

		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Labels for the row dialog, by index: 0 opens the map, 1 reports the selection again, 2
        // copies the road address, 3 shares it and 4 shares the lot-number address.
        way_name_dialog_array = context.getResources().getStringArray(R.array.way_name_dialog_list);
	}

	@Override
	public int getCount() {
		return addressList.size();
	}

	@Override
	public Address getItem(int position) {
		return addressList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {

		ViewHolder holder;

		// Only a fresh row is inflated and given a ViewHolder in its tag. A recycled row reuses
		// its holder, so findViewById runs once per inflated view.
		if(v == null) {

			holder = new ViewHolder();

			v = layoutInflater.inflate(R.layout.adapter_address, null);

			holder.root = (LinearLayout) v.findViewById(R.id.root);
			holder.tv_address_way = (TextView) v.findViewById(R.id.tv_address_way);
			holder.tv_address = (TextView) v.findViewById(R.id.tv_address);
            holder.tv_detail_building = (TextView) v.findViewById(R.id.tv_detail_building);

			v.setTag(holder);

		} else {
			holder = (ViewHolder) v.getTag();
		}

        // Whitespace-only search text counts as empty. The highlight call receives the same
        // address string for both text arguments.
        if(!searchText.trim().equals("")) {
            holder.tv_address.setText(SearchUtil.searchHighlight(searchText, getItem(position).getAddress(), getItem(position).getAddress()));
            holder.tv_address_way.setText(SearchUtil.searchHighlight(searchText, getItem(position).getAddressWay(), getItem(position).getAddressWay()));
        } else {
            holder.tv_address_way.setText(getItem(position).getAddressWay());
            holder.tv_address.setText(getItem(position).getAddress());
        }

		// getDetailBuilding must not return null here. A blank note hides the line so the row
		// collapses. The explicit VISIBLE is needed because a recycled row may still be hidden
		// from an earlier item.
		if(getItem(position).getDetailBuilding().trim().equals("")) {
			holder.tv_detail_building.setVisibility(View.GONE);
		} else {
			holder.tv_detail_building.setVisibility(View.VISIBLE);
			holder.tv_detail_building.setText("참고사항(상세건물명) : " + getItem(position).getDetailBuilding());
		}

		// A new listener is set on every bind and replaces the one from the row's previous
		// position, so the captured position matches the item shown.
		holder.root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                iSelectedAddressListener.onSelected(getItem(position));

                new AlertDialog.Builder(context)
                        .setItems(way_name_dialog_array, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                iSelectedAddressListener.onSelected(getItem(position));

                                if(which==0){
                                    String geoUri;
                                    String way = getItem(position).getAddressWay();
                                    // Example: for "Main-ro 12 (Dong)" the index is 11, so the
                                    // query becomes "Main-ro 12 " with its trailing space kept.
                                    // Text without "(" is sent whole.
                                    int index = getItem(position).getAddressWay().indexOf("(");

                                    // the map query drops the parenthesised part of the address
                                    if (index >=0) {
                                        geoUri = "geo:0,0?q=" + getItem(position).getAddressWay().substring(0, index);
                                    } else {
                                        geoUri = "geo:0,0?q=" + way;
                                    }

                                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(geoUri));
                                    // The component pins the intent to the Google Maps activity.
                                    // Nothing here catches the ActivityNotFoundException that
                                    // startActivity throws when no such activity exists.
                                    intent.setComponent(new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"));
                                    context.startActivity(intent);
                                } else if(which==1){
                                    iSelectedAddressListener.onSelected(getItem(position));
                                } else if(which==2){
                                    ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
                                            .setPrimaryClip(ClipData.newPlainText("도로명 주소", getItem(position).getAddressWay()));
                                } else if(which==3){
                                    shareText("도로명 주소", getItem(position).getAddressWay(), "도로명 주소 전송");
                                } else if(which==4){
                                    shareText("지번 주소", getItem(position).getAddress(), "지번 주소 전송");
                                }
                            }
                        }).show();
			}
		});

		return v;
	}

	/**
	 * Appends after the current rows in the shared list, then redraws.
	 */
	public void addItems(ArrayList<Address> data) {

		addressList.addAll(data);

		notifyDataSetChanged();
	}

	public void clearItems() {

		addressList.clear();

		notifyDataSetChanged();
	}

	public void setSearchText(String searchText) {
		this.searchText = searchText;

		notifyDataSetChanged();
	}

	/**
	 * Wraps a plain-text ACTION_SEND in a chooser titled with title, so the user picks the target
	 * app. The subject goes into EXTRA_SUBJECT for apps that read it.
	 */
	private void shareText(String subject, String addressText, String title) {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		sendIntent.putExtra(Intent.EXTRA_TEXT, addressText);
		context.startActivity(Intent.createChooser(sendIntent, title));
	}

	private class ViewHolder {
		LinearLayout root;
		TextView tv_address_way, tv_address, tv_detail_building;
	}
}
