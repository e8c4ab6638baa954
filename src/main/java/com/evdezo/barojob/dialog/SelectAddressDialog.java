package com.evdezo.barojob.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.asyncTask.GetAddressTask;
import com.evdezo.barojob.model.Address;
import com.evdezo.barojob.myUtils.KeyboardUtil;
import com.evdezo.barojob.utils.ToastUtil;

/**
 * Road-name address search. GetAddressTask loads one page (50 rows) per run into the list; the
 * next page loads when the list is scrolled to its end. Picking a row hands the Address to the
 * listener and closes the dialog.
 */
public class SelectAddressDialog extends DialogFragment implements View.OnClickListener, TextView.OnEditorActionListener,
        AbsListView.OnScrollListener {

    public interface ISelectedAddressListener {
        void onSelected(Address address);
    }

    private Context mContext;
    private ISelectedAddressListener iSelectedAddressListener;

    private EditText et_search;
    private Button btn_search;
    private TextView tv_total_count;
    private ListView list;

    private String searchText = "";

    /**
     * Given to the task and the rows: hands the pick to the host's listener, then closes.
     */
    private ISelectedAddressListener rowListener = new ISelectedAddressListener() {
        @Override
        public void onSelected(Address address) {
            if (iSelectedAddressListener != null) {
                iSelectedAddressListener.onSelected(address);
            }
            if (getDialog() != null && getDialog().isShowing()) {
                dismiss();
            }
        }
    };

    /**
     * Paging state, read and written by GetAddressTask. currentPage is the last page loaded (0 =
     * none yet), so the next run asks for currentPage + 1. mLockListView is true while a page is
     * loading.
     */
    private boolean mLockListView = false;
    private int currentPage = 0;
    private int totalPage = 0;
    private boolean noResult = false;

    public SelectAddressDialog() {
    }

    public SelectAddressDialog(Context context, ISelectedAddressListener iSelectedAddressListener) {
        this.mContext = context;
        this.iSelectedAddressListener = iSelectedAddressListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_select_address, null);

        et_search = (EditText) view.findViewById(R.id.et_search);
        et_search.setOnEditorActionListener(this);
        btn_search = (Button) view.findViewById(R.id.btn_search);
        btn_search.setOnClickListener(this);
        tv_total_count = (TextView) view.findViewById(R.id.tv_total_count);
        list = (ListView) view.findViewById(android.R.id.list);
        list.setOnScrollListener(this);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setTitle(getString(R.string.search_address));
        alertDialogBuilder.setView(view);
        alertDialogBuilder.setNegativeButton(getString(R.string.cancel), null);

        return alertDialogBuilder.create();
    }

    /**
     * A new search starts again from page 1 with an empty list.
     */
    private void search() {
        String text = et_search.getText().toString().trim();
        if (text.length() < 2) {
            ToastUtil.show(mContext, getString(R.string.two_keyword_msg));
            return;
        }
        KeyboardUtil.hide(mContext, et_search);

        searchText = text;
        currentPage = 0;
        totalPage = 0;
        noResult = false;
        tv_total_count.setText("");
        list.setAdapter(null);

        new GetAddressTask(mContext, searchText, this, list, rowListener).execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search:
                search();
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            search();
            return true;
        }
        return false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The last row is on screen: load the next page unless one is loading or all are loaded.
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                && !mLockListView && !noResult && currentPage < totalPage) {
            new GetAddressTask(mContext, searchText, this, list, rowListener).execute();
        }
    }


    public void setmLockListView(boolean mLockListView) {
        this.mLockListView = mLockListView;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public void setNoResult(boolean noResult) {
        this.noResult = noResult;
    }

    /**
     * GetAddressTask calls this from its background thread, so the text is set on the main thread.
     */
    public void setTotalItemCountText(final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                tv_total_count.setText(getString(R.string.address_total_count, text));
            }
        });
    }
}
