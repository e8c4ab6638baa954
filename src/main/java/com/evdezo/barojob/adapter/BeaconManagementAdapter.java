/*
 * Lists beacons filtered by a search string matched against each beacon's UUID, major and minor,
 * with the matched text highlighted in each row. getCount and getItem apply the same filter to the
 * full list on every call, so a filtered position maps to the n-th matching beacon. Row taps and
 * the modify menu entry open AddBeaconActivity for a result. The delete entry asks for
 * confirmation and runs DelBeaconTask, whose outcome returns to OnDelCompleted, which asks the
 * hosting BeaconManagementActivity to refresh. The filter is changed through setSearchText so the
 * list redraws.
 */
package com.evdezo.barojob.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.AddBeaconActivity;
import com.evdezo.barojob.activity.BeaconManagementActivity;
import com.evdezo.barojob.asyncTask.DelBeaconTask;
import com.evdezo.barojob.model.Beacon;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.myUtils.SearchUtil;
import com.evdezo.barojob.utils.StringMatcher;
import com.evdezo.barojob.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BeaconManagementAdapter extends ArrayAdapter<Beacon> implements DelBeaconTask.IDelCompleteListener{

    private List<String> alpabetList = new ArrayList<>();
    private Map<Integer, String> indexMap = new HashMap<>();
    private String mSections = "";
    /**
     * Empty or whitespace-only means no filter; any other value is tested with StringMatcher
     * against each beacon's fields.
     */
    private String searchText = "";

    /**
     * The same list handed to the ArrayAdapter super, held without copying, so items and
     * super.getItem read one list.
     */
    private List<Beacon> items = new ArrayList<>();

    public BeaconManagementAdapter(Context context, ArrayList<Beacon> items) {
        super(context, R.layout.adapter_beacon_management, items);
        this.items = items;
    }

    @Override
    public int getCount() {
        // trim() makes a search of only spaces count as no filter, returning the full size.
        if (searchText.trim().equals("")){
            return items.size();
        }

        int result = 0;
        for (int i=0;i < items.size(); i++) {
            // A beacon is counted once even when several of its fields match, because the three
            // tests are joined with ||.
            if (StringMatcher.match(items.get(i).getUuid(), searchText)
                    || StringMatcher.match(String.valueOf(items.get(i).getMajor()), searchText)
                    || StringMatcher.match(String.valueOf(items.get(i).getMinor()), searchText)) {
                result += 1;
            }
        }

        return result;
    }

    @Override
    public Beacon getItem(int position) {
        if (searchText.trim().equals("")){
            return items.get(position);
        }

        // result counts matches seen so far, and the loop returns the match whose rank among
        // matches equals position. Example: matches at indexes 0 and 2 with position 1: index 0
        // bumps result to 1, index 1 is skipped, index 2 is returned.
        int result = 0;
        for (int i=0;i < items.size(); i++){
            if (StringMatcher.match(items.get(i).getUuid(), searchText)
                    || StringMatcher.match(String.valueOf(items.get(i).getMajor()), searchText)
                    || StringMatcher.match(String.valueOf(items.get(i).getMinor()), searchText)) {
                if (position == result) {
                    return items.get(i);
                } else {
                    result += 1;
                }
            }
        }

        // Reached only when position is at or past the number of matches; super.getItem then
        // indexes the unfiltered list.
        return super.getItem(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.adapter_beacon_management, parent, false);
        }

        TextView tv_uuid = (TextView) convertView.findViewById(R.id.tv_uuid);
        TextView tv_major = (TextView) convertView.findViewById(R.id.tv_major);
        TextView tv_minor = (TextView) convertView.findViewById(R.id.tv_minor);

        // Each getItem call rescans the list while a filter is set; the field value is passed as
        // both text arguments to the highlighter.
        tv_uuid.setText(SearchUtil.searchHighlight(searchText, getItem(position).getUuid(), getItem(position).getUuid()));
        tv_major.setText(SearchUtil.searchHighlight(searchText, String.valueOf(getItem(position).getMajor()), String.valueOf(getItem(position).getMajor())));
        tv_minor.setText(SearchUtil.searchHighlight(searchText, String.valueOf(getItem(position).getMinor()), String.valueOf(getItem(position).getMinor())));

        // position is captured at bind time and the beacon is fetched again when a menu entry is
        // chosen, under whatever filter is set then.
        convertView.findViewById(R.id.view_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setItems(new String[] {getContext().getString(R.string.modify), getContext().getString(R.string.delete)}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 is modify and 1 is delete, following the order of the array
                        // above.
                        if (which == 0){
                            goAdd(getItem(position));
                        } else if (which == 1) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            builder.setMessage(R.string.del_q);
                            builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // This adapter is passed as the completion listener, so the
                                    // task's outcome arrives in OnDelCompleted.
                                    new DelBeaconTask(getContext(), getItem(position), BeaconManagementAdapter.this).execute();
                                }
                            });

                            // Cancel only closes the dialog.
                            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });

                            builder.show();
                        }
                    }
                });
                builder.show();
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goAdd(getItem(position));
            }
        });

        return convertView;
    }

    /**
     * A null result and any status other than "0" both show the failure toast; only "0" refreshes
     * the host and shows success.
     */
    @Override
    public void OnDelCompleted(RequestResult result) {
        if (result != null) {
            // On status "0" the context is cast to BeaconManagementActivity to call refresh, so
            // the host must be that activity or the cast throws.
            if ("0".equals(result.get_STATUS())) {
                ((BeaconManagementActivity) getContext()).refresh();
                ToastUtil.show(getContext(), getContext().getString(R.string.del_success_msg));
            } else {
                ToastUtil.show(getContext(), getContext().getString(R.string.del_fail_msg));
            }
        } else {
            ToastUtil.show(getContext(), getContext().getString(R.string.del_fail_msg));
        }
    }

    /**
     * The context is cast to Activity and AddBeaconActivity is started for a result with request
     * code 30, which arrives in the host's onActivityResult.
     */
    private void goAdd(Beacon item) {
        Intent intent = new Intent(getContext(), AddBeaconActivity.class);
        intent.putExtra("item", item);
        ((Activity) getContext()).startActivityForResult(intent, 30);
    }

    public String getSearchText() {
        return searchText;
    }

    /**
     * notifyDataSetChanged makes the list read getCount and getItem again under the new filter.
     */
    public void setSearchText(String searchText) {
        this.searchText = searchText;
        this.notifyDataSetChanged();
    }
}
