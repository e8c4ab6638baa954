/*
 * Shows a keyword search over users and lists the matches. A search runs from the keyboard's
 * search action or the search button. refresh() checks the keyword, builds a User filter and
 * starts GetUserListTask, and the task reports back through onGetUser(). onGetUser() either fills
 * the indexed list or shows a no-result panel with the keyword and any matching contact name. The
 * call button dials the raw keyword, and touching the list hides the keyboard.
 */
package com.evdezo.barojob.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.adapter.SearchAdapter;
import com.evdezo.barojob.asyncTask.GetUserListTask;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.CustomUtil;
import com.evdezo.barojob.myUtils.KeyboardUtil;
import com.evdezo.barojob.utils.ToastUtil;
import com.evdezo.barojob.widget.IndexableListView;
import com.evdezo.barojob.widget.MainFragment;

import java.util.ArrayList;

/**
 * Serves as its own click, touch, swipe-refresh and task listener, so each view's callback lands
 * in this instance.
 */
public class SearchFragment extends MainFragment
        implements View.OnClickListener, TextWatcher, SwipeRefreshLayout.OnRefreshListener,
        GetUserListTask.IGetUserListener, View.OnTouchListener {

    private View view_search;
    private EditText et_search;
    private ImageButton btn_search;
    private Button btn_call;
    /**
     * The keyword, contact-name and no-result views are only filled or shown on the empty-result
     * path of onGetUser().
     */
    private TextView tv_member_count;
    private TextView tv_keyword;
    private TextView tv_contacts_nm;
    private View view_no_result;
    private IndexableListView list;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Arguments are an empty Bundle, so nothing is passed in and every search starts from what is
     * typed.
     */
    public static SearchFragment newInstance() {
        SearchFragment fragment = new SearchFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search, container, false);

        view_search = rootView.findViewById(R.id.view_search);
        view_search.setOnClickListener(this);

        view_search = rootView.findViewById(R.id.view_search);
        view_search.setOnClickListener(this);

        et_search = (EditText) rootView.findViewById(R.id.et_search);
        // Returns true for every editor action, so all of them are consumed, but only
        // IME_ACTION_SEARCH starts a search.
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    refresh();
                }
                return true;
            }
        });

        btn_search = (ImageButton) rootView.findViewById(R.id.btn_search);
        btn_search.setOnClickListener(this);

        btn_call = (Button) rootView.findViewById(R.id.btn_call);
        btn_call.setOnClickListener(this);

        tv_member_count = (TextView) rootView.findViewById(R.id.tv_member_count);
        tv_keyword = (TextView) rootView.findViewById(R.id.tv_keyword);
        tv_contacts_nm = (TextView) rootView.findViewById(R.id.tv_contacts_nm);
        view_no_result = rootView.findViewById(R.id.view_no_result);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // The pull gesture is turned off, so the layout only shows the spinner that refresh() and
        // onGetUser() turn on and off.
        swipeRefreshLayout.setEnabled(false);

        list = (IndexableListView) rootView.findViewById(android.R.id.list);
        // Each touch on the list hides the soft keyboard that the search field opened.
        list.setOnTouchListener(this);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    @Override
    public void refresh() {
        final String keyword = et_search.getText().toString();

        // The length check uses the trimmed text, but the untrimmed text is sent. For example, " a
        // " trims to length 1 and only shows a toast, while "ab " passes and is sent as "ab ".
        if(keyword.trim().length() < 2) {
            ToastUtil.show(getContext(), getString(R.string.two_keyword_msg));
            return;
        }

        User searchParam = new User();
        // Sets the del_fl filter to "N" and the keyword on the User filter the task receives.
        searchParam.setDel_fl("N");
        searchParam.setKeyword(keyword);

        // Posting queues setRefreshing(true) on the view's message queue rather than calling it at
        // once, and this happens before the task starts.
        swipeRefreshLayout.post(new Runnable() {
            @Override public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });

        // Sorts by user_gb descending, then store_nm ascending.
        GetUserListTask task = new GetUserListTask(getContext(), searchParam, "A.user_gb DESC, C.store_nm ASC", this);
        task.execute();
    }

    @Override
    public void onGetUser(ArrayList<User> userList) {
        // The result can arrive after the fragment is detached, and then getContext() and
        // getString() would have no host, so the callback stops here.
        if (!isAdded()) return;
        if(userList != null && userList.size() > 0) {
            SearchAdapter searchAdapter = new SearchAdapter(getContext(), userList);
            list.setAdapter(searchAdapter);
            // Fast scroll lets the IndexableListView's index be used over the new adapter.
            list.setFastScrollEnabled(true);

            // Formats member_count with the row count, for example 12 rows gives the string with
            // 12.
            tv_member_count.setText(getString(R.string.member_count, userList.size()));
            list.setVisibility(View.VISIBLE);
            view_no_result.setVisibility(View.GONE);
        } else {
            // Removing the adapter drops rows left from an earlier successful search.
            list.setAdapter(null);

            tv_member_count.setText(getString(R.string.member_count, 0));

            // Reads the field again, so it shows the current text, which may have been edited
            // while the task ran.
            final String keyword = et_search.getText().toString();
            tv_keyword.setText(keyword);
            list.setVisibility(View.GONE);
            view_no_result.setVisibility(View.VISIBLE);

            // 연락처 이름을 가져온다.
            String displayName = CustomUtil.getDisplayName(getContext(), keyword);
            // A null name means no contact matched the keyword, so the name line is hidden instead
            // of showing stale text.
            if(displayName == null){
                tv_contacts_nm.setVisibility(View.GONE);
            }else{
                tv_contacts_nm.setText(displayName);
                tv_contacts_nm.setVisibility(View.VISIBLE);
            }
        }

        // Runs on both paths so the spinner started in refresh() always stops while the fragment
        // is attached.
        if(swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the search and call buttons have cases; other clicks, including view_search, do
        // nothing here.
        switch (v.getId()) {
            case R.id.btn_search:
                refresh();
                break;
            case R.id.btn_call:
                String keyword = et_search.getText().toString();
                // The keyword goes into the tel: URI as typed, with no length check like the one
                // in refresh(). ACTION_CALL places the call directly rather than opening the
                // dialer.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + keyword));
                startActivity(intent);
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        KeyboardUtil.hide(getContext(), et_search);
        // Returning false leaves the touch unconsumed, so the list still scrolls and handles item
        // taps.
        return false;
    }
}
