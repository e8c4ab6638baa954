/*
 * Shows a favorites list in one of two directions, chosen by likesType and loaded through
 * GetFavoriteTask. Each of the two buttons sets likesType and calls refresh(). refresh() builds a
 * User filter from the signed-in user, shows the spinner and starts the task. onGetFavorite swaps
 * in a LikesAdapter built with the current likesType and hides the spinner. Pull-to-refresh is
 * switched off, so a reload comes only from the first view creation or a button press.
 */
package com.evdezo.barojob.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.evdezo.barojob.MainApplication;
import com.evdezo.barojob.R;
import com.evdezo.barojob.adapter.LikesAdapter;
import com.evdezo.barojob.asyncTask.GetFavoriteTask;
import com.evdezo.barojob.model.User;
import com.evdezo.barojob.widget.IndexableListView;
import com.evdezo.barojob.widget.MainFragment;

import java.util.ArrayList;

/**
 * 즐겨찾기 / 즐겨찾기 목록 프레그먼트
 *
 */
public class LikesFragment extends MainFragment implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, View.OnTouchListener, GetFavoriteTask.IGetFavoriteListener {

    private SwipeRefreshLayout swipeRefreshLayout;  // 스크롤
    private IndexableListView list;

    private Button    btn_likes;
    private Button    btn_likes_me;

    /**
     * Decides which id field refresh() fills (1 fills user_id, 2 fills favorite_user_id) and is
     * also handed to the adapter to drive row display.
     */
    private int likesType = 1;  // 1 : 즐겨찾기, 2 : 즐겨찾기 목록

    /**
     * 인스턴스 객체 생성
     * @return
     */
    public static LikesFragment newInstance() {
        LikesFragment fragment = new LikesFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_likes, container, false);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Turning off the gesture means onRefresh is not triggered by pulling. refresh() still
        // drives the spinner through setRefreshing.
        swipeRefreshLayout.setEnabled(false);

        list = (IndexableListView) view.findViewById(android.R.id.list);
        list.setOnTouchListener(this);

        btn_likes = (Button) view.findViewById(R.id.btn_likes);
        btn_likes.setOnClickListener(this);

        btn_likes_me = (Button) view.findViewById(R.id.btn_likes_me);
        btn_likes_me.setOnClickListener(this);

        return view;
    }

    /**
     * 프레그먼트 생성시
     * @param view
     * @param savedInstanceState
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refresh();
    }

    /**
     * 스크롤링
     */
    @Override
    public void onRefresh() { // Override From SwipeRefreshLayout.OnRefreshListener
        refresh();
    }

    /**
     * 리스트 새로고침
     */
    @Override
    public void refresh() {

        // Every request asks for entries with del_fl "N" and favorite_type 1; only the id field
        // depends on likesType.
        User user = new User();
        user.setDel_fl("N");
        user.setFavorite_type(1);   // 찜한회원

        // With no signed-in user, neither id is set and the task gets a filter with no id.
        if (MainApplication.mUser != null) {
            // 1 : 즐겨찾기, 2 : 즐겨찾기 목록
            if (likesType == 1)  {
                // user_id takes the id as a String, while favorite_user_id takes it as returned by
                // getId().
                user.setUser_id(String.valueOf(MainApplication.mUser.getId()));
            } else if (likesType == 2) {
                user.setFavorite_user_id(MainApplication.mUser.getId());
            }
        }

        // Posted so the spinner is switched on in a later pass of the UI thread, after the current
        // view setup.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });

        new GetFavoriteTask(getContext(), user, "", this).execute();
    }

    /**
     * 즐겨찾기 목록 가져오기 콜백
     * @param array
     */
    @Override
    public void onGetFavorite(ArrayList<User> array) {

        // An empty result clears the list; on a null (failed) one the old adapter stays.
        if (array != null) {
            // The adapter is built with likesType as it stands when the result arrives.
            LikesAdapter mesageAdapter = new LikesAdapter(getContext(), array, likesType);
            list.setAdapter(mesageAdapter);
        }

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }

    }

    /**
     * 클릭 이벤트
     * @param view
     */
    @Override
    public void onClick(View view) { // Override From OnClickListener

        switch (view.getId()) {
            case R.id.view_search:
                break;

            case R.id.btn_likes: {

                // Changing the mode alone is not enough; refresh() has to run to refetch with the
                // other id field.
                likesType = 1;

                refresh();

            } break;

            case R.id.btn_likes_me: {

                likesType = 2;

                refresh();

            } break;
        }
    }

    /**
     * 리스트뷰 터치 이벤트
     * @param view
     * @param motionEvent
     * @return
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) { // Override From View.OnTouchListener
        // Returning false leaves the touch unconsumed, so the list still scrolls and handles
        // clicks as usual.
        return false;
    }
}
