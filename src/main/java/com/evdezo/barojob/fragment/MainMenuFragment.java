/*
 * Builds the main screen's side drawer: a sign-in panel or the signed-in member's profile, a grid
 * of menu entries, and a NavigationView whose items open the app's screens. onCreateView binds the
 * views and wires the pager entries. onViewCreated then sets up the image loader, fills the
 * profile panel, forwards any pending push alarm from MainActivity, fills the grid and wires the
 * remaining navigation items, so it depends on the views already being bound. refresh() fetches
 * the active writing modes, and onGetWritingMode adds one navigation item per mode. Sign-out and a
 * successful account deletion both clear MainApplication.mUser and its saved copy, then restart
 * from LogoActivity.
 */
package com.evdezo.barojob.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evdezo.barojob.LogoActivity;
import com.evdezo.barojob.MainActivity;
import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.ClausePagerActivity;
import com.evdezo.barojob.activity.CompanyIntroActivity;
import com.evdezo.barojob.activity.GroupMainActivity;
import com.evdezo.barojob.activity.JoinActivity;
import com.evdezo.barojob.activity.LoginActivity;
import com.evdezo.barojob.activity.MainPagerActivity;
import com.evdezo.barojob.activity.ModifyMyInfoActivity;
import com.evdezo.barojob.activity.PeopleActivity;
import com.evdezo.barojob.activity.ProductActivity;
import com.evdezo.barojob.activity.PushAlarmActivity;
import com.evdezo.barojob.activity.UserDetailsActivity;
import com.evdezo.barojob.activity.WritingActivity;
import com.evdezo.barojob.adapter.MenuAdapter;
import com.evdezo.barojob.asyncTask.DelRealUserTask;
import com.evdezo.barojob.asyncTask.GetWritingModeTask;
import com.evdezo.barojob.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.barojob.model.CustomUser;
import com.evdezo.barojob.model.PushAlarm;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.model.WritingMode;
import com.evdezo.barojob.myUtils.CustomUtil;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.ScreenUtil;
import com.evdezo.barojob.utils.ToastUtil;
import com.evdezo.barojob.widget.MainFragment;

import java.io.Serializable;
import java.util.ArrayList;

public class MainMenuFragment extends MainFragment implements View.OnClickListener,
        GetWritingModeTask.IGetWritingModeListener, DelRealUserTask.IDelReal{

    private NavigationView navigation;
    private GridView gridView;
    private ScrollView scrollView;
    private Button btn_logout, btn_login, btn_join, btn_modify_my_info, btn_close;
    private View view_login, view_logout, view_user_info
            , view_company_intro, view_clause, view_member_leave, view_use_guide,view_1_1;
    /**
     * Cached from navigation in onCreateView. onViewCreated and onGetWritingMode both change this
     * same menu, so each of them needs onCreateView to have run first.
     */
    private Menu menu;

    private TextView tv_msg, tv_user_nm, tv_user_gb;
    private ImageView iv_profile;
    /**
     * Created in onViewCreated before initUserInfo runs, because initUserInfo loads the profile
     * picture through it.
     */
    private ImageLoader imageLoader;

    public MainMenuFragment() {
        // Required empty public constructor
    }

    public static MainMenuFragment newInstance() {
        MainMenuFragment fragment = new MainMenuFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main_menu, container, false);
        navigation = (NavigationView) rootView.findViewById(R.id.navigation);
        gridView = (GridView) rootView.findViewById(R.id.gridView);
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);

        view_login = rootView.findViewById(R.id.view_login);
        view_login.setOnClickListener(this);
        view_logout = rootView.findViewById(R.id.view_logout);
        view_logout.setOnClickListener(this);
        view_user_info = rootView.findViewById(R.id.view_user_info);
        view_user_info.setOnClickListener(this);
        view_company_intro = rootView.findViewById(R.id.view_company_intro);
        view_company_intro.setOnClickListener(this);
        view_clause = rootView.findViewById(R.id.view_clause);
        view_clause.setOnClickListener(this);
        view_member_leave = rootView.findViewById(R.id.view_member_leave);
        view_member_leave.setOnClickListener(this);
        tv_msg = (TextView) rootView.findViewById(R.id.tv_msg);
        btn_logout = (Button) rootView.findViewById(R.id.btn_logout);
        btn_logout.setOnClickListener(this);
        btn_login = (Button) rootView.findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);
        btn_join = (Button) rootView.findViewById(R.id.btn_join);
        btn_join.setOnClickListener(this);
        btn_modify_my_info = (Button) rootView.findViewById(R.id.btn_modify_my_info);
        btn_modify_my_info.setOnClickListener(this);

        tv_user_nm = (TextView) rootView.findViewById(R.id.tv_user_nm);
        tv_user_gb = (TextView) rootView.findViewById(R.id.tv_user_gb);
        iv_profile = (ImageView) rootView.findViewById(R.id.iv_profile);
        btn_close = (Button) rootView.findViewById(R.id.btn_close);
        btn_close.setOnClickListener(this);
        menu = navigation.getMenu();
        // One entry per MainPagerActivity tab, in page order.
        int[] pagerItems = {R.id.navi_search, R.id.navi_call_record, R.id.navi_likes, R.id.navi_favorite, R.id.navi_group};
        for (int i = 0; i < pagerItems.length; i++) {
            // The loop counter is copied into a final local so that each anonymous listener keeps
            // its own page index.
            final int index = i;
            menu.findItem(pagerItems[i]).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    goMainPager(index);
                    // Returning false leaves the click unconsumed, so the menu's normal handling
                    // still runs after goMainPager.
                    return false;
                }
            });
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must come before initUserInfo, which calls DisplayImage on this loader.
        imageLoader = new ImageLoader(getContext(), StaticValues.ImageType.Src);
        imageLoader.setDefaultDrawable(R.drawable.no_profile_circle_white);
        imageLoader.setCircle(true);
        imageLoader.setRequiredSize(true);
        imageLoader.setREQUIRED_SIZE(250);

        initUserInfo();

        // A push alarm held by MainActivity is opened once here and then cleared, so recreating
        // this view does not open it again. A stored object that is not a PushAlarm is left in
        // place.
        if(getActivity() instanceof MainActivity) {
            Object item = ((MainActivity) getActivity()).getPushItem();
            if (item != null && item instanceof PushAlarm) {
                Intent intent = new Intent(getActivity(), PushAlarmActivity.class);
                intent.putExtra("pushItem", (Serializable) item);
                intent.putExtra("isReceivedPushalarm",false);
                startActivity(intent);

                ((MainActivity) getActivity()).setPushItem(null);
            }
        }

        refreshMenu();

        // One navigation entry per PeopleActivity screen, in its "screen" order; like the main
        // tabs, they need a signed-in member.
        menu.setGroupVisible(R.id.group_people, MainApplication.mUser != null);
        int[] peopleItems = {R.id.navi_follower, R.id.navi_store, R.id.navi_store_map, R.id.navi_user_authority, R.id.navi_friend,
                R.id.navi_premium_store, R.id.navi_cooperation_store};
        for (int i = 0; i < peopleItems.length; i++) {
            // Copied into a final local so each listener sends its own screen index.
            final int screen = i;
            menu.findItem(peopleItems[i]).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    Intent intent = new Intent(getContext(), PeopleActivity.class);
                    intent.putExtra("screen", screen);
                    // The menu item's own title becomes the target screen's title.
                    intent.putExtra("title", menuItem.getTitle().toString());
                    startActivity(intent);
                    return false;
                }
            });
        }
        // No click listener is set here; the menu can start this attached intent when the click is
        // not consumed first.
        menu.findItem(R.id.navi_product).setIntent(new Intent(getContext(), ProductActivity.class));
        // the group workspace, for signed-in members
        menu.findItem(R.id.navi_group_main).setVisible(MainApplication.mUser != null).setIntent(new Intent(getContext(), GroupMainActivity.class));
    }

    /**
     * Rebuilds the grid from CustomUtil.getMenuList with a fresh adapter, then resizes it. The
     * resize must come after setAdapter because the height is computed from the adapter's count.
     */
    public void refreshMenu(){
        ArrayList<com.evdezo.barojob.model.Menu> list = CustomUtil.getMenuList();

        MenuAdapter adapter = new MenuAdapter(getContext(), this, list);
        gridView.setAdapter(adapter);
        setGridHeight();
    }

    /**
     * Gives the grid a fixed height of 42dp per row, with two entries per row rounded up. For
     * example, 5 entries give 5/2 + 5%2 = 3 rows, which is 126dp converted to pixels. Nothing
     * changes before an adapter is set.
     */
    public void setGridHeight() {
        if (gridView.getAdapter() != null) {
            int count = gridView.getAdapter().getCount();
            int rows = count / 2 + count % 2;
            gridView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ScreenUtil.getDpToPix(getContext(), 42) * rows));
        }
    }

    /**
     * Posted to the view's message queue, so the scroll runs on the UI thread after the current
     * work, from whichever thread calls it.
     */
    public void scrollTop(){
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0,0);
            }
        });
    }


    @Override
    public void refresh() {
        // Asks for the writing modes whose use_fl is "Y". The task reports back to
        // onGetWritingMode on this fragment.
        WritingMode item = new WritingMode();
        item.setUse_fl("Y");
        GetWritingModeTask task = new GetWritingModeTask(getContext(), item, this);
        task.execute();
    }

    @Override
    public void onGetWritingMode(ArrayList<WritingMode> list) {
        // A null or empty result adds nothing. Each mode becomes a new item in group_2 with id 0
        // and order 0, so the items are told apart only by the mode their listener captured.
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                // Captured per iteration, so each item opens WritingActivity with its own mode.
                final WritingMode item = list.get(i);
                MenuItem menuItem = menu.add(R.id.group_2, 0, 0, item.getWritingmode_nm());
                menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        Intent intent = new Intent(getContext(), WritingActivity.class);
                        intent.putExtra("item", item);
                        startActivity(intent);
                        return false;
                    }
                });
            }
        }
    }

    public void initUserInfo(){
        // The choice between the sign-in panel and the profile panel depends only on whether
        // MainApplication.mUser is set.
        if(MainApplication.mUser != null) {
            view_login.setVisibility(View.GONE);
            view_user_info.setVisibility(View.VISIBLE);
            CustomUser item = CustomUtil.getCustomUser(MainApplication.mUser);

            // The picture URL is the base_url string resource formatted with "/" plus the image
            // path. For example, an img of a/b.png is passed as "/a/b.png".
            imageLoader.DisplayImage(getString(R.string.base_url, "/" + item.img), iv_profile);
            tv_user_nm.setText(item.name);

            // A user_gb of 1 is shown as enterprise; any other value, including 0, is shown as
            // common.
            if (MainApplication.mUser.getUser_gb() == 1)
                tv_user_gb.setText("(" + getText(R.string.enterprise) + ")");
            else
                tv_user_gb.setText("(" + getText(R.string.common) + ")");


        }else {
            view_login.setVisibility(View.VISIBLE);
            view_user_info.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_join:
                closeDrawer();
                // Join, login and profile edit each pass a request code. Among these, this
                // fragment's onActivityResult reacts only to GO_LOGIN.
                startActivityForResult(new Intent(getContext(), JoinActivity.class), StaticValues.GO_JOIN_APP);
                break;
            case R.id.btn_login:
                closeDrawer();
                startActivityForResult(new Intent(getContext(), LoginActivity.class), StaticValues.GO_LOGIN);
                break;
            case R.id.btn_modify_my_info:
                closeDrawer();
                // If cloning fails, the exception is only printed and the edit screen is not
                // opened, although the drawer has already been closed.
                try {
                    Intent intent = new Intent(getContext(), ModifyMyInfoActivity.class);
                    intent.putExtra("item", MainApplication.mUser.clone());
                    startActivityForResult(intent, StaticValues.GO_MODIFY_MY_INFO);
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_logout:
            // Both logout controls share one confirmation dialog; its cancel button only dismisses
            // it.
            case R.id.view_logout:
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage(R.string.logout_q);
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                builder.setPositiveButton(R.string.logout, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The user is cleared before LogoActivity starts, so the restarted screens
                        // see no signed-in member. Finishing the host removes it even when
                        // CLEAR_TOP finds no LogoActivity below it.
                        MainApplication.mUser = null;
                        MainApplication.mPreferOptions.setUser(null);

                        Intent intent = new Intent(getContext(), LogoActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        getActivity().finish();
                    }
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();

                break;
            case R.id.btn_close:
                closeDrawer();
                break;
            case R.id.view_clause:
                closeDrawer();
                startActivity(new Intent(getContext(), ClausePagerActivity.class));
               break;
            case R.id.view_member_leave:
                // When checkLogin returns false, nothing else happens here and the drawer stays
                // open.
                if(!CustomUtil.checkLogin(getContext()))
                    return;

                AlertDialog.Builder builder2 = new AlertDialog.Builder(getContext());
                builder2.setMessage("현재까지 사용한 정보가 모두 삭제 됩니다.\n그래도 회원탈퇴 하시겠습니까?");
                // The negative button has a null listener, so it only dismisses the warning.
                builder2.setNegativeButton("취소", null);
                builder2.setPositiveButton("회원탈퇴", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The server's answer comes back through onDelReal on this fragment.
                        DelRealUserTask task = new DelRealUserTask(getContext(), MainApplication.mUser.getId(), MainMenuFragment.this);
                        task.execute();
                    }
                });
                builder2.show();
                break;
            case R.id.view_company_intro:
                closeDrawer();
                startActivity(new Intent(getContext(), CompanyIntroActivity.class));
                break;
            case R.id.view_notice:
                closeDrawer();
                // The notice board opens with a WritingMode built here rather than one fetched by
                // refresh, and comment_fl "N" turns comments off for it.
                WritingMode item2 = new WritingMode();
                item2.setId(2);
                item2.setWriting_mode(4);
                item2.setWritingmode_nm("공지사항");
                item2.setComment_fl("N");
                Intent intent = new Intent(getContext(), WritingActivity.class);
                intent.putExtra("item", item2);
                startActivity(intent);
                break;
            case R.id.btn_admin: {
                // A clone failure is only printed, and UserDetailsActivity is then not started.
                Intent adminIntent = new Intent(getContext(), UserDetailsActivity.class);
                try {
                    adminIntent.putExtra("item", MainApplication.mUser.clone());
                    startActivity(adminIntent);
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Only a MainActivity host has a drawer to close; under any other host this does nothing.
     */
    public void closeDrawer(){
        if(getActivity() instanceof MainActivity){
            ((MainActivity) getActivity()).closeDrawer();
        }
    }

    /**
     * Opens MainPagerActivity at the given page, using request code GO_MAIN_PAGER.
     */
    private void goMainPager(int index){
        Intent intent = new Intent(getContext(), MainPagerActivity.class);
        intent.putExtra("currentItem",index);
        startActivityForResult(intent, StaticValues.GO_MAIN_PAGER);
    }


    @Override
    public void onDelReal(RequestResult item) {
        // An _STATUS of "0" is the only success case: the user is cleared and the app restarts
        // from LogoActivity, as with logout. Any other status, or a null result, shows the failure
        // toast and keeps the member signed in.
        if(item != null){
            if("0".equals(item.get_STATUS())){
                ToastUtil.show(getContext(),"회원탈퇴 되었습니다.");

                MainApplication.mUser = null;
                MainApplication.mPreferOptions.setUser(null);
                Intent intent = new Intent(getContext(), LogoActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                getActivity().finish();
            }else{
                ToastUtil.show(getContext(),"회원탈퇴에 실패하였습니다.");
            }
        }else {
            ToastUtil.show(getContext(),"회원탈퇴에 실패하였습니다.");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int result, Intent data) {
        super.onActivityResult(requestCode, result, data);

        // GO_LOGIN or GO_PROFILE_SETTING with RESULT_OK finishes the host activity, and
        // GO_SERVICE_INTRO with RESULT_OK closes the drawer. All other request codes and results
        // are ignored.
        if (requestCode == StaticValues.GO_LOGIN || requestCode == StaticValues.GO_PROFILE_SETTING) {
            if (result == Activity.RESULT_OK) {
                getActivity().finish();
            }
        }else if (requestCode == StaticValues.GO_SERVICE_INTRO) {
            if (result == Activity.RESULT_OK) {
                closeDrawer();
            }
        }


    }
}
