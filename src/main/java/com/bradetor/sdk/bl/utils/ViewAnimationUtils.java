package com.bradetor.sdk.bl.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

public class ViewAnimationUtils {

    /**
     * One turn of the view about its centre in 400 ms; callers act in the listener's onAnimationEnd.
     */
    public static void playAnimationRotationImage(View view, Animation.AnimationListener listener, Context context) {
        RotateAnimation rotate = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(400);
        rotate.setAnimationListener(listener);
        view.startAnimation(rotate);
    }

    /**
     * "expand" shows the view and grows its height from 0 to its measured height; "collapse" shrinks
     * it to 0 and leaves it GONE.
     */
    public static void expandOrCollapse(View v, String exp_or_colpse) {
        resize(v, "expand".equals(exp_or_colpse), false, null);
    }

    /**
     * Same on the width. The avatar, hidden by the caller while it moves to its new place, is shown
     * again when the animation ends.
     */
    public static void expandOrCollapse_Width(View v, String exp_or_colpse, View avatar) {
        resize(v, "expand".equals(exp_or_colpse), true, avatar);
    }

    private static void resize(final View v, final boolean expand, final boolean width, final View avatar) {
        final ViewGroup.LayoutParams params = v.getLayoutParams();
        final int original = width ? params.width : params.height;
        int from = width ? v.getWidth() : v.getHeight();
        int to = 0;
        if (expand) {
            int parentWidth = ((View) v.getParent()).getWidth();
            v.measure(width || parentWidth == 0 ? View.MeasureSpec.UNSPECIFIED
                            : View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.UNSPECIFIED);
            from = 0;
            to = width ? v.getMeasuredWidth() : v.getMeasuredHeight();
            setSize(v, params, width, 0);
            v.setVisibility(View.VISIBLE);
        }
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setSize(v, params, width, (Integer) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!expand)
                    v.setVisibility(View.GONE);
                setSize(v, params, width, original);
                if (avatar != null)
                    avatar.setVisibility(View.VISIBLE);
            }
        });
        animator.setDuration(300).start();
    }

    private static void setSize(View v, ViewGroup.LayoutParams params, boolean width, int size) {
        if (width)
            params.width = size;
        else
            params.height = size;
        v.setLayoutParams(params);
    }
}
