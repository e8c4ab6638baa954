/*
 * Shows one board of writings as a list (modes 1 and 4) or a grid (mode 2) and pages through it
 * with GetWritingListTask. A single SearchWriting carries both the query filters and the paging
 * state. refresh() fills in the filters, sets the refresh indicator and starts the task.
 * OnWritingReceived() builds the adapter on the first answer, then puts later answers in front or
 * at the end depending on the newRefreshing flag, moving first_id or last_id to match. Scrolling
 * to the end while idle asks for the next page, and the refresh indicator doubles as the in-flight
 * flag that holds back a second request; a RESULT_OK from the editor or a detail screen drops
 * everything and reloads from scratch.
 */
package com.evdezo.barojob.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.AddWritingActivity;
import com.evdezo.barojob.activity.NoticeActivity;
import com.evdezo.barojob.activity.SearchWritingActivity;
import com.evdezo.barojob.adapter.WritingAdapter;
import com.evdezo.barojob.adapter.WritingGridAdapter;
import com.evdezo.barojob.asyncTask.GetWritingListTask;
import com.evdezo.barojob.dialog.SelectGroupDialog;
import com.evdezo.barojob.model.Group;
import com.evdezo.barojob.model.SearchWriting;
import com.evdezo.barojob.model.Writing;
import com.evdezo.barojob.model.WritingMode;
import com.evdezo.barojob.myInterface.ISelectGroupListener;
import com.evdezo.barojob.myUtils.AuthorityUtil;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.ToastUtil;
import com.evdezo.barojob.widget.MainFragment;

import java.util.ArrayList;

public class WritingFragment extends MainFragment implements View.OnClickListener, ISelectGroupListener, SwipeRefreshLayout.OnRefreshListener, GetWritingListTask.IWritingReceivedListener, AbsListView.OnScrollListener {

    private View view_search, view_show_more_notice, view_luxury;
    private GridView gridview;
    private ListView list;

    /**
     * Starts as an empty WritingMode so reads before onViewCreated do not hit null; onViewCreated
     * replaces it with the one passed to newInstance.
     */
    private WritingMode writingMode = new WritingMode();
    /**
     * Shared paging state: refresh() sends it and OnWritingReceived() moves first_id, last_id and
     * lastPage in it. newRefreshing decides whether the next answer goes in front (true) or at the
     * end (false); onActivityResult swaps in a fresh instance to start over.
     */
    private SearchWriting search = new SearchWriting();

    private SwipeRefreshLayout swipeRefreshLayout;

    private TextView tv_count;

    /**
     * The mode travels in the arguments under the key "writingMode", which onViewCreated reads
     * back, so it survives the fragment being recreated by the system.
     */
    public static WritingFragment newInstance(WritingMode writingMode) {
        WritingFragment fragment = new WritingFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("writingMode", writingMode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.fragment_writing, container, false);

        view_search = convertView.findViewById(R.id.view_search);
        view_search.setOnClickListener(this);

        list = (ListView) convertView.findViewById(android.R.id.list);
        gridview = (GridView) convertView.findViewById(R.id.gridview);

        View headerView = inflater.inflate(R.layout.header_notice_writing, null, false);
        view_show_more_notice = headerView.findViewById(R.id.view_show_more_notice);
        view_show_more_notice.setOnClickListener(this);
        // Shown under the search row rather than as a list header: the board resets its list
        // with setAdapter(null), which a list with headers would wrap instead of clearing.
        ((ViewGroup) convertView).addView(headerView, 1);

        swipeRefreshLayout = (SwipeRefreshLayout) convertView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // The pull gesture is off, so swiping does not start onRefresh; the refreshing state
        // itself is still set by refresh() and cleared by OnWritingReceived().
        swipeRefreshLayout.setEnabled(false);

        view_luxury = convertView.findViewById(R.id.view_luxury);

        tv_count = (TextView) convertView.findViewById(R.id.tv_count);

        return convertView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        writingMode = (WritingMode) getArguments().getSerializable("writingMode");

        // Only modes 1, 4 and 2 pick a widget and attach the scroll listener; any other mode
        // leaves both views as the layout declares them and never pages on scroll.
        if (writingMode.getWriting_mode() == 1 || writingMode.getWriting_mode() == 4) {
            list.setVisibility(View.VISIBLE);
            gridview.setVisibility(View.GONE);
            list.setOnScrollListener(this);
        } else if (writingMode.getWriting_mode() == 2) {
            list.setVisibility(View.GONE);
            gridview.setVisibility(View.VISIBLE);
            gridview.setOnScrollListener(this);
        }

        // The view_luxury row appears only for the board whose mode name matches this fixed label
        // exactly.
        if ("회원마당".equals(writingMode.getWritingmode_nm())) {
            view_luxury.setVisibility(View.VISIBLE);
        } else {
            view_luxury.setVisibility(View.GONE);
        }

        // The first load counts as a forward load: with no adapter yet, OnWritingReceived builds
        // one and sets both first_id and last_id.
        search.setNewRefreshing(false);
        refresh();
    }

    @Override
    public void onRefresh() {
        // A refresh asks for newer rows; the answer is put in front of the current ones, moves
        // first_id and leaves lastPage alone.
        search.setNewRefreshing(true);
        refresh();
    }

    @Override
    public void refresh() {
        // Each call re-applies the page size and the not-deleted filter, so a freshly created
        // SearchWriting (see onActivityResult) is complete before the task starts.
        search.setLimit(StaticValues.WRITING_LIMIT);
        search.setDel_fl("N");

        // writing_type is fixed at 1 and writingmode_id limits the query to this board; with a
        // null mode neither is set.
        if (writingMode != null) {
            search.setWriting_type(1);
            search.setWritingmode_id(writingMode.getId());
        }

        // Set at once: a post waits for the view to be attached and could then run after a fast
        // answer, leaving the list refreshing for good, and the next page is never asked for.
        swipeRefreshLayout.setRefreshing(true);

        // This fragment is passed as the listener whose OnWritingReceived gets the answer; until
        // then the layout stays refreshing, which keeps onScrollStateChanged from starting another
        // request.
        new GetWritingListTask(getContext(), search, this).execute();
    }

    @Override
    public void OnWritingReceived(ArrayList<Writing> writings) {

        // A null or empty answer changes no adapter and no paging id, but still falls through to
        // the count and stops the indicator.
        if (writings != null) {
            if (writings.size() > 0) {
                // A short page marks the end only for forward loads. If the limit were 20 and 7
                // rows came back, lastPage becomes true; a refresh returning 7 newer rows says
                // nothing about the end.
                if (!search.isNewRefreshing()) {
                    if (writings.size() < StaticValues.WRITING_LIMIT) {
                        search.setLastPage(true);
                    }
                }

                if (writingMode.getWriting_mode() == 1 || writingMode.getWriting_mode() == 4) {
                    // No adapter means a first load or a reset: the answer's first and last ids
                    // become the two paging bounds.
                    if (list.getAdapter() == null) {
                        search.setFirst_id(writings.get(0).getId());
                        search.setLast_id(writings.get(writings.size() - 1).getId());

                        WritingAdapter adapter = new WritingAdapter(getContext(), this, writings, writingMode);
                        list.setAdapter(adapter);
                    } else {
                        if (search.isNewRefreshing()) {
                            search.setFirst_id(writings.get(0).getId());

                            // The wrapper check covers a list with header or footer views, where
                            // getAdapter returns a HeaderViewListAdapter around the
                            // WritingAdapter.
                            if (list.getAdapter() instanceof HeaderViewListAdapter) {
                                WritingAdapter adapter = (WritingAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
                                adapter.addAll(0, writings);
                            } else {
                                WritingAdapter adapter = (WritingAdapter) list.getAdapter();
                                adapter.addAll(0, writings);
                            }
                        } else {
                            // Appending moves only the lower bound: last_id becomes the id of this
                            // page's last row, and first_id stays.
                            search.setLast_id(writings.get(writings.size() - 1).getId());

                            if (list.getAdapter() instanceof HeaderViewListAdapter) {
                                WritingAdapter adapter = (WritingAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
                                adapter.addAll(writings);
                            } else {
                                WritingAdapter adapter = (WritingAdapter) list.getAdapter();
                                adapter.addAll(writings);
                            }
                        }
                    }
                } else if (writingMode.getWriting_mode() == 2) {
                    // Same first-load, prepend and append logic as the list branch, using
                    // WritingGridAdapter.
                    if (gridview.getAdapter() == null) {
                        search.setFirst_id(writings.get(0).getId());
                        search.setLast_id(writings.get(writings.size() - 1).getId());

                        WritingGridAdapter adapter = new WritingGridAdapter(getContext(), writings, writingMode);
                        gridview.setAdapter(adapter);
                    } else {
                        if (search.isNewRefreshing()) {
                            search.setFirst_id(writings.get(0).getId());

                            if (gridview.getAdapter() instanceof HeaderViewListAdapter) {
                                WritingGridAdapter adapter = (WritingGridAdapter) ((HeaderViewListAdapter) gridview.getAdapter()).getWrappedAdapter();
                                adapter.addAll(0, writings);
                            } else {
                                WritingGridAdapter adapter = (WritingGridAdapter) gridview.getAdapter();
                                adapter.addAll(0, writings);
                            }
                        } else {
                            search.setLast_id(writings.get(writings.size() - 1).getId());

                            if (gridview.getAdapter() instanceof HeaderViewListAdapter) {
                                WritingGridAdapter adapter = (WritingGridAdapter) ((HeaderViewListAdapter) gridview.getAdapter()).getWrappedAdapter();
                                adapter.addAll(writings);
                            } else {
                                WritingGridAdapter adapter = (WritingGridAdapter) gridview.getAdapter();
                                adapter.addAll(writings);
                            }
                        }
                    }
                }
            }
        }

        // The count is the row total of the list's adapter, else of the grid's (mode 2), or 0
        // while neither has one.
        int count = 0;
        if (list.getAdapter() != null) {
            if (list.getAdapter() instanceof HeaderViewListAdapter) {
                WritingAdapter adapter = (WritingAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
                count = adapter.getCount();
            } else {
                WritingAdapter adapter = (WritingAdapter) list.getAdapter();
                count = adapter.getCount();
            }
            tv_count.setText(String.valueOf(count));
        } else {
            if (gridview.getAdapter() != null) count = gridview.getAdapter().getCount();
            tv_count.setText(String.valueOf(count));
        }

        // Cleared on every answer, empty or not, so the scroll handler can ask again.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_search:
                Intent searchIntent = new Intent(getContext(), SearchWritingActivity.class);
                // The extra holds the resource id of R.string.group, an int, not the string text.
                searchIntent.putExtra("group", R.string.group);
                startActivity(searchIntent);
                break;

            case R.id.view_show_more_notice:
                Intent intent = new Intent(getContext(), NoticeActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * The route depends on how many groups grant create ("C") rights for writings: more than one
     * opens a chooser, exactly one goes straight to the editor, none shows a toast. Request code
     * GO_ADD_WRITING is handled in onActivityResult.
     */
    public void addWriting() {
        ArrayList<Group> groupAuthorities = AuthorityUtil.getGroupAuthorityList(AuthorityUtil.CommonAuthority.ROLE_WRITING_MANAGEMENT.name(), "C");

        if (groupAuthorities.size() > 1) {
            SelectGroupDialog dialog = new SelectGroupDialog(getActivity(), groupAuthorities, getString(R.string.select_group), false, this);
            dialog.show(getActivity().getSupportFragmentManager(), "select_group");
        } else if (groupAuthorities.size() == 1) {
            Intent i = new Intent(getActivity(), AddWritingActivity.class);
            // The editor gets the single group and this board's mode under the same keys
            // onSelectedGroup uses, and its result comes back as GO_ADD_WRITING.
            i.putExtra("group", groupAuthorities.get(0));
            i.putExtra("writingMode", writingMode);
            startActivityForResult(i, StaticValues.GO_ADD_WRITING);
        } else {
            ToastUtil.show(getContext(), getString(R.string.no_writing_authority_msg));
        }
    }

    @Override
    public void onSelectedGroup(Group group) {
        // Receives the group picked in the SelectGroupDialog that addWriting opens with this
        // fragment as listener, and opens the editor exactly as the single-group case does.
        Intent i = new Intent(getActivity(), AddWritingActivity.class);
        i.putExtra("group", group);
        i.putExtra("writingMode", writingMode);
        startActivityForResult(i, StaticValues.GO_ADD_WRITING);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // cnt is the index of the last row. With 20 rows cnt is 19, and stopping (state 0, idle)
        // with position 19 visible asks for the next page. getCount includes any header rows. With
        // no rows both cnt and the last visible position are -1, so the test also passes on an
        // empty view.
        int cnt = view.getCount();
        cnt--;
        if (scrollState == 0 && view.getLastVisiblePosition() >= cnt) {
            // isRefreshing serves as the in-flight check: refresh() sets it at once and
            // OnWritingReceived clears it, so repeated idle states at the end send only one
            // request.
            if (!swipeRefreshLayout.isRefreshing()) {
                search.setNewRefreshing(false);
                refresh();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Updates one row in place (a writing whose del_fl is "Y" leaves the list) and recounts.
     * Nothing happens while the list has no adapter.
     */
    public void refreshItem(Writing writing) {
        if (list.getAdapter() != null) {
            if (list.getAdapter() instanceof HeaderViewListAdapter) {
                WritingAdapter adapter = ((WritingAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter());
                adapter.refreshItem(writing);
            } else {
                WritingAdapter adapter = (WritingAdapter) list.getAdapter();
                adapter.refreshItem(writing);
            }
            tv_count.setText(String.valueOf(list.getAdapter().getCount()));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes are handled alike; any other result code, such as a cancel, keeps the
        // current rows and paging state.
        switch (requestCode) {
            case StaticValues.GO_ADD_WRITING:
            case StaticValues.GO_WRITING_DETAILS:
                // Dropping the adapters and the SearchWriting resets the paging ids and the
                // last-page flag. refresh() then sets the limit and mode filters again, and the
                // result rebuilds the adapter from scratch.
                if (resultCode == Activity.RESULT_OK) {
                    list.setAdapter(null);
                    gridview.setAdapter(null);
                    search = new SearchWriting();
                    search.setNewRefreshing(false);
                    refresh();
                }
                break;
        }
    }
}
