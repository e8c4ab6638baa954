package com.evdezo.barojob.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.R;
import com.evdezo.barojob.asyncTask.AddWritingCommentTask;
import com.evdezo.barojob.asyncTask.DelWritingTask;
import com.evdezo.barojob.asyncTask.GetWritingAttatchTask;
import com.evdezo.barojob.asyncTask.GetWritingListTask;
import com.evdezo.barojob.asyncTask.UpdateCommentReadTask;
import com.evdezo.barojob.asyncTask.UpdateWritingApprovalTask;
import com.evdezo.barojob.asyncTask.UpdateWritingReadTask;
import com.evdezo.barojob.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.barojob.model.File;
import com.evdezo.barojob.model.Location;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.model.SearchWriting;
import com.evdezo.barojob.model.Writing;
import com.evdezo.barojob.model.WritingMode;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.pagerAdapter.ReceiverReferenceMemberPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One writing ("item") with its attached files and map points, its receivers and referencers
 * (tabs) and its comments (writing_type 2 under parent_id). Comments can be added unless the
 * board ("writingMode", may be absent) turns them off; the menu confirms the reading and the
 * comments, approves, and lets the author delete the writing. Any change returns RESULT_OK so
 * the board reloads.
 */
public class WritingDetailsActivity extends AppCompatActivity implements View.OnClickListener
        , GetWritingListTask.IWritingReceivedListener
        , AddWritingCommentTask.OnRequestWritingCommentListener
        , DelWritingTask.OnRequestDelWritingListener
        , GetWritingAttatchTask.IWritingAttachReceivedListener
        , UpdateWritingReadTask.OnRequestWritingReadListener
        , UpdateCommentReadTask.OnRequestCommentReadListener
        , UpdateWritingApprovalTask.OnRequestWritingApprovalListener {

    private Context mContext;
    private Writing item;
    private ListView list;
    private EditText et_comment;
    private TextView tv_attach;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_writing_details);
        mContext = this;

        Intent intent = getIntent();
        WritingMode writingMode = (WritingMode) intent.getSerializableExtra("writingMode");
        item = (Writing) intent.getSerializableExtra("item");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
        if (writingMode != null) {
            setTitle(writingMode.getWritingmode_nm());
        } else {
            setTitle("");
        }

        // The writing itself is the header of the comment list.
        list = (ListView) findViewById(android.R.id.list);
        View header = getLayoutInflater().inflate(R.layout.header_writing_details, list, false);
        ((TextView) header.findViewById(R.id.tv_user_nm)).setText(item.getUser_nm());
        ((TextView) header.findViewById(R.id.tv_created_time)).setText(item.getCreated_time_format());
        ((TextView) header.findViewById(R.id.tv_content)).setText(item.getContent());
        ImageView iv_image = (ImageView) header.findViewById(R.id.iv_image);
        if (item.getImage_paths() != null && !item.getImage_paths().equals("")) {
            ImageLoader imageLoader = new ImageLoader(mContext, StaticValues.ImageType.Src);
            imageLoader.DisplayImage(getString(R.string.base_url, "/" + item.getImage_paths().split(",")[0]), iv_image);
        } else {
            iv_image.setVisibility(View.GONE);
        }
        tv_attach = (TextView) header.findViewById(R.id.tv_attach);
        list.addHeaderView(header, null, false);

        ViewPager pager = (ViewPager) findViewById(R.id.container);
        pager.setAdapter(new ReceiverReferenceMemberPagerAdapter(getSupportFragmentManager(), mContext, item));
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);

        SearchWriting attach = new SearchWriting();
        attach.setId(item.getId());
        new GetWritingAttatchTask(mContext, attach, this).execute();

        et_comment = (EditText) findViewById(R.id.et_comment);
        Button btn_send = (Button) findViewById(R.id.btn_send);
        btn_send.setOnClickListener(this);
        if (writingMode != null && "N".equals(writingMode.getComment_fl())) {
            findViewById(R.id.view_comment).setVisibility(View.GONE);
        }

        refreshComment();
    }

    private void refreshComment() {
        SearchWriting search = new SearchWriting();
        search.setDel_fl("N");
        search.setParent_id(item.getId());
        search.setWriting_type(2);
        new GetWritingListTask(mContext, search, this).execute();
    }

    @Override
    public void OnWritingReceived(ArrayList<Writing> aryList) {
        if (aryList == null) {
            aryList = new ArrayList<>();
        }
        list.setAdapter(new ArrayAdapter<Writing>(mContext, android.R.layout.simple_list_item_2, android.R.id.text1, aryList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).getUser_nm() + "  " + getItem(position).getCreated_time_format());
                ((TextView) view.findViewById(android.R.id.text2)).setText(getItem(position).getContent());
                return view;
            }
        });
    }

    @Override
    public void OnWritingAttachReceived(HashMap list) {
        if (list == null) {
            return;
        }
        String names = "";
        for (File file : (ArrayList<File>) list.get("fileList")) {
            names += file.getOriginal_file_nm() + "\n";
        }
        for (Location location : (ArrayList<Location>) list.get("locationList")) {
            names += location.getAddress() + "\n";
        }
        tv_attach.setText(names.trim());
    }

    @Override
    public void onResultWritingRead(RequestResult requestResult) {
    }

    @Override
    public void onResultCommentRead(RequestResult result, long writing_id) {
    }

    @Override
    public void onResultWritingApproval(RequestResult requestResult, String approval_st) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                String content = et_comment.getText().toString();
                if ("".equals(content.trim())) {
                    return;
                }
                Writing comment = new Writing();
                comment.setParent_id(item.getId());
                comment.setContent(content);
                if (MainApplication.mUser != null) {
                    comment.setUser_id(MainApplication.mUser.getId());
                }
                new AddWritingCommentTask(mContext, comment, null, null, null, this).execute();
                break;
        }
    }

    @Override
    public void onResultWritingComment(RequestResult requestResult) {
        if (requestResult != null && "0".equals(requestResult.get_STATUS())) {
            et_comment.setText("");
            setResult(RESULT_OK);
            refreshComment();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_writing_details, menu);
        // Only the author may delete.
        menu.findItem(R.id.action_delete).setVisible(MainApplication.mUser != null && MainApplication.mUser.getId() == item.getUser_id());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_confirm:
                new UpdateWritingReadTask(mContext, item.getId(), this).execute();
                break;
            case R.id.action_confirm_comment:
                new UpdateCommentReadTask(mContext, item.getId(), this).execute();
                break;
            case R.id.action_approval:
                new UpdateWritingApprovalTask(mContext, item.getId(), "Y", this).execute();
                break;
            case R.id.action_delete:
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage(R.string.del_q);
                builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new DelWritingTask(mContext, item.getId(), WritingDetailsActivity.this).execute();
                    }
                });
                builder.setNegativeButton(R.string.cancel, null);
                builder.show();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onResultDelWriting(RequestResult requestResult) {
        if (requestResult != null && "0".equals(requestResult.get_STATUS())) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
