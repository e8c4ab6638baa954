package com.evdezo.barojob.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.asyncTask.GetCompanyTask;
import com.evdezo.barojob.model.Company;

import java.util.ArrayList;

/**
 * Company introduction: the name and description of the first company the server returns.
 */
public class CompanyIntroActivity extends AppCompatActivity implements GetCompanyTask.IGetCompany {

    private TextView tv_company_nm, tv_company_desc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_intro);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
        setTitle(R.string.company_info);

        tv_company_nm = (TextView) findViewById(R.id.tv_company_nm);
        tv_company_desc = (TextView) findViewById(R.id.tv_company_desc);

        new GetCompanyTask(this, this).execute();
    }

    @Override
    public void onGetCompany(ArrayList<Company> list) {
        if (list != null && list.size() > 0) {
            tv_company_nm.setText(list.get(0).getCompany_nm());
            tv_company_desc.setText(list.get(0).getCompany_desc());
        }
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
}
