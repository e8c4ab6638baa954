/*
 * Lists the selected beacons in a dialog, one row per beacon with its UUID, major and minor values
 * and a delete button. Delete first tells SelectBeaconActivity which beacon to drop, then removes
 * it from the shared list and refreshes the rows. When the last beacon is removed, the dialog
 * closes itself if one was supplied.
 */
package com.evdezo.barojob.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.SelectBeaconActivity;
import com.evdezo.barojob.dialog.SelectedBeaconDialog;
import com.evdezo.barojob.model.Beacon;

import java.util.ArrayList;

public class SelectedBeaconAdapter extends ArrayAdapter<Beacon> {
    /**
     * Holds the same list object passed to ArrayAdapter, so removing from it here also changes
     * what the adapter displays.
     */
    private ArrayList<Beacon> items = new ArrayList<>();
    private SelectedBeaconDialog selectedBeaconDialog;

    public SelectedBeaconAdapter(Context context, ArrayList<Beacon> items, SelectedBeaconDialog selectedBeaconDialog) {
        super(context, R.layout.adapter_selected_beacon, items);

        this.items = items;
        this.selectedBeaconDialog = selectedBeaconDialog;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.adapter_selected_beacon, parent, false);
        }

        TextView tv_uuid = (TextView)convertView.findViewById(R.id.tv_uuid);
        TextView tv_major = (TextView)convertView.findViewById(R.id.tv_major);
        TextView tv_minor = (TextView)convertView.findViewById(R.id.tv_minor);
        Button btn_delete = (Button)convertView.findViewById(R.id.btn_delete);

        // Major and minor are numbers and are converted to strings; passing an int to setText
        // would be read as a resource id.
        tv_uuid.setText(getItem(position).getUuid());
        tv_major.setText(String.valueOf(getItem(position).getMajor()));
        tv_minor.setText(String.valueOf(getItem(position).getMinor()));

        btn_delete.setOnClickListener(new View.OnClickListener() {
            // position is fixed when the row is bound, and notifyDataSetChanged rebinds the rows
            // so later taps use the updated positions.
            @Override
            public void onClick(View view) {
                ((SelectBeaconActivity)getContext()).deleteSeleted(getItem(position));

                // The activity is called before the removal, because getItem(position) would
                // return a different beacon afterwards.
                items.remove(position);
                notifyDataSetChanged();

                // When the list is empty the dialog is closed; a null dialog just leaves the empty
                // list on screen.
                if(items.size() == 0) {
                    if(selectedBeaconDialog != null) {
                        selectedBeaconDialog.dismiss();
                    }
                }
            }
        });

        return convertView;
    }
}
