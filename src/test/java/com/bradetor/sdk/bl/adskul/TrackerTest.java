/*
 * Observes analytics calls through log lines tagged "Analytics". `hits` collects their messages in
 * log order, and the test compares the newest one after each call. Firebase events are logged as
 * "event <name> Bundle[...]", and Google Analytics screen hits as "<tracking id> screen <name>
 * {&t=screenview}". The login screen records its own screen hit once the config has loaded.
 */
package com.bradetor.sdk.bl.adskul;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bradetor.sdk.AppRun;
import com.bradetor.sdk.R;
import com.bradetor.sdk.bl.Constants;
import com.bradetor.sdk.ui.activities.KullSDKActivity;
import com.elvovex.fs2017.fsyn.MainActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Analytics hits from the game and from the SDK's screens reach the analytics stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class TrackerTest {
    @Test
    public void screenAndEventHitsReachTheStandIns() {
        AppRun.server();
        MainActivity main = AppRun.launch();
        // Google Analytics hits start with this tracking id, read from the game's resources.
        String ga = main.getString(R.string.ga_trackingId);
        Tracker.Tracker_LogFirebase("item9", "Sword", "weapon", FirebaseAnalytics.getInstance(main));
        // The last item is the hit the call above produced. Checking the bundle with contains
        // keeps the test independent of the order of its keys.
        String event = hits().get(hits().size() - 1);
        assertTrue(event, event.startsWith("event select_content Bundle[") && event.contains("item_id=item9")
                && event.contains("item_name=Sword") && event.contains("content_type=weapon"));

        main.login();
        KullSDKActivity login = AppRun.open(main, KullSDKActivity.class);
        assertTrue(AppRun.waitFor(() -> Constants.mConfig != null));
        // Checked with contains rather than as the last hit, because the screen may log more hits
        // after this one.
        assertTrue(hits().contains(ga + " screen Android_LoadConfig_Success {&t=screenview}"));
        Tracker.Tracker_ScreenGoogleAnalytics("Login", login);
        assertEquals(ga + " screen Login {&t=screenview}", hits().get(hits().size() - 1));
    }

    private static List<String> hits() {
        List<String> hits = new ArrayList<>();
        // Only the message text is kept; tags and levels are dropped.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) hits.add(item.msg);
        return hits;
    }
}
