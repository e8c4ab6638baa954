/*
 * Backs a group list in a selection dialog. It inflates adapter_select_group rows, caches their
 * child views in a ViewHolder stored as the row's tag, and returns the Group list it was built
 * with through getItems.
 */
package com.evdezo.barojob.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.dialog.SelectGroupDialog;
import com.evdezo.barojob.model.Group;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectGroupAdapter extends ArrayAdapter<Group> {
    private ArrayList<Group> items = new ArrayList<>();

    private List<String> alpabetList = new ArrayList<>();

    private Map<Integer, String> indexMap =
            new HashMap<Integer, String>();

    private String mSections = "";

    private String searchText = "";

    private SelectGroupDialog selectGroupDialog;

    /**
     * Delegates with a null dialog and a fresh empty list, so getItems never returns null from
     * this path.
     */
    public SelectGroupAdapter(Context context) {
        this(context, null, new ArrayList<Group>());
    }

    public SelectGroupAdapter(Context context, SelectGroupDialog selectGroupDialog, ArrayList<Group> items) {
        super(context, R.layout.adapter_select_group, items);

        // This is the same list given to ArrayAdapter, so getItems returns the object the
        // superclass reads from.
        this.items = items;
        this.selectGroupDialog = selectGroupDialog;
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public Group getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        //현재 리스트의 하나의 항목 View
        View itemView = convertView;

        // A holder is created only when a new row is inflated. A recycled row brings its holder
        // back through getTag, which relies on every row from this adapter being tagged at
        // creation.
        ViewHolder holder;
        //최초로 보여지는 경우 Layout을 inflator
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            holder = new ViewHolder();
            itemView = inflater.inflate(R.layout.adapter_select_group, parent, false);

            // The item child is kept as a plain View because only its click listener is set.
            holder.item = itemView.findViewById(R.id.item);
            holder.header = (TextView) itemView.findViewById(R.id.header);
            holder.tv_group_name = (TextView) itemView.findViewById(R.id.tv_group_name);
            holder.checkbox = (AppCompatCheckBox) itemView.findViewById(R.id.checkbox);

            itemView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        return itemView;
    }

    /**
     * Returns the live list, not a copy, so callers that edit it change what the adapter holds.
     */
    public ArrayList<Group> getItems() {
        return items;
    }

    /**
     * Holds the child views of one row, looked up once at inflation and reused on every later
     * bind.
     */
    private class ViewHolder {
        View item;
        TextView header;
        TextView tv_group_name;
        TextView tv_minor_nm;
        AppCompatCheckBox checkbox;
    }
}
