/*
 * Renders drawer menu entries as icon-and-label rows and turns a tap on a row into navigation.
 * getView shows the icon and label of an entry whose menu id is positive and hides both otherwise,
 * then attaches a click listener that picks the target screen first by the entry's name and then
 * by its drawable id. Most branches close the drawer through the owning MainMenuFragment and start
 * the screen from that fragment. Board entries pass a WritingMode built in code to WritingActivity
 * as the "item" extra.
 */
package com.evdezo.barojob.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.AddRequestActivity;
import com.evdezo.barojob.activity.AlarmSettingActivity;
import com.evdezo.barojob.activity.AppGuideActivity;
import com.evdezo.barojob.activity.MapActivity;
import com.evdezo.barojob.activity.MemberManagementActivity;
import com.evdezo.barojob.activity.MyGetUserPagerActivity;
import com.evdezo.barojob.activity.WritingActivity;
import com.evdezo.barojob.fragment.MainMenuFragment;
import com.evdezo.barojob.model.Menu;
import com.evdezo.barojob.model.WritingMode;
import com.evdezo.barojob.myUtils.CustomUtil;
import com.evdezo.barojob.myUtils.StaticValues;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends ArrayAdapter<Menu> {

    /**
     * Holds the list given to the constructor; getView reads entries through getItem instead,
     * which uses the list handed to super.
     */
    private List<Menu> items = new ArrayList<>();
    /**
     * Owning fragment: it closes the drawer and starts most target activities, so it has to be
     * attached to its activity when a row is tapped.
     */
    private MainMenuFragment mainMenuFragment;

    public MenuAdapter(Context context, MainMenuFragment mainMenuFragment, ArrayList<Menu> items) {
        super(context, R.layout.adapter_menu, items);
        this.items = items;
        this.mainMenuFragment = mainMenuFragment;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // Reuses a recycled row when the ListView supplies one; otherwise inflates adapter_menu
        // without attaching it, because the ListView adds the returned view itself.
        if(view == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.adapter_menu, parent, false);
        }

        ImageView ivMenu = (ImageView) view.findViewById(R.id.iv_menu);
        TextView tvName = (TextView) view.findViewById(R.id.tv_name);

        // An entry whose menu id is zero or less shows nothing, since both views are set GONE.
        // Visibility is set in both branches because a recycled row may come from an entry of the
        // other kind. Such a row still gets the click listener below.
        if (getItem(position).getMenuId() > 0) {
            // The menu id is the drawable resource shown here, and the same value selects the
            // click branch below.
            ivMenu.setImageDrawable(getContext().getResources().getDrawable(getItem(position).getMenuId()));
            tvName.setText(getItem(position).getName());
            ivMenu.setVisibility(View.VISIBLE);
            tvName.setVisibility(View.VISIBLE);
        } else {
            ivMenu.setVisibility(View.GONE);
            tvName.setVisibility(View.GONE);
        }

        // A new listener is set on every bind and captures this position, so a recycled row
        // navigates for the entry it now shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is checked before any id, so an entry with this label takes this branch
                // whatever its icon. Because equals is called on getName, a null name throws here.
                if (getItem(position).getName().equals("회원마당")) {
                    mainMenuFragment.closeDrawer();
                    // The board is described in code rather than loaded: id 6, mode 4, comments
                    // flag "Y".
                    WritingMode writingMode = new WritingMode();
                    writingMode.setId((long) 6);
                    writingMode.setWriting_mode(4);
                    writingMode.setWritingmode_nm("회원마당");
                    writingMode.setComment_fl("Y");
                    Intent intent = new Intent(getContext(), WritingActivity.class);
                    intent.putExtra("item", writingMode);
                    mainMenuFragment.startActivity(intent);
                } else if (getItem(position).getMenuId() == R.drawable.menu_icon_07) {
                    mainMenuFragment.closeDrawer();
                    // Started from the host Activity with request code GO_ADD_REQUEST, so the
                    // result reaches the activity's onActivityResult, not the fragment's. The
                    // context must be an Activity or the cast throws.
                    Intent intent = new Intent(getContext(), AddRequestActivity.class);
                    ((Activity) getContext()).startActivityForResult(intent, StaticValues.GO_ADD_REQUEST);
                } else if (getItem(position).getMenuId() == R.drawable.menu_icon_08) {
                    mainMenuFragment.closeDrawer();
                    Intent intent = new Intent(getContext(), MyGetUserPagerActivity.class);
                    mainMenuFragment.startActivity(intent);
                } else if (getItem(position).getMenuId() == R.drawable.menu_icon_10) {
                    mainMenuFragment.closeDrawer();
                    Intent intent = new Intent(getContext(), MemberManagementActivity.class);
                    mainMenuFragment.startActivity(intent);
                }  else if (getItem(position).getMenuId() == R.drawable.menu_icon_02) {
                    mainMenuFragment.closeDrawer();
                    Intent intent = new Intent(getContext(), AppGuideActivity.class);
                    mainMenuFragment.startActivity(intent);
                }  else if (getItem(position).getMenuId() == R.drawable.menu_icon_01) {
                    mainMenuFragment.closeDrawer();
                    Intent intent = new Intent(getContext(), MapActivity.class);
                    mainMenuFragment.startActivity(intent);
                } else if (getItem(position).getMenuId() == R.drawable.menu_icon_03) {
                    mainMenuFragment.closeDrawer();
                    Intent intent = new Intent(getContext(), AlarmSettingActivity.class);
                    mainMenuFragment.startActivity(intent);
                } else if (getItem(position).getMenuId() == R.drawable.menu_icon_04) {
                    mainMenuFragment.closeDrawer();
                    WritingMode writingMode = new WritingMode();
                    writingMode.setId((long) 2);
                    writingMode.setWriting_mode(4);
                    writingMode.setWritingmode_nm("공지사항");
                    writingMode.setComment_fl("Y");
                    Intent intent = new Intent(getContext(), WritingActivity.class);
                    intent.putExtra("item", writingMode);
                    mainMenuFragment.startActivity(intent);
                } else if (getItem(position).getMenuId() == R.drawable.menu_icon_05) {
                    // This is the only branch that checks login first. When CustomUtil.checkLogin
                    // returns false, the tap returns before closing the drawer, so the menu stays
                    // open.
                    if (!CustomUtil.checkLogin(getContext())) return;
                    mainMenuFragment.closeDrawer();
                    WritingMode writingMode = new WritingMode();
                    writingMode.setId((long) 1);
                    // Unlike the other boards built here, this one uses writing mode 1 instead of
                    // 4.
                    writingMode.setWriting_mode(1);
                    writingMode.setWritingmode_nm("1:1문의");
                    writingMode.setComment_fl("Y");
                    Intent intent = new Intent(getContext(), WritingActivity.class);
                    intent.putExtra("item", writingMode);
                    mainMenuFragment.startActivity(intent);
                } else if (getItem(position).getMenuId() == R.drawable.menu_icon_10) {
                    mainMenuFragment.closeDrawer();
                    WritingMode writingMode = new WritingMode();
                    writingMode.setId((long) 5);
                    writingMode.setWriting_mode(4);
                    writingMode.setWritingmode_nm("정보마당");
                    writingMode.setComment_fl("Y");
                    Intent intent = new Intent(getContext(), WritingActivity.class);
                    intent.putExtra("item", writingMode);
                    mainMenuFragment.startActivity(intent);
                }
            }
        });

        return view;
    }

}
