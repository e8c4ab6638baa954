/*
 * Fills a list of sample rows whose images cycle through three drawables by position. Tapping any
 * row opens PhotoDetailsActivity with no extras. The list given to the constructor goes to the
 * base class, but rows never read from it.
 */
package com.evdezo.barojob.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.PhotoDetailsActivity;
import com.evdezo.barojob.model.Photo;

import java.util.List;

public class PhotoAdapter extends ArrayAdapter<Photo>{
	
	public PhotoAdapter(Context context, List<Photo> list) {
		super(context, R.layout.adapter_photo, list);
	}
	
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		if(view==null){
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.adapter_photo, parent, false);
		}

		ImageView photo = (ImageView) view.findViewById(R.id.photo);
		// Picks the image by position modulo 3, e.g. position 4 gives 1 and shows ex_writing2; for
		// non-negative positions the default case is never reached.
		switch (position%3) {
		case 0:
			photo.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ex_writing1));
			break;
		case 1:
			photo.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ex_writing2));
			break;
		case 2:
			photo.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ex_writing3));
			break;
		default:
			break;
		}
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), PhotoDetailsActivity.class);
				getContext().startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public int getCount() {
		// The row count is fixed at 51, whatever the size of the list passed in.
		return 51;
	}
	
}
