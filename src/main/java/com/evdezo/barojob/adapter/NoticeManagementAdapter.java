/*
 * Lists Writing notices for management. Each row shows its content, a tap on the row opens
 * AddNoticeActivity to edit the notice, and the settings view opens a delete-or-modify dialog.
 * Delete runs DelWritingTask with the notice's id and drops the row only when the result is
 * non-null with status "0"; any other outcome leaves the list unchanged. goAdd is the shared path
 * to the editor for both the dialog and the row tap.
 */
package com.evdezo.barojob.adapter;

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
import com.evdezo.barojob.activity.AddNoticeActivity;
import com.evdezo.barojob.asyncTask.DelWritingTask;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.model.Writing;

import java.util.ArrayList;
import java.util.List;

public class NoticeManagementAdapter extends ArrayAdapter<Writing> {

    /**
     * Set only by the three-argument constructor and not read in this class.
     */
    String menuName = "";

    public NoticeManagementAdapter(Context context, ArrayList<Writing> items, String menuName) {
        super(context, R.layout.adapter_notice_management, items);
        this.menuName = menuName;
    }

    public NoticeManagementAdapter(Context context, List<Writing> items) {
        super(context, R.layout.adapter_notice_management, items);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if(view == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.adapter_notice_management, parent, false);
        }
        ((TextView) view.findViewById(R.id.tv_content)).setText(getItem(position).getContent());

        // The listener on the settings view is set on every bind, so a recycled row opens the
        // dialog for the position it now shows.
        view.findViewById(R.id.view_etc_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
                dialog.setItems(new String[]{getContext().getString(R.string.delete),getContext().getString(R.string.modify)}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which follows the array order above: 0 deletes the row's notice and drops
                        // the row, 1 opens the editor with it.
                        if(which == 0){
                            // The Writing is read once and held final, so the callback removes
                            // that exact object even if rows shift while the task runs.
                            final Writing writing = getItem(position);
                            new DelWritingTask(getContext(), writing.getId(), new DelWritingTask.OnRequestDelWritingListener() {
                                @Override
                                public void onResultDelWriting(RequestResult requestResult) {
                                    // ArrayAdapter.remove deletes the item from the backing list
                                    // and, with the default notify setting, refreshes the
                                    // ListView.
                                    if (requestResult != null && "0".equals(requestResult.get_STATUS())) remove(writing);
                                }
                            }).execute();
                        }
                        if(which == 1){
                            goAdd(getItem(position));
                        }
                    }
                });
                dialog.show();
            }
        });

        // Tapping the row outside the settings icon also opens the editor with the row's notice.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goAdd(getItem(position));
            }
        });

        return view;
    }

    /**
     * Sends the notice as the "item" extra and uses plain startActivity, so no result comes back
     * to this adapter.
     */
    private void goAdd(Writing writing) {
        Intent intent = new Intent(getContext(), AddNoticeActivity.class);
        intent.putExtra("item", writing);
        getContext().startActivity(intent);
    }

    /**
     * Returns the ArrayAdapter count unchanged, i.e. the size of the list passed in.
     */
    @Override
    public int getCount() {
        return super.getCount();
    }
}
