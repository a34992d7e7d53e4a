/*
 * Handles an install-referrer broadcast: when the intent carries a "referrer" extra, that string
 * is saved through UserDefaults.
 */
package com.bradetor.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bradetor.sdk.bl.objects.UserDefaults;

import java.util.HashMap;

public class InstallReferrerReceiver extends BroadcastReceiver {
  private static final String TAG = "InstallReferrerReceiver";

  @Override
  public void onReceive(Context context, Intent intent) {
    HashMap<String, String> values = new HashMap<String, String>();
    try {
      if (intent.hasExtra("referrer")) {
        String referrer = intent.getStringExtra("referrer");
        // UserDefaults gets the application context before the referrer is stored; any exception
        // in these steps is caught and ignored.
        UserDefaults.setContext(context.getApplicationContext());
        UserDefaults.setReferrer(referrer);
      }
    } catch (Exception e) {
    }
    Log.e(TAG, "values: " + values);
  }
}
