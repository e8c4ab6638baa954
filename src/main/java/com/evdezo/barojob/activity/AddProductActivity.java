/*
 * Adds or edits an in-app product through a form. An existing Product in the "item" extra switches
 * the screen to edit mode, filling the fields and showing the delete action. Confirm validates the
 * four text fields, builds a new Product and runs AddProductTask or UpdateProductTask with this
 * activity as listener. A success status closes the screen with RESULT_OK so the caller can
 * refresh. Delete asks for confirmation, then hands the loaded product to DelProductTask.
 */
package com.evdezo.barojob.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Spinner;

import com.evdezo.barojob.R;
import com.evdezo.barojob.asyncTask.AddProductTask;
import com.evdezo.barojob.asyncTask.DelProductTask;
import com.evdezo.barojob.asyncTask.UpdateProductTask;
import com.evdezo.barojob.model.Product;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.CropImageUtil;
import com.evdezo.barojob.utils.ToastUtil;

public class AddProductActivity extends AppCompatActivity implements View.OnClickListener
        ,AddProductTask.IAddProductListener
        ,UpdateProductTask.IUpdateProductListener
        ,CropImageUtil.ICropImageListener {

    private Context mContext;
    /**
     * Replaced in onCreate by the "item" extra, so null means add mode; onCreateOptionsMenu and
     * confirm both test it.
     */
    private Product item = new Product();
    private User user = new User();

    private MenuItem action_confirm;
    private MenuItem action_delete;

    private AppCompatEditText et_product_nm,et_product_value,et_price,et_inapp_id;
    private Spinner sp_product_user_gb;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_product);
        mContext = this;

        Intent intent = getIntent();
        item = (Product) intent.getSerializableExtra("item");
        user = (User) intent.getSerializableExtra("user");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Show back icon
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);


        et_product_nm = (AppCompatEditText)findViewById(R.id.et_product_nm);
        et_product_value = (AppCompatEditText)findViewById(R.id.et_product_value);
        et_price = (AppCompatEditText)findViewById(R.id.et_price);
        et_inapp_id = (AppCompatEditText)findViewById(R.id.et_inapp_id);


        sp_product_user_gb = (Spinner)findViewById(R.id.sp_product_user_gb);

        if(item == null) {
            setTitle(getString(R.string.product) + " " +getString(R.string.add));
        }else{

            setTitle(getString(R.string.product) + " " +getString(R.string.modify));

            getSupportActionBar().setSubtitle(item.getProduct_nm());

            et_product_nm.setText(item.getProduct_nm());
            et_price.setText(String.valueOf(item.getPrice()));
            et_product_value.setText(String.valueOf(item.getProduct_value()));
            et_inapp_id.setText(item.getInapp_id());

            // The spinner position stores product_user_gb directly, so a negative value leaves the
            // default selection.
            if(item.getProduct_user_gb() >= 0) {
                sp_product_user_gb.setSelection(item.getProduct_user_gb());
            }

        }

    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_admin_add, menu);
        action_delete = menu.findItem(R.id.action_delete);
        action_confirm = menu.findItem(R.id.action_confirm);
        // Delete applies only to an existing product, so it is shown only in edit mode.
        action_delete.setVisible(item != null);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case R.id.action_confirm:


                // Checks run in the order name, price, increase count, in-app id; the first blank
                // one shows its message and returns false. Name and in-app id are sent untrimmed,
                // since only the blank test trims them.
                String product_nm =  et_product_nm.getText().toString();

                if("".equals(product_nm.trim())){
                    ToastUtil.show(mContext,getString(R.string.input_product_nm_msg));
                    return false;
                }

                String price =  et_price.getText().toString().trim();
                if("".equals(price.trim())){
                    ToastUtil.show(mContext,getString(R.string.input_price_msg));
                    return false;
                }

                String product_value =  et_product_value.getText().toString().trim();
                if("".equals(product_value.trim())){
                    ToastUtil.show(mContext,"증가수를 입력해주세요.");
                    return false;
                }

                String inapp_id =  et_inapp_id.getText().toString();
                if("".equals(inapp_id.trim())){
                    ToastUtil.show(mContext,"인앱 아이디를 입력해주세요.");
                    return false;
                }

                // The selected spinner position is sent as product_user_gb, matching how onCreate
                // restores it.
                int selectItemPosition = sp_product_user_gb.getSelectedItemPosition();

                    Product product = new Product();
                    product.setProduct_nm(product_nm);
                    // Price and increase count are parsed only here, so text like "1.5" passes the
                    // blank check but fails here with the same message.
                    try {
                        product.setPrice(Integer.valueOf(price));
                    } catch (NumberFormatException e) {
                        ToastUtil.show(mContext,getString(R.string.input_price_msg));
                        return false;
                    }
                    try {
                        product.setProduct_value(Integer.valueOf(product_value));
                    } catch (NumberFormatException e) {
                        ToastUtil.show(mContext,"증가수를 입력해주세요.");
                        return false;
                    }
                    product.setInapp_id(inapp_id);
                    // payment_gb is 1 for every product saved from this form.
                    product.setPayment_gb(1);
                    product.setProduct_user_gb(selectItemPosition);

                    // The MenuItem parameter shadows the field, so this.item is needed to tell add
                    // from edit; an update carries the existing id.
                    if(this.item == null) {
                        AddProductTask task = new AddProductTask(mContext, product, this);
                        task.execute();
                    }else{
                        product.setId(this.item.getId());
                        UpdateProductTask task = new UpdateProductTask(mContext, product, this);
                        task.execute();
                    }


                break;

            case R.id.action_delete:
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage(R.string.del_q);

                builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // AddProductActivity.this.item is the loaded product, not the tapped menu
                        // item.
                        DelProductTask task = new DelProductTask(mContext, AddProductActivity.this.item);
                        task.execute();
                    }
                });

                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

                builder.show();
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAddProduct(RequestResult requestResult, Product item) {
        // A null result shows nothing and keeps the screen open; status "0" means success, and any
        // other status shows the failure toast and leaves the form for a retry.
        if(requestResult != null) {

            if("0".equals(requestResult.get_STATUS())) {
                ToastUtil.show(mContext,getString(R.string.add_success_msg));
                setResult(RESULT_OK);
                finish();
            }else{
                ToastUtil.show(mContext,getString(R.string.add_fail_msg));
            }
        }
    }

    @Override
    public void onUpdateProduct(RequestResult requestResult, Product item) {
        if(requestResult != null) {

            // Uses the same status rule as onAddProduct, with the update messages.
            if("0".equals(requestResult.get_STATUS())) {
                ToastUtil.show(mContext,getString(R.string.update_success_msg));
                setResult(RESULT_OK);
                finish();
            }else{
                ToastUtil.show(mContext,getString(R.string.update_fail_msg));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCropImage(String path, Bitmap bitmap) {

    }
}
