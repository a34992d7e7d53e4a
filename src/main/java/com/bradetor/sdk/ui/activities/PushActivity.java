/*
 * Handles a notification tap without any UI of its own. On create and on each new intent it reads
 * the extURL, keyInfo and extAPI extras. It sends a report through QueriesAPI when extAPI is
 * non-empty, opens extURL in a viewing app when that is non-empty, and then finishes.
 */
package com.bradetor.sdk.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.bradetor.sdk.bl.connection.CallBackDone;
import com.bradetor.sdk.bl.queries.QueriesAPI;

import org.json.JSONObject;

/** Opened from a push notification: reports the click to extAPI, opens extURL, then closes. */
public class PushActivity extends Activity {

    private static final String TAG = "PushActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handlePush(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handlePush(intent);
    }

    private void handlePush(Intent intent) {
        String extURL = intent.getStringExtra("extURL");
        String keyInfo = intent.getStringExtra("keyInfo");
        String extAPI = intent.getStringExtra("extAPI");
        // The report uses the token saved under TOKEN, or an empty string if none is stored. Its
        // result is only logged, and finish() below is called without waiting for it.
        if (extAPI != null && !extAPI.isEmpty()) {
            CallBackDone callBackDone = new CallBackDone(this);
            callBackDone.setMyTaskCompleteListener(new CallBackDone.OnTaskComplete() {
                @Override
                public void setMyTaskComplete(JSONObject result) {
                    Log.d(TAG, "notifiApiSend: " + result);
                }
            });
            String token = PreferenceManager.getDefaultSharedPreferences(this).getString("TOKEN", "");
            QueriesAPI.notifiApiSend(callBackDone, keyInfo, this, extAPI, extURL, token);
        }
        if (extURL != null && !extURL.isEmpty()) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(extURL)));
        }
        finish();
    }
}
