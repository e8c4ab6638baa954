/*
 * Shows groups for multiple selection in an AlertDialog hosted by a DialogFragment, using
 * SelectGroupMultipleAdapter over the list given to the constructor. onCreateDialog inflates the
 * same dialog_select_group layout as the single-choice dialog. It passes the adapter both a
 * context and this fragment, and adds Confirm and Close buttons. Both buttons only call dismiss,
 * so this class hands no result back itself. Touching the list hides the soft keyboard for the
 * search field.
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
import com.evdezo.barojob.adapter.SelectGroupMultipleAdapter;
import com.evdezo.barojob.model.Group;
import com.evdezo.barojob.myUtils.KeyboardUtil;

import java.util.ArrayList;

public class SelectGroupMultipleDialog extends DialogFragment implements TextWatcher, View.OnTouchListener {

    private Context mContext;
    private ArrayList<Group> items = new ArrayList<>();
    private EditText et_search;
    private ListView list;

    public static SelectGroupMultipleDialog newInstance() {
        SelectGroupMultipleDialog frag = new SelectGroupMultipleDialog();
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }

    public SelectGroupMultipleDialog() {
    }

    public SelectGroupMultipleDialog(Context context, ArrayList<Group> items) {
        this.mContext = context;
        // The caller's list object is kept rather than copied, so the adapter works on the
        // caller's own Group instances.
        this.items = items;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_select_group, null);

        et_search = (EditText) view.findViewById(R.id.et_search);
        et_search.addTextChangedListener(this);
        list = (ListView) view.findViewById(android.R.id.list);
        list.setOnTouchListener(this);

        // Falls back to the host activity when the fragment came from newInstance or the
        // no-argument constructor, since both the adapter and the builder need a context.
        if (mContext == null) mContext = getActivity();
        SelectGroupMultipleAdapter adapter = new SelectGroupMultipleAdapter(mContext, this, items);
        list.setAdapter(adapter);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

        alertDialogBuilder.setView(view);

        alertDialogBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });

        alertDialogBuilder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });

        return alertDialogBuilder.create();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (list.getAdapter() != null) {
            String word = et_search.getText().toString();
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * Returns false so the list still scrolls and takes clicks after the keyboard is hidden.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        KeyboardUtil.hide(getActivity(), et_search);
        return false;
    }
}
