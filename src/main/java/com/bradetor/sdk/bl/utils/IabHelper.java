/*
 * Wraps a bound connection to the Play billing service. startSetup binds once and answers every
 * waiting listener with one cached outcome; the other calls use mService directly, so they need
 * that setup to have succeeded. A purchase runs as launchPurchaseFlow, then the host Activity
 * passes its onActivityResult arguments to handleActivityResult. Inventory queries and consumes
 * run on new threads and report on the main thread, and a Purchase is only built from signed data
 * that verify accepts against the key given at construction.
 */
package com.bradetor.sdk.bl.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/** Play in-app billing (v3) helper: setup, inventory, purchase flow and consume, with signature checks. */
public class IabHelper {
    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private static final String TAG = "IabHelper";
    private static final String ITEM_TYPE_INAPP = "inapp";

    /**
     * Application context: binding and unbinding both go through it, and it does not keep the
     * caller's Activity alive.
     */
    private final Context mContext;
    private final String mPublicKey;
    /**
     * Main-looper handler; the query and consume threads post their listener calls through it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog;
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * Set once by finishSetup and never cleared, not even by dispose; while non-null, startSetup
     * answers at once without binding.
     */
    private IabResult mSetupResult;
    private List<OnIabSetupFinishedListener> mSetupListeners = new ArrayList<OnIabSetupFinishedListener>();
    /**
     * Request code and listener of the single pending purchase; a second launchPurchaseFlow before
     * the result arrives replaces both.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mPublicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * A call made before any result exists only queues its listener. The first such call also
     * creates the connection and binds; later ones return as soon as they see mServiceConn set, so
     * one finishSetup answers them all.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        if (mSetupResult != null) {
            listener.onIabSetupFinished(mSetupResult);
            return;
        }
        mSetupListeners.add(listener);
        if (mServiceConn != null) return;
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Connection callbacks arrive on the main thread. Code 3 is Play's
                // billing-unavailable response, reused here when the binder cannot be wrapped.
                mService = IInAppBillingService.Stub.asInterface(service);
                if (mService == null) {
                    finishSetup(new IabResult(3, "Billing service unavailable on device."));
                    return;
                }
                try {
                    // API version 3, one-time in-app items; Play's reply code becomes the setup
                    // result unchanged, so only 0 counts as success.
                    int response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    finishSetup(new IabResult(response,
                            response == 0 ? "Setup successful." : "Error checking for billing v3 support."));
                } catch (RemoteException e) {
                    finishSetup(new IabResult(-1001, "RemoteException while setting up in-app billing."));
                }
            }
        };
        // setPackage makes the Play Store the only target; newer Android refuses to bind a service
        // from an implicit intent.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // After a failed bind no connection callback will come, so the queued listeners are
        // answered here, on the caller's thread.
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            finishSetup(new IabResult(3, "Billing service unavailable on device."));
        }
    }

    /**
     * The result is stored before notifying, so a listener that calls startSetup again is answered
     * directly; swapping in a new list means each waiting listener is called once.
     */
    private void finishSetup(IabResult result) {
        logDebug("Setup finished: " + result);
        mSetupResult = result;
        List<OnIabSetupFinishedListener> listeners = mSetupListeners;
        mSetupListeners = new ArrayList<OnIabSetupFinishedListener>();
        for (OnIabSetupFinishedListener l : listeners) {
            l.onIabSetupFinished(result);
        }
    }

    /**
     * Unbinds only when a bind succeeded. Clearing mPurchaseListener makes a later
     * handleActivityResult return false; mSetupResult is kept.
     */
    public void dispose() {
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
            mServiceConn = null;
        }
        mService = null;
        mPurchaseListener = null;
    }

    /**
     * With mService null the call throws and the catch reports -1004. extraData goes to Play as
     * the developer payload that Purchase.getDeveloperPayload later returns.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            if (response != 0) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Stored before the flow starts so handleActivityResult can match the result it
            // receives.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (Exception e) {
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(-1004, "Unable to launch purchase flow: " + e), null);
        }
    }

    /**
     * Returns false for results that belong to no pending purchase. Cases in order: null data
     * gives -1002 whatever resultCode is; RESULT_OK with code 0 needs both extras and a passing
     * signature to yield a Purchase; RESULT_OK with another code N reports N; a cancel gives
     * -1005; anything else -1002.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before the callback, so a repeated result for the same request code is not
        // delivered twice.
        mPurchaseListener = null;
        IabResult result;
        Purchase purchase = null;
        // A missing RESPONSE_CODE extra counts as 0.
        int response = data == null ? 0 : data.getIntExtra("RESPONSE_CODE", 0);
        if (data == null) {
            result = new IabResult(-1002, "Null data in IAB activity result.");
        } else if (resultCode == Activity.RESULT_OK && response == 0) {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            if (purchaseData == null || signature == null) {
                result = new IabResult(-1002, "IAB returned null purchaseData or dataSignature");
            } else if (!verify(purchaseData, signature)) {
                result = new IabResult(-1003, "Signature verification failed.");
            } else {
                try {
                    purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, signature);
                    result = new IabResult(0, "Success");
                } catch (JSONException e) {
                    result = new IabResult(-1002, "Failed to parse purchase data.");
                }
            }
        } else if (resultCode == Activity.RESULT_OK) {
            result = new IabResult(response, "Problem purchasing item.");
        } else if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(-1005, "User canceled.");
        } else {
            result = new IabResult(-1002, "Unknown purchase response.");
        }
        logDebug("Purchase finished: " + result);
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        // The service calls block, so they run off the main thread. inv is handed over even on
        // failure and may then hold purchases from pages read before the error.
        new Thread(new Runnable() {
            public void run() {
                final Inventory inv = new Inventory();
                IabResult result;
                try {
                    result = queryPurchases(inv);
                } catch (RemoteException e) {
                    result = new IabResult(-1001, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new IabResult(-1002, "Error parsing JSON response while refreshing inventory.");
                }
                final IabResult r = result;
                mHandler.post(new Runnable() {
                    public void run() {
                        listener.onQueryInventoryFinished(r, inv);
                    }
                });
            }
        }).start();
    }

    /**
     * Reads owned items page by page, passing each continuation token to the next call until it is
     * null or empty. Only purchases that verify enter inv; the others are logged and skipped. The
     * two lists are read by index, so they must have the same length, and a JSON error in any
     * purchase ends the whole query.
     */
    private IabResult queryPurchases(Inventory inv) throws RemoteException, JSONException {
        String continueToken = null;
        do {
            Bundle owned = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
            int response = owned.getInt("RESPONSE_CODE");
            ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            if (response != 0) return new IabResult(response, "Error refreshing inventory (querying owned items).");
            if (dataList == null || signatureList == null) return new IabResult(-1002, "Bad response from getPurchases.");
            for (int i = 0; i < dataList.size(); i++) {
                if (verify(dataList.get(i), signatureList.get(i))) {
                    // Inventory keys by sku, so a later purchase of the same sku replaces an
                    // earlier one.
                    inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, dataList.get(i), signatureList.get(i)));
                } else {
                    logDebug("Purchase signature verification failed: " + dataList.get(i));
                }
            }
            continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continueToken));
        return new IabResult(0, "Inventory refresh successful.");
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        // Any exception, an unset mService included, becomes -1001; the listener runs on the main
        // thread with the Purchase it was given.
        new Thread(new Runnable() {
            public void run() {
                IabResult result;
                try {
                    int response = mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
                    result = new IabResult(response, response == 0
                            ? "Successful consume of sku " + purchase.getSku()
                            : "Error consuming sku " + purchase.getSku());
                } catch (Exception e) {
                    result = new IabResult(-1001, "Remote exception while consuming. PurchaseInfo: " + purchase);
                }
                final IabResult r = result;
                mHandler.post(new Runnable() {
                    public void run() {
                        listener.onConsumeFinished(purchase, r);
                    }
                });
            }
        }).start();
    }

    /** Checks the RSA SHA1 signature of signedData against the base64 X.509 public key. */
    private boolean verify(String signedData, String signature) {
        // Any failure, from a malformed key or Base64 text to a mismatched signature, returns
        // false. getBytes uses the platform charset, which is UTF-8 on Android.
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mPublicKey, Base64.DEFAULT))));
            sig.update(signedData.getBytes());
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }

    private void logDebug(String msg) {
        if (mDebugLog) Log.d(TAG, msg);
    }
}
