/*
 * Offers the first choice of the join flow. Each user-type button stores type 1 or 2 on the host
 * JoinActivity and moves its pager to the second page. The login button opens LoginActivity and
 * finishes the current activity.
 */
package com.evdezo.barojob.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.JoinActivity;
import com.evdezo.barojob.activity.LoginActivity;
import com.evdezo.barojob.widget.MainFragment;

/**
 * Needs a JoinActivity host, because the user-type buttons cast getActivity() to it.
 */
public class SelectUserGbFragment extends MainFragment implements View.OnClickListener {

    private Button btn_user_gb_1;
    private Button btn_user_gb_2;

    private Button btn_login;

    public static SelectUserGbFragment newInstance() {
        SelectUserGbFragment fragment = new SelectUserGbFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_select_user_gb, container, false);

        btn_user_gb_1 = (Button) rootView.findViewById(R.id.btn_user_gb_1);
        btn_user_gb_1.setOnClickListener(this);

        btn_user_gb_2 = (Button) rootView.findViewById(R.id.btn_user_gb_2);
        btn_user_gb_2.setOnClickListener(this);

        btn_login = (Button) rootView.findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        Intent intent;

        switch (v.getId()) {
            // The user type is stored before the pager moves to index 1, the second page.
            case R.id.btn_user_gb_1:
                ((JoinActivity)getActivity()).setUser_gb(1);
                ((JoinActivity)getActivity()).setPagerCurrentItem(1);
                break;
            case R.id.btn_user_gb_2:
                ((JoinActivity)getActivity()).setUser_gb(2);
                ((JoinActivity)getActivity()).setPagerCurrentItem(1);
                break;
            case R.id.btn_login:
                // finish() removes this activity, so pressing back in the login screen does not
                // return to this choice.
                intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                getActivity().finish();
                break;
        }
    }
}
