/*
 * Draws a section index strip over the list's right edge and turns touches on it into jumps. draw
 * paints the labels after the list itself, so the strip sits on top of the rows.
 * onInterceptTouchEvent claims a down inside the strip, onTouchEvent then calls selectSection on
 * each move, and an up or cancel ends the gesture. getSections and getBarRect are recomputed on
 * every call, so a new adapter or size is picked up at the next draw or touch, while the paints
 * are built once, on the first draw that has sections.
 */
package com.evdezo.barojob.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * ListView with an index bar on its right edge. The bar lists the sections of a SectionIndexer
 * adapter; touching or dragging over a section jumps to its first row and shows the section in a
 * box in the middle of the list. setFastScrollEnabled turns the bar on and off.
 */
public class IndexableListView extends ListView {
    /**
     * Sizes in dp, turned into pixels by dp() with the current display density.
     */
    private static final float BAR_WIDTH_DP = 20;
    private static final float BAR_MARGIN_DP = 5;
    private static final float PREVIEW_SIZE_DP = 60;

    // No initialisers: ListView's constructor may already call setFastScrollEnabled.
    private boolean mIndexEnabled;
    /**
     * True from a down inside the strip until up or cancel; the strip background and the preview
     * box are drawn only while it is set.
     */
    private boolean mIndexing;
    /**
     * Index into getSections() of the section last jumped to, or -1 when none, so the first touch
     * of a gesture always selects.
     */
    private int mCurrentSection = -1;
    private Paint mBarPaint;
    private Paint mIndexPaint;
    private Paint mPreviewPaint;
    private Paint mPreviewTextPaint;

    public IndexableListView(Context context) {
        super(context);
    }

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndexableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Shows the index bar instead of the platform fast scroller. */
    @Override
    public void setFastScrollEnabled(boolean enabled) {
        mIndexEnabled = enabled;
        // Turning the index off also ends a gesture under way, so no preview box stays on screen.
        if (!enabled) {
            mIndexing = false;
            mCurrentSection = -1;
        }
        // Redraws so the strip appears or disappears at once.
        invalidate();
    }

    /**
     * Example: at density 2.0, 20 dp becomes 40 px.
     */
    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    private Object[] getSections() {
        // Null means no strip: the index is off, the adapter is not a SectionIndexer, or it has no
        // sections; every caller checks for it.
        if (!mIndexEnabled || !(getAdapter() instanceof SectionIndexer)) {
            return null;
        }
        Object[] sections = ((SectionIndexer) getAdapter()).getSections();
        return sections != null && sections.length > 0 ? sections : null;
    }

    private RectF getBarRect() {
        float margin = dp(BAR_MARGIN_DP);
        // Inset BAR_MARGIN_DP from the right, top and bottom; at density 2 on a 1080x1920 list the
        // strip spans x 1030..1070 and y 10..1910.
        return new RectF(getWidth() - margin - dp(BAR_WIDTH_DP), margin, getWidth() - margin, getHeight() - margin);
    }

    private void initPaints() {
        // Returns at once after the first call, so the paints are built only once.
        if (mBarPaint != null) {
            return;
        }
        mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBarPaint.setColor(Color.BLACK);
        mBarPaint.setAlpha(64);
        mIndexPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mIndexPaint.setColor(Color.GRAY);
        mIndexPaint.setTextAlign(Paint.Align.CENTER);
        // Text sizes use scaledDensity, so they follow the user's font scale.
        mIndexPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        mPreviewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPreviewPaint.setColor(Color.BLACK);
        mPreviewPaint.setAlpha(96);
        mPreviewTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPreviewTextPaint.setColor(Color.WHITE);
        mPreviewTextPaint.setTextAlign(Paint.Align.CENTER);
        mPreviewTextPaint.setTextSize(32 * getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    public void draw(Canvas canvas) {
        // The list is drawn first so the strip and preview land on top of its rows.
        super.draw(canvas);
        Object[] sections = getSections();
        if (sections == null) {
            return;
        }
        initPaints();
        RectF bar = getBarRect();
        if (mIndexing) {
            canvas.drawRoundRect(bar, dp(BAR_MARGIN_DP), dp(BAR_MARGIN_DP), mBarPaint);
        }
        // Each section gets an equal slice of the strip minus a margin at top and bottom; a 1900
        // px strip at density 2 with 19 sections gives (1900 - 20) / 19, about 98.9 px each.
        float sectionHeight = (bar.height() - 2 * dp(BAR_MARGIN_DP)) / sections.length;
        // Adds half the slice and subtracts half of descent + ascent, which is negative, so each
        // label is centred in its slice rather than resting on its top edge.
        float textOffset = (sectionHeight - (mIndexPaint.descent() + mIndexPaint.ascent())) / 2;
        for (int i = 0; i < sections.length; i++) {
            canvas.drawText(String.valueOf(sections[i]), bar.centerX(),
                    bar.top + dp(BAR_MARGIN_DP) + sectionHeight * i + textOffset, mIndexPaint);
        }
        // The bounds check keeps a section chosen against an earlier, longer section array from
        // indexing past the current one.
        if (mIndexing && mCurrentSection >= 0 && mCurrentSection < sections.length) {
            float size = dp(PREVIEW_SIZE_DP);
            // A PREVIEW_SIZE_DP square centred in the list.
            RectF preview = new RectF((getWidth() - size) / 2, (getHeight() - size) / 2,
                    (getWidth() + size) / 2, (getHeight() + size) / 2);
            canvas.drawRoundRect(preview, dp(BAR_MARGIN_DP), dp(BAR_MARGIN_DP), mPreviewPaint);
            canvas.drawText(String.valueOf(sections[mCurrentSection]), preview.centerX(),
                    preview.centerY() - (mPreviewTextPaint.descent() + mPreviewTextPaint.ascent()) / 2,
                    mPreviewTextPaint);
        }
    }

    private boolean isInBar(MotionEvent ev) {
        return getSections() != null && getBarRect().contains(ev.getX(), ev.getY());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A touch on the bar belongs to the list even over a clickable row.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && isInBar(ev)) {
            // Taking the down here routes the rest of the gesture to this view's onTouchEvent.
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a down inside the strip starts a gesture; any other down falls through to
                // normal list handling.
                if (isInBar(ev)) {
                    mIndexing = true;
                    selectSection(ev.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Once started, moves keep selecting even outside the strip, since selectSection
                // clamps the position.
                if (mIndexing) {
                    selectSection(ev.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ending the gesture clears the preview and the strip background.
                if (mIndexing) {
                    mIndexing = false;
                    mCurrentSection = -1;
                    invalidate();
                    return true;
                }
                break;
        }
        // Anything not handled as an index gesture scrolls and clicks as a normal list.
        return super.onTouchEvent(ev);
    }

    private void selectSection(float y) {
        Object[] sections = getSections();
        if (sections == null) {
            return;
        }
        RectF bar = getBarRect();
        float sectionHeight = (bar.height() - 2 * dp(BAR_MARGIN_DP)) / sections.length;
        // Example: bar top 10, margin 10 and slice 98.9 with a touch at y 500 give (500 - 20) /
        // 98.9 = 4.85, so section 4; touches above or below the strip clamp to the first or last
        // section.
        int section = (int) ((y - bar.top - dp(BAR_MARGIN_DP)) / sectionHeight);
        section = Math.max(0, Math.min(sections.length - 1, section));
        // The list moves only when the section changes, so dragging within one slice does not
        // reset the scroll.
        if (section != mCurrentSection) {
            mCurrentSection = section;
            setSelection(((SectionIndexer) getAdapter()).getPositionForSection(section));
        }
        // Redraws on every call so the preview follows the finger.
        invalidate();
    }
}
