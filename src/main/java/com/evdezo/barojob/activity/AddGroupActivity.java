package com.evdezo.barojob.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.evdezo.barojob.R;
import com.evdezo.barojob.asyncTask.AddGroupTask;
import com.evdezo.barojob.asyncTask.DelGroupTask;
import com.evdezo.barojob.asyncTask.UpdateGroupTask;
import com.evdezo.barojob.dialog.SelectGroupTreeDialog;
import com.evdezo.barojob.model.Group;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.AuthorityUtil;
import com.evdezo.barojob.myUtils.CustomUtil;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.StringUtil;
import com.evdezo.barojob.utils.ToastUtil;

import java.util.ArrayList;

/**
 * Adds a group, under "parentItem" when given, or edits "item": name, description, parent
 * group (picked in the group tree, or cleared) and members (picked in SelectUserActivity).
 * "group" is the group the caller manages under; delete needs its delete authority. The save and
 * delete tasks close the screen with RESULT_OK.
 */
public class AddGroupActivity extends AppCompatActivity implements View.OnClickListener {

    private Context mContext;

    private EditText et_group_nm, et_group_desc;
    private AppCompatButton btn_parent_group, btn_members;
    private ArrayList<User> members = new ArrayList<>();
    private String user_ids = "";

    private Group item, parentItem, group;
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_group);

        mContext = this;

        Intent intent = getIntent();
        item = (Group) intent.getSerializableExtra("item");
        parentItem = (Group) intent.getSerializableExtra("parentItem");
        group = (Group) intent.getSerializableExtra("group");

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);

        et_group_nm = (EditText) findViewById(R.id.et_group_nm);
        et_group_desc = (EditText) findViewById(R.id.et_group_desc);
        btn_parent_group = (AppCompatButton) findViewById(R.id.btn_parent_group);
        btn_parent_group.setOnClickListener(this);
        btn_members = (AppCompatButton) findViewById(R.id.btn_members);
        btn_members.setOnClickListener(this);

        if (item == null) {
            setTitle(getString(R.string.group) + " " + getString(R.string.add));
        } else {
            setTitle(getString(R.string.group) + " " + getString(R.string.modify));
            et_group_nm.setText(item.getGroup_nm());
            et_group_desc.setText(item.getGroup_desc());
            members = item.getUserList();
            user_ids = item.getUser_ids();
            // the item's own parent, as far as the row knows it
            if (item.getParent_id() > 0) {
                parentItem = new Group();
                parentItem.setId(item.getParent_id());
                parentItem.setGroup_nm(item.getParent_group_nm());
            }
        }
        showParentGroup();
        showMembers(item == null ? null : item.getUser_nms());
    }

    private void showMembers(String names) {
        btn_members.setText(StringUtil.isEmpty(names) ? getString(R.string.title_select_user) : names);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == StaticValues.GO_SELECT_GROUP_MEMBER && resultCode == RESULT_OK) {
            members = (ArrayList<User>) data.getSerializableExtra("checkList");
            StringBuilder ids = new StringBuilder(), names = new StringBuilder();
            for (User user : members) {
                ids.append(ids.length() > 0 ? "," : "").append(user.getId());
                names.append(names.length() > 0 ? ", " : "").append(CustomUtil.getCustomUser(user).name);
            }
            user_ids = ids.toString();
            showMembers(names.toString());
        }
    }

    private void showParentGroup() {
        if (parentItem == null) {
            btn_parent_group.setText(R.string.no_parent_group);
        } else {
            btn_parent_group.setText(parentItem.getGroup_nm());
        }
    }

    /**
     * Called by the group tree dialog: the picked parent, or null to clear it.
     */
    public void selectParentGroup(Group parent) {
        parentItem = parent;
        showParentGroup();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_parent_group:
                dialog = new SelectGroupTreeDialog(mContext).show();
                break;
            case R.id.btn_members:
                startActivityForResult(new Intent(mContext, SelectUserActivity.class).putExtra("checkList", members),
                        StaticValues.GO_SELECT_GROUP_MEMBER);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_admin_add, menu);
        menu.findItem(R.id.action_delete).setVisible(item != null
                && (group == null || AuthorityUtil.isExistStatus(group.getId(), AuthorityUtil.AdminAuthority.ROLE_GROUP_MANAGEMENT.name(), "D")));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_confirm:
                String group_nm = et_group_nm.getText().toString().trim();
                if ("".equals(group_nm)) {
                    et_group_nm.requestFocus();
                    ToastUtil.show(mContext, getString(R.string.input_group_nm_msg));
                    return false;
                }

                Group newGroup = new Group();
                newGroup.setGroup_nm(group_nm);
                newGroup.setGroup_desc(et_group_desc.getText().toString());
                newGroup.setParent_id(parentItem == null ? 0 : parentItem.getId());
                // the members as picked, or as the group had them
                newGroup.setUser_ids(user_ids);

                if (item == null) {
                    new AddGroupTask(mContext, newGroup).execute();
                } else {
                    newGroup.setId(item.getId());
                    new UpdateGroupTask(mContext, newGroup).execute();
                }
                break;
            case R.id.action_delete:
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage(R.string.del_q);
                builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new DelGroupTask(mContext, item).execute();
                    }
                });
                builder.setNegativeButton(R.string.cancel, null);
                builder.show();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
