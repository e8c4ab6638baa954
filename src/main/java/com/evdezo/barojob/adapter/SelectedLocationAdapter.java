/*
 * Lists the selected locations in a dialog, showing each location's address, latitude and
 * longitude with a delete button. Delete reports the location to SelectLocationActivity, removes
 * it from the list shared with ArrayAdapter and refreshes the rows. Removing the last location
 * dismisses the dialog when one was given.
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
import com.evdezo.barojob.activity.SelectLocationActivity;
import com.evdezo.barojob.dialog.SelectedLocationDialog;
import com.evdezo.barojob.model.Location;

import java.util.ArrayList;

public class SelectedLocationAdapter extends ArrayAdapter<Location> {
    /**
     * The same list object given to super, so removing from it changes the rows the adapter shows.
     */
    private ArrayList<Location> items = new ArrayList<>();
    private SelectedLocationDialog selectedLocationDialog;

    public SelectedLocationAdapter(Context context, ArrayList<Location> items, SelectedLocationDialog selectedLocationDialog) {
        super(context, R.layout.adapter_selected_location, items);

        this.items = items;
        this.selectedLocationDialog = selectedLocationDialog;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.adapter_selected_location, parent, false);
        }

        TextView tv_address = (TextView)convertView.findViewById(R.id.tv_address);
        TextView tv_latitude = (TextView)convertView.findViewById(R.id.tv_latitude);
        TextView tv_longitude = (TextView)convertView.findViewById(R.id.tv_longitude);
        Button btn_delete = (Button)convertView.findViewById(R.id.btn_delete);

        tv_address.setText(getItem(position).getAddress());
        // Coordinates are shown with three decimals in the default locale, so 37.56789 is
        // displayed as "37.568".
        tv_latitude.setText(String.format("%.3f", getItem(position).getLatitude()));
        tv_longitude.setText(String.format("%.3f", getItem(position).getLongitude()));

        btn_delete.setOnClickListener(new View.OnClickListener() {
            // position comes from the last bind; notifyDataSetChanged rebinds the rows, so
            // positions stay current after a deletion.
            @Override
            public void onClick(View view) {
                ((SelectLocationActivity)getContext()).deleteSeleted(getItem(position));

                // The activity call comes first, because after removal getItem(position) would
                // return the next location.
                items.remove(position);
                notifyDataSetChanged();

                // When nothing is left, the dialog is dismissed; if the dialog is null, the empty
                // list just stays visible.
                if(items.size() == 0) {
                    if(selectedLocationDialog != null) {
                        selectedLocationDialog.dismiss();
                    }
                }
            }
        });

        return convertView;
    }
}
