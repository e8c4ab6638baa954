/*
 * Lists members in a flat, searchable list with a fast-scroll section index. A search string
 * narrows the rows: getCount and getItem both rescan the member list and keep only members whose
 * name or phone matches, so row positions always refer to the filtered view. Section letters come
 * from initChosung, which runs only in the constructor that takes a Group; the other two
 * constructors leave the sections empty. Each row opens AddAuthorityActivity for its member,
 * passing the adapter's Group.
 */
package com.evdezo.barojob.adapter;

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
import com.evdezo.barojob.activity.AddAuthorityActivity;
import com.evdezo.barojob.model.Group;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.SearchUtil;
import com.evdezo.barojob.utils.IndexUtil;
import com.evdezo.barojob.utils.StringMatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AuthorityMemberManagementAdapter extends ArrayAdapter<User> implements SectionIndexer {
    /**
     * When true, each row shows the receive label; only the three-argument constructor sets it.
     */
    private boolean isShowReceive = false;
    private Group group = new Group();
    /**
     * Source list for filtering; getCount and getItem read this rather than the ArrayAdapter's own
     * list.
     */
    private ArrayList<User> items = new ArrayList();
    private List<String> alpabetList = new ArrayList<String>();
    /**
     * Maps the position of the first member in each run to that run's initial.
     */
    private Map<Integer, String> indexMap = new HashMap<Integer, String>();
    /**
     * One character per section, in list order, built by initChosung.
     */
    private String mSections;
    /**
     * An empty string means no filter.
     */
    private String searchText;

    public AuthorityMemberManagementAdapter(Context context, ArrayList<User> objects, Group group) {
        super(context, R.layout.adapter_member_management, objects);
        mSections = "";
        searchText = "";
        this.group = group;
        this.items = objects;
        initChosung();
    }

    public AuthorityMemberManagementAdapter(Context context, List<User> objects) {
        super(context, R.layout.adapter_member_management, objects);
        mSections = "";
        searchText = "";
        // A copy is made only when the list isn't an ArrayList; in that case later changes to the
        // caller's list reach neither getCount nor getItem.
        this.items = objects instanceof ArrayList ? (ArrayList<User>) objects : new ArrayList<User>(objects);
    }

    public AuthorityMemberManagementAdapter(Context context, List<User> objects, boolean isShowReceive) {
        super(context, R.layout.adapter_member_management, objects);
        mSections = "";
        searchText = "";
        this.isShowReceive = isShowReceive;
        this.items = objects instanceof ArrayList ? (ArrayList<User>) objects : new ArrayList<User>(objects);
    }


    /**
     * Walks the members in order and starts a new section whenever the initial from
     * IndexUtil.getChoSung differs from the one before, skipping empty names. Initials "A", "A",
     * "B", "A" give sections "ABA" and indexMap {0:"A", 2:"B", 3:"A"}, because only neighbouring
     * names are compared; each letter appears once only if the list is sorted by name.
     */
    private void initChosung() {

        alpabetList.clear();
        indexMap.clear();
        String prevChosung = "";
        for (int i = 0; i < this.items.size(); i++) {
            if (!items.get(i).getUser_nm().equals("")) {
                String chosung = IndexUtil.getChoSung(items.get(i).getUser_nm());
                if (prevChosung.equals("") || !chosung.equals(prevChosung)) {
                    alpabetList.add(chosung);
                    indexMap.put(i, chosung);
                    prevChosung = chosung;
                }
            }
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < alpabetList.size(); i++) {
            // Only the first character of each initial goes into mSections.
            stringBuilder.append(alpabetList.get(i).charAt(0));
        }

        mSections = stringBuilder.toString();
    }


    @Override
    public int getCount() {
        // A blank or whitespace-only search shows every member.
        if (searchText.trim().equals("")) {
            return items.size();
        }
        int count = 0;
        for (int i = 0; i < items.size(); i++) {

            // A member counts if either the name or the phone matches; getItem repeats the same
            // test, and the two must stay identical so that positions line up with the count.
            if (StringMatcher.match(items.get(i).getUser_nm(), searchText) || StringMatcher.match(items.get(i).getPhone(),searchText)) {
                count++;
            }
        }

        return count;

    }

    @Override
    public User getItem(int position) {
        if (searchText.trim().equals("")) {
            return items.get(position);
        }
        // Returns the position-th matching member by counting matches in order: with matches at
        // indexes 1, 4 and 7, position 2 yields items.get(7). Each call scans from the start, so
        // its cost grows with the list size.
        int count = 0;
        for (int i = 0; i < items.size(); i++) {

            if (StringMatcher.match(items.get(i).getUser_nm(), searchText) || StringMatcher.match(items.get(i).getPhone(),searchText)) {
                if (position == count) {
                    return items.get(i);
                }
                count++;
            }
        }

        // Reached only when position lies beyond the last match.
        return super.getItem(position);

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.adapter_member_management, parent, false);
        }
        TextView tv_user_nm = (TextView) convertView.findViewById(R.id.tv_user_nm);
        TextView tv_info = (TextView) convertView.findViewById(R.id.tv_info);
        TextView tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
        TextView tv_receive = (TextView) convertView.findViewById(R.id.tv_receive);
        // Name and phone go through SearchUtil.searchHighlight with the current search text; the
        // name also passes its initials string.
        tv_user_nm.setText(SearchUtil.searchHighlight(searchText, getItem(position).getUser_nm(),getItem(position).getUser_nm_chosung()));
        tv_info.setText("");
        tv_phone.setText(SearchUtil.searchHighlight(searchText, getItem(position).getPhone()));
        // Visibility is set both ways because a recycled row may carry the state of another
        // adapter setting.
        if(isShowReceive){
            tv_receive.setVisibility(View.VISIBLE);
        }else {
            tv_receive.setVisibility(View.GONE);
        }
        convertView.findViewById(R.id.view_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                String items[] = {getContext().getString(R.string.modify)};
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (i == 0) {
                            // getItem is run again at tap time with the bound position, so it
                            // follows the filter in force when the row is tapped.
                            goAdd(getItem(position));
                        }
                    }
                });
                builder.show();
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goAdd(getItem(position));
            }
        });
        return convertView;
    }

    private void goAdd(User item) {
        Intent intent = new Intent(getContext(), AddAuthorityActivity.class);
        intent.putExtra("item", item);
        // For lists built without a Group, this is the default new Group().
        intent.putExtra("group", group);
        getContext().startActivity(intent);
    }


    /**
     * Returns an index into the rows shown under the current search. Section 0 looks
     * for the first name starting with a digit from 0 to 9. Other sections match a name's first
     * character against mSections. With no match, it falls back to earlier sections, so section 2
     * of "ABC" tries C, then B, then digits. It returns 0 if nothing matches.
     */
    public int getPositionForSection(int i) {

        // Stays 0 unless a match returns earlier.
        int m = 0;

        for (int j = i; j >= 0; j--) {
            // While a search is active, getCount and getItem each rescan the members, so this loop
            // can cost a full scan for every row it checks.
            for (int k = 0; k < getCount(); k++) {

                if (j == 0) {
                    for (int l = 0; l <= 9; l++) {
                        if (!getItem(k).getUser_nm().equals("")) {
                            if (StringMatcher.match(String.valueOf(getItem(k).getUser_nm().charAt(0)), String.valueOf(l))) {
                                m = k;
                                return m;
                            }
                        }
                    }
                } else {
                    if (!getItem(k).getUser_nm().equals("")) {
                        if (StringMatcher.match(String.valueOf(getItem(k).getUser_nm().charAt(0)), String.valueOf(mSections.charAt(j)))) {
                            m = k;
                            return m;
                        }
                    }
                }
            }
        }
        return m;
    }

    /**
     * Every position reports section 0.
     */
    public int getSectionForPosition(int i) {
        return 0;
    }

    public Object[] getSections() {
        // Splits mSections into one-character strings for the fast-scroll labels; the array is
        // empty when initChosung never ran.
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++)
            sections[i] = String.valueOf(mSections.charAt(i));
        return sections;
    }

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
        // Notifying makes the list call getCount and getItem again, which applies the new filter.
        notifyDataSetChanged();
    }

}
