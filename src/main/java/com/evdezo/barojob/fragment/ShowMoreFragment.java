/*
 * Shows the signed-in user's profile picture, name and formatted phone number, and offers rows
 * that open profile settings, notices, program info, a company web page, and a logout button. All
 * displayed data comes from the shared static MainApplication.mUser, which refresh reads each time
 * it runs. onViewCreated builds the image loader before the first refresh, so refresh must not run
 * earlier. When profile settings returns RESULT_OK, refresh runs again. Logout clears the user
 * both in memory and in stored preferences, then hands control to the login screen.
 */
package com.evdezo.barojob.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.AppNoticeActivity;
import com.evdezo.barojob.activity.LoginActivity;
import com.evdezo.barojob.activity.ProfileSettingActivity;
import com.evdezo.barojob.activity.ProgramInfoActivity;
import com.evdezo.barojob.activity.WebViewActivity;
import com.evdezo.barojob.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.widget.MainFragment;

public class ShowMoreFragment extends MainFragment implements View.OnClickListener {

    private View view_my_page;
    private View view_notice;
    private View view_program_info;
    private View view_company_info;
    private Button btn_logout;
    private TextView tv_user_nm;
    private TextView tv_phone;
    private ImageView iv_profile;

    /**
     * Stays null until onViewCreated, and refresh dereferences it, so any refresh before that
     * point would throw.
     */
    private ImageLoader imageLoader;

    /**
     * The arguments bundle is left empty; this fragment reads nothing from it.
     */
    public static ShowMoreFragment newInstance() {
        ShowMoreFragment fragment = new ShowMoreFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it to the container.
        View view = inflater.inflate(R.layout.fragment_show_more, container, false);

        view_my_page = view.findViewById(R.id.view_my_page);
        view_my_page.setOnClickListener(this);

        view_notice = view.findViewById(R.id.view_notice);
        view_notice.setOnClickListener(this);

        view_program_info = view.findViewById(R.id.view_program_info);
        view_program_info.setOnClickListener(this);

        view_company_info = view.findViewById(R.id.view_company_info);
        view_company_info.setOnClickListener(this);

        btn_logout = (Button) view.findViewById(R.id.btn_logout);
        btn_logout.setOnClickListener(this);

        tv_user_nm = (TextView) view.findViewById(R.id.tv_user_nm);
        tv_phone = (TextView) view.findViewById(R.id.tv_phone);
        iv_profile = (ImageView) view.findViewById(R.id.iv_profile);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The loader is created here, after the views exist, because the refresh call just below
        // needs it to fill iv_profile.
        imageLoader = new ImageLoader(getContext(), StaticValues.ImageType.Src);
        imageLoader.setDefaultDrawable(R.drawable.no_profile);

        refresh();
    }

    @Override
    public void refresh() {
        // With no signed-in user, nothing is set and the views keep the contents they were
        // inflated with.
        if (MainApplication.mUser != null) {
            // The path gets a leading slash before it fills the base_url format, so a profile path
            // of "a.jpg" is passed in as "/a.jpg".
            imageLoader.DisplayImage(getString(R.string.base_url, '/' + MainApplication.mUser.getProfile_img()), iv_profile);
            tv_user_nm.setText(MainApplication.mUser.getUser_nm());
            // The raw stored number is reformatted for display with the platform's phone number
            // formatting.
            tv_phone.setText(PhoneNumberUtils.formatNumber(MainApplication.mUser.getPhone()));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code GO_PROFILE_SETTING must match the profile settings launch in onClick. Only
        // RESULT_OK reloads the user's details.
        if (requestCode == StaticValues.GO_PROFILE_SETTING) {
            if (resultCode == Activity.RESULT_OK) {
                refresh();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_my_page:
                // The current user travels as the "item" extra, and onActivityResult picks up the
                // result under the same request code.
                startActivityForResult(new Intent(getContext(), ProfileSettingActivity.class).putExtra("item", MainApplication.mUser), StaticValues.GO_PROFILE_SETTING);
                break;
            case R.id.view_notice:
                startActivity(new Intent(getContext(), AppNoticeActivity.class));
                break;
            case R.id.view_program_info:
                startActivity(new Intent(getContext(), ProgramInfoActivity.class));
                break;
            case R.id.view_company_info:
                // The company page opens in the in-app web view, which receives its title and
                // address as "title" and "url" extras.
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("title", getString(R.string.company_info));
                intent.putExtra("url", "http://m.company.example");
                startActivity(intent);
                break;
            case R.id.btn_logout:
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage(R.string.logout_q);
                // The empty listener still lets the dialog dismiss itself, so Cancel only closes
                // it.
                builder.setNegativeButton(R.string.cancel, new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                builder.setPositiveButton(R.string.logout, new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Both the in-memory user and the persisted one are cleared, so the user
                        // stays logged out after the app restarts.
                        MainApplication.mUser = null;
                        MainApplication.mPreferOptions.setUser(null);

                        Intent intent = new Intent(getContext(), LoginActivity.class);
                        // CLEAR_TOP, together with finishing the host activity, removes this
                        // screen from the back stack, so Back cannot return to it once logged out.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        getActivity().finish();
                    }
                });

                builder.create().show();
                break;
        }
    }
}
