/*
 * Lists users with a highlighted name, the device contact name for their phone when one exists, a
 * formatted phone and buttons to call, open details or chat, and filters them by store name
 * against the search text. getCount and getItem share the store-name test, so positions seen by
 * the list view are ranks among the matches, and getView and all click handlers go through
 * getItem. Section letters for fast scrolling come from store names once, in the constructor.
 * onUpdateUserSt changes the status of matching users in place and refreshes the list.
 */
package com.evdezo.barojob.adapter;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.ChattingActivity;
import com.evdezo.barojob.activity.UserDetailsActivity;
import com.evdezo.barojob.asyncTask.UpdateUserStTask;
import com.evdezo.barojob.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.barojob.model.CustomUser;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.CustomUtil;
import com.evdezo.barojob.myUtils.IntentUtil;
import com.evdezo.barojob.myUtils.SearchUtil;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.IndexUtil;
import com.evdezo.barojob.utils.StringMatcher;
import com.evdezo.barojob.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchAdapter extends ArrayAdapter<User> implements SectionIndexer, UpdateUserStTask.IUpdateUserStListener {

    private ImageLoader imageLoader;

    /**
     * Built by initChosung with one entry per run of consecutive users whose store names give the
     * same getChoSung key; mSections joins the first character of each entry.
     */
    private List<String> alpabetList = new ArrayList<>();
    private Map<Integer, String> indexMap = new HashMap<Integer, String>();
    private String mSections = "";

    private String searchText = "";
    private List<User> items = new ArrayList<User>();

    public SearchAdapter(Context context, ArrayList<User> items) {
        super(context, R.layout.adapter_search, items);
        this.items = items;
        imageLoader=new ImageLoader(context, StaticValues.ImageType.Src);
        imageLoader.setDefaultDrawable(R.drawable.no_profile);
        initChosung();
    }

    /**
     * 초성 처리
     */
    private void initChosung(){

        alpabetList.clear();
        indexMap.clear();

        String beforeStr = "";
        for(int i = 0; i < items.size(); i++){
            // Rows with an empty user name are skipped; for the others the key comes from the
            // store name, and a new section starts only when it differs from the previous key, so
            // keys x, x, y give mSections "xy".
            if( ! items.get(i).getUser_nm().equals("")) {
                String first = IndexUtil.getChoSung(items.get(i).getStore_nm());
                if (beforeStr.equals("") || (!first.equals(beforeStr))) {
                    alpabetList.add(first);
                    beforeStr = first;
                    indexMap.put(i, beforeStr);
                }
            }
        }

        StringBuilder sb = new StringBuilder();
        for(int j = 0; j < alpabetList.size(); j++){
            char alpa = alpabetList.get(j).charAt(0);
            sb.append(alpa);
        }

        mSections = sb.toString();
    }

    @Override
    public int getCount() {

        // A blank or space-only search text disables filtering; otherwise only store names are
        // tested, not phones.
        if(searchText.trim().equals("")){
            return items.size();
        }
        else{
            int count = 0;
            for(int i = 0; i < items.size(); i++){

                if(StringMatcher.match(items.get(i).getStore_nm(), searchText) ){
                    count++;
                }
            }
            return count;
        }
    }

    @Override
    public User getItem(int position) {

        if(searchText.trim().equals("")){
            return items.get(position);
        }
        else{
            // Returns the match whose rank equals position, rescanning from the start on each
            // call, so with matches at indices 1 and 4, position 1 gives items.get(4). Past the
            // last match it falls back to the ArrayAdapter's unfiltered item at that index.
            int pos = 0;
            for(int i = 0; i < items.size(); i++){
                if (StringMatcher.match(items.get(i).getStore_nm(), searchText) ) {
                    if(position == pos){
                        return items.get(i);
                    }
                    pos++;
                }
            }
            return super.getItem(position);
        }
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.adapter_search, parent, false);
        }

        ImageView ivProfile = (ImageView) convertView.findViewById(R.id.iv_profile);
        TextView tvUserNm = (TextView)convertView.findViewById(R.id.tv_user_nm);
        TextView tvContactsNm = (TextView)convertView.findViewById(R.id.tv_contacts_nm);
        TextView tvPhone = (TextView)convertView.findViewById(R.id.tv_phone);
        Button btnSmarthome = (Button)convertView.findViewById(R.id.btn_smarthome);
        Button btnCall = (Button)convertView.findViewById(R.id.btn_call);
        Button btnChatting = (Button)convertView.findViewById(R.id.btn_chatting);


        // The name and phone shown, highlighted and dialed come from this CustomUser, not from the
        // User getters.
        final CustomUser customUser = CustomUtil.getCustomUser(getItem(position));

        // A null contact name hides its view; visibility is set in both branches so a recycled row
        // doesn't keep the previous user's contact name.
        String contactsName = CustomUtil.getDisplayName(getContext(), customUser.phone);
        if(contactsName == null) {
            tvContactsNm.setVisibility(View.GONE);
        }
        else{
            tvContactsNm.setText(contactsName);
            tvContactsNm.setVisibility(View.VISIBLE);
        }

        tvUserNm.setText(SearchUtil.searchHighlight(searchText, customUser.name, IndexUtil.getChoSungList(customUser.name)));
        imageLoader.DisplayImage(getContext().getString(R.string.base_url, "/" + getItem(position).getProfile_img()), ivProfile);
        tvPhone.setText(SearchUtil.searchHighlight(searchText, PhoneNumberUtils.formatNumber(customUser.phone)));

        // Handlers capture position and call getItem on click, so the user is resolved under the
        // search text current at click time; the smart-home button and the row both open
        // UserDetailsActivity with the user as "item".
        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.goCall(getContext(), customUser.phone);
            }
        });

        btnSmarthome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), UserDetailsActivity.class);
                intent.putExtra("item", getItem(position));
                getContext().startActivity(intent);
            }
        });

        btnChatting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ChattingActivity reads a list under "friendList", so the single user is wrapped
                // in a one-element list.
                ArrayList<User> works = new ArrayList<User>();
                works.add(getItem(position));
                Intent intent = new Intent(getContext(), ChattingActivity.class);
                intent.putExtra("friendList", works);
                getContext().startActivity(intent);
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getContext(), UserDetailsActivity.class);
                intent.putExtra("item", getItem(position));
                getContext().startActivity(intent);

            }
        });

        return convertView;
    }

    @Override
    public int getSectionForPosition(int section) {
        return 0;
    }


    @Override
    public int getPositionForSection(int section) {

        // Walks back from the requested section until some store name's first character matches.
        // Section 0 is matched against the digits 0–9. The scan uses the filtered list and
        // returns 0 when nothing matches.
        for(int i = section; i >= 0; i--){
            // With a filter active, each getCount and getItem call rescans all items, so this
            // lookup grows with the square of the list size.
            for(int j = 0; j < getCount(); j++){
                if(i == 0){
                    for(int k = 0; k <= 9; k++){

                        if( ! getItem(j).getStore_nm().equals("")) {
                            if (StringMatcher.match(String.valueOf(getItem(j).getStore_nm().charAt(0)), String.valueOf(k))) {
                                return j;
                            }
                        }
                    }
                }else{
                    if( ! getItem(j).getStore_nm().equals("")) {
                        if (StringMatcher.match(String.valueOf(getItem(j).getStore_nm().charAt(0)), String.valueOf(mSections.charAt(i)))) {
                            return j;
                        }
                    }
                }
            }
        }
        return 0;
    }

    @Override
    public Object[] getSections() {
        String[] sections = new String[mSections.length()];
        for(int i = 0; i < mSections.length(); i++)
            sections[i] = String.valueOf(mSections.charAt(i));
        return sections;
    }

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        // A refresh is enough because the filter is read on every getCount and getItem call; the
        // sections are not rebuilt.
        this.searchText = searchText;
        notifyDataSetChanged();
    }

    @Override
    public void onUpdateUserSt(RequestResult result, String userIds, String userSt) {
        // A null result skips both the toast and the refresh; status "0" means success, and any
        // other status shows the failure toast without changing items.
        if(result != null){
            if("0".equals(result.get_STATUS())){
                // userIds is a comma-separated id list, so for "3,7" the first item with id 3 and
                // the first with id 7 get userSt. Ids with no matching item are ignored, and the
                // break stops at the first match for each id.
                String[] ids = userIds.split(",");
                for(int i = 0; i < ids.length; i++){
                    for(int j = 0; j < items.size(); j++){
                        if(ids[i].equals(String.valueOf(items.get(j).getId()))){
                            items.get(j).setUser_st(userSt);
                            break;
                        }
                    }
                }

                ToastUtil.show(getContext(), getContext().getString(R.string.update_user_st_success_msg));
            }
            else{
                ToastUtil.show(getContext(), getContext().getString(R.string.update_user_st_fail_msg));
            }
            notifyDataSetChanged();
        }
    }
}
