/*
 * Shows sign-up counts for a chosen date range and member type as a list, and saves that list to a
 * spreadsheet file. The start and end buttons are the only place the range is kept: their
 * "yyyy.MM.dd" text is read by refresh() and excel() and rewritten by the date picker callback.
 * refresh() checks the range, reads the radio choice, starts GetJoinCntTask and turns the spinner
 * on. onGetJoinCnt adds a total row, installs the adapter and turns the spinner off. A radio
 * change refreshes at once, while a date change waits for the search button or a swipe.
 */
package com.evdezo.barojob.fragment;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.evdezo.barojob.R;
import com.evdezo.barojob.adapter.JoinStatisticsAdapter;
import com.evdezo.barojob.asyncTask.GetJoinCntTask;
import com.evdezo.barojob.model.Statistics;
import com.evdezo.barojob.myUtils.ExcelUtil;
import com.evdezo.barojob.utils.ToastUtil;
import com.evdezo.barojob.widget.MainFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 회원가입 통계 프레그먼트
 *
 */
@SuppressLint("ValidFragment")
public class JoinStatisticsFragment extends MainFragment implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, DatePickerDialog.OnDateSetListener, GetJoinCntTask.IGetJoinCnt,
        RadioGroup.OnCheckedChangeListener {

    private SwipeRefreshLayout swipeRefreshLayout;  // 스크롤
    private ListView list;

    private Button btn_start_date;          // 시작일자
    private Button btn_end_date;            // 종료일자
    private Button btn_search;              // 검색 버튼

    /**
     * Shared by button text, picker parsing and onDateSet. Once refresh() strips the dots, this
     * pattern leaves a fixed-width eight-digit yyyyMMdd string.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");   // 날짜 포맷
    private DatePickerDialog datePickerDialog;                              // 데이터피커 다이얼로그
    /**
     * Holds "start_date" or "end_date" from the last date button clicked. onDateSet uses it to
     * choose which button to overwrite, so a callback that comes while it is still empty changes
     * neither button.
     */
    private String date_picker = "";

    private RadioGroup rg_user_gb; // 회원구분

    @SuppressLint("ValidFragment")
    public JoinStatisticsFragment() {
    }

    /**
     * 인스턴스 객체 생성
     * @return
     */
    public static JoinStatisticsFragment newInstance() {
        JoinStatisticsFragment fragment = new JoinStatisticsFragment();
        Bundle bundle = new Bundle();
        // The bundle is empty; this fragment reads no arguments.
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_matching_statistics, container, false);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);

        list = (ListView) view.findViewById(android.R.id.list);
        btn_start_date = (Button) view.findViewById(R.id.btn_start_date);
        btn_start_date.setOnClickListener(this);

        btn_end_date = (Button) view.findViewById(R.id.btn_end_date);
        btn_end_date.setOnClickListener(this);

        btn_search = (Button) view.findViewById(R.id.btn_search);
        btn_search.setOnClickListener(this);

        rg_user_gb = view.findViewById(R.id.rg_user_gb);
        rg_user_gb.setOnCheckedChangeListener(this);
        // The member-type group is made visible here so that refresh() can filter by it.
        rg_user_gb.setVisibility(View.VISIBLE);

        refresh();

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 이번달 1일~마지막일
        Calendar calendar = Calendar.getInstance(); //This sets calendar to today.
        // Moves to day 1 of the current month. getActualMaximum then gives that month's real
        // length, which is 28 to 31 and is 29 for February in a leap year.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        btn_start_date.setText(format.format(calendar.getTime()));
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        btn_end_date.setText(format.format(calendar.getTime()));

        // Runs again now that the range is the current month.
        refresh();
    }

    /**
     * 스크롤링 시
     */
    @Override
    public void onRefresh() {
        refresh();
    }

    /**
     * 새로고침
     */
    @Override
    public void refresh() {

        String start_date = btn_start_date.getText().toString();
        String end_date = btn_end_date.getText().toString();

        // Removing the dots leaves equal-length digit strings, so compareTo gives calendar order.
        // For example, "0331" sorts before "0401" within the same year.
        start_date = start_date.replace(".", "");
        end_date = end_date.replace(".", "");

        // Equal dates pass. When start is later, no task runs and the spinner is switched off.
        if (start_date.compareTo(end_date) > 0) {
            ToastUtil.show(getContext(), "검색 시작날짜가 종료날짜 보다 빨라야 합니다.");
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            return;
        }

        // 회원구분(1:일반회원, 2:사업자회원, 0:전체)
        int user_gb = 0;
        if (rg_user_gb.getCheckedRadioButtonId() == R.id.rb_user_gb_0) {
            user_gb = 0;

        } else if (rg_user_gb.getCheckedRadioButtonId() == R.id.rb_user_gb_1) {
            user_gb = 1;

        } else if (rg_user_gb.getCheckedRadioButtonId() == R.id.rb_user_gb_2) {
            user_gb = 2;

        }

        // The task gets the dotless dates. It passes start, end and user_gb back to onGetJoinCnt,
        // which gives them to the adapter.
        new GetJoinCntTask(getContext(), start_date, end_date, user_gb, this).execute();

        if (swipeRefreshLayout != null) {
            // The spinner stays on until onGetJoinCnt switches it off.
            swipeRefreshLayout.setRefreshing(true);
        }
    }

    /**
     * 회원가입 통계 가져오기 콜백
     * @param arrayList
     */
    @Override
    public void onGetJoinCnt(ArrayList<Statistics> arrayList, String start_date, String end_date, int user_gb) { // Override From GetJoinCntTask.IGetJoinCnt
        if (arrayList != null && arrayList.size() > 0) {
            // The total row sums every row's count, so counts 3, 5 and 2 give a total row of 10.
            int totcnt = 0;
            for (int i = 0; i < arrayList.size(); i++) {
                totcnt += arrayList.get(i).getCount();
            }

            // 전체 데이터 추가
            Statistics item = new Statistics();
            item.setCode_full_nm("전체");
            item.setCode_nm("전체");
            item.setCount(totcnt);

            // Inserting at index 0 puts the total first and changes the task's list in place.
            // excel() later exports this same list, total row included.
            arrayList.add(0, item);

            // The adapter keeps the range and type the task was started with, not what the buttons
            // show now.
            JoinStatisticsAdapter adapter = new JoinStatisticsAdapter(getContext(), arrayList, start_date, end_date, user_gb);
            list.setAdapter(adapter);

        } else {
            // A null or empty result clears the list. excel() then reports that there is nothing
            // to export.
            list.setAdapter(null);
        }

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * 클릭 이벤트
     * @param view
     */
    @Override
    public void onClick(View view) { // Override From View.OnClickListener
        switch (view.getId()) {

            case R.id.btn_search:
                refresh();
                break;

            case R.id.btn_start_date: {

                String contractDate = btn_start_date.getText().toString();
                Calendar rightNow = Calendar.getInstance();

                try {
                    // Set before parsing, so it stays set even if the parse fails.
                    date_picker = "start_date";
                    // Text that does not match "yyyy.MM.dd" throws ParseException. In that case no
                    // dialog opens and only the stack trace is printed.
                    rightNow.setTime(format.parse(contractDate));

                    // Calendar.MONTH is zero-based, which is the same convention DatePickerDialog
                    // uses, so the values pass straight through.
                    datePickerDialog = new DatePickerDialog(getContext(), android.R.style.Theme_Holo_Light_Dialog_MinWidth,
                                                        this, rightNow.get(Calendar.YEAR), rightNow.get(Calendar.MONTH),
                                                        rightNow.get(Calendar.DAY_OF_MONTH));

                    // A transparent window background lets the Holo dialog theme draw its own
                    // frame.
                    datePickerDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    datePickerDialog.show();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            } break;

            case R.id.btn_end_date: {

                String contractDate = btn_end_date.getText().toString();
                Calendar rightNow = Calendar.getInstance();

                try {
                    // Same flow as the start button, but the result is routed to the end-date
                    // button.
                    date_picker = "end_date";
                    rightNow.setTime(format.parse(contractDate));

                    datePickerDialog = new DatePickerDialog(getContext(), android.R.style.Theme_Holo_Light_Dialog_MinWidth,
                            this, rightNow.get(Calendar.YEAR), rightNow.get(Calendar.MONTH),
                            rightNow.get(Calendar.DAY_OF_MONTH));

                    datePickerDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    datePickerDialog.show();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            } break;
        }
    }

    /**
     * 데이트 픽커 리스너
     * @param view
     * @param year
     * @param month
     * @param day
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) { // Override From DatePickerDialog.OnDateSetListener
        Calendar rightNow = Calendar.getInstance();
        // The picker's month is zero-based, matching Calendar.set. The time-of-day fields keep the
        // current time, but the format only prints the date.
        rightNow.set(year, month, day);

        // Only the button text changes; the list reloads on search, swipe or a radio change.
        if (date_picker.equals("start_date")) {
            btn_start_date.setText(format.format(rightNow.getTime()));
        } else if (date_picker.equals("end_date")) {
            btn_end_date.setText(format.format(rightNow.getTime()));
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) { // Override From RadioGroup.OnCheckedChangeListener
        // Reloads using the dates currently on the buttons, even if they have not been searched
        // yet.
        refresh();
    }

    /**
     * 엑셀추출
     */
    @Override
    public void excel() {

        // The cast holds because onGetJoinCnt only ever sets a JoinStatisticsAdapter or null. The
        // null and size checks catch both the cleared case and the empty case.
        if (list.getAdapter() != null && ((JoinStatisticsAdapter)list.getAdapter()).getItems() != null
                && ((JoinStatisticsAdapter)list.getAdapter()).getItems().size() > 0 ) {

            ArrayList<Statistics> items = ((JoinStatisticsAdapter)list.getAdapter()).getItems();

            SimpleDateFormat df1 = new SimpleDateFormat("yyyyMMddHHmm");
            // The name is stamped to the minute, so two exports in the same minute produce the
            // same file name.
            String file_nm = "JoinList_" + df1.format(new Date()) + ".xls";

            // The title takes its dotted dates from the buttons as they read now.
            String start_date = btn_start_date.getText().toString();
            String end_date = btn_end_date.getText().toString();
            ExcelUtil.saveStatisticsExcelFile(getContext(), "지역별 회원가입 통계  - " + start_date + "~" + end_date, items, file_nm);

        } else {
            ToastUtil.show(getContext(), "목록이 없습니다.");
        }
    }
}
