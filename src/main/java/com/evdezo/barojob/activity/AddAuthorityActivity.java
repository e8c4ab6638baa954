/*
 * Edits one user's authorities within a chosen group. On creation it loads the group tree, either
 * the children of the passed group or an unfiltered tree when no group is passed. The first group
 * received becomes the selection, and its authorities for the user are fetched into an
 * AuthorityAdapter. Picking another group from the tree dialog repeats that fetch through
 * selectGroup. Confirming joins the adapter's authority ids and statuses into parallel
 * comma-separated strings and sends them, with the selected group and user id, to
 * UpdateAuthorityTask.
 */
package com.evdezo.barojob.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.adapter.AuthorityAdapter;
import com.evdezo.barojob.asyncTask.GetAuthorityListTask;
import com.evdezo.barojob.asyncTask.GetGroupTreeListTask;
import com.evdezo.barojob.asyncTask.UpdateAuthorityTask;
import com.evdezo.barojob.dialog.SelectGroupTreeDialog;
import com.evdezo.barojob.dialog.SettingGroupHeadDialog;
import com.evdezo.barojob.model.Authority;
import com.evdezo.barojob.model.Group;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.AuthorityUtil;
import com.evdezo.barojob.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class AddAuthorityActivity extends AppCompatActivity implements View.OnClickListener, GetAuthorityListTask.IAuthorityReceivedListener, GetGroupTreeListTask.IGroupTreeReceivedListener {
    private Context mContext;
    /**
     * User whose authorities are edited; replaced by the "item" extra, whose name becomes the
     * toolbar subtitle, so onCreate needs that extra to be present.
     */
    private User item = new User();
    /**
     * Group passed as extra; when null the tree request has no parent filter and the confirm
     * action is always visible.
     */
    private Group group = new Group();
    /**
     * Groups from the latest tree result, offered by the group selection dialog.
     */
    private ArrayList<Group> groupList = new ArrayList<>();
    private ListView list;
    private View view_group;
    private AppCompatButton btn_group, btn_group_head;
    /**
     * Tree dialog kept so selectGroup can dismiss it after a choice.
     */
    private AlertDialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_authority);

        mContext = this;

        Intent intent = getIntent();
        item = (User) intent.getSerializableExtra("item");
        group = (Group) intent.getSerializableExtra("group");

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);

        getSupportActionBar().setSubtitle(item.getUser_nm());

        list = (ListView) findViewById(android.R.id.list);

        btn_group_head = (AppCompatButton) findViewById(R.id.btn_group_head);
        btn_group_head.setOnClickListener(this);

        view_group = findViewById(R.id.view_group);
        btn_group = (AppCompatButton) findViewById(R.id.btn_group);
        btn_group.setOnClickListener(this);

        refresh();
    }

    /**
     * Both branches show the group selector and request only groups with del_fl N; with a passed
     * group, the request is limited to its children through parent_id.
     */
    public void refresh(){
        if(group == null){
            view_group.setVisibility(View.VISIBLE);
            Group item = new Group();
            item.setDel_fl("N");
            new GetGroupTreeListTask(mContext, item, this).execute();
        }else{
            view_group.setVisibility(View.VISIBLE);
            Group item = new Group();
            item.setDel_fl("N");
            item.setParent_id(group.getId());
            new GetGroupTreeListTask(mContext, item, this).execute();
        }
    }

    @Override
    public void OnReceived(ArrayList<Authority> list) {
        // A null or empty result clears the current adapter, so no authorities are shown or saved.
        if(list != null && list.size() > 0){
            // The adapter's items are what the confirm action later reads back and sends.
            AuthorityAdapter adapter = new AuthorityAdapter(mContext, list);
            this.list.setAdapter(adapter);
        } else {
            this.list.setAdapter(null);
        }
    }

    @Override
    public void OnReceivedGroup(ArrayList<Group> groups) {
        // Keeps the tree for the selection dialog and, when it is non-empty, selects the first
        // group and loads the user's authorities for it; an empty tree selects nothing and loads
        // nothing.
        groupList = groups;
        if(groupList.size() > 0){
            btn_group.setTag(groups.get(0));
            btn_group.setText(groups.get(0).getGroup_nm());
            new GetAuthorityListTask(mContext, groups.get(0), item, this).execute();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_confirm:
                // Nothing is sent until an authority list has been loaded into the adapter.
                if(list.getAdapter() != null){
                    List<Authority> items = ((AuthorityAdapter)list.getAdapter()).getItems();
                    String authority_id = "";
                    String authority_st = "";
                    // Ids and statuses are joined in the same order so positions match: ids 3 and
                    // 7 with statuses R and U give "3,7" and "R,U".
                    for(int i=0; i<items.size(); i++){
                        if(i > 0){
                            authority_id += ",";
                            authority_st += ",";
                        }
                        authority_id += items.get(i).getId();
                        authority_st += items.get(i).getAuthority_st();
                    }

                    Authority authority = new Authority();
                    // An untagged group button stops the send with a message.
                    if(btn_group.getTag() == null){
                        ToastUtil.show(mContext, getString(R.string.select_group_msg));
                        return false;
                    }

                    authority.setGroup_id(((Group)btn_group.getTag()).getId());
                    authority.setUser_id(this.item.getId());
                    authority.setAuthority_ids(authority_id);
                    authority.setAuthority_sts(authority_st);

                    new UpdateAuthorityTask(mContext, authority).execute();
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_admin_add, menu);
        menu.findItem(R.id.action_delete).setVisible(false);
        // With a passed group, confirm appears only if AuthorityUtil reports status U for
        // authority management in that group.
        if(group != null) {
            menu.findItem(R.id.action_confirm).setVisible(AuthorityUtil.isExistStatus(group.getId(), AuthorityUtil.AdminAuthority.ROLE_AUTHORITY_MANAGEMENT.name(), "U"));
        } else {
            menu.findItem(R.id.action_confirm).setVisible(true);
        }
        return true;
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
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_group:
                // The returned dialog is stored in the field so selectGroup can dismiss it.
                dialog = new SelectGroupTreeDialog(mContext, groupList).show();
                break;

            case R.id.btn_group_head:
                // This local dialog hides the field of the same name and is opened with an empty
                // group list.
                SettingGroupHeadDialog dialog = new SettingGroupHeadDialog(mContext, new ArrayList<Group>());
                dialog.show(getSupportFragmentManager(), "setting_group_head");
                break;
        }
    }
    /**
     * Makes the given group current, reloads the user's authorities for it, and closes the tree
     * dialog when one was opened from btn_group.
     */
    public void selectGroup(Group item) {
        btn_group.setTag(item);
        btn_group.setText(item.getGroup_nm());

        new GetAuthorityListTask(mContext, item, this.item, this).execute();
        if(dialog != null){
            dialog.dismiss();
        }
    }


}
