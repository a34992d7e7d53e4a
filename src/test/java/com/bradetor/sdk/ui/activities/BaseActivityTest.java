package com.bradetor.sdk.ui.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;

import com.bradetor.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    /** Screens show the busy indicator through one overload and dismiss it through another. */
    @Test
    public void busyIndicatorOverloadsShareOneDialog() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        activity.getBusyIndicator("Checking").show();
        ProgressDialog shown = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertSame(shown, activity.getBusyIndicator(R.string.checking));
        assertTrue(shown.isShowing());
        activity.getBusyIndicator().dismiss();
        assertFalse(shown.isShowing());
    }
}
