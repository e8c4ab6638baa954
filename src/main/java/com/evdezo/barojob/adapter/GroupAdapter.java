/*
 * Lists rows built from the adapter_group layout without binding any group data to them. Each row
 * only shows or hides its tv_index label, and a tap on any row opens GroupMainActivity.
 */
package com.evdezo.barojob.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.GroupMainActivity;
import com.evdezo.barojob.model.Group;

import java.util.List;

public class GroupAdapter extends ArrayAdapter<Group> {

    public GroupAdapter(Context context, List<Group> items) {
        super(context, R.layout.adapter_group, items);
    }

    @Override
    public int getCount() {
        // Reports a fixed 3 rows however many groups were passed in; getView never reads an item,
        // so the row count does not depend on the list.
        return 3;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 새로운 뷰를 만들 때
        if (convertView == null) {
            String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(inflater);
            convertView = layoutInflater.inflate(R.layout.adapter_group, parent, false);
        }

        TextView mTvIndex = (TextView) convertView.findViewById(R.id.tv_index);
        // Only the first row shows tv_index; INVISIBLE rather than GONE keeps its space so the
        // rows stay aligned.
        if(position == 0) {
            mTvIndex.setVisibility(View.VISIBLE);
        } else {
            mTvIndex.setVisibility(View.INVISIBLE);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No extras are attached, so every row opens the same screen.
                Intent intent = new Intent(getContext(), GroupMainActivity.class);
                getContext().startActivity(intent);
            }
        });

        return convertView;
    }
}
