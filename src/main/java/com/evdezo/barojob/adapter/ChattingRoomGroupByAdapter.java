/*
 * Binds grouped chat rooms to an animated expandable list, where each Group is a header row and
 * its ChattingRoomList supplies the child rows. Headers show the group name, an expand indicator
 * and the number of rooms in the group. Children are bound much like the flat chat room list but
 * without search highlighting or background colours, and a tap opens ChattingActivity. A long
 * press on a child starts DelChattingRoomTask with this adapter as listener, and onDelChattingRoom
 * removes the deleted rooms from each group's list before redrawing. All group and child lookups
 * index straight into items, so positions must be in range.
 */
package com.evdezo.barojob.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.ChattingActivity;
import com.evdezo.barojob.asyncTask.DelChattingRoomTask;
import com.evdezo.barojob.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.barojob.model.ChattingRoom;
import com.evdezo.barojob.model.Group;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.myUtils.DateUtil;
import com.evdezo.barojob.myUtils.EmoticonUtil;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.ScreenUtil;
import com.evdezo.barojob.utils.ToastUtil;
import com.evdezo.barojob.widget.AnimatedExpandableListView;

import java.util.ArrayList;

/**
 * Children are supplied through the getRealChildrenCount and getRealChildView overrides of
 * AnimatedExpandableListAdapter.
 */
public class ChattingRoomGroupByAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter implements DelChattingRoomTask.IDelChattingRoomListener {

    /**
     * Held by reference, so rooms removed in onDelChattingRoom are also taken out of the caller's
     * Group lists.
     */
    private ArrayList<Group> items = new ArrayList<Group>();
    /**
     * Sent to ChattingActivity as the view_mode extra. It stays 1 unless the three-argument
     * constructor sets it.
     */
    private int view_mode = 1;
    /**
     * Used for inflating views, reading resources, starting ChattingActivity and showing toasts.
     */
    private Context context;
    private ImageLoader imageLoader;
    private EmoticonUtil emoticonUtil;

    /**
     * Keeps the context and groups, and prepares a profile image loader with no_profile as its
     * default drawable and an emoticon renderer sized to 16dp in pixels.
     */
    public ChattingRoomGroupByAdapter(Context context, ArrayList<Group> items){
        this.context = context;
        this.items = items;
        this.imageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
        this.imageLoader.setDefaultDrawable(R.drawable.no_profile);
        this.emoticonUtil = new EmoticonUtil(context);
        this.emoticonUtil.setEmoticonSize(ScreenUtil.getDpToPix(context, 16.0));
    }

    /**
     * Same setup as the two-argument constructor, plus the view_mode given to every opened chat.
     */
    public ChattingRoomGroupByAdapter(Context context, ArrayList<Group> items, int view_mode){
        this.context = context;
        this.items = items;
        this.view_mode = view_mode;
        this.imageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
        this.imageLoader.setDefaultDrawable(R.drawable.no_profile);
        this.emoticonUtil = new EmoticonUtil(context);
        this.emoticonUtil.setEmoticonSize(ScreenUtil.getDpToPix(context, 16.0));
    }

    @Override
    public int getGroupCount(){
        return items.size();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Reuses convertView or inflates adapter_group. Each value below is set again on every
        // call because header views are recycled.
        if (convertView == null){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.adapter_group, parent, false);
        }

        ImageView indicator = (ImageView) convertView.findViewById(R.id.iv_indicator);
        // Expanded headers get the expand_more drawable and collapsed ones get expand_less.
        if(isExpanded){
            indicator.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_expand_more_black_24dp));
        }
        else{
            indicator.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_expand_less_black_24dp));
        }

        View view_index = convertView.findViewById(R.id.view_index);
        // view_index is hidden on every header.
        view_index.setVisibility(View.GONE);

        TextView index = (TextView) convertView.findViewById(R.id.tv_index);
        TextView tv_count = (TextView) convertView.findViewById(R.id.tv_count);

        // tv_index shows on the first group only. INVISIBLE on the others keeps its space in the
        // layout.
        if(groupPosition == 0){
            index.setVisibility(View.VISIBLE);
        }
        else{
            index.setVisibility(View.INVISIBLE);
        }

        TextView group_name = (TextView) convertView.findViewById(R.id.tv_group_name);
        group_name.setText(getGroup(groupPosition).getGroup_nm());

        // The count comes from the group's current room list, so it drops after a deletion once
        // the list redraws.
        tv_count.setText(String.valueOf(getRealChildrenCount(groupPosition)));

        return convertView;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        // Reads the size on each call, so a group emptied by deletions reports 0.
        return getGroup(groupPosition).getChattingRoomList().size();
    }

    @Override
    public View getRealChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final View row;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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


        msg.setText(getChild(groupPosition, childPosition).getMsg());
        time.setText(DateUtil.longToFormat(getChild(groupPosition, childPosition).getUpdated_time(), "yyyy.MM.dd\nHH:mm:ss"));
        // Runs on msg once its text holds this room's message.
        emoticonUtil.setEmoticon(msg);

        // At zero the unread badge is INVISIBLE rather than GONE, so it keeps its space in the
        // row.
        if(getChild(groupPosition, childPosition).getUnread_cnt() > 0) {
            tv_unread_cnt.setText(String.valueOf(getChild(groupPosition, childPosition).getUnread_cnt()));
            tv_unread_cnt.setVisibility(View.VISIBLE);
        }
        else{
            tv_unread_cnt.setVisibility(View.INVISIBLE);
        }

        // Room types 3 and 4 show a fixed icon in place of the profile area. Other types load the
        // profile image through the base_url format resource, with the path prefixed by a slash.
        if(getChild(groupPosition, childPosition).getRoom_type() == 3){
            view_profile.setVisibility(View.GONE);
            view_icon.setVisibility(View.VISIBLE);
            manager.setVisibility(View.GONE);
            iv_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_launcher_black));
        }
        else if(getChild(groupPosition, childPosition).getRoom_type() == 4){
            view_profile.setVisibility(View.GONE);
            view_icon.setVisibility(View.VISIBLE);
            // The tv_room_manager label shows only when the room's user_id equals the id of
            // MainApplication.mUser.
            if(getChild(groupPosition, childPosition).getUser_id() == MainApplication.mUser.getId()){
                manager.setVisibility(View.VISIBLE);
            }
            else{
                manager.setVisibility(View.GONE);
            }
            iv_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_signal_variant_black_48dp));
        }
        else {
            manager.setVisibility(View.GONE);
            view_profile.setVisibility(View.VISIBLE);
            view_icon.setVisibility(View.GONE);
            imageLoader.DisplayImage(context.getString(R.string.base_url, "/" + getChild(groupPosition, childPosition).getProfile_img()), profile);
        }

        // Types 1–6 and the same types plus 50 choose the small message-type icon; types 1 and 51
        // hide it. Any other value leaves the icon as it was, including 7 and 57, which the flat
        // list handles.
        if(getChild(groupPosition, childPosition).getMsg_type() == 1 || getChild(groupPosition, childPosition).getMsg_type() == 51){
            user_state.setVisibility(View.GONE);
        }
        else if(getChild(groupPosition, childPosition).getMsg_type() == 2 || getChild(groupPosition, childPosition).getMsg_type() == 52){
            user_state.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_photo_album_gray_24dp));
            user_state.setVisibility(View.VISIBLE);
        }
        else if(getChild(groupPosition, childPosition).getMsg_type() == 3 || getChild(groupPosition, childPosition).getMsg_type() == 53){
            user_state.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_attach_file_gray_24dp));
            user_state.setVisibility(View.VISIBLE);
        }
        else if(getChild(groupPosition, childPosition).getMsg_type() == 4 || getChild(groupPosition, childPosition).getMsg_type() == 54){
            user_state.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_map_gray_24dp));
            user_state.setVisibility(View.VISIBLE);
        }
        else if(getChild(groupPosition, childPosition).getMsg_type() == 5 || getChild(groupPosition, childPosition).getMsg_type() == 55){
            user_state.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_call_gray_24dp));
            user_state.setVisibility(View.VISIBLE);
        }
        else if(getChild(groupPosition, childPosition).getMsg_type() == 6 || getChild(groupPosition, childPosition).getMsg_type() == 56){
            user_state.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_play_circle_outline_gray_24dp));
            user_state.setVisibility(View.VISIBLE);
        }

        // Titles are plain text here: member_nm for type 1, the non-blank title for type 4, and
        // member_nms otherwise for types 2 to 4. A null name leaves the title view unchanged, and
        // only types 2 to 4 show the member count.
        if(getChild(groupPosition, childPosition).getRoom_type() == 1){
            if(getChild(groupPosition, childPosition).getMember_nm() != null) {
                user_nm.setText(getChild(groupPosition, childPosition).getMember_nm());
            }
            member_cnt.setVisibility(View.GONE);
        }
        else if(getChild(groupPosition, childPosition).getRoom_type() == 2 || getChild(groupPosition, childPosition).getRoom_type() == 3 || getChild(groupPosition, childPosition).getRoom_type() == 4){
            if(getChild(groupPosition, childPosition).getRoom_type() == 4 &&
                    getChild(groupPosition, childPosition).getTitle() != null && !getChild(groupPosition, childPosition).getTitle().trim().equals("")){
                user_nm.setText(getChild(groupPosition, childPosition).getTitle());
            }
            else if(getChild(groupPosition, childPosition).getMember_nms() != null) {
                user_nm.setText(getChild(groupPosition, childPosition).getMember_nms());
            }
            member_cnt.setText(String.valueOf(getChild(groupPosition, childPosition).getMember_cnt()));
            member_cnt.setVisibility(View.VISIBLE);
        }

        // Both positions are captured as finals and the room is looked up at tap time. The room
        // goes into the intent as item, with view_mode alongside it.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ChattingActivity.class);
                intent.putExtra("item", getChild(groupPosition, childPosition));
                intent.putExtra("view_mode", view_mode);
                context.startActivity(intent);
            }
        });

        // Offers a dialog with a single delete choice, which starts DelChattingRoomTask for this
        // room's id; the result arrives in onDelChattingRoom.
        row.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                String[] oper = {context.getString(R.string.delete)};
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(getChild(groupPosition, childPosition).getTitle());
                builder.setItems(oper, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        new DelChattingRoomTask(context, String.valueOf(getChild(groupPosition, childPosition).getId()), ChattingRoomGroupByAdapter.this).execute();
                    }
                });
                builder.create().show();
                // Returning true consumes the long press, so the click listener does not also open
                // the chat.
                return true;
            }
        });

        return row;
    }

    @Override
    public Group getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    @Override
    public ChattingRoom getChild(int groupPosition, int childPosition) {
        return getGroup(groupPosition).getChattingRoomList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return items.get(groupPosition).getId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return getGroup(groupPosition).getChattingRoomList().get(childPosition).getId();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public void onDelChattingRoom(RequestResult rs, String room_ids){
        if(rs != null){
            if("0".equals(rs.get_STATUS())){
                String[] room_id = room_ids.split(",");
                for(int i = 0; room_id != null && i < room_id.length; i++){
                    for(int j = 0; j < items.size(); j++){
                        for(int k = 0; k < items.get(j).getChattingRoomList().size(); k++) {
                            if (room_id[i].equals(String.valueOf(items.get(j).getChattingRoomList().get(k).getId()))) {
                                items.get(j).getChattingRoomList().remove(k);
                                break;
                            }
                        }
                    }
                }
                // The redraw makes headers recount their rooms through getRealChildrenCount, and
                // groups left empty stay listed.
                notifyDataSetChanged();
                ToastUtil.show(context, context.getString(R.string.del_chatting_room_success_msg));
            }
            else{
                ToastUtil.show(context, context.getString(R.string.del_chatting_room_fail_msg));
            }
        }
    }
}
