/*
 * Lists Payment records with product name, price and date. For admins, each row gets a cancel
 * button that asks for confirmation and then runs CancelPaymentTask on the payment's id. The
 * adapter is the task's ICancelPayment callback. Status "0" shows a success toast and refreshes
 * the host if it is a PaymentActivity; a null result or any other status shows the failure toast.
 */
package com.evdezo.barojob.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.PaymentActivity;
import com.evdezo.barojob.asyncTask.CancelPaymentTask;
import com.evdezo.barojob.model.Payment;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.myUtils.DateUtil;
import com.evdezo.barojob.utils.ToastUtil;

import java.util.ArrayList;

public class PaymentAdapter extends ArrayAdapter<Payment> implements CancelPaymentTask.ICancelPayment {

    /**
     * Holds the list given to the constructor; rows are read through getItem.
     */
    private ArrayList<Payment> items = new ArrayList<>();
    /**
     * Fixed at construction, it decides whether rows show the cancel button.
     */
    private boolean isAdmin = false;

    public PaymentAdapter(Context context, ArrayList<Payment> items, boolean isAdmin) {
        super(context, R.layout.adapter_payment, items);
        this.items = items;
        this.isAdmin = isAdmin;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if(view == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.adapter_payment, parent, false);
        }
        TextView tvProductNm = (TextView) view.findViewById(R.id.tv_product_nm);
        TextView tvPrice = (TextView) view.findViewById(R.id.tv_price);
        TextView tvCreatedTime = (TextView) view.findViewById(R.id.tv_created_time);
        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);

        tvProductNm.setText(getItem(position).getProduct_nm());
        // A positive price is formatted with grouping separators, so 12000 becomes "12,000원". A
        // zero or negative price shows a fixed label instead.
        if (getItem(position).getPayment_price() > 0) {
            tvPrice.setText(String.format("%,d", getItem(position).getPayment_price())+"원");
        }else {
            tvPrice.setText("서비스");
        }
        // The created time is passed to DateUtil as a long and formatted as year.month.day.
        tvCreatedTime.setText(DateUtil.longToFormat(getItem(position).getCreated_time(), "yyyy.MM.dd"));
        // Visibility is set in both branches because a recycled row may come from the other mode.
        // The listener is attached only for admins, and for everyone else the button is GONE.
        if (isAdmin) {
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
                    dialog.setMessage("결제를 취소 하시겠습니까?");
                    dialog.setPositiveButton("결제취소", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The position is resolved when the user confirms, and the outcome
                            // arrives in onCancelPayment.
                            new CancelPaymentTask(getContext(), getItem(position).getId(), PaymentAdapter.this).execute();
                        }
                    });
                    dialog.setNegativeButton("취소", null);
                    dialog.show();
                }
            });
            btnCancel.setVisibility(View.VISIBLE);
        } else {
            btnCancel.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onCancelPayment(RequestResult requestResult) {
        // A null result is reported the same way as a failed status.
        if (requestResult != null) {
            if ("0".equals(requestResult.get_STATUS())) {
                ToastUtil.show(getContext(), "결제가 취소되었습니다.");
                // Only a PaymentActivity host is refreshed; any other host just shows the toast.
                if (getContext() instanceof PaymentActivity) {
                    ((PaymentActivity)getContext()).refresh();
                }
            } else {
                ToastUtil.show(getContext(), "결제 취소에 실패하였습니다.");
            }
        } else {
            ToastUtil.show(getContext(), "결제 취소에 실패하였습니다.");
        }
    }
}
