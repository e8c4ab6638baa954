/*
 * Shows the favourites list and, until a first-sync flag is saved in preferences, offers to sync
 * that list with the phone's contacts. onViewCreated starts a load through refresh, which builds a
 * User filter and runs GetFavoriteTask. The task calls back onGetFavorite, which either installs a
 * new adapter or shows the empty text, then stops the spinner. The sync path runs from
 * checkFavoriteSync through a dialog to syncFavorite and SyncFavoriteTask, then to onSyncFavorite,
 * which reloads on success. The flag is saved when the user cancels or when any non-null sync
 * result comes back, and after that the dialog is no longer shown.
 */
package com.evdezo.barojob.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.R;
import com.evdezo.barojob.adapter.FavoriteAdapter;
import com.evdezo.barojob.asyncTask.GetFavoriteTask;
import com.evdezo.barojob.asyncTask.SyncFavoriteTask;
import com.evdezo.barojob.model.RequestResult;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.utils.ToastUtil;
import com.evdezo.barojob.widget.MainFragment;

import java.util.ArrayList;

public class FavoriteFragment extends MainFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, View.OnTouchListener,
        GetFavoriteTask.IGetFavoriteListener, SyncFavoriteTask.ISyncFavorite{

    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView list;
    private TextView empty;


    public static FavoriteFragment newInstance() {
        FavoriteFragment fragment = new FavoriteFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_favorite, container, false);

        //새로고침
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // The swipe gesture is turned off, so the spinner is only shown and hidden from code, in
        // refresh and onGetFavorite.
        swipeRefreshLayout.setEnabled(false);

        empty = (TextView) rootView.findViewById(android.R.id.empty);
        list = (ListView) rootView.findViewById(android.R.id.list);
        list.setOnTouchListener(this);
        // With an empty view set, the ListView shows the empty text itself whenever it has no
        // adapter or no rows; onGetFavorite also sets the text's visibility directly.
        list.setEmptyView(empty);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //데이터 읽기
        refresh();


        //연락처 동기화 - 처음 실행시만
        checkFavoriteSync();
    }

    public void checkFavoriteSync() {
        // While the flag is false, the dialog is built again every time the view is created.
        if (!MainApplication.mPreferOptions.getFirstFriendSync()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage("연락처와 즐겨찾기 목록을 동기화 할 수 있습니다.\n동기화 하시겠습니까?");
            builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Cancelling saves the flag without syncing, so the prompt will not appear
                    // again.
                    MainApplication.mPreferOptions.setFirstFriendSync(true);
                }
            });
            builder.setPositiveButton("동기화", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // This button does not save the flag; onSyncFavorite does that once a result
                    // arrives.
                    syncFavorite();
                }
            });
            builder.show();
        }
    }

    public void syncFavorite() {
        ToastUtil.show(getContext(), "동기화중입니다.");
        // This fragment is the listener, so the outcome comes back through onSyncFavorite.
        new SyncFavoriteTask(getContext(), this).execute();
    }

    @Override
    public void onSyncFavorite(RequestResult result) {
        // A null result changes nothing, so the flag stays unset and the prompt comes back on the
        // next view creation.
        if (result != null) {
            // Only status "0" counts as success and triggers a reload; any other status shows the
            // failure toast, but the flag is still saved below.
            if ("0".equals(result.get_STATUS())) {
                refresh();
                ToastUtil.show(getContext(), "동기화 되었습니다.");
            } else {
                ToastUtil.show(getContext(), "실패하였습니다.");
            }
            MainApplication.mPreferOptions.setFirstFriendSync(true);
        }
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    public void refresh() {
        User user = new User();
        // The filter is del_fl "N" and favorite_type 2, plus user_id when a user is signed in;
        // without mUser the id is left unset and the request still goes out.
        user.setDel_fl("N");

        if (MainApplication.mUser != null) {
            user.setUser_id(String.valueOf(MainApplication.mUser.getId()));
        }
        user.setFavorite_type(2);

        // post queues setRefreshing on the view's message queue, so the spinner still appears when
        // this runs from onViewCreated before layout.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
        // The task reports back through onGetFavorite on this fragment.
        new GetFavoriteTask(getContext(), user, "", this).execute();
    }


    @Override
    public void onGetFavorite(ArrayList<User> favoriteList) {
        // A null or empty list clears the adapter and shows the empty text.
        if (favoriteList != null && favoriteList.size() > 0) {
            FavoriteAdapter adapter = new FavoriteAdapter(getContext(), favoriteList);
            // Each load builds a new adapter, which replaces the previous list in full.
            list.setAdapter(adapter);
            empty.setVisibility(View.GONE);
        } else {
            list.setAdapter(null);
            empty.setVisibility(View.VISIBLE);
        }
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
