/*
 * Supplies rows inflated from adapter_news and binds no News data to them. getCount is fixed at
 * three, so the list shows three rows whatever the size of the list passed in.
 */
package com.evdezo.barojob.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.evdezo.barojob.R;
import com.evdezo.barojob.model.News;

import java.util.List;

public class NewsAdapter extends ArrayAdapter<News> {

    public NewsAdapter(Context context, List<News> items) {
        super(context, R.layout.adapter_news, items);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Inflates only when no recycled row is given, and returns the row as inflated, with no
        // fields set.
        if(view == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.adapter_news, parent, false);
        }

        return view;
    }

    @Override
    public int getCount() {
        return 3;
    }
}
