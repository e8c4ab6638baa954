package com.evdezo.barojob.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.model.Emoticon;
import com.evdezo.barojob.pagerAdapter.EmoticonPagerAdapter;

import java.util.ArrayList;

/**
 * One page of the emoticon grid. Tapping a cell hands its emoticon to the pager adapter, which
 * passes it on to its listener.
 */
public class EmoticonAdapter extends ArrayAdapter<Emoticon> {

    private EmoticonPagerAdapter pagerAdapter;

    public EmoticonAdapter(Context context, ArrayList<Emoticon> emoticons, EmoticonPagerAdapter pagerAdapter) {
        super(context, R.layout.adapter_emoticon, emoticons);
        this.pagerAdapter = pagerAdapter;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.adapter_emoticon, parent, false);
        }

        ImageView iv_emoticon = (ImageView) convertView.findViewById(R.id.iv_emoticon);
        iv_emoticon.setImageResource(getItem(position).getResId());

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pagerAdapter.onEmoticonSelected(getItem(position));
            }
        });

        return convertView;
    }
}
