package com.evdezo.barojob.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.R;
import com.evdezo.barojob.asyncTask.DelRequestTask;
import com.evdezo.barojob.fragment.RequestDetailsFragment;
import com.evdezo.barojob.model.Request;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.ToastUtil;

/**
 * Shows the listing passed as "item" in a RequestDetailsFragment. Its owner, or an admin, may edit
 * it (AddRequestActivity) or delete it; either ends this screen with RESULT_OK.
 */
public class RequestDetailsFragmentActivity extends AppCompatActivity implements DelRequestTask.IDelRequest {

    private Request item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_details_fragment);

        item = (Request) getIntent().getSerializableExtra("item");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
        setTitle(R.string.title_request_details);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, RequestDetailsFragment.newInstance(item)).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        User user = MainApplication.mUser;
        if (user != null && (user.getId() == item.getUser_id() || "Y".equals(user.getAdmin_fl()))) {
            getMenuInflater().inflate(R.menu.menu_request_details, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_modify:
                startActivityForResult(new Intent(this, AddRequestActivity.class).putExtra("item", item), StaticValues.GO_ADD_REQUEST);
                break;
            case R.id.action_delete:
                new AlertDialog.Builder(this).setMessage(R.string.del_q)
                        .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new DelRequestTask(RequestDetailsFragmentActivity.this, item.getId(),
                                        RequestDetailsFragmentActivity.this).execute();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null).show();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == StaticValues.GO_ADD_REQUEST && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onDelRequest(RequestResult result) {
        if (result != null && "0".equals(result.get_STATUS())) {
            ToastUtil.show(this, getString(R.string.del_success_msg));
            setResult(RESULT_OK);
            finish();
        } else {
            ToastUtil.show(this, getString(R.string.del_fail_msg));
        }
    }
}
