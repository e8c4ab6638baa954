/*
 * Shows the content text of each Writing in an adapter_notice row and opens WritingDetailsActivity
 * for that Writing on tap. getView binds the text and the listener, and goAdd builds and starts
 * the intent from the adapter's context.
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
import com.evdezo.barojob.activity.WritingDetailsActivity;
import com.evdezo.barojob.model.Writing;

import java.util.ArrayList;
import java.util.List;

public class NoticeAdapter extends ArrayAdapter<Writing> {

    /**
     * Set only by the three-argument constructor and not read anywhere in this class.
     */
    String menuName = "";

    public NoticeAdapter(Context context, ArrayList<Writing> items, String menuName) {
        super(context, R.layout.adapter_notice, items);
        this.menuName = menuName;
    }

    /**
     * With this constructor menuName stays the empty string.
     */
    public NoticeAdapter(Context context, List<Writing> items) {
        super(context, R.layout.adapter_notice, items);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if(view == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.adapter_notice, parent, false);
        }

        ((TextView) view.findViewById(R.id.tv_content)).setText(getItem(position).getContent());

        // The tap opens the details screen of the row's notice.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener captures the position, and getItem is called at tap time, so the
                // Writing sent is whatever sits at that index then.
                goAdd(getItem(position));
            }
        });

        return view;
    }

    /**
     * Passes the Writing as the "item" extra and uses plain startActivity, so nothing comes back
     * to this list when the details screen closes.
     */
    private void goAdd(Writing writing) {
        Intent intent = new Intent(getContext(), WritingDetailsActivity.class);
        intent.putExtra("item", writing);
        getContext().startActivity(intent);
    }
}
