package com.evdezo.barojob.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.adapter.PaymentManagementAdapter;
import com.evdezo.barojob.asyncTask.GetUserListTask;
import com.evdezo.barojob.model.Address;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.CustomUtil;

import java.util.ArrayList;

/**
 * Admin payment management: the member list, filtered by text and, for a regional admin, by the
 * "address" extra. A member row opens that member's payments.
 */
public class PaymentManagementActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, GetUserListTask.IGetUserListener, TextWatcher {

    private Context mContext;
    private Address address;
    private EditText et_search;
    private TextView tv_member_count;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_management);
        mContext = this;

        address = (Address) getIntent().getSerializableExtra("address");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
        setTitle(R.string.title_payment_management);
        if (address != null) {
            getSupportActionBar().setSubtitle(address.getCode_full_nm());
        }

        et_search = (EditText) findViewById(R.id.et_search);
        et_search.addTextChangedListener(this);
        tv_member_count = (TextView) findViewById(R.id.tv_member_count);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);

        list = (ListView) findViewById(android.R.id.list);

        refresh();
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    private void refresh() {
        User user = new User();
        user.setDel_fl("N");
        if (address != null) {
            user.setAddress_code(address.getCode());
            user.setLevel(CustomUtil.getAddressLevel(address.getCode()));
        }

        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });

        new GetUserListTask(mContext, user, "", this).execute();
    }

    @Override
    public void onGetUser(ArrayList<User> list) {
        if (list == null) {
            list = new ArrayList<>();
        }
        PaymentManagementAdapter adapter = new PaymentManagementAdapter(mContext, list);
        adapter.setSearchText(et_search.getText().toString());
        this.list.setAdapter(adapter);
        tv_member_count.setText(getString(R.string.member_count, adapter.getCount()));

        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (list.getAdapter() != null) {
            PaymentManagementAdapter adapter = (PaymentManagementAdapter) list.getAdapter();
            adapter.setSearchText(s.toString());
            tv_member_count.setText(getString(R.string.member_count, adapter.getCount()));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
