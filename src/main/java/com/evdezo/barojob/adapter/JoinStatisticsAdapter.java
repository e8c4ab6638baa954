package com.evdezo.barojob.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.model.Statistics;

import java.util.ArrayList;

/**
 * 지역별 회원가입 통계: one row per region (the "전체" total first) with its number of joined
 * members.
 */
public class JoinStatisticsAdapter extends ArrayAdapter<Statistics> {

    private ArrayList<Statistics> items = new ArrayList<>();

    /** The query these counts answer: date range (yyyyMMdd) and member type (0 = all). */
    private String startDate;
    private String endDate;
    private int userGb;

    public JoinStatisticsAdapter(Context context, ArrayList<Statistics> items, String startDate, String endDate, int userGb) {
        super(context, R.layout.adapter_statistics, items);
        this.items = items;
        this.startDate = startDate;
        this.endDate = endDate;
        this.userGb = userGb;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.adapter_statistics, parent, false);
        }

        TextView tv_code_full_nm = (TextView) convertView.findViewById(R.id.tv_code_full_nm);
        TextView tv_count = (TextView) convertView.findViewById(R.id.tv_count);

        tv_code_full_nm.setText(getItem(position).getCode_full_nm());
        tv_count.setText(getContext().getString(R.string.member_count, getItem(position).getCount()));

        return convertView;
    }

    /**
     * The rows shown (the list the fragment passed in), for the Excel export.
     */
    public ArrayList<Statistics> getItems() {
        return items;
    }
}
