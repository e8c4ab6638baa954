/*
 * Shows request options as checkboxes that are either fixed, mirroring the stored check_fl flag,
 * or editable, where each tap flips the option's own check state in the model. getCheckItems then
 * gathers the options those taps have marked.
 */
package com.evdezo.barojob.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.evdezo.barojob.R;
import com.evdezo.barojob.model.RequestOption;

import java.util.ArrayList;

public class RequestOptionCheckAdapter extends ArrayAdapter<RequestOption> {

    private String searchText = "";
    private ArrayList<RequestOption> items = new ArrayList<RequestOption>();
    /**
     * When true, getView disables each checkbox and takes its state from check_fl instead of
     * isCheck.
     */
    private boolean isReadOnly = false;//읽기 전용

    public RequestOptionCheckAdapter(Context context, ArrayList<RequestOption> mItems) {
        super(context, R.layout.adapter_request_option, mItems);
        this.items = mItems;
    }

    public boolean isReadOnly() {
        return isReadOnly;
    }

    public void setReadOnly(boolean readOnly) {
        isReadOnly = readOnly;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.adapter_request_option, parent, false);
        }

        CheckBox chk = (CheckBox) convertView.findViewById(R.id.checkbox);
        chk.setText(getItem(position).getOption_nm());
        if(isReadOnly){
            chk.setEnabled(false);
            // Only an exact "Y" checks the box; null or any other value leaves it unchecked.
            if("Y".equals(getItem(position).getCheck_fl())){
                chk.setChecked(true);
            }
            else{
                chk.setChecked(false);
            }
        }
        else{
            // The box is set from the model on every bind, and a tap flips the model flag and then
            // refreshes, so what the box shows always follows the model flag.
            chk.setChecked(getItem(position).isCheck());
            chk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getItem(position).setCheck(!getItem(position).isCheck());
                    notifyDataSetChanged();
                }
            });
        }
        return convertView;
    }

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
        notifyDataSetChanged();
    }



    /**
     * Returns a new list of the options whose isCheck flag is set, in list order; it reads
     * isCheck, not check_fl, so it reflects taps made in editable mode.
     */
    public ArrayList<RequestOption> getCheckItems(){
        ArrayList<RequestOption> checkItems = new ArrayList<>();
        for(int i = 0; i < items.size(); i++){
            if(items.get(i).isCheck()){
                checkItems.add(items.get(i));
            }
        }
        return checkItems;
    }
}
