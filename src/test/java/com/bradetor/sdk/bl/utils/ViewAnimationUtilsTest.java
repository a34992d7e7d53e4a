package com.bradetor.sdk.bl.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ViewAnimationUtilsTest {
    /** The Facebook button and the payment avatar act at the rotation's end; the user-info group hides and comes back. */
    @Test
    public void rotationEndsAndCollapseHidesUntilExpand() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        TextView group = new TextView(activity);
        group.setText("user\nwallet");
        root.addView(group);
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
        final boolean[] ended = {false};
        ViewAnimationUtils.playAnimationRotationImage(group, new Animation.AnimationListener() {
            public void onAnimationStart(Animation a) {}
            public void onAnimationRepeat(Animation a) {}
            public void onAnimationEnd(Animation a) { ended[0] = true; }
        }, activity);
        ViewAnimationUtils.expandOrCollapse(group, "collapse");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ended[0]);
        assertEquals(View.GONE, group.getVisibility());
        ViewAnimationUtils.expandOrCollapse(group, "expand");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, group.getVisibility());
    }
}
