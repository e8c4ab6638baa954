/*
 * Shows the members of one chat room and lets the user leave the room or add members. The room and
 * a starting member list arrive as arguments. refresh() loads members by room_type, and both load
 * callbacks put the result into a new ChattingMemberAdapter on the list. Adding members sends the
 * current members to SelectUserActivity, and onActivityResult acts on the returned picks according
 * to the room type. The close, add-member and add-result paths cast the host to ChattingActivity,
 * and server replies count as successful only when their status is "0".
 */
package com.evdezo.barojob.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.R;
import com.evdezo.barojob.activity.ChattingActivity;
import com.evdezo.barojob.activity.SelectUserActivity;
import com.evdezo.barojob.adapter.ChattingMemberAdapter;
import com.evdezo.barojob.asyncTask.AddChattingMemberTask;
import com.evdezo.barojob.asyncTask.DelChattingMemberTask;
import com.evdezo.barojob.asyncTask.DelChattingRoomTask;
import com.evdezo.barojob.asyncTask.GetChattingRoomMemberTask;
import com.evdezo.barojob.asyncTask.GetUserListTask;
import com.evdezo.barojob.model.ChattingRoom;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.myUtils.StaticValues;
import com.evdezo.barojob.utils.ToastUtil;
import com.evdezo.barojob.widget.MainFragment;

import java.util.ArrayList;

public class ChattingMenuFragment extends MainFragment implements View.OnClickListener, GetUserListTask.IGetUserListener, GetChattingRoomMemberTask.IGetChattingRoomMemberListener, DelChattingRoomTask.IDelChattingRoomListener, DelChattingMemberTask.IDelChattingMemberListener, AddChattingMemberTask.IAddChattingMemberListener {
    private Button btn_close;
    private Button btn_out;
    private View view_search;
    private View view_add_chatting_friend;
    private ListView list;

    /**
     * Starts as an empty room, but onViewCreated overwrites it with the "item" argument, which may
     * be null; refresh() reads it without a null check, so callers must hold a room first.
     */
    private ChattingRoom item = new ChattingRoom();
    private ArrayList<User> friendList = new ArrayList();

    /**
     * Either value may be null; onViewCreated skips whatever is missing.
     */
    public static ChattingMenuFragment newInstance(ChattingRoom param1, ArrayList<User> param2) {
        ChattingMenuFragment fragment = new ChattingMenuFragment();
        Bundle args = new Bundle();
        args.putSerializable("item", param1);
        args.putSerializable("friendList", param2);
        fragment.setArguments(args);
        return fragment;
    }

    public ChattingMenuFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chatting_menu, container, false);
        view_search = view.findViewById(R.id.view_search);
        view_search.setOnClickListener(this);
        list = (ListView) view.findViewById(android.R.id.list);
        view_add_chatting_friend = view.findViewById(R.id.view_add_chatting_friend);
        view_add_chatting_friend.setOnClickListener(this);

        btn_out = (Button) view.findViewById(R.id.btn_out);
        btn_out.setOnClickListener(this);

        btn_close = (Button) view.findViewById(R.id.btn_close);
        btn_close.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are read here rather than in onCreateView because refresh() and onGetUser()
        // set an adapter on the list, which must already be inflated; getArguments() is non-null
        // only when the fragment was built through newInstance.
        item = (ChattingRoom) getArguments().getSerializable("item");
        friendList = (ArrayList<User>) getArguments().getSerializable("friendList");
        if (item != null) {
            refresh();
        }
        // A list passed in is shown at once; if a room was also given, the refresh above later
        // replaces this adapter with the fetched members.
        if (friendList != null && friendList.size() > 0) {
            onGetUser(friendList);
        }
    }

    @Override
    public void refresh() {


        // Type 1 fetches the single user whose id is the room's member_id, with del_fl "N". Types
        // 2, 3 and 4 fetch the room's member list. Any other type starts no request and leaves the
        // list as it is.
        if (item.getRoom_type() == 1) {
            User param = new User();
            param.setDel_fl("N");
            param.setId(item.getMember_id());

            new GetUserListTask(getContext(), param, "", this).execute();
        } else if (item.getRoom_type() == 2 || item.getRoom_type() == 3 || item.getRoom_type() == 4) {
            new GetChattingRoomMemberTask(getContext(), item, this).execute();
        }
    }

    @Override
    public void onGetUser(ArrayList<User> users) {
        // friendList and users are the same list object, so the clone prepended below also appears
        // in friendList.
        friendList = users;

        // For type 1 a clone of the signed-in user goes first, e.g. a fetch returning [B] is shown
        // as [me, B]. If cloning fails, the error is only logged and the list appears without the
        // signed-in user. item is null when only a friend list was passed in.
        if (item != null && item.getRoom_type() == 1 ) {
            try {
                if (MainApplication.mUser != null) {
                    users.add(0, MainApplication.mUser.clone());
                }
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }

        ChattingMemberAdapter adapter = new ChattingMemberAdapter(getContext(), users, item);
        list.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_close:
                if (getActivity() != null) {
                    ((ChattingActivity) getActivity()).closeDrawer();
                }

                break;
            case R.id.btn_out:

                // With no room there is nothing to leave on the server, so the activity is simply
                // closed.
                if (item == null) {
                    getActivity().finish();
                } else if (item.getRoom_type() == 1) {
                    new DelChattingRoomTask(getContext(), String.valueOf(item.getId()), this).execute();
                } else if (item.getRoom_type() == 2 || item.getRoom_type() == 3 || item.getRoom_type() == 4) {
                    new DelChattingMemberTask(getContext(), String.valueOf(item.getId()), this).execute();
                }
                break;
            case R.id.view_add_chatting_friend:
                Intent intent = new Intent(getActivity(), SelectUserActivity.class);
                // Every current member is flagged checked; the result handler below counts checked
                // entries as existing members and unchecked ones as new picks.
                ArrayList<User> checkList = ((ChattingMemberAdapter) list.getAdapter()).getItems();
                for(int i = 0; i < checkList.size(); i++) {
                    checkList.get(i).setChecked(true);
                }
                intent.putExtra("checkList", checkList);
                // Request code GO_SELECT_CHATTING_MEMBER is matched in onActivityResult.
                startActivityForResult(intent, StaticValues.GO_SELECT_CHATTING_MEMBER);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == StaticValues.GO_SELECT_CHATTING_MEMBER) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<User> checkList = (ArrayList<User>) data.getSerializableExtra("checkList");
                if (checkList != null && checkList.size() > 0) {
                    // With no room, picks are merged locally. Type 1 closes this chat and opens a
                    // new one with the picks, using room_type 1 when the result carries none.
                    // Types 2-4 add the new picks on the server; the picker hands the members back
                    // too, locked (isChecked), so with nobody new nothing is sent or said.
                    if (item == null) {
                        addChattingMember(checkList);
                    } else if (item.getRoom_type() == 1) {
                        // finish() only schedules the activity to close, so getContext() still
                        // provides a context for the new intent below.
                        getActivity().finish();
                        int room_type = data.getIntExtra("room_type", 1);
                        if (checkList != null && checkList.size() > 0) {
                            Intent intent = new Intent(getContext(), ChattingActivity.class);
                            intent.putExtra("friendList", checkList);
                            intent.putExtra("room_type", room_type);
                            startActivity(intent);
                        }
                    } else if (item.getRoom_type() == 2 || item.getRoom_type() == 3 || item.getRoom_type() == 4) {
                        ArrayList<User> added = new ArrayList<>();
                        // Example: members A and B come back checked and new pick C unchecked, so
                        // added = [C] and one request is sent.
                        for (User user : checkList) if (!user.isChecked()) added.add(user);
                        if (added.size() > 0) new AddChattingMemberTask(getContext(), item.getId(), added, this).execute();
                    }
                }
            }
        }
    }

    /**
     * Creates the adapter on first use, otherwise appends each user in order, skipping the
     * users already listed. Afterwards the host's friend list is synced from the adapter, so the
     * host must be ChattingActivity.
     */
    public void addChattingMember(ArrayList<User> users) {
        // On first use the adapter takes the given list as it is, so no duplicate check is done in
        // that case.
        if (list.getAdapter() == null) {
            ChattingMemberAdapter adapter = new ChattingMemberAdapter(getContext(), users, item);
            list.setAdapter(adapter);
        } else {
            ArrayList<User> items = ((ChattingMemberAdapter) list.getAdapter()).getItems();
            for (int i = 0; i < users.size(); i++) {
                boolean listed = false;
                for(int j = 0; j < items.size(); j++) {
                    // Users are matched by id. Example: listed ids [1, 2] and picks [2, 3] append
                    // only user 3.
                    if (items.get(j).getId() == users.get(i).getId()) listed = true;
                }

                if (!listed) ((ChattingMemberAdapter) list.getAdapter()).add(users.get(i));
            }
        }
        ((ChattingActivity) getActivity()).setFriendList(((ChattingMemberAdapter) list.getAdapter()).getItems());
    }

    @Override
    public void onGetChattingRoomMember(ArrayList<User> users) {
        // friendList is updated even when nobody is signed in, but the adapter is only replaced
        // when a signed-in user exists; otherwise the old rows stay on screen.
        friendList = users;

        if (MainApplication.mUser == null) {
            return;
        }

        ChattingMemberAdapter adapter = new ChattingMemberAdapter(getContext(), users, item);
        list.setAdapter(adapter);
    }

    @Override
    public void onDelChattingRoom(RequestResult result, String method) {
        // A null result shows nothing. Status "0" shows the success toast and closes the chat
        // screen, and any other status shows the failure toast.
        if (result != null) {
            if ("0".equals(result.get_STATUS())) {
                ToastUtil.show(getContext(), getString(R.string.out_chatting_room_success_msg));
                getActivity().finish();
            } else {
                ToastUtil.show(getContext(), getString(R.string.out_chatting_room_fail_msg));
            }
        }
    }

    @Override
    public void onDelChattingMember(RequestResult result, String method) {
        if (result != null) {
            // Leaving as a member uses the same toasts and closing step as leaving a type 1 room.
            if ("0".equals(result.get_STATUS())) {
                ToastUtil.show(getContext(), getString(R.string.out_chatting_room_success_msg));
                getActivity().finish();
            } else {
                ToastUtil.show(getContext(), getString(R.string.out_chatting_room_fail_msg));
            }
        }
    }

    @Override
    public void onAddChattingMember(RequestResult result, ArrayList<User> userList) {
        if (result != null) {
            // The list in this fragment is not changed here; on success the host activity is asked
            // to refresh the room.
            if ("0".equals(result.get_STATUS())) {
                ToastUtil.show(getContext(), getString(R.string.add_chatting_member_success_msg));
                ((ChattingActivity) getActivity()).refreshChattingRoom();
            } else {
                ToastUtil.show(getContext(), getString(R.string.add_chatting_member_fail_msg));
            }
        }
    }

    /**
     * A null room is ignored. Otherwise the members of the new room are fetched and replace the
     * list.
     */
    public void setItem(ChattingRoom param) {
        if (param != null) {
            this.item = param;

            refresh();
        }
    }
}
