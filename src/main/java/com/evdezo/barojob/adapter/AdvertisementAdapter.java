/*
 * Lists Advertisement rows with a title, content rendered with emoticons, and a creation time,
 * filtering with StringMatcher on title or content when search text is set. Tapping a row opens
 * PushAlarmDetailsActivity. The more icon offers modify, which opens AddAdvertisementActivity, or
 * delete after confirmation. Delete reuses DelPushAlarmTask by putting the advertisement's id into
 * a PushAlarm. onDelPushAlarm then calls initRefresh on the host PushAlarmActivity when the status
 * is "0". The context must be an Activity, and for delete results that PushAlarmActivity.
 */
package com.evdezo.barojob.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.AddAdvertisementActivity;
import com.evdezo.barojob.activity.PushAlarmActivity;
import com.evdezo.barojob.activity.PushAlarmDetailsActivity;
import com.evdezo.barojob.asyncTask.DelPushAlarmTask;
import com.evdezo.barojob.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.barojob.model.Advertisement;
import com.evdezo.barojob.model.PushAlarm;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.myUtils.DateUtil;
import com.evdezo.barojob.myUtils.EmoticonUtil;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.ScreenUtil;
import com.evdezo.barojob.utils.StringMatcher;
import com.evdezo.barojob.utils.ToastUtil;

import java.util.ArrayList;

public class AdvertisementAdapter extends ArrayAdapter<Advertisement> implements DelPushAlarmTask.IDelPushAlarmListener {
    /**
     * The constructor replaces this with the caller's list itself, so addAll below inserts into
     * that list.
     */
    private ArrayList<Advertisement> items = new ArrayList();

    private String searchText = "";

    private ImageLoader imageLoader;

    private EmoticonUtil emoticonUtil;

    public AdvertisementAdapter(Context context, ArrayList<Advertisement> items) {
        super(context, R.layout.adapter_push_alarm, items);

        this.items = items;

        imageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
        imageLoader.setDefaultDrawable(R.drawable.no_profile);

        emoticonUtil = new EmoticonUtil(context);
        // Emoticons are sized to 16 dp converted to pixels for this device.
        emoticonUtil.setEmoticonSize(ScreenUtil.getDpToPix(context, 16));
    }

    @Override
    public int getCount() {
        // getItem repeats the same StringMatcher test on name or content, so counts and positions
        // agree. Whitespace-only text counts as empty.
        if (searchText.trim().equals("")) {
            return items.size();

        } else {
            int cnt = 0;
            for (int i = 0; i < items.size(); i++) {
                if (StringMatcher.match(items.get(i).getAdvertise_nm(), searchText) || StringMatcher.match(items.get(i).getAdvertise_content(), searchText)) {
                    cnt++;
                }
            }

            return cnt;
        }
    }

    @Override
    public Advertisement getItem(int position) {
        if(searchText.trim().equals("")) {
            return items.get(position);
        } else {
            // Walks the list counting matches. Example: if only rows 1 and 3 match, position 0
            // returns row 1 and position 1 returns row 3.
            int cnt = 0;
            for (int i = 0; i < items.size(); i++) {
                if (StringMatcher.match(items.get(i).getAdvertise_nm(), searchText) || StringMatcher.match(items.get(i).getAdvertise_content(), searchText)) {
                    if(position == cnt) {
                        return items.get(i);
                    }
                    cnt++;
                }
            }

            // Reached only for a position past the last match. It falls back to ArrayAdapter's
            // lookup by raw position.
            return super.getItem(position);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;

        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Rows use adapter_advertisement; the layout id given to super is not used by this
            // getView.
            row = inflater.inflate(R.layout.adapter_advertisement, parent, false);
        }

        TextView tv_advertise_nm = (TextView) row.findViewById(R.id.tv_advertise_nm);
        TextView tv_advertise_content = (TextView) row.findViewById(R.id.tv_advertise_content);
        TextView tv_updated_time = (TextView) row.findViewById(R.id.tv_updated_time);

        tv_advertise_nm.setText(getItem(position).getAdvertise_nm());
        tv_advertise_content.setText(getItem(position).getAdvertise_content());
        // The pattern puts the date on one line and the 24-hour time on the next.
        tv_updated_time.setText(DateUtil.longToFormat(getItem(position).getCreated_time(), "yyyy.MM.dd" + "\n" + "HH:mm:ss"));

        // Called after setText because it receives the TextView rather than the content string.
        emoticonUtil.setEmoticon(tv_advertise_content);

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), PushAlarmDetailsActivity.class);
                // Request code GO_PUSH_ALARM_DETAILS must be handled by the host. The cast requires
                // the context to be an Activity.
                intent.putExtra("item", getItem(position));
                ((Activity) getContext()).startActivityForResult(intent, StaticValues.GO_PUSH_ALARM_DETAILS);
            }
        });

        row.findViewById(R.id.view_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getContext());
                // Menu order matters: index 0 opens AddAdvertisementActivity with request code
                // GO_ADD_ADVERTISEMENT, index 1 asks for delete confirmation.
                String[] items = {getContext().getString(R.string.modify), getContext().getString(R.string.delete)};
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if(i == 0) {
                            Intent intent = new Intent(getContext(), AddAdvertisementActivity.class);
                            intent.putExtra("item", getItem(position));
                            ((Activity) getContext()).startActivityForResult(intent, StaticValues.GO_ADD_ADVERTISEMENT);
                        } else if(i == 1) {
                            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getContext());
                            builder.setMessage(R.string.del_q);
                            builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // DelPushAlarmTask takes a PushAlarm, so only the
                                    // advertisement's id is copied into a new one. The result
                                    // returns through onDelPushAlarm.
                                    PushAlarm advertisement = new PushAlarm();
                                    advertisement.setId(getItem(position).getId());
                                    new DelPushAlarmTask(getContext(), advertisement, AdvertisementAdapter.this).execute();
                                }
                            });
                            // Cancel only dismisses the dialog; nothing is deleted.
                            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            builder.show();
                        }
                    }
                });
                builder.show();
            }
        });


        return row;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;

        notifyDataSetChanged();
    }

    /**
     * Inserts into the shared list at index. For example, index 0 puts the new items above all
     * existing rows. index must lie between 0 and the current size or addAll throws
     * IndexOutOfBoundsException.
     */
    public void addAll(int index, ArrayList<Advertisement> items) {
        this.items.addAll(index, items);
        notifyDataSetChanged();
    }

    @Override
    public void onDelPushAlarm(RequestResult result) {
        // Status "0" means success, and the constant-first comparison sends a null status to the
        // failure toast. The cast requires the context to be a PushAlarmActivity.
        if("0".equals(result.get_STATUS())) {
            ((PushAlarmActivity) getContext()).initRefresh();
            ToastUtil.show(getContext(), getContext().getString(R.string.del_success_msg));
        } else {
            ToastUtil.show(getContext(), getContext().getString(R.string.del_fail_msg));
        }
    }
}
