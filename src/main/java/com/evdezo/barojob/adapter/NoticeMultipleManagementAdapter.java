/*
 * Supplies rows from adapter_notice_multiple_management, each with a checkbox that a tap anywhere
 * on the row toggles. No Writing data is bound, and getCount is fixed at three, so three rows show
 * regardless of the list.
 */
package com.evdezo.barojob.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.evdezo.barojob.R;
import com.evdezo.barojob.model.Writing;

import java.util.ArrayList;
import java.util.List;

public class NoticeMultipleManagementAdapter extends ArrayAdapter<Writing> {

    String menuName = "";

    public NoticeMultipleManagementAdapter(Context context, ArrayList<Writing> items, String menuName) {
        super(context, R.layout.adapter_notice_multiple_management, items);
        this.menuName = menuName;
    }

    public NoticeMultipleManagementAdapter(Context context, List<Writing> items) {
        super(context, R.layout.adapter_notice_multiple_management, items);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if(view == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.adapter_notice_multiple_management, parent, false);
        }
        // The checked state lives only in the checkbox view, and getView never sets it, so a
        // recycled row keeps whatever state it last had.
        final AppCompatCheckBox checkBox = (AppCompatCheckBox) view.findViewById(R.id.checkbox);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the current state, so each tap alternates between checked and unchecked.
                checkBox.setChecked(!checkBox.isChecked());
            }
        });

        return view;
    }

    @Override
    public int getCount() {
        return 3;
    }
}
