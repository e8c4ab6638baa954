/*
 * Lists Pay entries, each row showing day type, working hours, pay basis and amount. The row's
 * more view opens a confirmation dialog that runs DelPayTask on the entry's id. The adapter itself
 * is the task's IDelPay callback: on success it calls refresh on the host
 * LocationManagementActivity, and it shows a toast in either case. setSearchText stores the text
 * and requests a redraw, but getView does not read it.
 */
package com.evdezo.barojob.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.LocationManagementActivity;
import com.evdezo.barojob.activity.ModifyMyInfoActivity;
import com.evdezo.barojob.asyncTask.DelPayTask;
import com.evdezo.barojob.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.barojob.model.Pay;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class PayManagementAdapter extends ArrayAdapter<Pay> implements DelPayTask.IDelPay {

    /**
     * Only stored, returned and used to trigger a redraw in setSearchText.
     */
    private String searchText = "";
    private List<Pay> items = new ArrayList<>();
    private ImageLoader imageLoader;

    public PayManagementAdapter(Context context, ArrayList<Pay> items) {
        super(context, R.layout.adapter_pay_management, items);
        this.items = items;
        // Each adapter creates its own ImageLoader, with no_profile as the drawable it falls back
        // to.
        imageLoader=new ImageLoader(context, StaticValues.ImageType.Src);
        imageLoader.setDefaultDrawable(R.drawable.no_profile);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if(view == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.adapter_pay_management, parent, false);
        }

        TextView tvType = (TextView) view.findViewById(R.id.tv_type);
        TextView tvWorkTime = (TextView) view.findViewById(R.id.tv_work_time);
        TextView tvSalaryGb = (TextView) view.findViewById(R.id.tv_salary_gb);
        TextView tvSalary = (TextView) view.findViewById(R.id.tv_salary);

        // Type "w" and type "h" each get their own label, and any other value sets no text.
        // Because equals is called on getType, a null type throws here.
        if (getItem(position).getType().equals("w")) {
            tvType.setText("평일");
        } else if (getItem(position).getType().equals("h")) {
            tvType.setText("휴일");
        }
        tvWorkTime.setText("근무시간 : " + getItem(position).getWork_time());
        String salaryGb = "";
        // Salary basis 1, 2 and 3 each select a label. Any other value leaves salaryGb empty, so
        // the view is cleared.
        if (getItem(position).getSalary_gb() == 1) {
            salaryGb = "시급";
        } else if (getItem(position).getSalary_gb() == 2) {
            salaryGb = "일급";
        } else if (getItem(position).getSalary_gb() == 3) {
            salaryGb = "월급";
        }
        tvSalaryGb.setText(salaryGb);
        // The amount is concatenated as is, without grouping: 12000 shows as "12000원".
        tvSalary.setText(getItem(position).getSalary() + "원");

        view.findViewById(R.id.view_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
                dialog.setMessage(R.string.del_q);
                dialog.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The position is resolved when the user confirms, and this adapter
                        // receives the result through onDelPay.
                        new DelPayTask(getContext(), getItem(position).getId(), PayManagementAdapter.this).execute();
                    }
                });
                dialog.setNegativeButton(R.string.cancel, null);
                dialog.show();
            }
        });
        return view;
    }

    /**
     * Sends the Pay as the "item" extra and starts ModifyMyInfoActivity for result with
     * GO_MODIFY_MY_INFO from the host activity. The context must be an Activity, or the cast
     * throws.
     */
    private void goAdd(Pay payment) {
        Intent intent = new Intent(getContext(), ModifyMyInfoActivity.class);
        intent.putExtra("item", payment);
        ((Activity)getContext()).startActivityForResult(intent, StaticValues.GO_MODIFY_MY_INFO);
    }

    @Override
    public void onDelPay(RequestResult requestResult) {
        // Status "0" means the delete succeeded. The refresh cast requires the adapter to have
        // been built with a LocationManagementActivity context; any other context throws a
        // ClassCastException.
        if ("0".equals(requestResult.get_STATUS())) {
            ((LocationManagementActivity)getContext()).refresh();
            ToastUtil.show(getContext(), getContext().getString(R.string.del_success_msg));
        } else {
            ToastUtil.show(getContext(), getContext().getString(R.string.del_fail_msg));
        }
    }

    public String getSearchText() {
        return searchText;
    }

    /**
     * Changing the text calls notifyDataSetChanged, so the visible rows are rebound.
     */
    public void setSearchText(String searchText) {
        this.searchText = searchText;
        notifyDataSetChanged();
    }
}
