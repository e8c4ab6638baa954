/*
 * Resizes the pager to the natural height of the current ImagePagerAdapter page, animating the
 * layout height over one second. onMeasure first measures the current child with an unspecified
 * height. If the layout height is nonzero and the new exact spec differs from the incoming one, it
 * starts an animation that steps the layout height and requests layout on each frame. Otherwise it
 * measures directly at that exact height. mAnimStarted stops further resizing while an animation
 * is running.
 */
package com.evdezo.barojob.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.evdezo.barojob.pagerAdapter.ImagePagerAdapter;

/**
 * A ViewPager which will change size depending on the current item.
 */
public class WrappingViewPager extends ViewPager {

    /**
     * True from the start of an animation until onAnimationEnd. While it is set, onMeasure only
     * remeasures with the incoming spec.
     */
    private Boolean mAnimStarted = false;

    public WrappingViewPager(Context context) {
        super(context);
    }

    public WrappingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (!mAnimStarted && null != getAdapter()) {

            int height = 0;
            View child = null;

            // Only ImagePagerAdapter pages are measured. With any other adapter, child stays null
            // and the target height is 0.
            if (getAdapter() instanceof ImagePagerAdapter) {
                child = ((ImagePagerAdapter) getAdapter()).getView(getCurrentItem());
            }

            if (null != child) {
                // An unspecified height lets the child report its full height for the given width.
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = child.getMeasuredHeight();

                // Only on API 16 is the height raised to the view's minimum height.
                if (Build.VERSION.SDK_INT == 16 && height < getMinimumHeight()) {
                    height = getMinimumHeight();
                }
            }

            int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

            // When the layout height is 0, no animation runs and the exact measured height is
            // applied at once.
            if (0 != getLayoutParams().height && heightMeasureSpec != newHeightMeasureSpec) {

                final int targetHeight = height;
                final int currentHeight = getLayoutParams().height;
                // For example, going from 300 to 500 px gives a change of 200, so at interpolated
                // time 0.5 the height is 300 + 100 = 400.
                final int heightChange = targetHeight - currentHeight;

                Animation a = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        // Snaps to the exact target at the end, so truncating each step to an int
                        // leaves no gap.
                        if (interpolatedTime >= 1) {
                            getLayoutParams().height = targetHeight;
                        } else {
                            int stepHeight = (int) (heightChange * interpolatedTime);
                            getLayoutParams().height = currentHeight + stepHeight;
                        }
                        // Each frame edits the layout params, so a new layout pass is needed to
                        // apply them.
                        requestLayout();
                    }

                    @Override
                    public boolean willChangeBounds() {
                        return true;
                    }
                };

                a.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mAnimStarted = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                        mAnimStarted = true;
                    }
                });

                a.setDuration(1000);
                startAnimation(a);
                // Set at once rather than waiting for onAnimationStart, so measure passes that run
                // before the animation begins do not start a second one.
                mAnimStarted = true;
            } else {
                heightMeasureSpec = newHeightMeasureSpec;
            }
        }

        // The second measure uses the incoming spec while an animation runs or has just been
        // started; otherwise it uses the exact target height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
