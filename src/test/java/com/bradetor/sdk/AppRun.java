package com.bradetor.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.android.vending.billing.IInAppBillingService;
import com.bradetor.sdk.bl.Constants;
import com.bradetor.sdk.bl.objects.UserDefaults;
import com.facebook.AccessToken;
import com.elvovex.fs2017.fsyn.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.api.ApiServer;

/** Runs the app as its Android host would under Robolectric, against the stand-in API server. */
public final class AppRun {
    private AppRun() {}

    /** The stand-in server at the app's API_URL, with its state and the SDK's static state reset. */
    public static ApiServer server() {
        ApiServer server = ApiServer.start(RuntimeEnvironment.getApplication().getString(R.string.API_URL));
        server.reset();
        Constants.mConfig = null;
        Constants.mConfigEvent = null;
        Constants.listPackageItemToBuy = null;
        Constants.setmCardType(null);
        // set without the change broadcast, which needs AppSDK.mActivity
        ReflectionHelpers.setStaticField(Constants.class, "mUser", null);
        ReflectionHelpers.setStaticField(Constants.class, "mWalletInfo", null);
        // both keep the application of the first test that used them; each test has a new one
        ReflectionHelpers.setStaticField(UserDefaults.class, "_editor", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        AppSDK.isLoginShow = false;
        AppSDK.mActivity = null;
        ReflectionHelpers.setStaticField(AppSDK.class, "isAdd", false);
        AppSDK.isShowing = false;
        AppSDK.pwindo = null;
        AppSDK.dialogKul = null;
        AccessToken.setCurrentAccessToken(null);
        return server;
    }

    /** Runs the main looper (and so AsyncTask results) until the condition holds; 10 s at most. */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            try { Thread.sleep(10); } catch (InterruptedException e) { return false; }
        }
        return false;
    }

    /** The messages the Unity stand-in has received, as "object.method: message". */
    public static List<String> unity() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) messages.add(item.msg);
        return messages;
    }

    /** The launcher activity, created and resumed as Android starts it, with the Play store's unpaid billing service installed. */
    public static MainActivity launch() {
        billing(new IInAppBillingService.Stub());
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Serves the app's bind to Play's in-app billing service with the given store, as the installed Play store does. */
    public static void billing(IInAppBillingService.Stub store) {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "Billing"), store);
    }

    /** Starts the activity that `from` asked for last, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError(type.getSimpleName() + " was not started: " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Draws the view (e.g. a window's decor view) at the display size into a PNG file. */
    public static void screenshot(View view, File file) throws IOException {
        android.util.DisplayMetrics size = view.getResources().getDisplayMetrics();
        view.measure(View.MeasureSpec.makeMeasureSpec(size.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(size.heightPixels, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, size.widthPixels, size.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(size.widthPixels, size.heightPixels, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(android.graphics.Color.WHITE);
        view.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
