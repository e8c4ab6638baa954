package com.evdezo.barojob.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.adapter.CategoryAdapter;
import com.evdezo.barojob.asyncTask.GetCategoryAllTask;
import com.evdezo.barojob.model.Category;

import java.util.ArrayList;

/**
 * Admin list of the listing categories, searchable by name. Rows are edited or deleted through
 * CategoryAdapter; the menu adds a category. Loading also refreshes the category cache.
 */
public class CategoryManagementActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, GetCategoryAllTask.IGetCategoryAllListener, TextWatcher {

    private Context mContext;

    private EditText et_search;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_management_list);

        mContext = this;

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
        setTitle(R.string.category_management);

        et_search = (EditText) findViewById(R.id.et_search);
        et_search.addTextChangedListener(this);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        list = (ListView) findViewById(android.R.id.list);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // the edit screen is opened without a result, so the list reloads on every return
        refresh();
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    public void refresh() {
        swipeRefreshLayout.setRefreshing(true);
        new GetCategoryAllTask(mContext, this).execute();
    }

    @Override
    public void onGetCategoryAll(ArrayList<Category> resultList) {
        swipeRefreshLayout.setRefreshing(false);
        if (resultList == null) return;

        CategoryAdapter adapter = new CategoryAdapter(mContext, resultList);
        adapter.setSearchText(et_search.getText().toString());
        list.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_management, menu);
        menu.findItem(R.id.action_multiple).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_add:
                startActivity(new Intent(mContext, AddCategoryActivity.class));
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
            ((CategoryAdapter) list.getAdapter()).setSearchText(s.toString());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
