/*
 * Shows a fixed-title authority list backed by an AuthorityAdapter that starts from an empty list,
 * with confirm and close buttons that both only dismiss. The dialog is the list's touch listener
 * and returns false, so touches still reach the list. It also implements TextWatcher, but
 * onCreateDialog attaches it to no view. mContext is set only by the one-argument constructor,
 * which the builder and adapter both need.
 */
package com.evdezo.barojob.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.adapter.AuthorityAdapter;

import java.util.ArrayList;

public class SettingGroupHeadAuthorityDialog extends DialogFragment implements TextWatcher, View.OnTouchListener{
    private Context mContext;
    private ListView list;

    public SettingGroupHeadAuthorityDialog() {
    }

    public static SettingGroupHeadAuthorityDialog newInstance() {

        Bundle args = new Bundle();

        SettingGroupHeadAuthorityDialog fragment = new SettingGroupHeadAuthorityDialog();
        fragment.setArguments(args);
        return fragment;
    }

    public SettingGroupHeadAuthorityDialog(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_setting_group_head_authority, null);

        list 										= (ListView) view.findViewById(android.R.id.list);
        list.setOnTouchListener(this);

        // The adapter gets a new empty list, so the dialog opens with no rows whichever
        // constructor built it.
        AuthorityAdapter adapter						= new AuthorityAdapter(mContext, new ArrayList<>());
        list.setAdapter(adapter);

        AlertDialog.Builder builder 				= new AlertDialog.Builder(mContext);
        // The title is a string literal rather than a resource, so it does not follow the device
        // locale.
        builder.setTitle("개발1팀 권한 설정");

        builder.setView(view);

        // Confirm and close both just dismiss. Nothing is read back from the adapter when confirm
        // is pressed.
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });

        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
        return builder.create();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        list.getAdapter();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // false leaves the touch unconsumed for the list.
        return false;
    }
}
