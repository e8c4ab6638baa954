package com.evdezo.barojob.activity;

import android.view.Menu;
import android.widget.ArrayAdapter;

import com.evdezo.barojob.R;
import com.evdezo.barojob.adapter.PaymentManagementAdapter;
import com.evdezo.barojob.model.User;

import java.util.ArrayList;

/**
 * Admin payment management: the member list, filtered by text and, for a regional admin, by the
 * "address" extra. A member row opens that member's payments. PaymentManagementAdapter refreshes
 * its host as a MemberManagementActivity.
 */
public class PaymentManagementActivity extends MemberManagementActivity {

    @Override
    protected int getTitleId() {
        return R.string.title_payment_management;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected ArrayAdapter<User> newAdapter(ArrayList<User> users) {
        return new PaymentManagementAdapter(mContext, users);
    }

    @Override
    protected void setSearchText(String text) {
        PaymentManagementAdapter adapter = (PaymentManagementAdapter) list.getAdapter();
        adapter.setSearchText(text);
        tv_member_count.setText(getString(R.string.member_count, adapter.getCount()));
    }
}
