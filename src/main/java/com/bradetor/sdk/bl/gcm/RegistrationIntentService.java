/*
 * Obtains a GCM registration token for the configured sender in the background and subscribes it
 * to each topic in TOPICS. It then saves the token and a "sentTokenToServer" flag in the default
 * shared preferences. Whatever the outcome, it broadcasts "registrationComplete" locally so a
 * waiting screen can read that flag.
 */
package com.bradetor.sdk.bl.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.bradetor.sdk.R;

import java.io.IOException;

public class RegistrationIntentService extends IntentService {

	private static final String TAG = "RegIntentService";
	/**
	 * Each name is subscribed as "/topics/" plus the name, here "/topics/global".
	 */
	private static final String[] TOPICS = {"global"};

	public RegistrationIntentService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		try {
			InstanceID instanceID = InstanceID.getInstance(this);
			String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
					GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
			Log.e(TAG, "GCM Registration Token received");


			sendRegistrationToServer(token);

			// If getToken or a subscription throws, the preference writes below are skipped and
			// the catch block stores the flag as false.
			subscribeTopics(token);

			// Store whether the generated token has been sent to the server.
			sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();
			sharedPreferences.edit().putString("TOKEN", token).apply();
			// The token is stored twice, under "TOKEN" and under a key equal to the sender id
			// string.
			sharedPreferences.edit().putString(getString(R.string.gcm_defaultSenderId), token).apply();
		} catch (Exception e) {
			Log.d(TAG, "Failed to complete token refresh", e);
			sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
		}
		// Notify UI that registration has completed.
		Intent registrationComplete = new Intent("registrationComplete");
		LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
	}

	private void sendRegistrationToServer(String token) {
	}

	private void subscribeTopics(String token) throws IOException {
		GcmPubSub pubSub = GcmPubSub.getInstance(this);
		for (String topic : TOPICS) {
			pubSub.subscribe(token, "/topics/" + topic, null);
		}
	}

}
