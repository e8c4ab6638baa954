package com.evdezo.barojob.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.evdezo.barojob.LogoActivity;
import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.R;
import com.evdezo.barojob.asyncTask.GetFindUserTask;
import com.evdezo.barojob.asyncTask.GetMultipleLoginTask;
import com.evdezo.barojob.asyncTask.LoginAppTask;
import com.evdezo.barojob.asyncTask.UpdateFindUserTask;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.utils.DeviceUtil;
import com.evdezo.barojob.utils.EncryptUtil;
import com.evdezo.barojob.utils.ToastUtil;

import java.util.ArrayList;

/**
 * Phone and password login. The member type is taken from the radio group, or asked from the
 * server (searchMultipleLogin) when none is checked. Also hosts the find account / reset password
 * dialogs.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener, LoginAppTask.ILoginAppListener, GetMultipleLoginTask.IGetMultipleLogin, GetFindUserTask.IGetFindUserListener, UpdateFindUserTask.IUpdateFindUserListener {

    private Context mContext;

    private EditText et_phone, et_password;
    private RadioGroup rg_user_gb;
    private Button btn_login, btn_find_user;

    private String phone, password;

    // the identifiers the account was found with; reused for the password reset
    private User findUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mContext = this;

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
        setTitle(R.string.login);

        rg_user_gb = (RadioGroup) findViewById(R.id.rg_user_gb);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_password = (EditText) findViewById(R.id.et_password);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);
        btn_find_user = (Button) findViewById(R.id.btn_find_user);
        btn_find_user.setOnClickListener(this);

        // accounts are joined with the device's own number
        et_phone.setText(DeviceUtil.getMyPhoneNumberFormat(mContext));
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                phone = et_phone.getText().toString().replaceAll("-", "").trim();
                if ("".equals(phone)) {
                    et_phone.requestFocus();
                    ToastUtil.show(mContext, getString(R.string.input_phone_msg));
                    return;
                }
                password = et_password.getText().toString();
                if ("".equals(password)) {
                    et_password.requestFocus();
                    ToastUtil.show(mContext, getString(R.string.input_password_msg));
                    return;
                }

                if (rg_user_gb.getCheckedRadioButtonId() == R.id.rb_user_gb_1) {
                    login(1);
                } else if (rg_user_gb.getCheckedRadioButtonId() == R.id.rb_user_gb_2) {
                    login(2);
                } else {
                    // no type chosen: the result arrives in onGetMultipleLogin
                    new GetMultipleLoginTask(mContext, phone, this).execute();
                }
                break;
            case R.id.btn_find_user:
                showFindUserDialog();
                break;
        }
    }

    private void login(int user_gb) {
        User user = new User();
        user.setPhone(phone);
        try {
            user.setUser_pw(EncryptUtil.getEncMD5(password));
        } catch (Exception e) {
            e.printStackTrace();
        }
        user.setUser_gb(user_gb);

        new LoginAppTask(mContext, user, this).execute();
    }

    @Override
    public void onGetMultipleLogin(int userGb) {
        if (userGb == 1 || userGb == 2) {
            rg_user_gb.check(userGb == 1 ? R.id.rb_user_gb_1 : R.id.rb_user_gb_2);
            login(userGb);
        } else {
            ToastUtil.show(mContext, getString(R.string.fail_login_msg));
        }
    }

    @Override
    public void onLoginApp(ArrayList<User> userList, User user) {
        if (userList != null && userList.size() > 0) {
            if ("S".equals(userList.get(0).getUser_st())) {
                ToastUtil.show(mContext, getString(R.string.wait_join_msg));
            } else {
                MainApplication.mUser = userList.get(0);
                MainApplication.mPreferOptions.setUser(userList.get(0));

                // restart the app as the logged-in user
                Intent intent = new Intent(mContext, LogoActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("userList", userList);
                startActivity(intent);
                setResult(Activity.RESULT_OK);
                finish();
            }
        } else {
            ToastUtil.show(mContext, getString(R.string.fail_login_msg));
        }
    }

    /**
     * Asks for the member type, name and phone (plus business number and store name for a business
     * member) and looks the account up.
     */
    private void showFindUserDialog() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_find_user, null);
        final RadioGroup rg_find_user_gb = (RadioGroup) view.findViewById(R.id.rg_find_user_gb);
        final EditText et_find_user_nm = (EditText) view.findViewById(R.id.et_find_user_nm);
        final EditText et_find_phone = (EditText) view.findViewById(R.id.et_find_phone);
        final View view_business = view.findViewById(R.id.view_business);
        final EditText et_find_business_num = (EditText) view.findViewById(R.id.et_find_business_num);
        final EditText et_find_store_nm = (EditText) view.findViewById(R.id.et_find_store_nm);

        // only this device's own number, which the account was joined with
        et_find_phone.setText(DeviceUtil.getMyPhoneNumberFormat(mContext));
        et_find_phone.setEnabled(false);
        rg_find_user_gb.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                view_business.setVisibility(checkedId == R.id.rb_find_user_gb_1 ? View.VISIBLE : View.GONE);
            }
        });
        rg_find_user_gb.check(R.id.rb_find_user_gb_2);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.find_user);
        builder.setView(view);
        builder.setPositiveButton(R.string.find, null);
        builder.setNegativeButton(R.string.cancel, null);
        final AlertDialog dialog = builder.show();
        // set after show() so an incomplete form keeps the dialog open
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String user_nm = et_find_user_nm.getText().toString().trim();
                if ("".equals(user_nm)) {
                    et_find_user_nm.requestFocus();
                    ToastUtil.show(mContext, getString(R.string.input_user_nm_msg));
                    return;
                }
                String findPhone = et_find_phone.getText().toString().replaceAll("-", "").trim();
                if ("".equals(findPhone)) {
                    et_find_phone.requestFocus();
                    ToastUtil.show(mContext, getString(R.string.input_phone_msg));
                    return;
                }

                User user = new User();
                user.setUser_nm(user_nm);
                user.setPhone(findPhone);
                if (rg_find_user_gb.getCheckedRadioButtonId() == R.id.rb_find_user_gb_1) {
                    user.setUser_gb(1);
                    user.setBusiness_num(et_find_business_num.getText().toString().replaceAll("-", "").trim());
                    user.setStore_nm(et_find_store_nm.getText().toString().trim());
                } else {
                    user.setUser_gb(2);
                }
                findUser = user;
                dialog.dismiss();

                new GetFindUserTask(mContext, user, LoginActivity.this).execute();
            }
        });
    }

    @Override
    public void onGetFindUser(ArrayList<User> list) {
        if (list == null) {
            ToastUtil.show(mContext, getString(R.string.find_user_fail_msg));
        } else if (list.size() == 0) {
            ToastUtil.show(mContext, getString(R.string.no_find_user_msg));
        } else {
            showResetPasswordDialog(list.get(0));
        }
    }

    /**
     * Shows the account found and asks for a new password.
     */
    private void showResetPasswordDialog(User found) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_reset_password, null);
        final EditText et_new_password = (EditText) view.findViewById(R.id.et_new_password);
        final EditText et_new_password_confirm = (EditText) view.findViewById(R.id.et_new_password_confirm);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.find_user);
        builder.setMessage(getString(R.string.find_user_result_msg, found.getUser_nm(), found.getPhone()));
        builder.setView(view);
        builder.setPositiveButton(R.string.change_password, null);
        builder.setNegativeButton(R.string.cancel, null);
        final AlertDialog dialog = builder.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newPassword = et_new_password.getText().toString();
                if ("".equals(newPassword)) {
                    et_new_password.requestFocus();
                    ToastUtil.show(mContext, getString(R.string.input_password_msg));
                    return;
                }
                String newPasswordConfirm = et_new_password_confirm.getText().toString();
                if ("".equals(newPasswordConfirm)) {
                    et_new_password_confirm.requestFocus();
                    ToastUtil.show(mContext, getString(R.string.input_password_confirm_msg));
                    return;
                }
                if (!newPassword.equals(newPasswordConfirm)) {
                    ToastUtil.show(mContext, getString(R.string.no_match_password_msg));
                    return;
                }

                try {
                    findUser.setUser_pw(EncryptUtil.getEncMD5(newPassword));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();

                new UpdateFindUserTask(mContext, findUser, LoginActivity.this).execute();
            }
        });
    }

    @Override
    public void onUpdateFindUser(RequestResult result) {
        if (result != null && "0".equals(result.get_STATUS())) {
            ToastUtil.show(mContext, getString(R.string.change_password_success_msg));
            // ready to log in with the new password
            et_phone.setText(findUser.getPhone());
            rg_user_gb.check(findUser.getUser_gb() == 1 ? R.id.rb_user_gb_1 : R.id.rb_user_gb_2);
            et_password.setText("");
            et_password.requestFocus();
        } else {
            ToastUtil.show(mContext, getString(R.string.change_password_fail_msg));
        }
    }
}
