/*
 * Lists Category rows with an optional name filter. getCount and getItem rescan the full list on
 * every call and count only names that contain the search text, so positions refer to the filtered
 * view. The edit button or a row tap opens AddCategoryActivity with that row's category. The
 * delete button asks for confirmation before running DelCategoryTask with this adapter as the
 * listener. onDelCategory reports the outcome and, on success, asks the hosting
 * CategoryManagementActivity to refresh.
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
import android.widget.Button;
import android.widget.TextView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.AddCategoryActivity;
import com.evdezo.barojob.activity.CategoryManagementActivity;
import com.evdezo.barojob.asyncTask.DelCategoryTask;
import com.evdezo.barojob.model.Category;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.utils.ToastUtil;

import java.util.ArrayList;

public class CategoryAdapter extends ArrayAdapter<Category>
        implements DelCategoryTask.IDelCategoryListener {

    private Context context;
    private ArrayList<Category> items;

    private String searchText = "";

    public CategoryAdapter(Context context, ArrayList<Category> items) {
        super(context, R.layout.adapter_category, items);
        this.context = context;
        this.items = items;
    }

    /**
     * A search text that is blank after trimming shows everything. Otherwise the untrimmed text is
     * matched case-sensitively as a substring. Example: names Cook, Cooking and Driver with search
     * "Cook" give a count of 2.
     */
    @Override
    public int getCount() {

        if (searchText.trim().equals("")) {
            return items.size();
        } else {
            int size = 0;

            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getCategory_nm().contains(searchText)) {
                    size++;
                }
            }

            return size;
        }
    }

    @Override
    public Category getItem(int position) {
        if (searchText.trim().equals("")) {
            return items.get(position);
        } else {
            // p counts the matches seen so far, and the match whose filtered index equals position
            // is returned. Example: with the names above and search "Cook", position 1 returns
            // Cooking.
            int p = 0;

            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getCategory_nm().contains(searchText)) {
                    if (position == p) {
                        return items.get(i);
                    } else {
                        p++;
                    }
                }
            }

            // Reached only when position is not below the number of matches; the base adapter then
            // answers by the unfiltered position.
            return super.getItem(position);
        }
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View rowView = convertView;

        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.adapter_category, parent, false);
        }

        final TextView tv_category_nm = (TextView) rowView.findViewById(R.id.tv_category_nm);
        final Button btn_edit = (Button) rowView.findViewById(R.id.btn_edit);
        final Button btn_del = (Button) rowView.findViewById(R.id.btn_del);

        // getItem is filtered, so the label and the buttons below all use the category at this
        // filtered position.
        tv_category_nm.setText(getItem(position).getCategory_nm());

        btn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), AddCategoryActivity.class);
                intent.putExtra("item", getItem(position));

                getContext().startActivity(intent);
            }
        });

        btn_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
                dialog.setMessage(R.string.del_q);
                dialog.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The id is read when the user confirms, so it comes from the filtered
                        // item at that moment; the result comes back in onDelCategory.
                        new DelCategoryTask(getContext(), getItem(position).getId(), CategoryAdapter.this).execute();
                    }
                });
                dialog.setNegativeButton(R.string.cancel, null);
                dialog.show();
            }
        });

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), AddCategoryActivity.class);
                intent.putExtra("item", getItem(position));

                getContext().startActivity(intent);
            }
        });

        return rowView;
    }

    /**
     * Re-binding after the change makes getCount and getItem apply the new filter at once.
     */
    public void setSearchText(String searchText) {
        this.searchText = searchText;
        notifyDataSetChanged();
    }

    /**
     * A null result and any status other than "0" are both reported as a failed delete.
     */
    @Override
    public void onDelCategory(RequestResult result) {
        if (result != null) {
            if ("0".equals(result.get_STATUS())) {
                ((CategoryManagementActivity) getContext()).refresh();
                ToastUtil.show(getContext(), getContext().getString(R.string.del_success_msg));
            } else {
                ToastUtil.show(getContext(), getContext().getString(R.string.del_fail_msg));
            }
        } else {
            ToastUtil.show(getContext(), getContext().getString(R.string.del_fail_msg));
        }
    }

}
