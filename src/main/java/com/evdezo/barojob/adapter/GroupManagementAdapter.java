/*
 * Shows a list of groups, each row with its name, member count and an optional index header, and
 * lets the user edit or delete a group. Header positions and section letters are computed once in
 * the constructor from the unfiltered list. getCount and getItem apply the current search text on
 * every call by rescanning that list, so filtered position i means the i-th matching group.
 * Tapping a row or choosing modify opens AddGroupActivity for a result. Choosing delete runs
 * DelGroupTask, which reports back through OnDelCompleted and, on success, asks
 * GroupManagementActivity to refresh.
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
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.AddGroupActivity;
import com.evdezo.barojob.activity.GroupManagementActivity;
import com.evdezo.barojob.asyncTask.DelGroupTask;
import com.evdezo.barojob.model.Group;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.myUtils.SearchUtil;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.IndexUtil;
import com.evdezo.barojob.utils.StringMatcher;
import com.evdezo.barojob.utils.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupManagementAdapter extends ArrayAdapter<Group> implements SectionIndexer, DelGroupTask.IDelCompleteListener {
    /**
     * The same list object is handed to the base ArrayAdapter, and all filtering and indexing read
     * from it.
     */
    private List<Group> items = new ArrayList<>();
    private String searchText = "";

    /**
     * Holds one entry per index header, in list order; a value can reappear if the list is not
     * grouped by initial.
     */
    private List<String> alpabetList = new ArrayList<>();
    /**
     * Maps an unfiltered list position to the header text shown above that row; positions without
     * a header are absent.
     */
    private Map<Integer, String> indexMap = new HashMap<>();
    private String mSections = "";


    public GroupManagementAdapter(Context context, List<Group> objects) {
        super(context, R.layout.adapter_group_management, objects);
        this.items = objects;
        // Must run after items is assigned, because it walks that list; it runs only here, so
        // headers reflect the list as it was passed in.
        initChosung();
    }

    /**
     * Records a header wherever a non-empty name's IndexUtil.getChoSung value differs from the
     * last recorded one. For example, names whose values are A, A, (empty), B, A give headers at
     * positions 0, 3 and 4 and sections "ABA".
     */
    private void initChosung() {
        alpabetList.clear();
        indexMap.clear();
        String before = "";
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getGroup_nm().equals(""))
                continue;
            String now = IndexUtil.getChoSung(items.get(i).getGroup_nm());
            if (before.equals("") || !now.equals(before)) {
                alpabetList.add(now);
                indexMap.put(i, now);
                before = now;
            }
        }

        StringBuilder sections = new StringBuilder();
        for (int i = 0; i < alpabetList.size(); i++) {
            sections.append(alpabetList.get(i).charAt(0));
        }
        mSections = sections.toString();
    }

    @Override
    public int getCount() {
        // An empty or whitespace-only search means no filter, and positions map straight onto
        // items.
        if (searchText.trim().equals("")) {
            return items.size();
        } else {
            int count = 0;

            for (int i = 0; i < items.size(); i++) {
                if (StringMatcher.match(items.get(i).getGroup_nm(), searchText)) {
                    count++;
                }
            }

            return count;
        }
    }

    @Override
    public Group getItem(int i) {
        if (searchText.trim().equals("")) {
            return items.get(i);
        } else {
            // position counts the matches seen so far, and the j whose match index equals i is the
            // requested row. With matches at j = 1, 4 and 6, getItem(1) returns items.get(4).
            int position = 0;
            for (int j = 0; j < items.size(); j++) {
                if (StringMatcher.match(items.get(j).getGroup_nm(), searchText)) {
                    if (i == position) {
                        return items.get(j);
                    }
                    position++;
                }
            }
        }

        // Reached only when fewer than i+1 groups match; the base adapter's item at i is returned
        // instead.
        return super.getItem(i);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Captured so the nested dialog listener can pass this adapter as the DelGroupTask
        // callback; inside that listener, this would refer to the listener itself.
        final GroupManagementAdapter instance = this;

        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.adapter_group_management, parent, false);
        }

        TextView indexView = (TextView) v.findViewById(R.id.tv_index);
        TextView tv_group_nm = (TextView) v.findViewById(R.id.tv_group_nm);
        TextView tv_group_cnt = (TextView) v.findViewById(R.id.tv_group_cnt);

        tv_group_cnt.setText(String.valueOf(getItem(position).getGroup_cnt()));

        // indexMap keys are unfiltered positions, so headers are shown only when there is no
        // search; with a filter, the header is hidden.
        String index = searchText.trim().equals("") ? indexMap.get(position) : null;
        if (index != null) {
            indexView.setText(index);
            indexView.setVisibility(View.VISIBLE);
        } else {
            indexView.setVisibility(View.INVISIBLE);
        }

        tv_group_nm.setText(SearchUtil.searchHighlight(searchText, getItem(position).getGroup_nm(), getItem(position).getGroup_nm_chosung()));

        View view_more = v.findViewById(R.id.view_more);

        // Re-registered on each bind because the view may be recycled. getItem(position) is
        // evaluated at click time against the filter in force then.
        view_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                String[] items = {getContext().getString(R.string.modify), getContext().getString(R.string.delete)};

                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            goAdd(null, getItem(position));
                        } else if (which == 1) {
                            AlertDialog.Builder b = new AlertDialog.Builder(getContext());
                            b.setMessage(R.string.del_q);
                            b.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only the positive button of the confirmation starts the
                                    // task, and its result arrives in OnDelCompleted.
                                    DelGroupTask delTask = new DelGroupTask(getContext(), getItem(position), instance);
                                    delTask.execute();
                                }
                            });

                            b.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            b.show();
                        }
                    }
                });
                builder.show();
            }
        });

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goAdd(null, getItem(position));
            }
        });
        return v;
    }

    @Override
    public void OnDelCompleted(RequestResult myResult) {
        if (myResult != null) {
            if ("0".equals(myResult.get_STATUS())) {
                if (getContext() instanceof GroupManagementActivity) {
                    ((GroupManagementActivity) getContext()).refresh();
                }
                ToastUtil.show(getContext(), getContext().getString(R.string.del_success_msg));
            } else {
                ToastUtil.show(getContext(), getContext().getString(R.string.del_fail_msg));
            }
        } else {
            ToastUtil.show(getContext(), getContext().getString(R.string.del_fail_msg));
        }
    }

    /**
     * The context must be an Activity. Request code GO_ADD_GROUP identifies the result in its
     * onActivityResult.
     */
    private void goAdd(Group parent, Group item) {
        Intent i = new Intent(getContext(), AddGroupActivity.class);

        i.putExtra("parentItem", parent);
        i.putExtra("item", item);
        // The cast selects the Serializable overload of putExtra, which a bare null would leave
        // ambiguous; the extra is present with a null value.
        i.putExtra("group", (Serializable) null);
        ((Activity) getContext()).startActivityForResult(i, StaticValues.GO_ADD_GROUP);
    }

    /**
     * Scans from the requested section down to 0 and returns the unfiltered position of the first
     * group whose first character matches that section. If none matches, the earlier section is
     * tried. Section 0 is compared with the digits 0–9 instead of mSections.charAt(0). Returns 0
     * when nothing matches at all.
     */
    @Override
    public int getPositionForSection(int section) {
        for (int i = section; i >= 0; i--) {
            for (int j = 0; j < items.size(); j++) {
                if (i == 0) {
                    for (int k = 0; k <= 9; k++) {
                        // Empty names are tested first because charAt(0) would throw on them.
                        if (!items.get(j).getGroup_nm().equals("") && StringMatcher.match(String.valueOf(items.get(j).getGroup_nm().charAt(0)), String.valueOf(k))) {
                            return j;
                        }
                    }
                } else {
                    if (!items.get(j).getGroup_nm().equals("") && StringMatcher.match(String.valueOf(items.get(j).getGroup_nm().charAt(0)), String.valueOf(mSections.charAt(i)))) {
                        return j;
                    }
                }
            }
        }

        return 0;
    }

    @Override
    public int getSectionForPosition(int i) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++) {
            sections[i] = String.valueOf(mSections.charAt(i));
        }

        return sections;
    }

    public String getSearchText() {
        return searchText;
    }

    /**
     * notifyDataSetChanged makes the list query getCount and getView again, so the new filter
     * applies at once.
     */
    public void setSearchText(String searchText) {
        this.searchText = searchText;

        notifyDataSetChanged();
    }
}
