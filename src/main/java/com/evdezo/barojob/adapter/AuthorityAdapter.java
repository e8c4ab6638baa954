/*
 * Shows one row per Authority with a name and four checkboxes for read, create, update and delete,
 * and edits each item's permission string in place when a box is tapped. The string holds the
 * letters C, R, U and D. getView reads which letters it contains to set the boxes. Click handlers
 * call append to add or drop one letter, and append then calls notifyDataSetChanged so the rows
 * redraw from the new string. getItems hands back the list given to the constructor, where the
 * edited objects live.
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
import com.evdezo.barojob.model.Authority;

import java.util.ArrayList;
import java.util.List;

public class AuthorityAdapter extends ArrayAdapter<Authority> {
    /**
     * Holds the list object passed to the constructor, so changes made by append through getItem
     * are visible to callers of getItems.
     */
    private List<Authority> items = new ArrayList<Authority>();

    public AuthorityAdapter(Context context, List<Authority> objects) {
        super(context, R.layout.adapter_authority, objects);
        items = objects;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.adapter_authority, parent, false);
        }
        TextView tv_authority_nm = (TextView) convertView.findViewById(R.id.tv_authority_nm);
        AppCompatCheckBox cb_read = (AppCompatCheckBox) convertView.findViewById(R.id.cb_read);
        AppCompatCheckBox cb_create = (AppCompatCheckBox) convertView.findViewById(R.id.cb_create);
        AppCompatCheckBox cb_update = (AppCompatCheckBox) convertView.findViewById(R.id.cb_update);
        AppCompatCheckBox cb_delete = (AppCompatCheckBox) convertView.findViewById(R.id.cb_delete);
        tv_authority_nm.setText(getItem(position).getAuthority_nm());
        // A null permission string means no rights, so all four boxes are cleared; without this a
        // recycled row would keep the ticks of an earlier item.
        if(getItem(position).getAuthority_st() == null) {
            cb_read.setChecked(false);
            cb_create.setChecked(false);
            cb_update.setChecked(false);
            cb_delete.setChecked(false);
        }else {
            cb_read.setChecked(getItem(position).getAuthority_st().contains("R"));
            cb_create.setChecked(getItem(position).getAuthority_st().contains("C"));
            cb_update.setChecked(getItem(position).getAuthority_st().contains("U"));
            cb_delete.setChecked(getItem(position).getAuthority_st().contains("D"));
        }
        // Each box toggles its own letter: present means remove, and absent or a null string means
        // add. The checkbox's own checked state is never read; notifyDataSetChanged in append
        // redraws it from the string.
        cb_read.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getItem(position).getAuthority_st() == null) {
                    append(position,"R",true);
                }else {
                    append(position,"R", !getItem(position).getAuthority_st().contains("R"));
                }
            }
        });
        cb_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getItem(position).getAuthority_st() == null) {
                    append(position,"C",true);
                }else {
                    append(position,"C", !getItem(position).getAuthority_st().contains("C"));
                }
            }
        });
        cb_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getItem(position).getAuthority_st() == null) {
                    append(position,"U",true);
                }else {
                    append(position, "U", !getItem(position).getAuthority_st().contains("U"));
                }
            }
        });
        cb_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getItem(position).getAuthority_st() == null) {
                    append(position,"D",true);
                }else {
                    append(position,"D", !getItem(position).getAuthority_st().contains("D"));
                }
            }
        });
        return convertView;
    }

    /**
     * Adds or removes one permission letter. When adding, it rebuilds the string from scratch in
     * the fixed order C, R, U, D, so "RD" plus "C" becomes "CRD" and a letter can never appear
     * twice. When removing, it deletes every occurrence of the letter from the current string
     * without reordering, so "CRD" minus "R" gives "CD". Callers pass append false only when the
     * string is non-null and already contains the letter.
     */
    private void append(int position,String str,boolean append) {
        // Slot 0 holds C, 1 R, 2 U and 3 D; empty slots add nothing when the slots are joined.
        String arr[] = {"","","",""};
        if(getItem(position).getAuthority_st() != null) {
            if (getItem(position).getAuthority_st().contains("C")) {
                arr[0] = "C";
            }
            if (getItem(position).getAuthority_st().contains("R")) {
                arr[1] = "R";
            }
            if (getItem(position).getAuthority_st().contains("U")) {
                arr[2] = "U";
            }
            if (getItem(position).getAuthority_st().contains("D")) {
                arr[3] = "D";
            }
        }
        if(append){
            if(str.equals("C")){
                arr[0] = "C";
            }else if(str.equals("R")){
                arr[1] = "R";
            }else if(str.equals("U")){
                arr[2] = "U";
            }else if(str.equals("D")){
                arr[3] = "D";
            }
            String temp = "";
            for(int i = 0 ; i < arr.length ; i++){
                temp = temp + arr[i].toString();
            }
            getItem(position).setAuthority_st(temp);
        }else {
            getItem(position).setAuthority_st(getItem(position).getAuthority_st().replace(str,""));
        }
        // Makes the list call getView again for visible rows, so the checkboxes reflect the
        // updated string.
        notifyDataSetChanged();
    }

    public List<Authority> getItems() {
        return items;
    }
}
