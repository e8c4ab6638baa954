/*
 * Shows the locations passed to the constructor through SelectedLocationAdapter, with an optional
 * title and a single close button. It uses the same selected-member layout as the beacon and
 * friend dialogs. The dialog is both the list's touch listener and an argument to the adapter.
 * Context, items and title all come from the three-argument constructor, and the no-arg path
 * leaves the context unset.
 */
package com.evdezo.barojob.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.adapter.SelectedLocationAdapter;
import com.evdezo.barojob.model.Location;

import java.util.ArrayList;

public class SelectedLocationDialog extends DialogFragment implements View.OnTouchListener{
    private Context mContext;
    private ListView list;


    /**
     * The constructor replaces this list. The default keeps the value non-null for the adapter.
     */
    private ArrayList<Location> items		= new ArrayList<Location>();
    private String title = "";

    public SelectedLocationDialog() {
    }

    public SelectedLocationDialog(Context mContext, ArrayList<Location> items, String title) {
        this.mContext					= mContext;
        this.items						= items;
        this.title						= title;
    }

    public static SelectedLocationDialog newInstance() {

        Bundle args = new Bundle();

        SelectedLocationDialog fragment = new SelectedLocationDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_selected_member, null);

        list 										= (ListView) view.findViewById(android.R.id.list);
        list.setOnTouchListener(this);

        SelectedLocationAdapter adapter						= new SelectedLocationAdapter(mContext, items, this);
        list.setAdapter(adapter);

        AlertDialog.Builder builder 				= new AlertDialog.Builder(mContext);
        // A null or blank title is skipped rather than shown.
        if(title != null && !title.equals("")) {
            builder.setTitle(title);
        }

        builder.setView(view);

        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });

        // Row 0 is marked checked, including when there are no rows.
        list.setItemChecked(0, true);

        return builder.create();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // No touch is consumed here. The list still receives every event.
        return false;
    }
}
