/*
 * Gives SDK screens shared helpers. It keeps a per-activity cache of analytics trackers, all built
 * from the ga_trackingId string, and sends screen views and event hits through the APP_TRACKER
 * entry. It also holds one lazily built progress dialog and shows long toasts. Every
 * busy-indicator overload goes through the no-argument getter, so all callers get the same dialog
 * with its message replaced.
 */
package com.bradetor.sdk.ui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.bradetor.sdk.R;

import java.util.HashMap;

/** Base of the SDK's screens: analytics trackers, the one busy indicator and toasts. */
public class BaseActivity extends Activity {

    public enum TrackerName {
        APP_TRACKER
    }

    private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
    private ProgressDialog mBusyIndicator;

    public Tracker getTracker(TrackerName trackerId) {
        // The map belongs to this activity instance, so each activity builds its own Tracker on
        // first use. Any TrackerName key gets a tracker for the same tracking id.
        if (!mTrackers.containsKey(trackerId)) {
            mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_trackingId)));
        }
        return mTrackers.get(trackerId);
    }

    public void TrackerScreen(String name) {
        Tracker tracker = getTracker(TrackerName.APP_TRACKER);
        tracker.setScreenName(name);
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    public void TrackerEventFailAction(String action) {
        // The category is the runtime class name, so a subclass reports under its own name rather
        // than BaseActivity. The action and the label carry the same string.
        getTracker(TrackerName.APP_TRACKER).send(new HitBuilders.EventBuilder()
                .setCategory(getClass().getSimpleName())
                .setAction(action)
                .setLabel(action)
                .build());
    }

    public ProgressDialog getBusyIndicator() {
        // Built once and then reused. Because it is not cancelable, the back key does not close
        // it, and callers must dismiss it themselves.
        if (mBusyIndicator == null) {
            mBusyIndicator = new ProgressDialog(this);
            mBusyIndicator.setIndeterminate(true);
            mBusyIndicator.setCancelable(false);
        }
        return mBusyIndicator;
    }

    public ProgressDialog getBusyIndicator(String message) {
        getBusyIndicator().setMessage(message);
        return mBusyIndicator;
    }

    public ProgressDialog getBusyIndicator(int stringRes) {
        return getBusyIndicator(getString(stringRes));
    }

    public void showToastMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public Activity getActivity() {
        return this;
    }
}
