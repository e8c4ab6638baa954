/*
 * Shows a list of users as rows with a profile picture, a highlighted name and phone, and call and
 * chat buttons, and narrows the list to users whose name or phone matches the search text.
 * getCount and getItem apply the same match test, so any position the list view asks for is the
 * nth match, and getView and every click listener find their user through getItem. The constructor
 * builds the section letters for fast scrolling once, from the user names, and
 * getPositionForSection maps a section back to a row. setSearchText and onDelFriend both end with
 * notifyDataSetChanged so the list re-reads the count and rows.
 */
package com.evdezo.barojob.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.ChattingActivity;
import com.evdezo.barojob.activity.ProfileDetailsActivity;
import com.evdezo.barojob.asyncTask.DelFriendTask;
import com.evdezo.barojob.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.SearchUtil;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.IndexUtil;
import com.evdezo.barojob.utils.StringMatcher;
import com.evdezo.barojob.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushAlarmReceiverAdapter extends ArrayAdapter<User> implements SectionIndexer, DelFriendTask.IDelFriendListener {

    private ImageLoader imageLoader;

    /**
     * Filled by initChosung with one entry per run of consecutive users sharing the same
     * getChoSung key; indexMap records the row where each run starts, and mSections joins each
     * entry's first character.
     */
    private List<String> alpabetList = new ArrayList<>();
    private Map<Integer, String> indexMap = new HashMap<Integer, String>();
    private String mSections = "";

    private String searchText = "";
    private ArrayList<User> items = new ArrayList<User>();


    /**
     * The list passed in is held both by the ArrayAdapter and by items, and is the object getItems
     * returns; the sections are computed only here, so later changes to the list don't rebuild
     * them.
     */
    public PushAlarmReceiverAdapter(Context context, ArrayList<User> mItems) {
        super(context, R.layout.adapter_friend, mItems);
        this.items = mItems;
        initChosung();
        imageLoader=new ImageLoader(context, StaticValues.ImageType.Src);
        imageLoader.setDefaultDrawable(R.drawable.no_profile);
    }

    /**
     * 초성 처리
     */
    private void initChosung(){

        alpabetList.clear();
        indexMap.clear();

        String beforeStr = "";
        // A new section starts only when the key differs from the previous one, so keys x, x, y, x
        // give alpabetList [x, y, x], indexMap {0:x, 2:y, 3:x} and mSections "xyx", with a key
        // that recurs later added again. Users with an empty name are skipped and don't break a
        // run.
        for(int i = 0; i < items.size(); i++){
            if( ! items.get(i).getUser_nm().equals("")) {
                String first = IndexUtil.getChoSung(items.get(i).getUser_nm());
                if (beforeStr.equals("") || (!first.equals(beforeStr))) {
                    alpabetList.add(first);
                    beforeStr = first;
                    indexMap.put(i, beforeStr);
                }
            }
        }

        StringBuilder sb = new StringBuilder();

        for(int j = 0; j < alpabetList.size(); j++){
            // Only the first character of each key is kept, so every value from getChoSung must be
            // non-empty.
            char alpa = alpabetList.get(j).charAt(0);
            sb.append(alpa);
        }
        mSections = sb.toString();
    }

    @Override
    public int getCount() {

        // A blank or space-only search text means no filter, so the full list size is returned.
        if(searchText.trim().equals("")){
            return items.size();
        }
        else{
            int count = 0;
            for(int i = 0; i < items.size(); i++){

                // A user counts when either the name or the phone matches; getItem uses the same
                // test, so positions and count agree.
                if(StringMatcher.match(items.get(i).getUser_nm(), searchText) ||
                        StringMatcher.match(items.get(i).getPhone(), searchText)){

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
            // Returns the match whose rank equals position, rescanning from the start on every
            // call; with matches at indices 0 and 2, position 1 returns items.get(2).
            int pos = 0;
            for(int i = 0; i < items.size(); i++){
                if (StringMatcher.match(items.get(i).getUser_nm(), searchText) ||
                        StringMatcher.match(items.get(i).getPhone(), searchText)) {
                    if(position == pos){
                        return items.get(i);
                    }
                    pos++;
                }
            }
            // Reached only when position is past the last match, and it then falls back to the
            // ArrayAdapter's unfiltered item at that index.
            return super.getItem(position);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.adapter_friend, parent, false);
        }

        ImageView ivProfile = (ImageView) convertView.findViewById(R.id.iv_profile);
        // A null image name shows no_profile; otherwise the URL is the base_url string resource
        // filled with "/" plus the file name.
        if(getItem(position).getProfile_img() == null) {
            ivProfile.setImageDrawable(getContext().getResources().getDrawable(R.drawable.no_profile));
        }
        else{
            imageLoader.DisplayImage(getContext().getString(R.string.base_url, "/" + getItem(position).getProfile_img()), ivProfile);
        }

        TextView tvUserNm = (TextView)convertView.findViewById(R.id.tv_user_nm);
        TextView tvPhone = (TextView)convertView.findViewById(R.id.tv_phone);
        TextView tvUnconfirmed = (TextView)convertView.findViewById(R.id.tv_unconfirmed);
        AppCompatButton btnCall = (AppCompatButton)convertView.findViewById(R.id.btn_call);
        AppCompatButton btnChatting = (AppCompatButton)convertView.findViewById(R.id.btn_chatting);

        // The name highlight also receives getUser_nm_chosung, while the phone is formatted by
        // PhoneNumberUtils before it is highlighted.
        tvUserNm.setText(SearchUtil.searchHighlight(searchText, getItem(position).getUser_nm(), getItem(position).getUser_nm_chosung()));
        tvPhone.setText(SearchUtil.searchHighlight(searchText, PhoneNumberUtils.formatNumber(getItem(position).getPhone())));

        // The listeners capture position and call getItem on click, so the user is resolved under
        // the search text in effect at click time.
        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL dials at once and needs the app to hold the CALL_PHONE permission.
                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + getItem(position).getPhone()));
                getContext().startActivity(callIntent);
            }
        });

        btnChatting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chat screen reads a list under "friendList", so the single user is wrapped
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

                Intent intent = new Intent(getContext(), ProfileDetailsActivity.class);
                intent.putExtra("item", getItem(position));
                getContext().startActivity(intent);

            }
        });

        // Returning true consumes the long press so the row's normal click does not also fire; the
        // dialog is titled with the user's name and offers one delete entry.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                final String[] menu = {getContext().getString(R.string.delete)};
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(getItem(position).getUser_nm());
                builder.setItems(menu, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }

                });
                builder.create().show();
                return true;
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

        // Walks back from the requested section to the first one that has a matching name and
        // returns that user's index in the unfiltered list. Section 0 is tested against the digits
        // 0 through 9; with mSections "xyz", a request for section 2 with no name starting with z
        // falls back to the first name starting with y.
        for(int i = section; i >= 0; i--){
            for(int j = 0; j < items.size(); j++){
                if(i == 0){
                    for(int k = 0; k <= 9; k++){

                        if( ! items.get(j).getUser_nm().equals("")) {
                            if (StringMatcher.match(String.valueOf(items.get(j).getUser_nm().charAt(0)), String.valueOf(k))) {
                                return j;
                            }
                        }
                    }
                }else{
                    if( ! items.get(j).getUser_nm().equals("")) {
                        if (StringMatcher.match(String.valueOf(items.get(j).getUser_nm().charAt(0)), String.valueOf(mSections.charAt(i)))) {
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

    /**
     * Only a refresh is needed because getCount and getItem read the search text on every call.
     */
    public void setSearchText(String searchText) {
        this.searchText = searchText;
        notifyDataSetChanged();
    }

    @Override
    public void onDelFriend(RequestResult result, long friendId) {
        // A null result shows no toast but still refreshes; status "0" gives the success toast and
        // any other status gives the failure toast.
        if(result != null){
            if("0".equals(result.get_STATUS())){

                for(int i = 0; i < items.size(); i++){
                }
                ToastUtil.show(getContext(), getContext().getString(R.string.del_friend_success_msg));
            }
            else{
                ToastUtil.show(getContext(), getContext().getString(R.string.del_friend_fail_msg));
            }
        }
        notifyDataSetChanged();
    }

    public ArrayList<User> getItems() {
        return items;
    }
}
