package com.evdezo.barojob.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.LinearLayout;

/**
 * A gallery that shows one page of an adapter at a time. The host forwards its touch events to
 * onGalleryTouchEvent: dragging moves the page's content view with the finger, and releasing
 * after a long enough drag turns to the next or previous page. A circular gallery wraps around
 * at both ends.
 */
public class GHGallery extends LinearLayout {
    private final int mViewId;
    private Adapter mAdapter;
    private int mCurrentPosition = 0;
    private boolean mIsGalleryCircular = true;
    private View mCurrentPage;
    private float mDownX;
    private boolean mDragging = false;

    /**
     * @param viewId id of the content view inside each page; it follows the finger while dragging
     */
    public GHGallery(Context context, int viewId) {
        super(context);
        mViewId = viewId;
        setOrientation(HORIZONTAL);
    }

    /** Horizontal space, in pixels, on both sides of the page. */
    public void setPaddingWidth(int px) {
        setPadding(px, 0, px, 0);
    }

    public void setIsGalleryCircular(boolean circular) {
        mIsGalleryCircular = circular;
    }

    /** Shows the adapter's page at startPosition. */
    public void setAdapter(Adapter adapter, int startPosition) {
        mAdapter = adapter;
        mCurrentPosition = Math.max(0, Math.min(startPosition, getGalleryCount() - 1));
        showPage(mCurrentPosition);
    }

    public int getmCurrentPosition() {
        return mCurrentPosition;
    }

    public int getGalleryCount() {
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    public boolean onGalleryTouchEvent(MotionEvent event) {
        if (getGalleryCount() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDragging = true;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragging) {
                    moveContent(event.getX() - mDownX);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    mDragging = false;
                    float dx = event.getX() - mDownX;
                    moveContent(0);
                    // A fifth of the width (at least the touch slop) turns the page.
                    float threshold = Math.max(getWidth() / 5f, ViewConfiguration.get(getContext()).getScaledTouchSlop());
                    if (dx <= -threshold) {
                        turnPage(1);
                    } else if (dx >= threshold) {
                        turnPage(-1);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                moveContent(0);
                return true;
        }
        return false;
    }

    private void turnPage(int step) {
        int count = getGalleryCount();
        int position = mCurrentPosition + step;
        if (position < 0 || position >= count) {
            if (!mIsGalleryCircular) {
                return;
            }
            position = (position + count) % count;
        }
        if (position != mCurrentPosition) {
            showPage(position);
        }
    }

    private void showPage(int position) {
        // The position is set first: the adapter's getView may ask for it.
        mCurrentPosition = position;
        removeAllViews();
        mCurrentPage = null;
        if (getGalleryCount() == 0) {
            return;
        }
        mCurrentPage = mAdapter.getView(position, null, this);
        addView(mCurrentPage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
    }

    private void moveContent(float dx) {
        if (mCurrentPage == null) {
            return;
        }
        View content = mCurrentPage.findViewById(mViewId);
        (content != null ? content : mCurrentPage).setTranslationX(dx);
    }
}
