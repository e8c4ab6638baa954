/*
 * Shows the groups passed to the constructor through SettingGroupHeadAdapter, below a search
 * field, with confirm and close buttons that both only dismiss. The dialog serves three roles: it
 * watches the search text, it listens to touches on the list, and it is handed to the adapter's
 * constructor. Any touch on the list hides the soft keyboard for the search field via
 * KeyboardUtil, then lets the event through. onTextChanged reads the current search text only
 * while the list has an adapter.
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
import android.widget.EditText;
import android.widget.ListView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.adapter.SettingGroupHeadAdapter;
import com.evdezo.barojob.model.Group;
import com.evdezo.barojob.myUtils.KeyboardUtil;

import java.util.ArrayList;

public class SettingGroupHeadDialog extends DialogFragment implements TextWatcher, View.OnTouchListener{
    private Context mContext;
    private ListView list;
    private EditText et_search;


    /**
     * The adapter gets this same list object. The empty default keeps it non-null when the
     * two-argument constructor is not used.
     */
    private ArrayList<Group> items		= new ArrayList<Group>();

    public SettingGroupHeadDialog() {
    }

    public SettingGroupHeadDialog(Context mContext, ArrayList<Group> items) {
        this.mContext					= mContext;
        this.items						= items;
    }

    public static SettingGroupHeadDialog newInstance() {

        Bundle args = new Bundle();

        SettingGroupHeadDialog fragment = new SettingGroupHeadDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_select_group, null);

        // et_search must be assigned here, before any callback runs, because both onTextChanged
        // and onTouch read it.
        et_search 								= (EditText) view.findViewById(R.id.et_search);
        et_search.addTextChangedListener(this);

        list 										= (ListView) view.findViewById(android.R.id.list);
        list.setOnTouchListener(this);

        // mContext and items come from the two-argument constructor, and the dialog itself is
        // passed as the adapter's second argument.
        SettingGroupHeadAdapter adapter						= new SettingGroupHeadAdapter(mContext, this, items);
        list.setAdapter(adapter);

        AlertDialog.Builder builder 				= new AlertDialog.Builder(mContext);

        builder.setView(view);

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
        // The adapter check skips the read when no list is bound. The keyword is taken from
        // et_search, which holds the same text as s here.
        if(list.getAdapter() != null) {
            String keyWord = et_search.getText().toString();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // This runs on every touch event of the list, including moves. Returning false leaves
        // scrolling and taps to the list.
        KeyboardUtil.hide(getActivity(), et_search);
        return false;
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
