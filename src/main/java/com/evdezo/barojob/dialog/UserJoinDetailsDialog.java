/*
 * Shows one user's join details, including type, name, phone, id, message and status, and lets
 * admins change that status. onCreateDialog fills the view from the User given to the constructor
 * and uses initUserSt to render the status code. It also clears a matching push notification. For
 * admins, onStart rewires the positive button to open a three-choice status picker, and each
 * choice starts UpdateUserStTask. The task's callback, onUpdateUserSt, updates the local user and
 * label on success, shows a toast either way, and forwards the result to the StoreAdapter given at
 * construction.
 */
package com.evdezo.barojob.dialog;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.R;
import com.evdezo.barojob.adapter.StoreAdapter;
import com.evdezo.barojob.asyncTask.UpdateUserStTask;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.ToastUtil;

public class UserJoinDetailsDialog extends DialogFragment implements UpdateUserStTask.IUpdateUserStListener{
    private Context context;
    private User user = new User();
    /**
     * This may be null. onUpdateUserSt forwards results to it only when it is set.
     */
    private StoreAdapter userJoinManagementAdapter;
    private TextView tv_user_st;
    private NotificationManager manager;

    public UserJoinDetailsDialog(Context context, User user, StoreAdapter userJoinManagementAdapter) {
        this.context = context;
        this.user = user;
        this.userJoinManagementAdapter = userJoinManagementAdapter;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_user_join_details, null);
        TextView tv_user_gb = (TextView) view.findViewById(R.id.tv_user_gb);
        // A user_gb of 1 shows the enterprise label. Any other value shows the common label.
        if(user.getUser_gb() == 1) {
            tv_user_gb.setText(R.string.enterprise);
        } else {
            tv_user_gb.setText(R.string.common);
        }
        ((TextView) view.findViewById(R.id.tv_user_nm)).setText(user.getUser_nm());
        ((TextView) view.findViewById(R.id.tv_phone)).setText(PhoneNumberUtils.formatNumber(user.getPhone()));
        ((TextView) view.findViewById(R.id.tv_user_id)).setText(user.getUser_id());
        TextView tv_msg = (TextView) view.findViewById(R.id.tv_msg);
        // A null or empty message shows "-" so the row is never blank.
        if(user.getMsg() != null && !user.getMsg().equals("")) {
            tv_msg.setText(user.getMsg());
        } else {
            tv_msg.setText("-");
        }
        TextView tv_birthday = (TextView) view.findViewById(R.id.tv_birthday);

        tv_user_st = (TextView) view.findViewById(R.id.tv_user_st);
        // tv_user_st must be assigned first, because initUserSt writes to it.
        initUserSt();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(user.getUser_nm());

        builder.setView(view);
        // The listener is empty, but an AlertDialog button still dismisses the dialog after its
        // listener runs.
        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // The Modify button is added only when the current user's admin flag is "Y". onStart
        // checks the same flag before rewiring it.
        if("Y".equals(MainApplication.mUser.getAdmin_fl())) {
            // This listener never fires. onStart replaces the button's click handling, so a tap
            // opens the status picker instead of closing the dialog.
            builder.setPositiveButton(R.string.modify, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }

        // If a stored push item of type "2" matches this user, the notification with id
        // NOTIFICATION_ID is cancelled and the stored item is reset.
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(MainApplication.mPreferOptions.isPushItem("2", user.getId())) {
            manager.cancel(StaticValues.NOTIFICATION_ID);
            MainApplication.mPreferOptions.initPushItem();
        }

        return builder.create();
    }

    /**
     * Maps the status code to a label and colour. "R" shows regular_member in colorPrimary, "S"
     * shows join_stand_by in colorAccent, and "P" shows join_postpone in darkgray. Any other code
     * leaves the label as it was. This is called during creation and again after a successful
     * update.
     */
    public void initUserSt() {

        if(user.getUser_st().equals("R")) {
            tv_user_st.setText(getContext().getString(R.string.regular_member));
            tv_user_st.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
        } else if(user.getUser_st().equals("S")) {
            tv_user_st.setText(getContext().getString(R.string.join_stand_by));
            tv_user_st.setTextColor(getContext().getResources().getColor(R.color.colorAccent));
        } else if(user.getUser_st().equals("P")) {
            tv_user_st.setText(getContext().getString(R.string.join_postpone));
            tv_user_st.setTextColor(getContext().getResources().getColor(R.color.darkgray));
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // This is the same admin check as in onCreateDialog, so the positive button is rewired
        // only when it was added.
        if("Y".equals(MainApplication.mUser.getAdmin_fl())) {
            //여기서 부터는 alertDialog.show() 를 하여 AlertDialog가 만들어 진 후 호출 된다.
            AlertDialog dialog = (AlertDialog) getDialog();
            // getDialog returns null when the fragment runs without a dialog. In that case nothing
            // is rewired.
            if (dialog != null) {
                Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                // Setting a View listener on the button replaces AlertDialog's own handler. The
                // tap then opens the picker and leaves the details dialog open.
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        final String[] items = new String[3];
                        items[0] = getContext().getString(R.string.regular_member);
                        items[1] = getContext().getString(R.string.join_stand_by);
                        items[2] = getContext().getString(R.string.join_postpone);

                        // which is the tapped index, in the same order as items: 0 sends "R", 1
                        // sends "S" and 2 sends "P". For example, tapping the second row starts a
                        // task with "S" for this user's id.
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    // Each task reports back to this dialog through
                                    // onUpdateUserSt.
                                    new UpdateUserStTask(getContext(), String.valueOf(user.getId()), "R", UserJoinDetailsDialog.this).execute();
                                } else if (which == 1) {
                                    new UpdateUserStTask(getContext(), String.valueOf(user.getId()), "S", UserJoinDetailsDialog.this).execute();
                                } else if (which == 2) {
                                    new UpdateUserStTask(getContext(), String.valueOf(user.getId()), "P", UserJoinDetailsDialog.this).execute();
                                }
                            }
                        });
                        builder.show();
                    }
                });
            }
        }
    }

    @Override
    public void onUpdateUserSt(RequestResult requstResult, String userPk, String userSt) {

        // A null result ends here, with no toast and nothing forwarded to the adapter.
        if(requstResult != null) {

            // A status of "0" counts as success. Any other value shows the failure toast and
            // leaves the local user unchanged.
            if("0".equals(requstResult.get_STATUS())) {
                // Only a callback whose userPk matches this user's id updates the stored status
                // and the label.
                if(userPk.equals(String.valueOf(user.getId()))) {
                    user.setUser_st(userSt);
                    initUserSt();
                }
                ToastUtil.show(getContext(), getContext().getString(R.string.update_user_st_success_msg));
            } else {
                ToastUtil.show(getContext(), getContext().getString(R.string.update_user_st_fail_msg));
            }

            // The result is forwarded with the same arguments whether or not the update succeeded.
            if(userJoinManagementAdapter != null) {
                userJoinManagementAdapter.onUpdateUserSt(requstResult, userPk, userSt);
            }
        }
    }
}
