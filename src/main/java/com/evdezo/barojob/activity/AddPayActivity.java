/*
 * Reads three spinners and a salary field, checks the salary against StaticValues.MIN_SALARY, and
 * on confirm sends a Pay for the address passed in as "selectAddress" through AddPayTask. An
 * hourly rate must be at least MIN_SALARY, and a daily rate at least the chosen hours times it.
 * The confirm branch returns false on any failed check, so nothing is sent. The shared menu's
 * delete action is hidden on this screen.
 */
package com.evdezo.barojob.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.evdezo.barojob.R;
import com.evdezo.barojob.asyncTask.AddPayTask;
import com.evdezo.barojob.model.Address;
import com.evdezo.barojob.model.Pay;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.ToastUtil;

public class AddPayActivity extends AppCompatActivity implements View.OnClickListener {

    private Spinner sp_type;
    private Spinner sp_work_time;
    private Spinner sp_salary_gb;

    private EditText et_salary;

    private Context mContext;
    /**
     * Only its code is used, as the Pay's address code.
     */
    private Address selectAddress;

    private MenuItem action_confirm;
    private MenuItem action_delete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_pay);
        mContext = this;

        Intent intent = getIntent();
        selectAddress = (Address) intent.getSerializableExtra("selectAddress");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Show back icon
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);

        sp_type = (Spinner)findViewById(R.id.sp_type);
        sp_work_time = (Spinner)findViewById(R.id.sp_work_time);
        sp_salary_gb = (Spinner)findViewById(R.id.sp_salary_gb);
        et_salary = (EditText)findViewById(R.id.et_salary);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;


            case R.id.action_confirm:

                String type="";
                // Spinner position 0 maps to "w" and 1 to "h"; any other position leaves type
                // empty.
                if(sp_type.getSelectedItemPosition() == 0){
                    type = "w";
                }else if(sp_type.getSelectedItemPosition() == 1){
                    type = "h";
                }

                // Spinner entries carry the "시간" unit, which is stripped before parsing, so "8시간"
                // becomes 8.
                int work_time = Integer.valueOf(sp_work_time.getSelectedItem().toString().trim().replace("시간",""));
                int salary_gb=1;
                // The pay basis is matched by its label: "시급" gives 1, "일급" gives 2, and anything
                // else falls back to 1.
                String salary_gb_name =  sp_salary_gb.getSelectedItem().toString();
                if(salary_gb_name.equals("시급")){
                    salary_gb = 1;
                }else if(salary_gb_name.equals("일급")){
                    salary_gb = 2;
                }else{
                    salary_gb = 1;
                }

                String salary_value = et_salary.getText().toString();
                int salary=0;

                // An empty or non-numeric salary refocuses the field and returns false before any
                // Pay is built.
                if(salary_value == null || salary_value.equals("")){
                    et_salary.requestFocus();
                    ToastUtil.show(mContext,"급여를 입력해주세요.");
                    return false;
                }else{
                    try {
                        salary = Integer.valueOf(salary_value.trim());
                    } catch (NumberFormatException e) {
                        et_salary.requestFocus();
                        ToastUtil.show(mContext,"급여를 입력해주세요.");
                        return false;
                    }
                }

                // 시급 유효성 체크
                if(salary_gb == 1){
                    if(salary < StaticValues.MIN_SALARY){
                        ToastUtil.show(mContext," 최저시급(6470원) 이상을 입력해주세요.");
                        return false;
                    }
                }
                else if(salary_gb == 2){

                // The daily minimum scales with the hours: with work_time 8 it is 8 times
                // MIN_SALARY, and this computed figure is what the toast shows.
                int minSalary = work_time*StaticValues.MIN_SALARY;

                    if(salary < minSalary){
                        ToastUtil.show(mContext," 최저시급(" + minSalary + "원) 이상을 입력해주세요.");
                        return false;
                    }
                }


                // Reached only after every check passes; the task runs in the background and
                // nothing here waits on its result.
                Pay pay= new Pay();
                pay.setWork_time(work_time);
                pay.setSalary_gb(salary_gb);
                pay.setSalary(salary);
                pay.setAddress_code(selectAddress.getCode());
                pay.setType(type);

                AddPayTask task = new AddPayTask(mContext,pay);
                task.execute();
                break;

            case R.id.action_delete:
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage(R.string.del_q);

                builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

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
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_admin_add, menu);
        action_delete = menu.findItem(R.id.action_delete);
        // Hidden so that the shared admin menu offers only confirm on this screen.
        action_delete.setVisible(false);
        action_confirm = menu.findItem(R.id.action_confirm);
        return true;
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

}
