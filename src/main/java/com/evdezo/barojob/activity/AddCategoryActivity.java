package com.evdezo.barojob.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.evdezo.barojob.R;
import com.evdezo.barojob.asyncTask.AddCategoryTask;
import com.evdezo.barojob.asyncTask.UpdateCategoryTask;
import com.evdezo.barojob.model.Category;
import com.evdezo.barojob.utils.ToastUtil;

/**
 * Adds a category, or renames the one passed as "item". The save task closes the screen.
 */
public class AddCategoryActivity extends AppCompatActivity {

    private Context mContext;

    private EditText et_category_nm;

    private Category item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_category);

        mContext = this;

        item = (Category) getIntent().getSerializableExtra("item");

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);

        et_category_nm = (EditText) findViewById(R.id.et_category_nm);

        if (item == null) {
            setTitle(getString(R.string.category) + " " + getString(R.string.add));
        } else {
            setTitle(getString(R.string.category) + " " + getString(R.string.modify));
            et_category_nm.setText(item.getCategory_nm());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_admin_add, menu);
        // deleting is done from the category list
        menu.findItem(R.id.action_delete).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_confirm:
                String category_nm = et_category_nm.getText().toString().trim();
                if ("".equals(category_nm)) {
                    et_category_nm.requestFocus();
                    ToastUtil.show(mContext, getString(R.string.input_category_nm_msg));
                    return false;
                }

                Category category = new Category();
                category.setCategory_nm(category_nm);
                if (item == null) {
                    new AddCategoryTask(mContext, category).execute();
                } else {
                    category.setId(item.getId());
                    new UpdateCategoryTask(mContext, category).execute();
                }
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
