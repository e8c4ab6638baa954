/*
 * Fills a list with placeholder file rows that do not depend on the Photo list passed in, cycling
 * three fixed images and file names by position. getView reuses recycled rows and picks the entry
 * from position % 3, so rows 0, 3, 6 and so on show the first entry.
 */
package com.evdezo.barojob.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.model.Photo;

import java.util.List;

public class FileStorageDetailsAdapter extends ArrayAdapter<Photo> {

    public FileStorageDetailsAdapter(@NonNull Context context, @NonNull List<Photo> objects) {
        super(context, R.layout.adapter_file_storage_details, objects);
    }

    @Override
    public int getCount() {
        // The row count is fixed at 51, giving 17 rows of each entry, and does not depend on the
        // constructor's list.
        return 51;
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.adapter_file_storage_details, parent, false);
        }

        final ImageView ivFile = (ImageView) v.findViewById(R.id.photo);
        TextView tvFileName = (TextView) v.findViewById(R.id.tv_file_name);

        // position % 3 cycles 0, 1, 2; e.g. row 50 gives 2, the third entry. Each branch sets both
        // image and name, so a recycled row never keeps old content.
        int p = position % 3;
        if (p == 0) {
            ivFile.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ex_writing1));
            tvFileName.setText("Lake.png");
        } else if (p == 1) {
            ivFile.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_file_hwp));
            tvFileName.setText("입사지원 한글파일.hwp");
        } else if (p == 2) {
            ivFile.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_file_excel));
            tvFileName.setText("재무제표.xlsx");
        }

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        return v;
    }
}
