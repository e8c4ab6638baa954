/*
 * Binds a flat list of ChattingRoom rows to a list view and filters them by search text as rows
 * are drawn. getCount and getItem both rescan the backing list against searchText, so every lookup
 * in getView goes through the filtered numbering of the data. getView fills an inflated or
 * recycled row from one room, opens ChattingActivity on tap and offers delete on long press.
 * Deletion runs DelChattingRoomTask with this adapter as listener, and onDelChattingRoom then
 * drops the deleted rooms from the shared list and refreshes. setSearchText changes the filter and
 * triggers a redraw.
 */
package com.evdezo.barojob.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.ChattingActivity;
import com.evdezo.barojob.asyncTask.DelChattingRoomTask;
import com.evdezo.barojob.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.barojob.model.ChattingRoom;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.myUtils.DateUtil;
import com.evdezo.barojob.myUtils.EmoticonUtil;
import com.evdezo.barojob.myUtils.SearchUtil;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.IndexUtil;
import com.evdezo.barojob.utils.ScreenUtil;
import com.evdezo.barojob.utils.StringMatcher;
import com.evdezo.barojob.utils.ToastUtil;

import java.util.ArrayList;

/**
 * Implements IDelChattingRoomListener so that each long-press delete reports back to the same
 * adapter that shows the row.
 */
public class ChattingRoomAdapter extends ArrayAdapter<ChattingRoom> implements DelChattingRoomTask.IDelChattingRoomListener {

    /**
     * Same list object that the constructors hand to ArrayAdapter, so removals in
     * onDelChattingRoom change what both this class and the superclass see.
     */
    private ArrayList<ChattingRoom> items = new ArrayList<ChattingRoom>();
    /**
     * Filter text, where blank or whitespace-only means no filtering. It must not be null, since
     * getCount and getItem call trim on it.
     */
    private String searchText = "";
    /**
     * Passed unchanged to ChattingActivity as the view_mode extra. It stays 1 unless the
     * three-argument constructor sets it.
     */
    private int view_mode = 1;
    private ImageLoader imageLoader;
    private EmoticonUtil emoticonUtil;

    /**
     * Shares items with the superclass and prepares two helpers: a profile image loader with
     * no_profile as its default drawable, and an emoticon renderer sized to 16dp converted to
     * pixels for this screen.
     */
    public ChattingRoomAdapter(Context context, ArrayList<ChattingRoom> items){
        super(context, R.layout.adapter_chatting_room, items);
        this.items = items;
        this.imageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
        this.imageLoader.setDefaultDrawable(R.drawable.no_profile);
        this.emoticonUtil = new EmoticonUtil(context);
        this.emoticonUtil.setEmoticonSize(ScreenUtil.getDpToPix(context, 16.0));
    }

    /**
     * Same setup as the two-argument constructor, plus the view_mode that every opened chat
     * receives.
     */
    public ChattingRoomAdapter(Context context, ArrayList<ChattingRoom> items, int view_mode){
        super(context, R.layout.adapter_chatting_room, items);
        this.items = items;
        this.view_mode = view_mode;
        this.imageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
        this.imageLoader.setDefaultDrawable(R.drawable.no_profile);
        this.emoticonUtil = new EmoticonUtil(context);
        this.emoticonUtil.setEmoticonSize(ScreenUtil.getDpToPix(context, 16.0));
    }

    /**
     * With a non-blank filter, counts the rooms whose member_nm or member_nms StringMatcher.match
     * accepts against searchText. The list view uses this as its row count, so it must agree with
     * how getItem numbers the matches. Each call scans all of items.
     */
    @Override
    public int getCount(){
        if(searchText.trim().equals("")){
            return items.size();
        }
        else{
            int cnt = 0;
            for(int i = 0; i < items.size(); i++){
                if(StringMatcher.match(items.get(i).getMember_nm(), searchText) || StringMatcher.match(items.get(i).getMember_nms(), searchText)){
                    cnt++;
                }
            }
            return cnt;
        }
    }

    /**
     * Maps a visible position to the pos-th matching room in list order. Example: items A
     * (matches), B (no match), C (matches) with pos 1. A raises cnt to 1, B is skipped, and C
     * matches with cnt equal to 1, so C is returned. If no match reaches pos, the lookup falls
     * through to the superclass with the raw position.
     */
    @Override
    public ChattingRoom getItem(int pos){
        if(searchText.trim().equals("")){
            return items.get(pos);
        }
        else{
            int cnt = 0;
            for(int i = 0; i < items.size(); i++){
                if(StringMatcher.match(items.get(i).getMember_nm(), searchText) || StringMatcher.match(items.get(i).getMember_nms(), searchText)){
                    if(pos == cnt){
                        return items.get(i);
                    }
                    else {
                        cnt++;
                    }
                }
            }
            return super.getItem(pos);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses convertView when the list offers one. Otherwise it inflates a new row without
        // attaching it to parent, because the list view attaches rows itself.
        final View row;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.adapter_chatting_room, parent, false);
        } else {
            row = convertView;
        }

        View view_profile = row.findViewById(R.id.view_profile);
        View view_icon = row.findViewById(R.id.view_icon);
        TextView user_nm = (TextView) row.findViewById(R.id.tv_title);
        TextView tv_unread_cnt = (TextView) row.findViewById(R.id.tv_unread_cnt);
        TextView msg = (TextView) row.findViewById(R.id.tv_msg);
        TextView time = (TextView) row.findViewById(R.id.tv_updated_time);
        TextView member_cnt = (TextView) row.findViewById(R.id.tv_member_cnt);
        TextView manager = (TextView) row.findViewById(R.id.tv_room_manager);
        ImageView profile = (ImageView) row.findViewById(R.id.iv_profile);
        ImageView user_state = (ImageView) row.findViewById(R.id.iv_msg_type);
        ImageView iv_icon = (ImageView) row.findViewById(R.id.iv_icon);
        View view_content = row.findViewById(R.id.view_content);

        // Most widgets are set on both sides of each check below, because rows are recycled and
        // would otherwise keep values from the room they showed before.
        msg.setText(getItem(position).getMsg());
        // The pattern puts the date and the time on two separate lines of the time view.
        time.setText(DateUtil.longToFormat(getItem(position).getUpdated_time(), "yyyy.MM.dd\nHH:mm:ss"));
        // Runs on msg once its text holds this room's message.
        emoticonUtil.setEmoticon(msg);
        // At zero the unread badge is INVISIBLE rather than GONE, so it keeps its space in the row
        // layout.
        if(getItem(position).getUnread_cnt() > 0) {
            tv_unread_cnt.setText(String.valueOf(getItem(position).getUnread_cnt()));
            tv_unread_cnt.setVisibility(View.VISIBLE);
        }
        else{
            tv_unread_cnt.setVisibility(View.INVISIBLE);
        }

        // Room types 3 and 4 replace the profile area with a fixed icon; any other type loads the
        // member's profile image.
        if(getItem(position).getRoom_type() == 3){
            view_profile.setVisibility(View.GONE);
            view_icon.setVisibility(View.VISIBLE);
            manager.setVisibility(View.GONE);
            iv_icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.zzwak_img));
        }
        else if(getItem(position).getRoom_type() == 4){
            view_profile.setVisibility(View.GONE);
            view_icon.setVisibility(View.VISIBLE);
            // The tv_room_manager label shows only when the room's user_id equals the id of
            // MainApplication.mUser.
            if(getItem(position).getUser_id() == MainApplication.mUser.getId()){
                manager.setVisibility(View.VISIBLE);
            }
            else{
                manager.setVisibility(View.GONE);
            }
            iv_icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ilbang_img));
        }
        else {
            manager.setVisibility(View.GONE);
            view_profile.setVisibility(View.VISIBLE);
            view_icon.setVisibility(View.GONE);
            // The image path is passed as the format argument of the base_url string resource with
            // a leading slash added; for example, profile_img a.jpg gives the argument /a.jpg.
            imageLoader.DisplayImage(getContext().getString(R.string.base_url, "/" + getItem(position).getProfile_img()), profile);
        }

        // Each message type shares one icon with the same type plus 50, and types 1 and 51 hide
        // the icon. A type outside 1–7 and 51–57 leaves the icon view as it was.
        if(getItem(position).getMsg_type() == 1 || getItem(position).getMsg_type() == 51){
            user_state.setVisibility(View.GONE);
        }
        else if(getItem(position).getMsg_type() == 2 || getItem(position).getMsg_type() == 52){
            user_state.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_photo_album_gray_24dp));
            user_state.setVisibility(View.VISIBLE);
        }
        else if(getItem(position).getMsg_type() == 3 || getItem(position).getMsg_type() == 53){
            user_state.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_attach_file_gray_24dp));
            user_state.setVisibility(View.VISIBLE);
        }
        else if(getItem(position).getMsg_type() == 4 || getItem(position).getMsg_type() == 54){
            user_state.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_map_gray_24dp));
            user_state.setVisibility(View.VISIBLE);
        }
        else if(getItem(position).getMsg_type() == 5 || getItem(position).getMsg_type() == 55){
            user_state.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_call_gray_24dp));
            user_state.setVisibility(View.VISIBLE);
        }
        else if(getItem(position).getMsg_type() == 6 || getItem(position).getMsg_type() == 56){
            user_state.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_play_circle_outline_gray_24dp));
            user_state.setVisibility(View.VISIBLE);
        }
        else if(getItem(position).getMsg_type() == 7 || getItem(position).getMsg_type() == 57){
            user_state.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_contacts_gray_24dp));
            user_state.setVisibility(View.VISIBLE);
        }

        // Type 1 rooms are titled by member_nm. Types 2 to 4 use member_nms, except that a type 4
        // room with a non-blank title shows that title. The chosen text goes through
        // SearchUtil.searchHighlight together with the current searchText and
        // IndexUtil.getChoSungList of the same text.
        if(getItem(position).getRoom_type() == 1){
            if(getItem(position).getMember_nm() != null) {
                user_nm.setText(SearchUtil.searchHighlight(searchText, getItem(position).getMember_nm(), IndexUtil.getChoSungList(getItem(position).getMember_nm())));
            }
            member_cnt.setVisibility(View.GONE);
            view_content.setBackgroundColor(getContext().getResources().getColor(R.color.white));
        }
        else if(getItem(position).getRoom_type() == 2 || getItem(position).getRoom_type() == 3 || getItem(position).getRoom_type() == 4){
            if(getItem(position).getRoom_type() == 3){
                view_content.setBackgroundColor(getContext().getResources().getColor(R.color.colorZzwak));
            }
            else if(getItem(position).getRoom_type() == 4){
                view_content.setBackgroundColor(getContext().getResources().getColor(R.color.colorIlbang));
            }
            else{
                view_content.setBackgroundColor(getContext().getResources().getColor(R.color.white));
            }
            if(getItem(position).getRoom_type() == 4 &&
                    getItem(position).getTitle() != null && !getItem(position).getTitle().trim().equals("")){
                user_nm.setText(SearchUtil.searchHighlight(searchText, getItem(position).getTitle(), IndexUtil.getChoSungList(getItem(position).getTitle())));
            }
            else if(getItem(position).getMember_nms() != null) {
                user_nm.setText(SearchUtil.searchHighlight(searchText, getItem(position).getMember_nms(), IndexUtil.getChoSungList(getItem(position).getMember_nms())));
            }
            member_cnt.setText(String.valueOf(getItem(position).getMember_cnt()));
            member_cnt.setVisibility(View.VISIBLE);
        }

        // getItem(position) is evaluated when the tap happens, against the filter in force at that
        // moment. The room is put in the intent as the item extra.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ChattingActivity.class);
                intent.putExtra("item", getItem(position));
                intent.putExtra("view_mode", view_mode);
                getContext().startActivity(intent);
            }
        });

        // Shows a dialog whose single choice starts DelChattingRoomTask with this room's id; the
        // result arrives in onDelChattingRoom.
        row.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                String[] oper = {getContext().getString(R.string.delete)};
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(getItem(position).getTitle());
                builder.setItems(oper, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        new DelChattingRoomTask(getContext(), String.valueOf(getItem(position).getId()), ChattingRoomAdapter.this).execute();
                    }
                });
                builder.create().show();
                // Returning true consumes the long press, so the row's click listener does not
                // also open the chat.
                return true;
            }
        });

        return row;
    }

    @Override
    public void onDelChattingRoom(RequestResult rs, String room_ids){
        if(rs != null){
            if("0".equals(rs.get_STATUS())){
                String[] room_id = room_ids.split(",");
                for(int i = 0; room_id != null && i < room_id.length; i++){
                    for(int j = 0; j < items.size(); j++){
                        if(room_id[i].equals(String.valueOf(items.get(j).getId()))){
                            // The break stops the search after the first match, so the indexes
                            // shifted by remove are not visited again for this id.
                            items.remove(j);
                            break;
                        }
                    }
                }
                // Refreshing makes the list call getCount and getItem again, which rescan the
                // shortened list.
                notifyDataSetChanged();
                ToastUtil.show(getContext(), getContext().getString(R.string.del_chatting_room_success_msg));
            }
            else{
                ToastUtil.show(getContext(), getContext().getString(R.string.del_chatting_room_fail_msg));
            }
        }
    }

    /**
     * A new filter renumbers the visible positions, so the list is notified to query getCount and
     * getItem again. A null str makes the next getCount throw at trim.
     */
    public void setSearchText(String str){
        this.searchText = str;
        notifyDataSetChanged();
    }
}
