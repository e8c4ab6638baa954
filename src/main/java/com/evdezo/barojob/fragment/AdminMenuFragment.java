/*
 * Admin navigation drawer. onCreateView binds the NavigationView and its header widgets.
 * onViewCreated then fills an area spinner for regional admins and calls refresh, which starts
 * GetHitsCountTask; its onGetHits callback writes total and today hit counts into the header.
 * Selecting a menu item closes the drawer through MainActivity and starts the matching management
 * activity. Some of those activities also get the area chosen in the spinner.
 */
package com.evdezo.barojob.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.evdezo.barojob.MainActivity;
import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.AuthorityManagementActivity;
import com.evdezo.barojob.activity.BeaconManagementActivity;
import com.evdezo.barojob.activity.CategoryManagementActivity;
import com.evdezo.barojob.activity.ChattingRoomActivity;
import com.evdezo.barojob.activity.FavoriteStoreManagementActivity;
import com.evdezo.barojob.activity.GroupManagementActivity;
import com.evdezo.barojob.activity.GroupMultipleManagementActivity;
import com.evdezo.barojob.activity.LocationManagementActivity;
import com.evdezo.barojob.activity.MemberManagementActivity;
import com.evdezo.barojob.activity.NoticeManagementActivity;
import com.evdezo.barojob.activity.PaymentManagementActivity;
import com.evdezo.barojob.activity.ProductManagementActivity;
import com.evdezo.barojob.activity.PushAlarmActivity;
import com.evdezo.barojob.activity.StatisticsActivity;
import com.evdezo.barojob.asyncTask.GetHitsCountTask;
import com.evdezo.barojob.model.Address;
import com.evdezo.barojob.model.Group;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.widget.MainFragment;

import java.util.ArrayList;

public class AdminMenuFragment extends MainFragment implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener, GetHitsCountTask.IGetHits {

    private NavigationView navigation;
    /**
     * Area picker in the drawer header. It only gets an adapter in the regional-admin branch of
     * onViewCreated, and putAddress checks for that adapter before reading the selection.
     */
    private Spinner sp_location;
    private TextView tv_count;
    private TextView tv_today_count;

    private MenuItem navi_push_alarm;
    private MenuItem navi_beacon_management;
    private MenuItem navi_product_management;

    /**
     * An empty argument Bundle is attached so getArguments() is non-null, though nothing here
     * reads it.
     */
    public static AdminMenuFragment newInstance() {
        AdminMenuFragment fragment = new AdminMenuFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_admin_menu, container, false);

        navigation = (NavigationView) view.findViewById(R.id.navigation);
        navigation.setNavigationItemSelectedListener(this);

        Menu menu = navigation.getMenu();
        navi_push_alarm = menu.findItem(R.id.navi_push_alarm);
        navi_beacon_management = menu.findItem(R.id.navi_beacon_management);
        navi_product_management = menu.findItem(R.id.navi_product_management);

        // All three header widgets come from the navigation's first header view, not from the
        // fragment layout itself.
        tv_count = (TextView) navigation.getHeaderView(0).findViewById(R.id.tv_count);
        tv_today_count = (TextView) navigation.getHeaderView(0).findViewById(R.id.tv_today_count);
        sp_location = (Spinner) navigation.getHeaderView(0).findViewById(R.id.sp_location);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Regional admins (not full admins) get a spinner with their assigned areas
        if (MainApplication.mUser != null
                && !"Y".equals(MainApplication.mUser.getAdmin_fl())
                && MainApplication.mUser.getAdmin_address_code() != null
                && !MainApplication.mUser.getAdmin_address_code().equals("")) {
            // Codes and names are parallel comma-separated lists. For example, codes "11,26" and
            // names "A,B" give two Address entries, 11→A and 26→B. The loop indexes names by the
            // count of codes, so the name list needs at least as many entries.
            String admin_address_code = MainApplication.mUser.getAdmin_address_code();
            String admin_address_nm = MainApplication.mUser.getAdmin_address_nm();

            String[] codes = admin_address_code.split(",");
            String[] names = admin_address_nm.split(",");

            ArrayList<Address> list = new ArrayList<Address>();
            for(int i = 0; i < codes.length; ++i) {
                Address item = new Address();
                item.setCode(codes[i]);
                item.setCode_nm(names[i]);
                item.setCode_full_nm(names[i]);
                list.add(item);
            }

            // ArrayAdapter shows each Address through its toString() in the spinner rows.
            ArrayAdapter<Address> adapter = new ArrayAdapter<Address>(getContext(), android.R.layout.simple_list_item_1, list);
            sp_location.setAdapter(adapter);
            sp_location.setVisibility(View.VISIBLE);
        } else {
            // Full admins and users without an area list get no spinner, and its adapter stays
            // null, so putAddress adds nothing for them.
            sp_location.setVisibility(View.GONE);
        }

        // Runs after the spinner setup so the counts load once the view exists.
        refresh();
    }

    public void refreshMenu(Group group) {
    }

    @Override
    public void refresh() {
        // Each call starts a new task; the counts arrive later in onGetHits.
        new GetHitsCountTask(getContext(), this).execute();
    }

    @Override
    public void onGetHits(GetHitsCountTask.Count count) {
        // "%,d" adds locale grouping separators; for example, 1234567 shows as 1,234,567 in an
        // English locale.
        tv_count.setText(String.format("%,d", count.count));
        tv_today_count.setText(String.format("%,d", count.today_count));
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        }
    }

    /**
     * Adds the selected area as the "address" extra only if the spinner was populated and the
     * selection has a non-empty code. Otherwise the target activity opens without an area.
     */
    private void putAddress(Intent intent) {
        if(sp_location.getAdapter() != null) {
            Address address = (Address) sp_location.getSelectedItem();
            if(address != null && !address.getCode().equals("")) {
                intent.putExtra("address", address);
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        ((MainActivity)getActivity()).closeDrawer();

        // Members, statistics, payments, push alarms and both location screens receive the area
        // through putAddress. Beacon, notice, chatting, product, category, store, group and
        // authority screens open without it.
        switch(item.getItemId()) {
            case R.id.navi_member_management: {
                Intent intent = new Intent(getActivity(), MemberManagementActivity.class);
                putAddress(intent);
                startActivity(intent);
                break;
            }
            case R.id.navi_statistics: {
                Intent intent = new Intent(getActivity(), StatisticsActivity.class);
                putAddress(intent);
                startActivity(intent);
                break;
            }
            case R.id.navi_payment_management: {
                Intent intent = new Intent(getActivity(), PaymentManagementActivity.class);
                putAddress(intent);
                startActivity(intent);
                break;
            }
            case R.id.navi_beacon_management: {
                Intent intent = new Intent(getActivity(), BeaconManagementActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.navi_push_alarm: {
                Intent intent = new Intent(getActivity(), PushAlarmActivity.class);
                putAddress(intent);
                startActivity(intent);
                break;
            }
            case R.id.navi_notice_management:
                startActivity(new Intent(getActivity(), NoticeManagementActivity.class));
                break;
            case R.id.navi_chatting: {
                Intent intent = new Intent(getActivity(), ChattingRoomActivity.class);
                // Tells ChattingRoomActivity it was opened from the admin menu.
                intent.putExtra("requestCode", StaticValues.GO_CHATTING_ADMIN);
                startActivity(intent);
                break;
            }
            case R.id.navi_product_management: {
                Intent intent = new Intent(getActivity(), ProductManagementActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.navi_category_management: {
                Intent intent = new Intent(getActivity(), CategoryManagementActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.navi_location_admin: {
                Intent intent = new Intent(getActivity(), LocationManagementActivity.class);
                // The same activity serves two screens, told apart by "type": 1 for the
                // admin-location menu item, 2 for the pay-location one.
                intent.putExtra("type", 1);
                putAddress(intent);
                startActivity(intent);
                break;
            }
            case R.id.navi_location_pay: {
                Intent intent = new Intent(getActivity(), LocationManagementActivity.class);
                intent.putExtra("type", 2);
                putAddress(intent);
                startActivity(intent);
                break;
            }
            case R.id.navi_premium_management: {
                Intent intent = new Intent(getActivity(), FavoriteStoreManagementActivity.class);
                // "favoritestore_type" picks the list: 1 for the premium menu item, 2 for the
                // cooperation menu item.
                intent.putExtra("favoritestore_type", 1);
                startActivity(intent);
                break;
            }
            case R.id.navi_cooperation_management: {
                Intent intent = new Intent(getActivity(), FavoriteStoreManagementActivity.class);
                intent.putExtra("favoritestore_type", 2);
                startActivity(intent);
                break;
            }
            case R.id.navi_group_management:
                startActivity(new Intent(getActivity(), GroupManagementActivity.class));
                break;
            case R.id.navi_group_multiple_management:
                startActivity(new Intent(getActivity(), GroupMultipleManagementActivity.class));
                break;
            case R.id.navi_authority_management:
                startActivity(new Intent(getActivity(), AuthorityManagementActivity.class));
                break;
        }

        // Returning false means NavigationView does not mark the tapped item as selected.
        return false;
    }
}
