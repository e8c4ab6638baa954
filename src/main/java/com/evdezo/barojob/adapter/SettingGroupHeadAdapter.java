/*
 * Builds the rows of a group-head settings list using a ViewHolder cached in each row's tag.
 * getCount always reports three rows, however many groups the list holds, and getView binds no
 * group data; it only attaches listeners. The settings area of each row opens a
 * SettingGroupHeadAuthorityDialog through the hosting activity's support fragment manager.
 */
package com.evdezo.barojob.adapter;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.dialog.SettingGroupHeadAuthorityDialog;
import com.evdezo.barojob.dialog.SettingGroupHeadDialog;
import com.evdezo.barojob.model.Group;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingGroupHeadAdapter extends ArrayAdapter<Group> {
    /**
     * The caller's list itself is kept and returned by getItems, so changes made through either
     * reference are shared.
     */
    private ArrayList<Group> items = new ArrayList<>();

    private List<String> alpabetList = new ArrayList<>();
    private Map<Integer, String> indexMap = new HashMap<>();
    private String mSections = "";

    private String searchText = "";
    private SettingGroupHeadDialog settingGroupHeadDialog;

    public SettingGroupHeadAdapter(Context context) {
        // Builds an adapter with no dialog and a new empty list.
        this(context, null, new ArrayList<Group>());
    }

    public SettingGroupHeadAdapter(Context context, SettingGroupHeadDialog settingGroupHeadDialog, ArrayList<Group> items) {
        super(context, R.layout.adapter_setting_group_head, items);

        this.items = items;
        this.settingGroupHeadDialog = settingGroupHeadDialog;
    }

    @Override
    public Group getItem(int position) {
        return super.getItem(position);
    }

    public ArrayList<Group> getItems() {
        return this.items;
    }

    @Override
    public int getCount() {
        // Always three, whatever the size of items, so getView runs for positions 0 to 2 even when
        // the list is empty.
        return 3;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The ViewHolder saves the findViewById lookups in the row's tag, so a recycled row reads
        // its views from the tag instead of searching again.
        if(convertView == null) {
            holder = new ViewHolder();
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.adapter_setting_group_head, parent, false);

            holder.item = convertView.findViewById(R.id.item);
            holder.header = (TextView)convertView.findViewById(R.id.header);
            holder.tv_group_name = (TextView)convertView.findViewById(R.id.tv_group_name);
            holder.checkbox = (AppCompatCheckBox)convertView.findViewById(R.id.checkbox);
            holder.view_etc_settings = convertView.findViewById(R.id.view_etc_settings);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder)convertView.getTag();
        }

        // An empty listener makes the row's item area clickable, so taps on it do nothing.
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        holder.view_etc_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The context must be an AppCompatActivity, since its support fragment manager
                // shows the dialog under the tag "setting_group_head_authority".
                new SettingGroupHeadAuthorityDialog(getContext())
                .show(((AppCompatActivity)getContext()).getSupportFragmentManager(), "setting_group_head_authority");
            }
        });

        return convertView;
    }

    /**
     * Holds one row's child views; it is created once per inflated row and stored with setTag.
     */
    private class ViewHolder{
        View item;
        TextView header;
        TextView tv_group_name;
        AppCompatCheckBox checkbox;

        View view_etc_settings;
    }
}
