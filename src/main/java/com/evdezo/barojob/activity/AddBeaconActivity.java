/*
 * Form for adding or modifying a beacon's UUID, major and minor values; an existing beacon arrives
 * as the "item" extra, and its absence means add mode. Confirming checks and parses the fields,
 * then starts AddBeaconTask or, with the existing id copied in, UpdateBeaconTask. In edit mode the
 * delete menu item is shown and, after a confirmation dialog, removes the passed beacon with
 * DelBeaconTask.
 */
package com.evdezo.barojob.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;

import com.evdezo.barojob.R;
import com.evdezo.barojob.asyncTask.AddBeaconTask;
import com.evdezo.barojob.asyncTask.DelBeaconTask;
import com.evdezo.barojob.asyncTask.UpdateBeaconTask;
import com.evdezo.barojob.model.Beacon;
import com.evdezo.barojob.utils.ToastUtil;

public class AddBeaconActivity extends AppCompatActivity implements View.OnClickListener {

    private Context mContext;

    /**
     * Menu items captured when the menu is built; delete is shown only when editing.
     */
    private MenuItem action_delete, action_confirm;

    private AppCompatEditText et_uuid, et_major, et_minor;
    private AppCompatRadioButton rb_y, rb_n;
    private RadioGroup rg_use_fl;

    /**
     * Beacon being edited; replaced in onCreate by the "item" extra, which is null in add mode.
     */
    private Beacon item = new Beacon();
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_beacon);

        mContext = this;

        Intent intent = getIntent();
        item = (Beacon) intent.getSerializableExtra("item");

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);

        et_uuid = (AppCompatEditText) findViewById(R.id.et_uuid);
        et_major = (AppCompatEditText) findViewById(R.id.et_major);
        et_minor = (AppCompatEditText) findViewById(R.id.et_minor);

        rg_use_fl = (RadioGroup) findViewById(R.id.rg_use_fl);
        rb_y = (AppCompatRadioButton) findViewById(R.id.rb_y);
        rb_n = (AppCompatRadioButton) findViewById(R.id.rb_n);

        if(item == null){
            setTitle(getString(R.string.beacon) + " " + getString(R.string.add));
        } else {
            setTitle(getString(R.string.beacon) + " " + getString(R.string.modify));
            // The subtitle names the edited beacon by its major and minor values, for example "100
            // / 2".
            getSupportActionBar().setSubtitle(item.getMajor()+" / "+item.getMinor());

            et_uuid.setText(item.getUuid());
            // Major and minor are numbers in the model and are turned into text for the fields.
            et_major.setText(String.valueOf(item.getMajor()));
            et_minor.setText(String.valueOf(item.getMinor()));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_confirm:
                String uuid = et_uuid.getText().toString();
                // Each field must contain non-whitespace text. The UUID sent is untrimmed,
                // however.
                if("".equals(uuid.trim())){
                    et_uuid.requestFocus();
                    ToastUtil.show(mContext, getString(R.string.input_uuid_msg));
                    return false;
                }

                String major = et_major.getText().toString();
                if("".equals(major.trim())){
                    et_major.requestFocus();
                    ToastUtil.show(mContext, getString(R.string.input_major_msg));
                    return false;
                }

                String minor = et_minor.getText().toString();
                if("".equals(minor.trim())){
                    et_minor.requestFocus();
                    ToastUtil.show(mContext, getString(R.string.input_minor_msg));
                    return false;
                }

                // A new Beacon is built on each confirm so the passed item itself is not modified.
                Beacon beacon = new Beacon();
                beacon.setUuid(uuid);
                // Parsing uses the trimmed text; anything that is not a plain integer is
                // rejected with the field's input message.
                try {
                    // Values outside the int range, such as 99999999999, also throw
                    // NumberFormatException and get the same message.
                    beacon.setMajor(Integer.valueOf(major.trim()));
                } catch (NumberFormatException e) {
                    et_major.requestFocus();
                    ToastUtil.show(mContext, getString(R.string.input_major_msg));
                    return false;
                }
                try {
                    beacon.setMinor(Integer.valueOf(minor.trim()));
                } catch (NumberFormatException e) {
                    et_minor.requestFocus();
                    ToastUtil.show(mContext, getString(R.string.input_minor_msg));
                    return false;
                }

                // Add mode sends the new beacon as is; edit mode copies the original id into it
                // before the update task runs.
                if(this.item == null){
                    new AddBeaconTask(mContext, beacon).execute();
                } else {
                    beacon.setId(this.item.getId());
                    new UpdateBeaconTask(mContext, beacon).execute();
                }
                break;
            case R.id.action_delete:
                // Deletion waits for the user to confirm; the cancel button does nothing beyond
                // closing the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage(R.string.del_q);
                builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The beacon passed in at start is deleted, not one built from the edited
                        // fields.
                        new DelBeaconTask(mContext, AddBeaconActivity.this.item).execute();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_admin_add, menu);
        action_delete = menu.findItem(R.id.action_delete);
        action_confirm = menu.findItem(R.id.action_confirm);

        // Delete appears only in edit mode since add mode has no beacon to remove.
        action_delete.setVisible(item != null);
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
        v.getId();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

    }
}
