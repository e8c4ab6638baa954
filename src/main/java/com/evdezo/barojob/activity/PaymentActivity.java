package com.evdezo.barojob.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.adapter.PaymentAdapter;
import com.evdezo.barojob.adapter.ProductAdapter;
import com.evdezo.barojob.asyncTask.AddPaymentTask;
import com.evdezo.barojob.asyncTask.GetPaymentTask;
import com.evdezo.barojob.asyncTask.GetProductTask;
import com.evdezo.barojob.asyncTask.GetTotalPriceTask;
import com.evdezo.barojob.model.Payment;
import com.evdezo.barojob.model.Product;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.utils.ToastUtil;

import java.util.ArrayList;

/**
 * Payments of the member passed as "item", with their total. With "isAdmin" a payment can be
 * cancelled and a product can be granted free of charge (a "서비스" payment).
 */
public class PaymentActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener
        , GetPaymentTask.IGetPaymentListener
        , GetTotalPriceTask.IGetTotalPrice
        , GetProductTask.IGetProductListener
        , AddPaymentTask.IAddPaymentListener {

    private Context mContext;
    private User item;
    private boolean isAdmin = false;

    private TextView tv_total_price;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        mContext = this;

        Intent intent = getIntent();
        item = (User) intent.getSerializableExtra("item");
        isAdmin = intent.getBooleanExtra("isAdmin", false);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
        setTitle(R.string.title_payment);
        getSupportActionBar().setSubtitle(item.getUser_nm());

        tv_total_price = (TextView) findViewById(R.id.tv_total_price);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);

        list = (ListView) findViewById(android.R.id.list);

        refresh();
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    /**
     * Reloads the member's payments that are not cancelled, and their total.
     */
    public void refresh() {
        Payment payment = new Payment();
        payment.setUser_id(item.getId());
        payment.setCancel_fl("N");

        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });

        new GetPaymentTask(mContext, payment, "", this).execute();
        new GetTotalPriceTask(mContext, item.getId(), 0, this).execute();
    }

    @Override
    public void onGetPayment(ArrayList<Payment> list) {
        if (list == null) {
            list = new ArrayList<>();
        }
        this.list.setAdapter(new PaymentAdapter(mContext, list, isAdmin));

        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onGetTotalPrice(Long result) {
        // The task gives -1 when the server has no total.
        if (result != null && result >= 0) {
            tv_total_price.setText(getString(R.string.total_price, String.format("%,d", result)));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_payment, menu);
        menu.findItem(R.id.action_add).setVisible(isAdmin);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_add:
                // Products of payment_gb 1 for every user_gb; the choice is made in onGetProduct.
                new GetProductTask(mContext, 1, -1, this).execute();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onGetProduct(ArrayList<Product> list) {
        if (list == null || list.size() == 0) {
            ToastUtil.show(mContext, getString(R.string.no_product_msg));
            return;
        }

        final ProductAdapter adapter = new ProductAdapter(mContext, list, true);
        ListView listView = new ListView(mContext);
        listView.setAdapter(adapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.give_service);
        builder.setView(listView);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Product product = adapter.getSelectItem();
                if (product != null) {
                    new AddPaymentTask(mContext, product.getInapp_id(), product.getPayment_gb(), true, item, PaymentActivity.this).execute();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    @Override
    public void onAddPayment(RequestResult requestResult) {
        if (requestResult != null && "0".equals(requestResult.get_STATUS())) {
            ToastUtil.show(mContext, getString(R.string.add_success_msg));
            refresh();
        } else {
            ToastUtil.show(mContext, getString(R.string.add_fail_msg));
        }
    }
}
