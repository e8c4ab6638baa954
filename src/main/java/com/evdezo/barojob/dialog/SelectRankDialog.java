/*
 * Shows a list of ranks loaded by GetRankListTask and reports the user's choice through
 * ISelectRankListener. onCreateDialog inflates the view, wires the row tap and the buttons, then
 * calls refresh, which starts the task. When the task calls back OnReceived, the received list
 * replaces items and is bound to the ListView. A row tap passes the Rank at that position to the
 * listener and the delete button passes null, and both then dismiss; close only dismisses. The
 * list must be found before refresh runs, because OnReceived writes to it.
 */
package com.evdezo.barojob.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.asyncTask.GetRankListTask;
import com.evdezo.barojob.model.Rank;
import com.evdezo.barojob.myInterface.ISelectRankListener;

import java.util.ArrayList;

public class SelectRankDialog extends DialogFragment implements GetRankListTask.IRankReceivedListener {
    private Context mContext;
    private ListView list;
    private ISelectRankListener iSelectRankListener;
    /**
     * OnReceived replaces this list as a whole. Row positions index into it, and they line up with
     * the adapter because the same list object is given to both.
     */
    private ArrayList<Rank> items = new ArrayList<Rank>();


    public SelectRankDialog() {
    }

    public SelectRankDialog(Context mContext) {
        this.mContext = mContext;
    }
    /**
     * This is the only constructor that sets the listener. With the others, a choice just
     * dismisses the dialog.
     */
    public SelectRankDialog(Context mContext, ISelectRankListener iSelectRankListener) {
        this.mContext = mContext;
        this.iSelectRankListener = iSelectRankListener;
    }

    public static SelectRankDialog newInstance() {

        Bundle args = new Bundle();

        SelectRankDialog fragment = new SelectRankDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_select_rank, null);

        list 										= (ListView) view.findViewById(android.R.id.list);

        // The builder uses mContext, so the dialog must be made with a constructor that sets it.
        // newInstance and the no-arg constructor leave it unset.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.select_rank);
        builder.setView(view);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(iSelectRankListener != null) {
                    iSelectRankListener.onSelected(items.get(position));
                }
                dismiss();
            }
        });

        builder.setNeutralButton(R.string.delete, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(iSelectRankListener != null) {
                    // null stands for the delete choice, as distinct from any Rank passed on a row
                    // tap.
                    iSelectRankListener.onSelected(null);
                }
                dismiss();
            }
        });

        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });

        // This runs after list is assigned because OnReceived sets its adapter. The result arrives
        // later, so the dialog first shows with no rows.
        refresh();

        return builder.create();
    }

    private void refresh(){
        new GetRankListTask(getContext(), this).execute();
    }

    @Override
    public void OnReceived(ArrayList<Rank> items) {
        /**
         * view list
         */
        this.items = items;

        ArrayAdapter<Rank> adapter = new ArrayAdapter<Rank>(mContext, android.R.layout.simple_list_item_1, items);
        // ArrayAdapter with simple_list_item_1 shows each Rank by its toString().
        list.setAdapter(adapter);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

}
