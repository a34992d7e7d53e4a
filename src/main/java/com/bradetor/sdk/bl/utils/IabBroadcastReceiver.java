/*
 * Keeps the one listener given at construction and calls its receivedBroadcast for every intent
 * received, without reading the intent's action or extras; registering the receiver with a filter
 * is done elsewhere.
 */
package com.bradetor.sdk.bl.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Passes Play's "purchases updated" broadcast on to a listener. */
public class IabBroadcastReceiver extends BroadcastReceiver {
    public interface IabBroadcastListener {
        void receivedBroadcast();
    }

    private final IabBroadcastListener mListener;

    public IabBroadcastReceiver(IabBroadcastListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mListener.receivedBroadcast();
    }
}
