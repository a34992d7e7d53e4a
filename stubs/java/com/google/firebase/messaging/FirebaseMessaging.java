// Stand-in for Firebase Cloud Messaging: topic subscriptions are logged under tag "FCM".
package com.google.firebase.messaging;

import android.util.Log;

public class FirebaseMessaging {
    private static final FirebaseMessaging sInstance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return sInstance;
    }

    public void subscribeToTopic(String topic) {
        Log.i("FCM", "subscribeToTopic " + topic);
    }
}
