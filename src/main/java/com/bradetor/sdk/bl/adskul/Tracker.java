/*
 * Sends analytics hits to two services: a screen view through the Google Analytics tracker that
 * the hosting activity supplies, and a select-content event through Firebase Analytics. Both
 * methods are static and keep no state, so each call builds and sends one hit on its own.
 */
package com.bradetor.sdk.bl.adskul;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.analytics.HitBuilders;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.bradetor.sdk.ui.activities.BaseActivity;

public class Tracker {
    /**
     * The activity must be a BaseActivity, because it is cast to obtain the app tracker; any other
     * activity throws ClassCastException.
     */
    public static void Tracker_ScreenGoogleAnalytics(String screenName,Activity act){
        com.google.android.gms.analytics.Tracker Mytracker = ((BaseActivity)act).getTracker(
                BaseActivity.TrackerName.APP_TRACKER);
        // Set screen name.
        // Where path is a String representing the screen name.
        Mytracker.setScreenName(screenName);

        // Send a screen view.
        Mytracker.send(new HitBuilders.AppViewBuilder().build());
    }

    public static void Tracker_LogFirebase(String str_Item_id, String str_Item_Name, String str_Content_Type, FirebaseAnalytics mFirebaseAnalytics) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, str_Item_id);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, str_Item_Name);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, str_Content_Type);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }
}
