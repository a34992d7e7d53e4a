// Stand-in for the game's Unity plug-in: each message meant for a Unity object is logged under tag "Unity" as
// "gameObject.method: message".
package com.talretra.fsPlugin;

import android.util.Log;

public class FsBasePlugin {
    private static FsBasePlugin sInstance;

    public static void init() {
        sInstance = new FsBasePlugin();
    }

    public static FsBasePlugin instance() {
        return sInstance;
    }

    public void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + ": " + message);
    }
}
