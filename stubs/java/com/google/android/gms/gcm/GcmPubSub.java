// Stand-in for Google Play services' GCM topic subscription: each subscription is logged under tag "GCM".
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;

public class GcmPubSub {
    private static final GcmPubSub sInstance = new GcmPubSub();

    public static GcmPubSub getInstance(Context context) {
        return sInstance;
    }

    public void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
        Log.i("GCM", "subscribe " + topic + " " + registrationToken);
    }
}
