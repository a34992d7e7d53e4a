// Stand-in plumbing shared by the Facebook SDK's share dialogs: "showing" logs the content, then the registered
// callback gets onSuccess on the main looper.
package com.facebook.share.widget;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

abstract class StandInDialog<RESULT> {
    static final String TAG = "FacebookStandIn";
    private FacebookCallback<RESULT> callback;

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<RESULT> callback) {
        this.callback = callback;
    }

    void answer(Object content, final RESULT result) {
        Log.i(TAG, getClass().getSimpleName() + " shows " + content);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        });
    }
}
