/*
 * Loads members in the background and lets the user tick them in one of three views: a flat
 * filterable list, or an expandable list grouped by group or by rank. The loaded users live in
 * userList. showList rebuilds each view from that list on load, on a mode change and after a
 * removal in the dialog, so the check flags on the User objects are the one selection state.
 * getCheckItems reads those flags for both the dialog and the result. The search box and the
 * check-all box work only in the flat view, and the handlers that use them check for an adapter
 * first.
 */
package com.evdezo.barojob.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.R;
import com.evdezo.barojob.adapter.SelectMemberGroupByAdapter;
import com.evdezo.barojob.adapter.SelectMemberRankByAdapter;
import com.evdezo.barojob.adapter.SelectUserAdapter;
import com.evdezo.barojob.asyncTask.GetUserListTask;
import com.evdezo.barojob.dialog.SelectedFriendDialog;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.SortUtil;
import com.evdezo.barojob.myUtils.StaticValues.SortMode;
import com.evdezo.barojob.widget.AnimatedExpandableListView;

import java.util.ArrayList;

/**
 * Picks members, shown flat, by group or by rank. Users of the "checkList" extra start checked,
 * and locked when their isChecked flag is set (members already in a chat). Confirm returns the
 * checked users as "checkList", with the chat "room_type" they make.
 */
public class SelectUserActivity extends AppCompatActivity implements View.OnClickListener, GetUserListTask.IGetUserListener, TextWatcher {

    private Context mContext;
    /**
     * Users passed in by the caller. Their ids mark loaded rows as checked, and their isChecked
     * flag is copied as the lock; this is null when no extra was sent.
     */
    private ArrayList<User> checkList;
    /**
     * Starts empty, so showList and getCheckItems work before the load answers or when it returns
     * null.
     */
    private ArrayList<User> userList = new ArrayList<>();
    /**
     * Chooses which adapter showList builds. The flat list is the default, matching the subtitle
     * set in onCreate.
     */
    private SortMode sortMode = SortMode.Individual;

    private EditText et_search;
    private CheckBox cb_check_all;
    private Button btn_selected;
    private ListView list;
    private AnimatedExpandableListView list_expandable;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_user);
        mContext = this;

        checkList = (ArrayList<User>) getIntent().getSerializableExtra("checkList");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
        setTitle(R.string.title_select_user);
        getSupportActionBar().setSubtitle(R.string.individual);

        et_search = (EditText) findViewById(R.id.et_search);
        et_search.addTextChangedListener(this);
        cb_check_all = (CheckBox) findViewById(R.id.cb_check_all);
        cb_check_all.setOnClickListener(this);
        btn_selected = (Button) findViewById(R.id.btn_selected);
        btn_selected.setOnClickListener(this);
        list = (ListView) findViewById(android.R.id.list);
        list_expandable = (AnimatedExpandableListView) findViewById(R.id.list_expandable);

        // No adapter exists yet, so the button reads zero and check-all is cleared.
        checkList(0, 0);

        User user = new User();
        user.setDel_fl("N");
        // This is the filter object for the task. Only its del_fl is set, to "N"; the result
        // arrives in onGetUser.
        new GetUserListTask(mContext, user, "", this).execute();
    }

    @Override
    public void onGetUser(ArrayList<User> list) {
        // A null result keeps the current userList, which is empty on the first load, rather than
        // replacing it.
        if (list != null) {
            userList = list;
        }
        if (checkList != null) {
            // Each loaded user is compared by id with each passed-in user. A passed-in user
            // missing from the load drops out of the selection, since the result is built from
            // userList only.
            for (User user : userList) {
                for (User checked : checkList) {
                    if (user.getId() == checked.getId()) {
                        // locked rows stay checked, so the result still holds them
                        user.setChecked(checked.isChecked());
                        user.setCheck(true);
                    }
                }
            }
        }
        showList();
    }

    /**
     * Shows the loaded users in the current sort mode. All modes share the same User objects, so
     * the checks carry over.
     */
    private void showList() {
        // Each call builds a fresh adapter, so any state an adapter held, such as its filter,
        // starts over.
        if (sortMode == SortMode.Individual) {
            SelectUserAdapter adapter = new SelectUserAdapter(mContext, userList);
            list.setAdapter(adapter);
            list.setVisibility(View.VISIBLE);
            list_expandable.setVisibility(View.GONE);
            et_search.setVisibility(View.VISIBLE);
            cb_check_all.setVisibility(View.VISIBLE);
            // Reapplies the search box text to the new flat adapter, so switching back from a
            // grouped view keeps the filter.
            adapter.setSearchText(et_search.getText().toString());
        } else if (sortMode == SortMode.Group_by) {
            // SortUtil turns the flat list into groups for the expandable adapter. checkCount then
            // reports counts, so the button label is right in this mode too.
            SelectMemberGroupByAdapter adapter = new SelectMemberGroupByAdapter(mContext, SortUtil.convertGroupBy(mContext, userList));
            showExpandable(adapter);
            adapter.checkCount();
        } else if (sortMode == SortMode.Rank_by) {
            SelectMemberRankByAdapter adapter = new SelectMemberRankByAdapter(mContext, SortUtil.convertRankBy(mContext, userList));
            showExpandable(adapter);
            adapter.checkCount();
        }
    }

    /**
     * Used by both the group mode and the rank mode: it attaches the adapter to the expandable
     * list and swaps which list is visible.
     */
    private void showExpandable(BaseExpandableListAdapter adapter) {
        list_expandable.setAdapter(adapter);
        list.setVisibility(View.GONE);
        list_expandable.setVisibility(View.VISIBLE);
        // The text filter and check-all work on the flat list only.
        et_search.setVisibility(View.GONE);
        cb_check_all.setVisibility(View.GONE);
    }

    /**
     * Called by the adapters with the checked count of all users and of the filtered rows (-1 from
     * the grouped lists).
     */
    public void checkList(int checkCount1, int checkCount2) {
        btn_selected.setText(getString(R.string.selected_count, checkCount1));
        // The flat list keeps its old adapter while a grouped view is showing. The -1 from the
        // grouped adapters fails the > 0 test, which keeps check-all cleared there. In the flat
        // view it ticks only when every shown row is checked.
        cb_check_all.setChecked(list.getAdapter() != null && checkCount2 > 0 && checkCount2 == list.getAdapter().getCount());
    }

    /**
     * Public so that a grouped adapter can drive the expandable list. The position is a group
     * index in that adapter.
     */
    public void collapseListByPosition(int groupPosition) {
        list_expandable.collapseGroup(groupPosition);
    }

    /**
     * The counterpart of collapseListByPosition, for opening a group by its index.
     */
    public void expandListByPosition(int groupPosition) {
        list_expandable.expandGroup(groupPosition);
    }

    /**
     * Called when a user is removed in the selected-members dialog.
     */
    public void deleteSeletedMember(User user) {
        // Matches by id rather than by object, so every loaded user with that id is unchecked.
        // showList then rebuilds the current view, so the row and the count update.
        for (User item : userList) {
            if (item.getId() == user.getId()) {
                item.setCheck(false);
            }
        }
        showList();
    }

    /**
     * Collects the checked users from userList in load order, whatever view is showing. Each call
     * builds a new list.
     */
    private ArrayList<User> getCheckItems() {
        ArrayList<User> checkItems = new ArrayList<>();
        for (User user : userList) {
            if (user.isCheck()) {
                checkItems.add(user);
            }
        }
        return checkItems;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cb_check_all:
                // Check-all exists only in the flat view, where list holds a SelectUserAdapter,
                // and the click is ignored until the load has answered.
                if (list.getAdapter() != null) {
                    ((SelectUserAdapter) list.getAdapter()).checkAll(cb_check_all.isChecked());
                }
                break;
            case R.id.btn_selected:
                // The dialog opens only with at least one checked user. Removals in it come back
                // through deleteSeletedMember.
                if (getCheckItems().size() > 0) {
                    new SelectedFriendDialog(mContext, getCheckItems(), getString(R.string.title_select_user)).show(getSupportFragmentManager(), "selected_member");
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_select_user, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_confirm:
                // for a chat: a room of more than one other person is a group room (type 2)
                int others = 0;
                for (User user : getCheckItems())
                    if (MainApplication.mUser == null || user.getId() != MainApplication.mUser.getId()) others++;
                // For example, if the signed-in user and two others are checked, others is 2 and
                // room_type is 2; with only one other it is 1. When no user is signed in, every
                // checked user counts as an other.
                setResult(RESULT_OK, new Intent().putExtra("checkList", getCheckItems()).putExtra("room_type", others > 1 ? 2 : 1));
                finish();
                break;
            case R.id.action_individual:
                // Each mode item sets the matching subtitle and rebuilds the view from userList.
                sortMode = SortMode.Individual;
                getSupportActionBar().setSubtitle(R.string.individual);
                showList();
                break;
            case R.id.action_group_by:
                sortMode = SortMode.Group_by;
                getSupportActionBar().setSubtitle(R.string.group_by);
                showList();
                break;
            case R.id.action_rank_by:
                sortMode = SortMode.Rank_by;
                getSupportActionBar().setSubtitle(R.string.rank_by);
                showList();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only the flat adapter filters. Text typed before the load answers is applied when
        // showList builds that adapter.
        if (list.getAdapter() != null) {
            ((SelectUserAdapter) list.getAdapter()).setSearchText(s.toString());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
