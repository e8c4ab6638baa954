/*
 * Lists the device call log, newest first, in an IndexableListView through CallLogCursorAdapter.
 * refresh queries id, cached name, number, type, cached number type and date, and skips type 4.
 * The fragment holds the cursor currently shown and closes the previous one only when a non-empty
 * result replaces it. refresh runs on view creation and on swipe refresh.
 */
package com.evdezo.barojob.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evdezo.barojob.R;
import com.evdezo.barojob.adapter.CallLogCursorAdapter;
import com.evdezo.barojob.widget.IndexableListView;
import com.evdezo.barojob.widget.MainFragment;

public class CallRecordFragment extends MainFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, View.OnTouchListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    private IndexableListView list;
    /**
     * Cursor behind the current adapter, kept so the next successful refresh can close it.
     */
    private Cursor callLogCursor;

    public static CallRecordFragment newInstance() {
        CallRecordFragment fragment = new CallRecordFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_call_record, container, false);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Swiping is disabled, so onRefresh will not fire from a pull gesture while this stays
        // false.
        swipeRefreshLayout.setEnabled(false);

        list = (IndexableListView) view.findViewById(android.R.id.list);
        list.setOnTouchListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refresh();
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    @Override
    public void refresh() {
        String[] projections = new String[] {
                CallLog.Calls._ID,
                CallLog.Calls.CACHED_NAME,
                CallLog.Calls.NUMBER,
                CallLog.Calls.TYPE,
                CallLog.Calls.CACHED_NUMBER_TYPE,
                CallLog.Calls.DATE
        };
        // Exclude call type 4 (voicemail)
        String selection = "type!=?";
        String[] selectionArgs = new String[] {"4"};
        String sortOrder = CallLog.Calls.DATE + " DESC";

        // The "?" in the selection is bound to "4" from selectionArgs. The query runs on the
        // thread calling refresh, here the UI thread.
        Cursor cursor = getActivity().getApplicationContext().getContentResolver().query(CallLog.Calls.CONTENT_URI, projections, selection, selectionArgs, sortOrder);
        // An empty result is closed at once, and the list keeps its previous adapter and cursor.
        if(cursor != null && cursor.getCount() != 0) {
            CallLogCursorAdapter adapter = new CallLogCursorAdapter(getContext(), cursor, true);
            list.setAdapter(adapter);
            // The old cursor is closed only after the list has switched to the new adapter, so the
            // list never reads a closed cursor.
            if(callLogCursor != null) {
                callLogCursor.close();
            }
            callLogCursor = cursor;
        } else if(cursor != null) {
            cursor.close();
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves scrolling and item taps to the list's own handling.
        return false;
    }
}
