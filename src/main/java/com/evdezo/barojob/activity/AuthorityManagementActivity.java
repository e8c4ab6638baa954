/*
 * Lists users either as a flat indexed list or as expandable sections grouped by group or by rank.
 * refresh clears the search box, shows the spinner and starts GetUserListTask with a User whose
 * del_fl is N. onGetUser always binds the flat adapter, and in the grouped modes it also converts
 * the result through SortUtil for the expandable list. Typing a search filters the flat list and
 * shows it in place of the grouped view until the box is empty again. The Group taken from the
 * intent is passed to every adapter.
 */
package com.evdezo.barojob.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.adapter.AuthorityMemberGroupByManagementAdapter;
import com.evdezo.barojob.adapter.AuthorityMemberManagementAdapter;
import com.evdezo.barojob.adapter.AuthorityMemberRankByManagementAdapter;
import com.evdezo.barojob.asyncTask.GetUserListTask;
import com.evdezo.barojob.model.Group;
import com.evdezo.barojob.model.Rank;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.KeyboardUtil;
import com.evdezo.barojob.myUtils.SortUtil;
import com.evdezo.barojob.myUtils.StaticValues.SortMode;
import com.evdezo.barojob.widget.AnimatedExpandableListView;
import com.evdezo.barojob.widget.IndexableListView;

import java.util.ArrayList;

public class AuthorityManagementActivity extends AppCompatActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, GetUserListTask.IGetUserListener, TextWatcher, View.OnTouchListener {

	private Context mContext;

	private EditText et_search;

	private TextView tv_member_count;

	private IndexableListView list;

	private AnimatedExpandableListView list_expandable;

	private SwipeRefreshLayout swipeRefreshLayout;
	
	private View view_search;

	/**
	 * Overwritten in onCreate by the group extra, which is null when the intent lacks it; the
	 * adapters receive it as given.
	 */
	private Group group = new Group();

	private MenuItem action_add;

	private MenuItem action_delete;
	
	/**
	 * Chooses which view onGetUser fills. Only the options menu changes it, and every change is
	 * followed by a reload.
	 */
	private SortMode sortMode = SortMode.Individual;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authority_member_management);

		mContext = this;
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);

		group = (Group) getIntent().getSerializableExtra("group");
		
		view_search = findViewById(R.id.view_search);
		view_search.setOnClickListener(this);
		
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setOnRefreshListener(this);

		et_search = (EditText) findViewById(R.id.et_search);
		et_search.addTextChangedListener(this);
		
		tv_member_count = (TextView) findViewById(R.id.tv_member_count);

		list = (IndexableListView) findViewById(android.R.id.list);
		// Touching the list hides the keyboard; onTouch returns false, so the list still handles
		// the touch itself.
		list.setOnTouchListener(this);
		list_expandable = (AnimatedExpandableListView) findViewById(R.id.list_expandable);
		
		getSupportActionBar().setSubtitle(R.string.individual);

		refresh();
	}

	@Override
	public void onRefresh() {
		refresh();
	}

	public void refresh() {
		// Clearing the box goes through onTextChanged, which restores the current mode's view and
		// subtitle once an adapter exists.
		et_search.setText("");
		
		User user = new User();
		user.setDel_fl("N");
		
		// Posted to the layout's queue, so the spinner is switched on after the view is laid out,
		// even when refresh is called from onCreate.
		swipeRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
				swipeRefreshLayout.setRefreshing(true);
			}
		});
		
		GetUserListTask getTask = new GetUserListTask(mContext, user, "", this);
		// The result comes back through onGetUser, which also stops the spinner.
		getTask.execute();
	}

	@Override
	public void onGetUser(ArrayList<User> list) {
		// A null or empty result keeps the previous adapters and only resets the count to 0.
		if (list != null && list.size() > 0) {
			// The flat list always gets the users, since a search shows it in every sort mode.
			this.list.setAdapter(new AuthorityMemberManagementAdapter(mContext, list, group));
			if(sortMode == SortMode.Individual){
				this.list.setFastScrollEnabled(true);
				this.list.setVisibility(View.VISIBLE);
				list_expandable.setVisibility(View.GONE);
				
			}else if(sortMode == SortMode.Group_by){
				// Rebuilt into group sections for the expandable list; the flat adapter set above
				// stays ready for searches.
				ArrayList<Group> dataList = SortUtil.convertGroupBy(mContext, list);
				
				AuthorityMemberGroupByManagementAdapter adapter = new AuthorityMemberGroupByManagementAdapter(mContext, dataList, group);
				list_expandable.setAdapter(adapter);
				this.list.setVisibility(View.GONE);
				list_expandable.setVisibility(View.VISIBLE);
				
			}else if(sortMode == SortMode.Rank_by){
				ArrayList<Rank> dataList = SortUtil.convertRankBy(mContext, list);
				
				AuthorityMemberRankByManagementAdapter adapter = new AuthorityMemberRankByManagementAdapter(mContext, dataList, group);
				list_expandable.setAdapter(adapter);
				this.list.setVisibility(View.GONE);
				list_expandable.setVisibility(View.VISIBLE);
			}
			
			// Shows the full result size, e.g. 12 users gives member_count formatted with 12.
			tv_member_count.setText(getString(R.string.member_count, list.size()));
		}else{
			tv_member_count.setText(getString(R.string.member_count, 0));
		}

		if(swipeRefreshLayout != null){
			swipeRefreshLayout.setRefreshing(false);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_admin_member, menu);

		action_add = menu.findItem(R.id.action_add);
		action_delete = menu.findItem(R.id.action_delete);
		
		// 편집에 관한 기능 숨김
		action_add.setVisible(false);
		action_delete.setVisible(false);
		

		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.action_individual:
				sortMode = SortMode.Individual;
				getSupportActionBar().setSubtitle(R.string.individual);
				
				// Each mode change clears the search, updates the subtitle and reloads, so
				// onGetUser fills the view for the new mode.
				et_search.setText("");
				
				refresh();
				break;
			case R.id.action_group_by:
				sortMode = SortMode.Group_by;
				getSupportActionBar().setSubtitle(R.string.group_by);
				
				et_search.setText("");
				
				refresh();
				break;
			case R.id.action_rank_by:
				sortMode = SortMode.Rank_by;
				getSupportActionBar().setSubtitle(R.string.rank_by);
				
				et_search.setText("");
				
				refresh();
				break;
				
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_cancel:
				break;
	
			default:
				break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		KeyboardUtil.hide(mContext, et_search);
		return false;
	}
	
	@Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The flat list has an adapter only after a non-empty load. Until then,
        // typing does nothing.
        if (list.getAdapter() != null) {
            String text = et_search.getText().toString();
            ((AuthorityMemberManagementAdapter) list.getAdapter()).setSearchText(text);
            // An empty query returns to the current sort mode's view and subtitle. Any text
            // switches to the flat list with the search subtitle; for example, typing "ab" in
            // group mode hides the expandable list.
            if ("".equals(text)) {
                if(sortMode == SortMode.Individual){
    				list.setVisibility(View.VISIBLE);
    				list_expandable.setVisibility(View.GONE);
    				getSupportActionBar().setSubtitle(R.string.individual);
    				
    			}else if(sortMode == SortMode.Group_by){
    				list.setVisibility(View.GONE);
    				list_expandable.setVisibility(View.VISIBLE);
    				getSupportActionBar().setSubtitle(R.string.group_by);
    				
    			}else if(sortMode == SortMode.Rank_by){
    				list.setVisibility(View.GONE);
    				list_expandable.setVisibility(View.VISIBLE);
    				getSupportActionBar().setSubtitle(R.string.rank_by);
    			}
            }else{
            	list.setVisibility(View.VISIBLE);
				list_expandable.setVisibility(View.GONE);
				getSupportActionBar().setSubtitle(R.string.search);
            }
            
            // The count comes from the flat adapter's getCount after setSearchText, not from the
            // size of the last load.
            tv_member_count.setText(getString(R.string.member_count, ((AuthorityMemberManagementAdapter) list.getAdapter()).getCount()));
        }
    }

	@Override
	public void afterTextChanged(Editable s) {}
}
