/*
 * Shows matching counts, one row per code, for a chosen date range, and exports them to an Excel
 * file. Two buttons hold the range as yyyy.MM.dd text; that text is both what the user sees and
 * what refresh reads. A date dialog writes back to whichever button opened it, as recorded in
 * date_picker. refresh checks the range and starts GetMatchingCntTask. Its callback prepends a
 * total row, installs the adapter and stops the swipe spinner, and excel later reads the rows back
 * from that adapter.
 */
package com.evdezo.barojob.fragment;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.adapter.MatchingStatisticsAdapter;
import com.evdezo.barojob.asyncTask.GetMatchingCntTask;
import com.evdezo.barojob.model.Statistics;
import com.evdezo.barojob.myUtils.ExcelUtil;
import com.evdezo.barojob.utils.ToastUtil;
import com.evdezo.barojob.widget.MainFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("ValidFragment")
public class MatchingStatisticsFragment extends MainFragment implements View.OnClickListener
        , SwipeRefreshLayout.OnRefreshListener, DatePickerDialog.OnDateSetListener, GetMatchingCntTask.IGetMatchingCnt {

    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView list;
    private Button btn_start_date, btn_end_date, btn_search;
    /**
     * Shared by the buttons, the date dialogs and the range check. refresh depends on this exact
     * pattern, because dropping its dots leaves fixed-width yyyyMMdd digits.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
    /**
     * Set to "start_date" or "end_date" when a dialog is opened, and onDateSet uses it to pick the
     * button to update. The initial empty value updates neither button.
     */
    private String date_picker = "";
    private DatePickerDialog datePickerDialog;

    @SuppressLint("ValidFragment")
    public MatchingStatisticsFragment() {
    }

    public static MatchingStatisticsFragment newInstance(){
        MatchingStatisticsFragment fragment = new MatchingStatisticsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_matching_statistics, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        list = (ListView) rootView.findViewById(android.R.id.list);
        btn_start_date = (Button) rootView.findViewById(R.id.btn_start_date);
        btn_start_date.setOnClickListener(this);
        btn_end_date = (Button) rootView.findViewById(R.id.btn_end_date);
        btn_end_date.setOnClickListener(this);
        btn_search = (Button) rootView.findViewById(R.id.btn_search);
        btn_search.setOnClickListener(this);

        // Runs before onViewCreated fills in the default range, so this first request uses
        // whatever text the layout gives the buttons.
        refresh();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Calendar calendar = Calendar.getInstance();
        // The default range is the whole current month: day 1, then the calendar's actual last
        // day, for example day 28 in a 28-day February or day 31 in a 31-day month.
        calendar.set(Calendar.DATE, 1);
        btn_start_date.setText(format.format(calendar.getTime()));

        calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));
        btn_end_date.setText(format.format(calendar.getTime()));

        // Queries again now that the default range is set.
        refresh();
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    @Override
    public void refresh() {
        String start_date = btn_start_date.getText().toString();
        String end_date = btn_end_date.getText().toString();

        // Removing the dots turns yyyy.MM.dd into fixed-width yyyyMMdd, so plain string order
        // matches date order. For example, a start on day 15 and an end on day 3 of the same month
        // compares greater and is rejected, while equal dates pass.
        start_date = start_date.replace(".","");
        end_date = end_date.replace(".","");
        // A reversed range only shows the toast. No request is sent and the spinner is
        // stopped.
        if(start_date.compareTo(end_date) > 0){
            ToastUtil.show(getContext(), "검색 시작날짜가 종료날짜 보다 빨라야 합니다.");
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            return;
        }

        // Start and end go to the task without dots. The spinner is switched on only once the task
        // has started, and onGetMatchingCnt switches it off.
        GetMatchingCntTask task = new GetMatchingCntTask(getContext(), start_date, end_date, this);
        task.execute();

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
        }
    }


    @Override
    public void onGetMatchingCnt(ArrayList<Statistics> list, String start_date, String end_date) {
        // The total row goes in at index 0 of the received list itself, so the adapter shows it
        // first: counts 3, 5 and 2 give a first row of 10. A null or empty result clears the list
        // view.
        if (list != null && list.size() > 0) {

            int sum = 0;
            for(int i=0; i<list.size(); i++){
                Statistics item = list.get(i);
                sum += item.getCount();
            }
            Statistics total = new Statistics();
            total.setCode_full_nm("전체");
            total.setCode_nm("전체");
            total.setCount(sum);
            list.add(0, total);

            MatchingStatisticsAdapter adapter = new MatchingStatisticsAdapter(getContext(), list, start_date, end_date);
            this.list.setAdapter(adapter);
        } else {
            this.list.setAdapter(null);
        }

        // The spinner stops for every outcome, including an empty result.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_search:
                refresh();
                break;
            case R.id.btn_start_date:
                // The button's current text is parsed back into the dialog's starting date. If
                // parsing fails, the exception is only printed and no dialog appears, although
                // date_picker has already been set.
                String start_date = btn_start_date.getText().toString();

                Calendar calendar = Calendar.getInstance();
                try {
                    date_picker = "start_date";
                    calendar.setTime(format.parse(start_date));
                    datePickerDialog = new DatePickerDialog(getContext(),
                            android.R.style.Theme_Holo_Light_Dialog_MinWidth,
                            this,
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH));
                    datePickerDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    datePickerDialog.show();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                break;
            case R.id.btn_end_date:
                // Reuses the start_date local to hold the end button's text; otherwise the flow
                // matches the start button.
                start_date = btn_end_date.getText().toString();

                calendar = Calendar.getInstance();
                try {
                    date_picker = "end_date";
                    calendar.setTime(format.parse(start_date));
                    datePickerDialog = new DatePickerDialog(getContext(),
                            android.R.style.Theme_Holo_Light_Dialog_MinWidth,
                            this,
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH));
                    datePickerDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    datePickerDialog.show();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);

        if (date_picker.equals("start_date")) {
            btn_start_date.setText(format.format(calendar.getTime()));
        } else if (date_picker.equals("end_date")) {
            btn_end_date.setText(format.format(calendar.getTime()));
        }

    }

    @Override
    public void excel() {
        // Exports only what the current adapter holds. The file name carries a minute-level
        // timestamp, MatchingList_ followed by yyyyMMddHHmm and .xls, and the sheet title repeats
        // the dotted range shown on the buttons.
        if(list.getAdapter() != null){
            ArrayList<Statistics> items = ((MatchingStatisticsAdapter) list.getAdapter()).getItems();
            if(items != null && items.size() > 0){
                String date_str = "MatchingList_" + new SimpleDateFormat("yyyyMMddHHmm").format(new Date()) + ".xls";

                String start_date = btn_start_date.getText().toString();
                String end_date = btn_end_date.getText().toString();
                ExcelUtil.saveStatisticsExcelFile(getContext(),"지역별 매칭 통계  - " + start_date + "~" + end_date, items, date_str);
            }else {
                ToastUtil.show(getContext(), "목록이 없습니다.");
            }



        }else {
            ToastUtil.show(getContext(), "목록이 없습니다.");
        }
    }
}
