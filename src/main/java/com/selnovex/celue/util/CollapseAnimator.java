/*
 * Opens and closes a view by animating its height layout parameter. heightAnimator writes each
 * animated value into the layout params and requests a layout. expand first measures the view to
 * learn its target height. When they end, both expand and collapse set the height back to
 * WRAP_CONTENT, so the view is not left at a fixed pixel height.
 */
package com.selnovex.celue.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Opens and closes a detail panel by animating its height.
 */
public class CollapseAnimator {
    /**
     * Milliseconds.
     */
    private static final long DURATION = 300;

    /**
     * Grows the view from 0 to its wrap_content height at the parent's width, then leaves it at
     * wrap_content so later content changes still fit.
     */
    public static void expand(final View view) {
        View parent = (View) view.getParent();
        // Measures at the parent's exact width when the parent has been laid out; otherwise the
        // width is unspecified and the view measures at its own natural width.
        int widthSpec = parent != null && parent.getWidth() > 0
                ? View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int target = view.getMeasuredHeight();

        // The height is set to 0 before the view is made visible, so it does not show at full
        // height for a frame before the animation starts.
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);
        ValueAnimator animator = heightAnimator(view, 0, target);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                view.requestLayout();
            }
        });
        animator.start();
    }

    /**
     * Shrinks the view to 0, then hides it and gives back its wrap_content height.
     */
    public static void collapse(final View view) {
        // Starts from the current on-screen height, so a view that has only partly expanded
        // collapses from where it is.
        ValueAnimator animator = heightAnimator(view, view.getHeight(), 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
                view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                view.requestLayout();
            }
        });
        animator.start();
    }

    private static ValueAnimator heightAnimator(final View view, int from, int to) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ofInt produces Integer values, hence the cast; each frame re-lays out the view
                // at the new height.
                view.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                view.requestLayout();
            }
        });
        return animator;
    }
}
