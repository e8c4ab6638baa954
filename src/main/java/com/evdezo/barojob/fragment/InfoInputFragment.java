package com.evdezo.barojob.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.JoinActivity;
import com.evdezo.barojob.widget.MainFragment;

/**
 * 정보입력: the third page of joining. Shows the form of the member type chosen on page 0 of
 * JoinActivity: InfoInputUserGb1Fragment (업체, user_gb 1) or InfoInputUserGb2Fragment (일반,
 * user_gb 2), as a child fragment.
 */
public class InfoInputFragment extends MainFragment {

    /**
     * user_gb of the form now shown; 0 until one is shown.
     */
    private int shownUserGb = 0;

    public static InfoInputFragment newInstance() {
        InfoInputFragment fragment = new InfoInputFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_info_input, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showForm();
    }

    /**
     * The pager keeps this page alive beside page 1, so the member type may have been changed on
     * page 0 since the form was made: check again whenever the page comes into view.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getView() != null) {
            showForm();
        }
    }

    private void showForm() {
        int user_gb = ((JoinActivity) getActivity()).getUser_gb();
        if (user_gb == shownUserGb) {
            return;
        }

        Fragment form;
        if (user_gb == 1) {
            form = InfoInputUserGb1Fragment.newInstance();
        } else if (user_gb == 2) {
            form = InfoInputUserGb2Fragment.newInstance();
        } else {
            return;
        }

        getChildFragmentManager().beginTransaction().replace(R.id.frame_info_input, form).commit();
        shownUserGb = user_gb;
    }
}
