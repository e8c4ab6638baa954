/*
 * Shows a list of Group items in an AlertDialog hosted by a DialogFragment. When the user taps
 * one, it hands that group to an ISelectGroupListener and closes. The list, an optional title and
 * the listener come in through a constructor. onCreateDialog inflates dialog_select_group, binds
 * an ArrayAdapter over that same list and wires the click, so the constructor's values must be set
 * before the fragment is shown. The search field is attached as a TextWatcher and the list as a
 * touch listener, and touching the list hides the soft keyboard.
 */
package com.evdezo.barojob.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.model.Group;
import com.evdezo.barojob.myInterface.ISelectGroupListener;
import com.evdezo.barojob.myUtils.KeyboardUtil;

import java.util.ArrayList;

public class SelectGroupDialog extends DialogFragment implements TextWatcher, View.OnTouchListener {

    private Context mContext;
    /**
     * Starts empty so newInstance and the no-argument constructor still give the adapter a list;
     * the other constructors keep the caller's list object itself, which the click handler indexes
     * by position.
     */
    private ArrayList<Group> items = new ArrayList<>();
    private EditText et_search;
    private ListView list;
    /**
     * A null or empty title means the builder gets no title at all.
     */
    private String title = "";
    private boolean isEntire = true;
    private ISelectGroupListener iSelectGroupListener;

    public static SelectGroupDialog newInstance() {
        SelectGroupDialog frag = new SelectGroupDialog();
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }

    public SelectGroupDialog() {
    }

    public SelectGroupDialog(Context context, ArrayList<Group> items, ISelectGroupListener iSelectGroupListener) {
        this.mContext = context;
        this.items = items;
        this.iSelectGroupListener = iSelectGroupListener;
    }

    public SelectGroupDialog(Context context, ArrayList<Group> items, String title, boolean isEntire, ISelectGroupListener iSelectGroupListener) {
        this.mContext = context;
        this.items = items;
        this.title = title;
        this.isEntire = isEntire;
        this.iSelectGroupListener = iSelectGroupListener;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_select_group, null);

        et_search = (EditText) view.findViewById(R.id.et_search);
        et_search.addTextChangedListener(this);
        list = (ListView) view.findViewById(android.R.id.list);
        list.setOnTouchListener(this);

        // simple_list_item_1 shows each Group through its toString().
        ArrayAdapter<Group> adapter = new ArrayAdapter<Group>(getActivity(), android.R.layout.simple_list_item_1, items);
        list.setAdapter(adapter);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        if (title != null && !title.equals(""))
            alertDialogBuilder.setTitle(title);

        alertDialogBuilder.setView(view);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Position maps straight into items because the adapter is backed by that same
                // list; with no listener the tap only dismisses.
                if (iSelectGroupListener != null)
                    iSelectGroupListener.onSelectedGroup(items.get(position));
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
     * Hides the keyboard on every touch event and returns false so the ListView still handles
     * scrolling and item clicks.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        KeyboardUtil.hide(getActivity(), et_search);
        return false;
    }
}
