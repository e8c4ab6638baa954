/*
 * Shows one row per User with a heart button, call, chat and details actions, plus a 초성 section
 * index for the fast-scroll bar. The constructor fills names and favoriteArray in the same order
 * as items, then initChosung turns the names into section letters that getSections and
 * getPositionForSection read. Heart clicks start DelFavoriteTask or AddFavoriteTask with this
 * adapter as listener; their callbacks find the row by favorite_user_id, flip its flag and call
 * notifyDataSetChanged, so getView redraws the other button. All of this runs on the UI thread,
 * because the task callbacks come back there.
 */
package com.evdezo.barojob.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.evdezo.barojob.asyncTask.AddFavoriteTask;
import com.evdezo.barojob.asyncTask.DelFavoriteTask;
import com.evdezo.barojob.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.barojob.model.CustomUser;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.CustomUtil;
import com.evdezo.barojob.myUtils.IntentUtil;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.IndexUtil;
import com.evdezo.barojob.utils.StringMatcher;
import com.evdezo.barojob.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Likes list (favorite type 1) on an IndexableListView. likesType 1 lists the users I like, 2 the
 * users who like me; each row shows the other user. On my own likes (1) the heart button takes a
 * user off the list and puts them back.
 */
public class LikesAdapter extends ArrayAdapter<User> implements SectionIndexer, AddFavoriteTask.IAddFavoriteListener, DelFavoriteTask.IDelFavoriteListener {

    private static final int FAVORITE_TYPE = 1;

    /**
     * First 초성 of each section, in row order; one entry per section, so its size is the section
     * count.
     */
    private List<String> alpabetList = new ArrayList<String>();
    /**
     * Row position where each section starts, mapped to that section's 초성; rebuilt together with
     * alpabetList.
     */
    private Map<Integer, String> indexMap = new HashMap<Integer, String>();
    /**
     * One character per section, the first character of each alpabetList entry; getSections splits
     * it and getPositionForSection indexes into it.
     */
    private String mSections = "";

    private ArrayList<User> items = new ArrayList<>();
    /** Name shown on each row, by position; the section index is built from these. */
    private ArrayList<String> names = new ArrayList<>();
    /** One flag per row: still liked. All true at first; indexes follow items. */
    private Boolean[] favoriteArray;
    private int likesType = 1;  // 1 : 내가 찜한 회원, 2 : 나를 찜한 회원

    private ImageLoader imageLoader;

    public LikesAdapter(Context context, ArrayList<User> items, int likesType) {
        super(context, R.layout.adapter_likes, items);
        this.items = items;
        this.likesType = likesType;

        // Sized once from the list given here, so favoriteArray[position] only lines up with
        // getItem(position) while the list keeps this length and order.
        favoriteArray = new Boolean[items.size()];
        for (int i = 0; i < items.size(); i++) {
            favoriteArray[i] = true;
            String name = CustomUtil.getCustomUser(items.get(i)).name;
            // A null name is stored as "" so the equals and charAt calls in initChosung and
            // getPositionForSection never see null; empty names open no section.
            names.add(name != null ? name : "");
        }

        initChosung();

        imageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
        imageLoader.setDefaultDrawable(R.drawable.no_profile);
    }

    /**
     * One section each time the 초성 of the shown name changes from the previous non-empty name,
     * as in FriendAdapter (the server sends the rows in name order).
     */
    private void initChosung() {
        alpabetList.clear();
        indexMap.clear();

        // "" means no section has started yet, so the first non-empty name always opens one.
        String prevChosung = "";
        for (int i = 0; i < names.size(); i++) {
            if (!names.get(i).equals("")) {
                String currentChosung = IndexUtil.getChoSung(names.get(i));
                // Only a change from the previous name counts, so the sections follow row order:
                // if getChoSung gives A, A, B for three names, sections start at rows 0 and 2. On
                // unsorted rows a letter can show up again as a second section.
                if (prevChosung.equals("") || !currentChosung.equals(prevChosung)) {
                    alpabetList.add(currentChosung);
                    indexMap.put(i, currentChosung);
                    prevChosung = currentChosung;
                }
            }
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < alpabetList.size(); i++) {
            // Keeps only the first character of each 초성, so mSections.length() equals
            // alpabetList.size().
            sb.append(alpabetList.get(i).charAt(0));
        }
        mSections = sb.toString();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.adapter_likes, parent, false);
        }

        ImageView iv_profile = (ImageView) convertView.findViewById(R.id.iv_profile);
        TextView tv_user_nm = (TextView) convertView.findViewById(R.id.tv_user_nm);
        TextView tv_msg = (TextView) convertView.findViewById(R.id.tv_msg);
        Button btn_favorite_y = (Button) convertView.findViewById(R.id.btn_favorite_y);
        Button btn_favorite_n = (Button) convertView.findViewById(R.id.btn_favorite_n);
        Button btn_smarthome = (Button) convertView.findViewById(R.id.btn_smarthome);
        Button btn_call = (Button) convertView.findViewById(R.id.btn_call);
        Button btn_chatting = (Button) convertView.findViewById(R.id.btn_chatting);

        // the other user of the row: the liked one (1) or the one who likes me (2)
        final CustomUser customUser = CustomUtil.getCustomUser(getItem(position));

        // A null or empty image path shows the built-in no_profile picture; otherwise the path is
        // put after base_url with a leading "/".
        if (customUser.img == null || customUser.img.equals("")) {
            iv_profile.setImageResource(R.drawable.no_profile);
        } else {
            imageLoader.DisplayImage(getContext().getString(R.string.base_url, "/" + customUser.img), iv_profile);
        }
        tv_user_nm.setText(customUser.name);
        // A null or empty message is shown as "-".
        if (customUser.msg != null && !customUser.msg.equals("")) {
            tv_msg.setText(customUser.msg);
        } else {
            tv_msg.setText("-");
        }

        // Only likesType 1 can remove or re-add a like. For it, exactly one of the two heart
        // buttons shows, picked by the row's flag.
        if (likesType == 1) {
            btn_favorite_y.setVisibility(favoriteArray[position] ? View.VISIBLE : View.GONE);
            btn_favorite_n.setVisibility(favoriteArray[position] ? View.GONE : View.VISIBLE);
        } else {
            btn_favorite_y.setVisibility(View.GONE);
            btn_favorite_n.setVisibility(View.GONE);
        }

        // Listeners are set again on every bind because convertView is reused for other positions;
        // each one captures this call's position.
        btn_favorite_y.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the row's favorite_user_id as a string. setFavorite later compares it as a
                // string too, so the row can be found again when onDelFavorite comes back.
                new DelFavoriteTask(getContext(), String.valueOf(getItem(position).getFavorite_user_id()), FAVORITE_TYPE, LikesAdapter.this).execute();
            }
        });

        btn_favorite_n.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AddFavoriteTask(getContext(), String.valueOf(getItem(position).getFavorite_user_id()), FAVORITE_TYPE, LikesAdapter.this).execute();
            }
        });

        btn_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.goCall(getContext(), customUser.phone);
            }
        });

        btn_chatting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ChattingActivity takes a list under "friendList", even for one user, whose id
                // is the other user's.
                User user = getItem(position);
                // getItem returns the list's own User, so this changes the row's object in place
                // and its id stays the other user's after the click.
                user.setId(customUser.id);
                ArrayList<User> friendList = new ArrayList<User>();
                friendList.add(user);

                Intent intent = new Intent(getContext(), ChattingActivity.class);
                intent.putExtra("friendList", friendList);
                getContext().startActivity(intent);
            }
        });

        // One listener serves both the smarthome button and a tap anywhere on the row.
        View.OnClickListener detailsListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The details screen shows the user whose id is set.
                User user = getItem(position);
                user.setId(customUser.id);
                Intent intent = new Intent(getContext(), UserDetailsActivity.class);
                intent.putExtra("item", user);
                getContext().startActivity(intent);
            }
        };
        btn_smarthome.setOnClickListener(detailsListener);
        convertView.setOnClickListener(detailsListener);

        return convertView;
    }

    /**
     * Walks back from the requested section until one has a matching row. Section 0 matches names
     * starting with a digit, as in FriendAdapter. Returns 0 when nothing matches.
     */
    @Override
    public int getPositionForSection(int section) {
        // Starts at the requested section and steps down until a section has a matching name;
        // within a section, the first matching row wins. Example: names "김…", "박…" and a request
        // for section 1 compare each first character with mSections.charAt(1) by
        // StringMatcher.match; if none matches, i = 0 tries the digits 0 to 9.
        for (int i = section; i >= 0; i--) {
            for (int j = 0; j < names.size(); j++) {
                if (names.get(j).equals("")) {
                    continue;
                }
                String first = String.valueOf(names.get(j).charAt(0));
                if (i == 0) {
                    for (int k = 0; k <= 9; k++) {
                        if (StringMatcher.match(first, String.valueOf(k))) {
                            return j;
                        }
                    }
                } else if (StringMatcher.match(first, String.valueOf(mSections.charAt(i)))) {
                    return j;
                }
            }
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position reports section 0.
        return 0;
    }

    @Override
    public Object[] getSections() {
        // One String per character of mSections, in the same order getPositionForSection uses.
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++) {
            sections[i] = String.valueOf(mSections.charAt(i));
        }
        return sections;
    }

    @Override
    public void onAddFavorite(RequestResult result, String favorite_user_id, int favorite_type) {
        // Only a non-null result whose status is "0" flips the flag and shows the toast.
        // notifyDataSetChanged runs either way, and on failure the row keeps its old button.
        if (result != null && "0".equals(result.get_STATUS())) {
            setFavorite(favorite_user_id, true);
            ToastUtil.show(getContext(), getContext().getString(R.string.add_likes_msg));
        }
        notifyDataSetChanged();
    }

    @Override
    public void onDelFavorite(RequestResult result, String favorite_user_id, int favorite_type) {
        if (result != null && "0".equals(result.get_STATUS())) {
            setFavorite(favorite_user_id, false);
            ToastUtil.show(getContext(), getContext().getString(R.string.del_likes_msg));
        }
        notifyDataSetChanged();
    }

    private void setFavorite(String favorite_user_id, boolean isFavorite) {
        // Stops at the first row whose favorite_user_id, as a string, equals the one sent; if no
        // row matches, no flag changes.
        for (int i = 0; i < items.size(); i++) {
            if (String.valueOf(items.get(i).getFavorite_user_id()).equals(favorite_user_id)) {
                favoriteArray[i] = isFavorite;
                break;
            }
        }
    }
}
