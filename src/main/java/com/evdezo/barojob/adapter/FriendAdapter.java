/*
 * Shows a scrollable friend list backed by the caller's User list, with a live text filter and a
 * fast-scroll section index. When searchText is blank, positions map straight onto items;
 * otherwise getCount and getItem rescan the whole list and keep only users whose name or phone
 * passes StringMatcher.match. getView binds each row and wires call, chat, profile and long-press
 * delete actions. A delete runs DelFriendTask, whose callback onDelFriend edits the same items
 * list and refreshes the view. Section letters are built once in the constructor by initChosung
 * and are read by getSections and getPositionForSection.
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

import com.evdezo.barojob.MainApplication;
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

public class FriendAdapter extends ArrayAdapter<User> implements SectionIndexer, DelFriendTask.IDelFriendListener {

    /**
     * Section keys in list order, rebuilt from scratch by initChosung.
     */
    private List<String> alpabetList = new ArrayList<String>();
    /**
     * Maps the item index where each new section begins to that section's key, filled in step with
     * alpabetList.
     */
    private Map<Integer, String> indexMap = new HashMap<Integer, String>();
    /**
     * One character per section, taken from the first character of each alpabetList entry, so
     * character i here is section i in getSections.
     */
    private String mSections = "";

    /**
     * Current filter text, changed through setSearchText; blank or whitespace-only means no
     * filtering.
     */
    private String searchText = "";
    /**
     * Same reference that is passed to the superclass constructor, so the caller's list is edited
     * in place by onDelFriend and is returned as is by getItems.
     */
    private ArrayList<User> items = new ArrayList<>();

    private ImageLoader imageLoader;

    public FriendAdapter(Context context, ArrayList<User> items) {
        super(context, R.layout.adapter_friend, items);
        this.items = items;

        // Sections are computed only here, so they reflect the list as given at construction;
        // later removals and filter changes do not rebuild them.
        initChosung();

        // One loader is shared by every row, with no_profile as its fallback image.
        imageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
        imageLoader.setDefaultDrawable(R.drawable.no_profile);
    }

    /**
     * Walks items in order and opens a new section each time the key returned by
     * IndexUtil.getChoSung differs from the previous key. Empty names are skipped and leave
     * prevChosung unchanged. For names whose keys run A, A, B, A the sections are A, B, A: a key
     * that comes back after a different one is added again, so keys are unique only when items is
     * already grouped by key.
     */
    private void initChosung() {
        alpabetList.clear();
        indexMap.clear();

        String prevChosung = "";
        for (int i = 0; i < items.size(); i++) {
            if(!items.get(i).getUser_nm().equals("")) {
                String currentChosung = IndexUtil.getChoSung(items.get(i).getUser_nm());
                // The empty-string test makes the first non-empty name always open a section.
                if (prevChosung.equals("") || !currentChosung.equals(prevChosung)) {
                    alpabetList.add(currentChosung);
                    indexMap.put(i, currentChosung);
                    prevChosung = currentChosung;
                }
            }
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < alpabetList.size(); i++) {
            // Only the first character of each key goes into mSections.
            sb.append(alpabetList.get(i).charAt(0));
        }
        mSections = sb.toString();
    }

    /**
     * With a non-blank filter this makes a full pass over items on every call, and getItem does
     * the same, so each row bind costs several linear scans.
     */
    @Override
    public int getCount() {
        // The trim only decides whether filtering applies; matching and highlighting use the
        // untrimmed searchText.
        if(searchText.trim().equals(""))
            return items.size();

        int searchCount = 0;
        for(int i=0; i<items.size(); i++) {
            if(StringMatcher.match(items.get(i).getUser_nm(), searchText)
                    || StringMatcher.match(items.get(i).getPhone() , searchText)) {
                searchCount++;
            }
        }
        return searchCount;
    }

    /**
     * Returns the position-th matching user by counting matches in list order, so filtered rows
     * keep their original relative order. Example: with items Kim, Lee, Kang and a filter that
     * matches Kim and Kang, position 1 skips Kim (the counter goes 0 to 1), passes Lee, and
     * returns Kang.
     */
    @Override
    public User getItem(int position) {
        if(searchText.trim().equals(""))
            return items.get(position);

        int searchPosition = 0;
        for(int i=0; i<items.size(); i++) {
            if(StringMatcher.match(items.get(i).getUser_nm(), searchText)
                    || StringMatcher.match(items.get(i).getPhone() , searchText)) {
                if(position == searchPosition){
                    return items.get(i);
                }
                searchPosition++;
            }
        }
        // Reached only when position is not below the number of matches; the lookup is then handed
        // to the base class.
        return super.getItem(position);
    }

    /**
     * Every field is rebound and every listener is reattached on each call, because convertView
     * may be a recycled row that belonged to another position. The listeners capture position and
     * call getItem(position) only when clicked, so they resolve the user under the filter in
     * effect at click time.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 새로운 뷰를 만들 때
        if (convertView == null) {
            String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(inflater);
            convertView = layoutInflater.inflate(R.layout.adapter_friend, parent, false);
        }

        final ImageView mYellowIv = (ImageView) convertView.findViewById(R.id.iv_profile);
        // A null image name shows the placeholder directly; otherwise the URL is the base_url
        // string resource formatted with "/" plus the file name.
        if(getItem(position).getProfile_img() == null) {
            mYellowIv.setImageDrawable(getContext().getResources().getDrawable(R.drawable.no_profile));
        } else {
            imageLoader.DisplayImage(getContext().getString(R.string.base_url, "/" + getItem(position).getProfile_img()), mYellowIv);
        }

        final TextView mTextTv = (TextView) convertView.findViewById(R.id.tv_user_nm);
        final TextView mPhoneTv = (TextView) convertView.findViewById(R.id.tv_phone);
        final AppCompatButton mcallBtn = (AppCompatButton) convertView.findViewById(R.id.btn_call);
        final AppCompatButton mChattingBtn = (AppCompatButton) convertView.findViewById(R.id.btn_chatting);

        mTextTv.setText(SearchUtil.searchHighlight(searchText, getItem(position).getUser_nm(), getItem(position).getUser_nm()));
        // The phone number is formatted with PhoneNumberUtils.formatNumber before the highlight is
        // applied.
        mPhoneTv.setText(SearchUtil.searchHighlight(searchText, PhoneNumberUtils.formatNumber(getItem(position).getPhone())));

        mcallBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL starts dialing at once rather than opening the dialer, which needs
                // the CALL_PHONE permission.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + getItem(position).getPhone()));
                getContext().startActivity(intent);
            }
        });

        mChattingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ChattingActivity receives a one-element user list under the "friendList" extra.
                ArrayList<User> users = new ArrayList<User>();
                users.add(getItem(position));

                Intent intent = new Intent(getContext(), ChattingActivity.class);
                intent.putExtra("friendList", users);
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

        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The menu has a single entry, so the click handler does not check which.
                String[] menu = new String[]{getContext().getString(R.string.delete)};
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(getItem(position).getUser_nm());
                builder.setItems(menu, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The request carries the signed-in MainApplication.mUser id and the
                        // friend's id, and its result comes back to onDelFriend on this adapter.
                        new DelFriendTask(getContext(), MainApplication.mUser.getId(), getItem(position).getId(), FriendAdapter.this).execute();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
                // Returning true consumes the long press, so the row's click listener does not
                // also fire.
                return true;
            }
        });

        return convertView;
    }

    /**
     * Walks back from the requested section until one has a matching item, and returns its index
     * among the rows shown. Section 0 matches names starting with a digit 0-9, not
     * mSections.charAt(0). Returns 0 when nothing matches. For sections above 0, the value must be
     * below mSections length.
     */
    @Override
    public int getPositionForSection(int section) {
        for (int i = section; i >= 0; i--) {
            // Bounded by getCount and read through getItem, so the scan covers only the rows shown
            // under the current filter.
            for (int j = 0; j < getCount(); j++) {
                if (i == 0) {
                    String tmp;
                    for (int k = 0; k <= 9; k++) {
                        tmp = String.valueOf(k);

                        if(!getItem(j).getUser_nm().equals("")) {
                            if (StringMatcher.match(String.valueOf(getItem(j).getUser_nm().charAt(0)), tmp)) {
                                return j;
                            }
                        }
                    }
                } else {
                    if(!getItem(j).getUser_nm().equals("")) {
                        // Only the first character of the name is compared with the section
                        // character.
                        if (StringMatcher.match(String.valueOf(getItem(j).getUser_nm().charAt(0)), String.valueOf(mSections.charAt(i)))) {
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
        // Array length equals the number of sections built by initChosung, one single-character
        // string each.
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++) {
            sections[i] = String.valueOf(mSections.charAt(i));
        }
        return sections;
    }

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
        // The refresh makes the list call getCount and getItem again under the new filter; the
        // sections stay as they are.
        notifyDataSetChanged();
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position reports section 0.
        return 0;
    }

    /**
     * A null result shows no toast but still refreshes the list. Status "0" takes the success
     * branch, which removes the user with this id from items, the list shared with the superclass
     * and the caller.
     */
    @Override
    public void onDelFriend(RequestResult requestResult, long id) {
        if(requestResult != null) {
            if("0".equals(requestResult.get_STATUS())) {
                for(int i=0; i<items.size(); i++) {
                    if(items.get(i).getId() == id) items.remove(i);
                }
                ToastUtil.show(getContext(), getContext().getString(R.string.del_friend_success_msg));
            } else {
                ToastUtil.show(getContext(), getContext().getString(R.string.del_friend_fail_msg));
            }
        }
        notifyDataSetChanged();
    }

    public ArrayList<User> getItems() {
        // Hands out the live list itself, so callers see every later removal.
        return items;
    }
}
