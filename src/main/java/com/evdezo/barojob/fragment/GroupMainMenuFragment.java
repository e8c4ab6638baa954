/*
 * Fills the navigation drawer of the group screen. Tapping the header opens MyPageActivity. Each
 * menu item closes the host's drawer and starts its own activity, so the host must be a
 * GroupMainActivity.
 */
package com.evdezo.barojob.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.ChattingRoomActivity;
import com.evdezo.barojob.activity.FileStorageActivity;
import com.evdezo.barojob.activity.GroupMainActivity;
import com.evdezo.barojob.activity.MyPageActivity;
import com.evdezo.barojob.activity.PhotoAlbumActivity;
import com.evdezo.barojob.activity.SearchFriendActivity;
import com.evdezo.barojob.widget.MainFragment;

public class GroupMainMenuFragment extends MainFragment implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener{

    private NavigationView navigation;


    public static GroupMainMenuFragment newInstance() {
        GroupMainMenuFragment fragment = new GroupMainMenuFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_group_main_menu, container, false);
        navigation = (NavigationView) rootView.findViewById(R.id.navigation);
        // This fragment handles both the menu selection and the header click.
        navigation.setNavigationItemSelectedListener(this);
        //header click
        navigation.getHeaderView(0).findViewById(R.id.view_header).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_header:
                startActivity(new Intent(getActivity(), MyPageActivity.class));
                break;
        }
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        ((GroupMainActivity) getActivity()).closeDrawer();
        switch (item.getItemId()) {
            case R.id.navi_chatting: //채팅방
                startActivity(new Intent(getActivity(), ChattingRoomActivity.class));
                break;
            case R.id.navi_file_storage: //파일
                startActivity(new Intent(getActivity(), FileStorageActivity.class));
                break;
            case R.id.navi_member: //멤버
                Intent intent = new Intent(getActivity(), SearchFriendActivity.class);
                // The "mode" extra set to "group" tells SearchFriendActivity which mode to open
                // in.
                intent.putExtra("mode", "group");
                startActivity(intent);
                break;
            case R.id.navi_photo_album: //앨범
                startActivity(new Intent(getActivity(), PhotoAlbumActivity.class));
                break;
        }

        // Returning false means NavigationView does not mark the tapped item as selected.
        return false;
    }

}
