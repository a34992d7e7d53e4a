// Stand-in for the OneSignal push SDK: starting it only logs under tag "OneSignal".
package com.onesignal;

import android.content.Context;
import android.util.Log;

public class OneSignal {
    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;

        Builder(Context context) {
            this.context = context;
        }

        public void init() {
            Log.i("OneSignal", "init " + context.getPackageName());
        }
    }
}
