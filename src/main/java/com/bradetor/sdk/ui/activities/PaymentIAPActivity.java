/*
 * Shows a payment screen that buys the package named by packageId either through Google Play
 * in-app billing or from the user's Kul wallet, and lets the user top the wallet up with a telco
 * card or web payment pages. onCreate reads the order data from intent extras, shows each route by
 * the StatusPayment bit mask and fetches the billing key that setupmHelper needs. An IAP purchase
 * goes through processingBillingBuy, checkTransToBuyIAP, the Play purchase flow, then
 * checkOrderID; a wallet purchase goes through connectPayment. Outcomes reach the static
 * callBackDoneBuyItem, and user, wallet, config and package list come from static Constants state.
 */
package com.bradetor.sdk.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;
import com.joanzapata.iconify.widget.IconButton;
import com.joanzapata.iconify.widget.IconTextView;
import com.bradetor.sdk.AppSDK;
import com.bradetor.sdk.R;
import com.bradetor.sdk.bl.Constants;
import com.bradetor.sdk.bl.connection.CallBackDone;
import com.bradetor.sdk.bl.messenger.Errors;
import com.bradetor.sdk.bl.objects.AddCardResponse;
import com.bradetor.sdk.bl.objects.BaseDataResponse;
import com.bradetor.sdk.bl.objects.CreateTransResponse;
import com.bradetor.sdk.bl.objects.ListPackageItemToBuy;
import com.bradetor.sdk.bl.objects.PackageItem;
import com.bradetor.sdk.bl.objects.PublicKeyIAPResponse;
import com.bradetor.sdk.bl.objects.ResultWithErrorResponese;
import com.bradetor.sdk.bl.objects.WalletResponse;
import com.bradetor.sdk.bl.queries.JsonAPIQueries;
import com.bradetor.sdk.bl.queries.QueriesAPI;
import com.bradetor.sdk.bl.queries.QueriesConstants;
import com.bradetor.sdk.bl.utils.DataEncryption;
import com.bradetor.sdk.bl.utils.DateTimeUtils;
import com.bradetor.sdk.bl.utils.Helpers;
import com.bradetor.sdk.bl.utils.IabBroadcastReceiver;
import com.bradetor.sdk.bl.utils.IabHelper;
import com.bradetor.sdk.bl.utils.IabResult;
import com.bradetor.sdk.bl.utils.Inventory;
import com.bradetor.sdk.bl.utils.Purchase;
import com.bradetor.sdk.bl.utils.ViewAnimationUtils;
import com.bradetor.sdk.ui.dialogs.SimpleAlertDialog;
import com.bradetor.sdk.ui.views.NavigationBarDialog;
import com.bradetor.sdk.ui.views.snipper.NiceSpinner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IabBroadcastListener so the IabBroadcastReceiver registered after billing setup can
 * call receivedBroadcast; that method is empty here, so purchase-update broadcasts change nothing
 * on screen.
 */
public class PaymentIAPActivity extends BaseActivity implements IabBroadcastReceiver.IabBroadcastListener {
    private static String TAG = "PaymentIAPActivity";
    /**
     * Billing public key as returned by the server. processingBillingBuy treats null or empty as
     * not yet fetched and requests it again instead of buying, and each successful fetch calls
     * setupmHelper with the new value.
     */
    private String base64EncodedPublicKey = "";
    /**
     * Created and registered only when billing setup succeeds in setupmHelper; onStop unregisters
     * it when non-null.
     */
    IabBroadcastReceiver mBroadcastReceiver;
    /**
     * Null until setupmHelper runs and again after onStop disposes it; the billing listeners and
     * onActivityResult check for null so they stop quietly once the helper is gone.
     */
    IabHelper mHelper;
    /**
     * Raw billing service binder, set and cleared by mServiceConn; only the already-owned recovery
     * thread in mPurchaseFinishedListener calls it, to list and consume purchases directly.
     */
    IInAppBillingService mService;
    /**
     * Request code handed to the Play services error dialog in checkPlayServices; onActivityResult
     * gives every result to mHelper first and passes unhandled ones to super.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Receives the purchase outcome: success paths pass the server JSON unchanged, cancel paths
     * pass an object with r set to the cancel text and e set to 1. Every close, back and success
     * path dereferences it, so it must be set before this activity starts.
     */
    public static CallBackDone callBackDoneBuyItem;

    /**
     * Caller's order id from the intent extras; it is sent as OrderID and is part of the HMAC
     * input in connectPayment and checkOrderID.
     */
    private String currentOderID = "";
    /**
     * Caller's server id from the extras, sent as ServerID with wallet purchases, transaction
     * creation and receipt checks.
     */
    private String serverID = "";
    /**
     * Most recently created instance, assigned in onCreate; the static cookie helpers and many
     * callbacks reach the activity through it, so those must not run before onCreate.
     */
    private static Activity mActivity;


    final static int RC_REQUEST = 10001; // request code for the purchase flow

    /**
     * Each view getter calls findViewById on every use rather than caching, so it returns null
     * when the current layout has no view with that id.
     */
    private LinearLayout getBtn_IAP() {
        return (LinearLayout) findViewById(R.id.btnBuyIAP);
    }

    private RelativeLayout getGroupMainActivity() {
        return (RelativeLayout) findViewById(R.id.groupMainActivity);
    }

    private LinearLayout getBtn_Kul() {
        return (LinearLayout) findViewById(R.id.btnBuyWithKul);
    }

    /**
     * Picks the wallet view of the current layout, because the portrait and landscape layouts keep
     * the balance in views with different ids.
     */
    private TextView getUser_Wallet() {
        if (!isLanscape())
            return (TextView) findViewById(R.id.mUser_Wallet);
        else
            return getUser_Wallet_Land();

    }

    /**
     * Same orientation switch as the wallet getter, for the user-name view.
     */
    private TextView getUser_Name() {
        if (!isLanscape())
            return (TextView) findViewById(R.id.mUser_NameValue);
        else
            return (TextView) findViewById(R.id.txtNameValue_Land);
    }

    private IconTextView getUser_ColapseButton() {
        return (IconTextView) findViewById(R.id.mUser_Colapse);
    }

    private RelativeLayout get_groupUserInfo() {
        return (RelativeLayout) findViewById(R.id.groupUserMainInfo);
    }

    private RelativeLayout get_groupUserInfo_Land() {
        return (RelativeLayout) findViewById(R.id.groupUserInfo_land);
    }

    private TextView getUser_Name_Land() {
        return (TextView) findViewById(R.id.txtNameLabel_Land);
    }

    private TextView getUser_Wallet_Land() {
        return (TextView) findViewById(R.id.txtTotalValue_Land);
    }

    private ImageView getmUser_Avatar() {
        return (ImageView) findViewById(R.id.mUser_Avatar);
    }

    private ImageView getmUser_Avatar_land() {
        return (ImageView) findViewById(R.id.mUser_Avatar_land);
    }

    /**
     * Shared collapsed state of the user info panel; each collapExpandView variant flips it first,
     * and the dialogs read it so a new dialog opens in the same collapsed state.
     */
    private boolean isColapsePaymentActivity = false;


    /**
     * Intent extra keys that onCreate reads into SKU_ITEM, serverID, currentOderID, otherString,
     * packageId and RoleID.
     */
    public static String Label_SKU_ITEM = "SKU_ITEM";
    public static String Label_serverID = "serverID";
    public static String Label_currentOderID = "currentOderID";
    public static String Label_OtherString = "otherString";
    public static String Label_PackageID = "PackageID";
    public static String Label_RoleID = "RoleID";

    /**
     * Play product id to buy; a null or empty value makes the IAP button do nothing, and the value
     * is also the inventory lookup key and the ProductID sent in checkOrderID.
     */
    private String SKU_ITEM = "";
    public Activity mActivityParrent = null;
    public String otherString = "";
    /**
     * Server package id; getListItemTrans and the Kul button return early when it is null or
     * empty, and initValueTextPackageToBuy matches it against the package list.
     */
    public String packageId = "";
    public String RoleID = "";
    /**
     * Entry of Constants.listPackageItemToBuy whose packageID equals packageId; null until a match
     * is found, and both wallet buy buttons do nothing while it is null.
     */
    private PackageItem packageItem = null;

    /**
     * Re-renders the wallet from Constants whenever a local broadcast with action datalocalChange
     * arrives; it reads no extras, so a sender only has to update the cached wallet info and fire
     * that action.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setWallet();
        }
    };

    /**
     * Refreshes the wallet from the server on every resume and registers the local receiver;
     * onStop unregisters it, so the pair stays balanced across stop and restart.
     */
    @Override
    public void onResume() {
        super.onResume();
        getWallet();
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("datalocalChange"));
    }

    /**
     * Releases the receivers, the service binding and the billing helper. All steps share one try,
     * so an exception in one skips those after it, yet super.onStop still runs.
     */
    @Override
    protected void onStop() {
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
            if (mService != null) {
                unbindService(mServiceConn);
            }
            if (mBroadcastReceiver != null) {
                unregisterReceiver(mBroadcastReceiver);
            }
            Log.e(TAG, "Destroying helper.");
            // Disposing here and nulling the field is what the null checks in the billing
            // listeners rely on to stop after the activity stops.
            if (mHelper != null) {
                mHelper.dispose();
                mHelper = null;
            }

        } catch (Exception e) {

        }
        super.onStop();
    }

    /**
     * Writes the balance from Constants into the current layout's wallet view: portrait text is
     * the wallet label, the formatted amount and the unit string, while landscape omits the label.
     * Nothing is written when no wallet info is cached, and a failing write is only logged.
     */
    private void setWallet() {
        if (Constants.getmWalletInfo() != null) {
            if (!isLanscape()) {
                try {
                    getUser_Wallet().setText(getString(R.string.lable_mUser_Wallet)
                            + Constants.toMoneyFormat() + getString(R.string.lable_mUser_Wallet_Kul));
                } catch (Exception e) {
                    Log.e("error", e.getMessage());
                }
            } else {
                try {
                    getUser_Wallet_Land().setText(Constants.toMoneyFormat()
                            + getString(R.string.lable_mUser_Wallet_Kul));
                } catch (Exception e) {
                    Log.e("error", e.getMessage());
                }
            }

        }
    }

    /**
     * Same text rule as setWallet(), but for a view supplied by the caller, such as a wallet view
     * inside the buy dialog.
     */
    private void setWallet(TextView v) {
        if (Constants.getmWalletInfo() != null) {
            try {
                if (!isLanscape())
                    v.setText(getString(R.string.lable_mUser_Wallet)
                            + Constants.toMoneyFormat() + getString(R.string.lable_mUser_Wallet_Kul));
                else
                    v.setText(Constants.toMoneyFormat() + getString(R.string.lable_mUser_Wallet_Kul));
            } catch (Exception e) {
                Log.e("error", e.getMessage());
            }

        }
    }

    /**
     * Portrait shows the name label, a space and the user name; landscape shows the name alone;
     * nothing happens without a cached user.
     */
    private void setUserName(TextView v) {
        if (Constants.getmUser() != null) {
            if (!isLanscape())
                v.setText(getString(R.string.lable_mUser_Name)
                        + " " + Constants.getmUser().UserName);
            else
                v.setText(Constants.getmUser().UserName);
        }
    }

    private RelativeLayout groupConfirmStep1() {
        return (RelativeLayout) findViewById(R.id.groupConfirmStep1);
    }

    private RelativeLayout groupConfirmStep_BuyItemByKul() {
        return (RelativeLayout) findViewById(R.id.groupConfirmStep_BuyItemByKul);
    }

    private RelativeLayout groupConfirmStep_CardGroup() {
        return (RelativeLayout) findViewById(R.id.groupConfirmStep_CardGroup);
    }

    private NavigationBarDialog getNavigationBar() {
        return (NavigationBarDialog) findViewById(R.id.navBarAddHive);
    }

    /**
     * Card type dropdown; its items are added in the order of Constants.getmCardType().r, so a
     * selected index maps straight back to that list when the card is submitted.
     */
    private NiceSpinner niceSpinner;

    /**
     * Called from onCreate for both orientations. It builds every step layout, shows step 1 and
     * finally resets the card sub-steps to step 1.
     */
    private void initLanscape() {
        initMainLayout();
        initConfirmBuyStep1Layout();
        initConfirmBuyByKulLayout();
        initInputCard();
        showViewWithStep(1);
        initConfirmCardList();
    }

    private void initInputCard() {

    }

    private void initMainLayout() {
    }


    /**
     * Because onCreate calls initAction before this method, this listener replaces the
     * buyItemByKul listener initAction put on the same button, so a click moves to step 2 instead
     * of opening the dialog.
     */
    private void initConfirmBuyStep1Layout() {
        View.OnClickListener nextStepListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showViewWithStep(2);
            }
        };
        getBtn_Kul().setOnClickListener(nextStepListener);

    }


    /**
     * Sets up the card group shown at step 3: the payment-method buttons, telco card submission
     * with a captcha after repeated failures, the card-type dropdown, the hotline link and, in
     * landscape, the avatar collapse toggle.
     */
    private void initConfirmCardList() {
        updateUIBuyKulXu(1);


        View.OnClickListener nextStepBuyKulByCard = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateUIBuyKulXu(2);
            }
        };
        final LinearLayout btnConfirmTelcoCard = (LinearLayout) findViewById(R.id.btnBuyWithTelco);

        final TextView capchaTXT = (TextView) findViewById(R.id.capchaTXT);
        final EditText mPaymentInput_MaThe = (EditText) findViewById(R.id.mPaymentInput_MaThe);
        final EditText mPaymentInput_Serial = (EditText) findViewById(R.id.mPaymentInput_Serial);
        final EditText inputCapcha = (EditText) findViewById(R.id.inputCapcha);
        btnConfirmTelcoCard.setOnClickListener(nextStepBuyKulByCard);


        final LinearLayout btnExchangeBank = (LinearLayout) findViewById(R.id.btnBuyWithBank);
        final LinearLayout btnExchangeMomo = (LinearLayout) findViewById(R.id.btnBuyWithMomo);
        // Both web payment buttons open the full-screen web dialog with the signed access
        // parameters appended to the configured URL.
        btnExchangeMomo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogWebview_Full(Constants.mConfig.r.URLPaymentMomo, true);
            }
        });

        btnExchangeBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogWebview_Full(Constants.mConfig.r.URLPaymentBank, true);
            }
        });

        // All three top-up buttons start hidden and only methods whose bits are set in
        // StatusPayment are shown again: bit 1 is the telco card, bit 4 the bank page and bit 8
        // the URLPaymentMomo page, while bit 2 is read in onCreate for IAP. For StatusPayment = 13
        // (1 + 4 + 8) all three show; for 2 none does.
        btnConfirmTelcoCard.setVisibility(View.GONE);
        btnExchangeBank.setVisibility(View.GONE);
        btnExchangeMomo.setVisibility(View.GONE);

        // StatusPayment is a bit mask of the enabled payment methods
        if ((1 & Constants.mConfig.r.StatusPayment) > 0) {
            btnConfirmTelcoCard.setVisibility(View.VISIBLE);
        }
        if ((4 & Constants.mConfig.r.StatusPayment) > 0) {
            btnExchangeBank.setVisibility(View.VISIBLE);
        }
        if ((8 & Constants.mConfig.r.StatusPayment) > 0) {
            btnExchangeMomo.setVisibility(View.VISIBLE);
        }


        // Validates the serial before the card code, so the first invalid field gets the toast and
        // the keyboard, and nothing is sent until both pass.
        View.OnClickListener onTelcoSubmit = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Helpers.checkInputCardSerialValid(mPaymentInput_Serial.getText().toString(),
                        mPaymentInput_Serial.getText().toString())) {
                    Toast.makeText(getActivity(), getString(R.string.inputcard_serial_2), Toast.LENGTH_LONG).show();
                    Helpers.showSoftKeyboardForEditText(mPaymentInput_Serial);
                    return;
                } else if (!Helpers.checkInputCardValid(mPaymentInput_MaThe.getText().toString(),
                        mPaymentInput_MaThe.getText().toString())) {
                    Toast.makeText(getActivity(), getString(R.string.inputcard_mathe_2), Toast.LENGTH_LONG).show();
                    Helpers.showSoftKeyboardForEditText(mPaymentInput_MaThe);
                    return;
                }
                // Input Capcha
                if (countFailInputCard >= 5) {
                    // Reached once countFailInputCard is 5 or more. The first submit only reveals
                    // the captcha with a fresh key and returns; later submits must type it
                    // exactly, a mismatch gets a new key, and a match also replaces the key before
                    // submitting, so each key works once. After five failures the next tap shows
                    // the captcha and the one after, if correct, calls submitTelco.
                    if (capchaTXT.getVisibility() == View.GONE) {
                        capchaTXT.setVisibility(View.VISIBLE);
                        inputCapcha.setVisibility(View.VISIBLE);
                        // The key is the first four characters of a random UUID string, which are
                        // hexadecimal digits.
                        String captachKey = UUID.randomUUID().toString().substring(0, 4);
                        capchaTXT.setText(captachKey);
                        Toast.makeText(getActivity(), getString(R.string.inputcard_wrong_capcha_retry), Toast.LENGTH_LONG).show();
                        return;
                    } else if (!capchaTXT.getText().toString().equals(inputCapcha.getText().toString())) {
                        String captachKey = UUID.randomUUID().toString().substring(0, 4);
                        capchaTXT.setText(captachKey);
                        Toast.makeText(getActivity(), getString(R.string.inputcard_wrong_capcha), Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        String captachKey = UUID.randomUUID().toString().substring(0, 4);
                        capchaTXT.setText(captachKey);
                    }
                }
                // The card type code comes from the spinner index, which lines up with
                // Constants.getmCardType().r because the dropdown was filled in that order.
                submitTelco(Constants.getmCardType().r.get(niceSpinner.getSelectedIndex()).getCode(),
                        mPaymentInput_Serial.getText().toString(),
                        mPaymentInput_MaThe.getText().toString());
            }
        };

        Button mExitPayment = (Button) findViewById(R.id.mExitPayment);
        mExitPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit button on the card group opens the buy-with-Kul dialog on top of the
                // activity.
                showDialogBuyItemByKul();
            }
        });
        Button mBuyKul_TelcoSubmit = (Button) findViewById(R.id.mPayment_TelcoSubmit);
        mBuyKul_TelcoSubmit.setOnClickListener(onTelcoSubmit);
        // Clears both card fields and returns the card flow to step 1 so a new card can be
        // entered.
        View.OnClickListener onTelcoBuyNew = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPaymentInput_Serial.setText("");
                mPaymentInput_MaThe.setText("");
                updateUIBuyKulXu(1);
            }
        };
        Button mBuyKul_TelcoNew = (Button) findViewById(R.id.mNewBuyKul);
        mBuyKul_TelcoNew.setOnClickListener(onTelcoBuyNew);
        IconButton btnInputCard_Step1 = (IconButton) findViewById(R.id.btnInputCard_Step1);
        // Tapping the step-1 icon goes back only from card step 2; at step 3 the tap does nothing.
        View.OnClickListener nextStepOne = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btnInputCard_Step1) {
                    if (buyKulByCardStep == 2) {
                        updateUIBuyKulXu(1);
                    }
                }
            }
        };
        btnInputCard_Step1.setOnClickListener(nextStepOne);


        // Items are attached only when at least one card type is cached, so without
        // Constants.getmCardType() the dropdown stays empty.
        niceSpinner = (NiceSpinner) findViewById(R.id.niceSpinner);
        List<String> dataset = new ArrayList<String>();
        if (Constants.getmCardType() != null) {
            for (int i = 0; i < Constants.getmCardType().r.size(); i++) {
                dataset.add(Constants.getmCardType().r.get(i).Label);
            }
        }
        LinkedList<String> mDataSource = new LinkedList<>(dataset);
        if (dataset.size() > 0) {
            niceSpinner.attachDataSource(mDataSource);
        }

        TextView txtView = (TextView) findViewById(R.id.hotline);
        if (Constants.mConfig != null) {
            // Renders the hotline as an HTML tel link after the localized prefix, and clears the
            // underline flag on the view's paint.
            txtView.setText(Html.fromHtml(mActivity.getResources().getString(R.string.hotline_text) + " <a  style=\"color:white\" href=\"tel:" + Constants.mConfig.r.HotLine + "\">" + Constants.mConfig.r.HotLine + "</a>"));
            txtView.setPaintFlags(txtView.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
        }

        // In landscape this listener replaces the one initValue_Lanscape set earlier on the same
        // avatar, because onCreate calls initValue_Lanscape first.
        if (isLanscape()) {
            final ImageView mUserAvatar_land = (ImageView) findViewById(R.id.mUser_Avatar_land);

            TextView mUser_Wallet = (TextView)
                    findViewById(R.id.txtTotalValue_Land);
            setWallet(mUser_Wallet);
            final RelativeLayout groupUserMainInfo = (RelativeLayout) findViewById(R.id.groupUserInfo_land);
            // Restores the collapsed state by toggling the group's visibility at once, without
            // animation.
            if (isColapsePaymentActivity) visibleView_Land(groupUserMainInfo, mUserAvatar_land);
            View.OnClickListener collapListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Animation.AnimationListener listener = new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            collapExpandView_Land(groupUserMainInfo, mUserAvatar_land);

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    };
                    // A click first toggles the panel by its visibility, then the rotation's end
                    // calls collapExpandView_Land, which flips isColapsePaymentActivity and
                    // animates the width.
                    visibleView_Land(get_groupUserInfo_Land(), getmUser_Avatar_land());
                    ViewAnimationUtils.playAnimationRotationImage(mUserAvatar_land, listener, getActivity());
                }
            };
            mUserAvatar_land.setOnClickListener(collapListener);
        }

    }
    /**
     * Last index passed to showViewWithStep.
     */
    private int step = 0;

    /**
     * Runs from initLanscape and again every time showViewWithStep(2) is called, so the texts,
     * balance check and listeners of step 2 are rebuilt from the current cached data each time.
     */
    private void initConfirmBuyByKulLayout() {
        View.OnClickListener nextStepInputCard = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showViewWithStep(3);
            }
        };
        LinearLayout buyInputCard = (LinearLayout) findViewById(R.id.btnInputCard);
        buyInputCard.setOnClickListener(nextStepInputCard);

        // Charges the wallet through connectPayment; on e == 0 it reports the server JSON and
        // finishes, while any other code only dismisses the busy indicator and leaves the screen
        // open.
        View.OnClickListener buyItemWithKul = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallBackDone task = new CallBackDone(mActivity);
                task.setMyTaskCompleteListener(new CallBackDone.OnTaskComplete() {
                    public void setMyTaskComplete(JSONObject data) {
                        getBusyIndicator(getString(R.string.checking)).dismiss();
                        BaseDataResponse dataResult = new Gson().fromJson(data.toString(), BaseDataResponse.class);
                        if (dataResult.e == 0) {
                            Log.e("buyitem", data.toString());
                            callBackDoneBuyItem.callBackFinishWithResult(data);
                            if (mActivity != null) mActivity.finish();
                        }
                    }
                });
                // While no package has been matched the click does nothing and shows no busy
                // indicator.
                if (packageItem != null) {
                    getBusyIndicator(getString(R.string.checking)).show();
                    connectPayment(task, packageId, currentOderID, serverID, otherString);
                }
            }
        };

        LinearLayout btnConfirmWithKul = (LinearLayout) findViewById(R.id.btnConfirmWithKul);
        btnConfirmWithKul.setOnClickListener(buyItemWithKul);

        // With the package list cached, the matching item is picked and shown; otherwise
        // getListItemTrans loads the list and comes back here through showViewWithStep(2).
        if (Constants.listPackageItemToBuy != null) {
            initValueTextPackageToBuy(packageId);
            TextView txtTransferInfo = (TextView) findViewById(R.id.txtTransferInfo_ConfrimBuyByKul);
            TextView txtError = (TextView) findViewById(R.id.txtError_ConfrimBuyByKul);
            txtTransferInfo.setText(String.format(mActivity.getString(R.string.buy_item),
                    Constants.convertMoneyFormart(packageItem.kul),
                    packageItem.from, packageItem.knb, packageItem.to));
            if (Constants.getmWalletInfo() != null) {
                // The balance string is parsed as an int and compared with the package price: for
                // KulXu "500" and kul 1000 the error text shows and the confirm button is
                // disabled, for "1000" it is enabled.
                if (Integer.parseInt(Constants.getmWalletInfo().KulXu) < packageItem.kul) {
                    txtError.setVisibility(View.VISIBLE);
                    btnConfirmWithKul.setEnabled(false);
                } else {
                    txtError.setVisibility(View.GONE);
                    btnConfirmWithKul.setEnabled(true);
                }
            }
        } else {
            getListItemTrans();
        }
    }



    /**
     * Loads the package list when it is not cached and then shows step 2; a null or empty
     * packageId stops it before any request.
     */
    private void getListItemTrans() {
        if (packageId == null) {
            return;
        }
        if (packageId.equals(""))
            return;

        if (Constants.listPackageItemToBuy == null) {
            getBusyIndicator(getString(R.string.checking)).show();
            CallBackDone task = new CallBackDone(getActivity());
            task.setMyTaskCompleteListener(new CallBackDone.OnTaskComplete() {
                public void setMyTaskComplete(JSONObject data) {
                    getBusyIndicator(getString(R.string.checking)).dismiss();
                    if (data != null) {
                        BaseDataResponse dataResult =
                                new Gson().fromJson(data.toString(), BaseDataResponse.class);
                        if (dataResult.e == 0) {
                            CallBackDone task = new CallBackDone(getActivity());
                            task.setMyTaskCompleteListener(new CallBackDone.OnTaskComplete() {
                                public void setMyTaskComplete(JSONObject data) {
                                    if (data != null) {
                                        BaseDataResponse dataResult =
                                                new Gson().fromJson(data.toString(), BaseDataResponse.class);
                                        if (dataResult.e == 0) {
                                            Constants.listPackageItemToBuy = new Gson().fromJson(data.toString(), ListPackageItemToBuy.class);
                                            initValueTextPackageToBuy(packageId);
                                        }
                                    }
                                }
                            });
                            // Caches the list globally; showViewWithStep(2) then runs
                            // initConfirmBuyByKulLayout, which now finds the list and picks the
                            // matching package.
                            Constants.listPackageItemToBuy = new Gson().fromJson(data.toString(), ListPackageItemToBuy.class);
                            showViewWithStep(2);
                        }
                    }
                }
            });
            QueriesAPI.getListUnitPackage(getActivity(), Constants.getmUser().AccessToken, task);
        } else {
            initValueTextPackageToBuy(packageId);
            showViewWithStep(2);
        }
    }

    /**
     * Scans the whole list, so with duplicate packageID entries the last match wins; with no match
     * packageItem keeps its previous value.
     */
    private void initValueTextPackageToBuy(String mPackageId) {
        for (int i = 0; i < Constants.listPackageItemToBuy.r.size(); i++) {
            if (Constants.listPackageItemToBuy.r.get(i).packageID.equals(mPackageId)) {
                packageItem = Constants.listPackageItemToBuy.r.get(i);
            }
        }
    }

    /**
     * Hides the three step groups and shows one: 1 is the method choice, 2 the wallet
     * confirmation, and any other value the card group. The navigation bar gets only a close
     * button at step 1 and back plus close otherwise, and the footer is hidden only outside steps
     * 1 and 2.
     */
    private void showViewWithStep(int index) {
        step = index;
        groupConfirmStep1().setVisibility(View.GONE);
        groupConfirmStep_BuyItemByKul().setVisibility(View.GONE);
        groupConfirmStep_CardGroup().setVisibility(View.GONE);


        // Reports a cancel result with e = 1 and finishes. The cancel text is placed inside a JSON
        // string literal, so a text containing a double quote fails to parse, no result is
        // reported and the activity still finishes.
        final View.OnClickListener closeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject cancelResult = new JSONObject("{\"r\":\"" + mActivity.getResources().getString(R.string.cancelBuy) + "\",\"e\":1}");
                    callBackDoneBuyItem.callBackFinishWithResult(cancelResult);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mActivity.finish();
            }
        };

        if (index == 1) {
            getLayout_Footer().setVisibility(View.VISIBLE);
            this.getNavigationBar().configMenuOnlyRightMenu(getString(R.string.label_payment),
                    getString(R.string.awesomefont_close),
                    closeListener);
            groupConfirmStep1().setVisibility(View.VISIBLE);
        } else if (index == 2) {
            getLayout_Footer().setVisibility(View.VISIBLE);
            final View.OnClickListener backStepOne = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showViewWithStep(1);
                }
            };
            getNavigationBar().configWithLeftAndRightMenu(getString(R.string.label_payment),
                    getString(R.string.awesomefont_back),
                    backStepOne,
                    getString(R.string.awesomefont_close),
                    closeListener);
            groupConfirmStep_BuyItemByKul().setVisibility(View.VISIBLE);
            // Re-running the step-2 setup here keeps the confirmation in step with the latest
            // package list and balance.
            initConfirmBuyByKulLayout();
        } else {
            getLayout_Footer().setVisibility(View.GONE);
            // Resets the card sub-steps to 1 before going back, so the next visit to the card
            // group starts at the first sub-step.
            final View.OnClickListener backStepTwo = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateUIBuyKulXu(1);
                    showViewWithStep(2);
                }
            };
            getNavigationBar().configWithLeftAndRightMenu(getString(R.string.label_payment),
                    getString(R.string.awesomefont_back),
                    backStepTwo,
                    getString(R.string.awesomefont_close),
                    closeListener);
            groupConfirmStep_CardGroup().setVisibility(View.VISIBLE);
        }
    }


    /**
     * Orientation comes from the boolean resource is_landscape rather than from the display, so it
     * matches whichever layout resources are in use.
     */
    private boolean isLanscape() {
        boolean isLandscape = false;
        if (this.getResources().getBoolean(R.bool.is_landscape)) {
            isLandscape = true;
        } else {
            isLandscape = false;
        }
        return isLandscape;
    }

    /**
     * requestWindowFeature must come before setContentView, and initLayoutDialog needs the
     * inflated layout to find rateListH.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Iconify.with(new FontAwesomeModule());
        setContentView(R.layout.activity_payment_iap);
        initLayoutDialog();

        mActivity = PaymentIAPActivity.this;

        // Handles the public key requested below only when StatusPayment bit 2 is set; on e == 0
        // it stores the key and starts billing setup.
        CallBackDone task = new CallBackDone(null);
        task.setMyTaskCompleteListener(new CallBackDone.OnTaskComplete() {
            public void setMyTaskComplete(JSONObject result) {
                BaseDataResponse p = new Gson().fromJson(result.toString(), BaseDataResponse.class);
                int e = p.e;
                if (e == 0) {
                    PublicKeyIAPResponse iapResponse =
                            new Gson().fromJson(result.toString(), PublicKeyIAPResponse.class);
                    if (iapResponse != null) {
                        base64EncodedPublicKey = iapResponse.r;
                        setupmHelper();
                    }
                }
            }
        });
        // Without a logged-in user the activity finishes before binding the service or reading any
        // extras.
        if (Constants.getmUser() == null) {
            this.finish();
            return;
        }
        // The billing service intent names the Play Store package explicitly, as Android requires
        // explicit intents when binding to a service.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

        Bundle mBundle = getIntent().getExtras();

        // Bundle.getString returns null for a missing key, so any absent extra leaves its field
        // null, not empty.
        if (mBundle != null) {
            this.SKU_ITEM = mBundle.getString(Label_SKU_ITEM);
            this.currentOderID = mBundle.getString(Label_currentOderID);
            this.serverID = mBundle.getString(Label_serverID);
            this.otherString = mBundle.getString(Label_OtherString);
            this.packageId = mBundle.getString(Label_PackageID);
            this.RoleID = mBundle.getString(Label_RoleID);
        }

        // The Kul button shows when bit 1 or bit 4 is set, and the IAP button, plus the key
        // request, only when bit 2 is set. For StatusPayment = 6 (2 + 4) both buttons show and the
        // key is requested; for 8 neither button shows.
        getBtn_IAP().setVisibility(View.GONE);
        getBtn_Kul().setVisibility(View.GONE);
        if ((1 & Constants.mConfig.r.StatusPayment) > 0) {
            getBtn_Kul().setVisibility(View.VISIBLE);
        } else if ((4 & Constants.mConfig.r.StatusPayment) > 0) {
            getBtn_Kul().setVisibility(View.VISIBLE);
        }

        if ((2 & Constants.mConfig.r.StatusPayment) > 0) {
            getPublicKey(task, Constants.getmUser().AccessToken, AppSDK.appKey);
            getBtn_IAP().setVisibility(View.VISIBLE);
        }
        // Order matters: initAction attaches listeners first, and the later init calls replace
        // some of them on the same views.
        initAction();
        if (isLanscape()) {
            initValue_Lanscape();
        }
        initValue();
        // Both branches run initLanscape, so the same initialisation applies to either
        // orientation.
        if (isLanscape()) {
            initLanscape();
        } else {
            initLanscape();
        }
        // With StatusPayment 0 every payment button stays hidden and the maintenance message is
        // shown instead.
        if (Constants.mConfig.r.StatusPayment == 0) {
            TextView paymentError = (TextView) findViewById(R.id.txtError);
            paymentError.setText(getString(R.string.error_maintain_payment));
        }
    }

    /**
     * Fills the user name and hotline and, when the layout has a rate list, opens its URL in the
     * web dialog without the signed parameters.
     */
    private void initValue() {
        if (Constants.getmUser() != null) {
            setUserName(getUser_Name());
        }
        TextView txtView = (TextView) findViewById(R.id.hotline);
        if (Constants.mConfig != null) {
            txtView.setText(Html.fromHtml(mActivity.getResources().getString(R.string.hotline_text) + " <a  style=\"color:white\" href=\"tel:" + Constants.mConfig.r.HotLine + "\">" + Constants.mConfig.r.HotLine + "</a>"));
            txtView.setPaintFlags(txtView.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);

            RelativeLayout rateList = (RelativeLayout) findViewById(R.id.rateListH);
            if (rateList != null)
                rateList.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDialogWebview(getString(R.string.rate_list1), Constants.mConfig.r.URLPaymentRateList, false);
                    }
                });
        }
    }

    /**
     * Stretches the activity window to full screen, centred, and hides the rate list in portrait
     * layouts.
     */
    private void initLayoutDialog() {

        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.getWindow().getAttributes().gravity = Gravity.CENTER;


        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(this.getWindow().getAttributes());

        Window window = getWindow();
        Rect rect = new Rect();
        View decorview = window.getDecorView();
        decorview.getWindowVisibleDisplayFrame(rect);

        layoutParams.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;


        this.getWindow().setAttributes(layoutParams);

        if (!isLanscape()) {
            RelativeLayout rateList = (RelativeLayout) findViewById(R.id.rateListH);
            rateList.setVisibility(View.GONE);
        }


        // A touch outside finishes through finish(), not onBackPressed, so no cancel result
        // reaches callBackDoneBuyItem on that path.
        this.setFinishOnTouchOutside(true);
    }

    /**
     * Attaches the close, IAP buy, panel collapse and wallet-buy listeners of the main screen.
     */
    private void initAction() {


        final View.OnClickListener closeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject cancelResult = new JSONObject("{\"r\":\"" + mActivity.getResources().getString(R.string.cancelBuy) + "\",\"e\":1}");
                    callBackDoneBuyItem.callBackFinishWithResult(cancelResult);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mActivity.finish();
            }
        };
        this.getNavigationBar().configMenuOnlyRightMenu(getString(R.string.label_payment), getString(R.string.awesomefont_close), closeListener);
        View.OnClickListener buyItem = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Buying by IAP needs Play services; a null key only shows the maintenance dialog
                // and the click goes on, after which processingBillingBuy asks for the key again
                // instead of buying.
                if (checkPlayServices()) {
                    if (base64EncodedPublicKey == null) {
                        SimpleAlertDialog.showMessageWithOkButton(mActivity, getString(R.string.error_iap_maintain_title), getString(R.string.error_iap_maintain), null);
                    }

                    // A null or empty SKU_ITEM makes the click do nothing.
                    if (SKU_ITEM == null) {
                        return;
                    } else {
                        if (SKU_ITEM.equals("")) {
                            return;
                        }
                        processingBillingBuy(SKU_ITEM);
                    }
                }
            }
        };
        getBtn_IAP().setOnClickListener(buyItem);

        final View.OnClickListener collapseListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapExpandView();
            }
        };
        getUser_ColapseButton().setOnClickListener(collapseListener);
        // Rotates the portrait avatar and toggles the panel when the rotation ends.
        View.OnClickListener avarListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation.AnimationListener listener = new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        collapExpandView();

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                };
                ViewAnimationUtils.playAnimationRotationImage(getmUser_Avatar(), listener, getActivity());
            }
        };
        getmUser_Avatar().setOnClickListener(avarListener);
        // Same loading steps as getListItemTrans, but the end result opens the buy-with-Kul dialog
        // instead of step 2; initConfirmBuyStep1Layout later replaces this listener on the same
        // button.
        View.OnClickListener buyItemByKul = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (packageId == null) {
                    return;
                }
                if (packageId.equals(""))
                    return;

                if (Constants.listPackageItemToBuy == null) {
                    getBusyIndicator(getString(R.string.checking)).show();
                    CallBackDone task = new CallBackDone(getActivity());
                    task.setMyTaskCompleteListener(new CallBackDone.OnTaskComplete() {
                        public void setMyTaskComplete(JSONObject data) {
                            getBusyIndicator(getString(R.string.checking)).dismiss();
                            if (data != null) {
                                BaseDataResponse dataResult =
                                        new Gson().fromJson(data.toString(), BaseDataResponse.class);
                                if (dataResult.e == 0) {

                                    CallBackDone task = new CallBackDone(getActivity());
                                    task.setMyTaskCompleteListener(new CallBackDone.OnTaskComplete() {
                                        public void setMyTaskComplete(JSONObject data) {
                                            if (data != null) {
                                                BaseDataResponse dataResult =
                                                        new Gson().fromJson(data.toString(), BaseDataResponse.class);
                                                if (dataResult.e == 0) {
                                                    Constants.listPackageItemToBuy = new Gson().fromJson(data.toString(), ListPackageItemToBuy.class);
                                                    initValueTextPackageToBuy(packageId);
                                                }
                                            }
                                        }
                                    });
                                    Constants.listPackageItemToBuy = new Gson().fromJson(data.toString(), ListPackageItemToBuy.class);
                                    showDialogBuyItemByKul();
                                }
                            }
                        }
                    });
                    QueriesAPI.getListUnitPackage(getActivity(), Constants.getmUser().AccessToken, task);
                } else {
                    initValueTextPackageToBuy(packageId);
                    showDialogBuyItemByKul();
                }
            }
        };
        getBtn_Kul().setOnClickListener(buyItemByKul);
    }

    /**
     * The landscape avatar click plays the rotation and collapses or expands the panel;
     * initConfirmCardList replaces this listener afterwards.
     */
    private void initValue_Lanscape() {

        getmUser_Avatar_land().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animationToHideAvatar_Land(getmUser_Avatar_land());
            }
        });
    }

    /**
     * Rotates the given avatar and, when the rotation ends, toggles the landscape panel through
     * collapExpandView_Land().
     */
    private void animationToHideAvatar_Land(ImageView mUserAvatar) {
        Animation.AnimationListener listener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                collapExpandView_Land();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
        ViewAnimationUtils.playAnimationRotationImage(mUserAvatar, listener, getActivity());
    }

    /**
     * Rotates the portrait avatar and toggles the portrait panel at the end, but only when the
     * current layout is not landscape.
     */
    private void animationToHideAvatar() {
        Animation.AnimationListener listener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!isLanscape()) {
                    collapExpandView();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
        ViewAnimationUtils.playAnimationRotationImage(getmUser_Avatar(), listener, getActivity());
    }

    /**
     * Same as animationToHideAvatar_Land, but always on the activity's own landscape avatar.
     */
    private void animationToHideAvatar_land() {
        Animation.AnimationListener listener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                collapExpandView_Land();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
        ViewAnimationUtils.playAnimationRotationImage(getmUser_Avatar_land(), listener, getActivity());
    }

    /**
     * Flips the collapsed flag and animates the landscape panel's width. Collapsing hides the
     * avatar and sets it 50 dp from the top and 0 dp from the left with the highlight shape;
     * expanding puts it 8 dp down and 97 dp in with the default shape, and the collapse button
     * switches icon.
     */
    private void collapExpandView_Land() {
        isColapsePaymentActivity = !isColapsePaymentActivity;
        RelativeLayout.LayoutParams params2Avatar = (RelativeLayout.LayoutParams) getmUser_Avatar_land().getLayoutParams();

        if (isColapsePaymentActivity) {
            getmUser_Avatar_land().setVisibility(View.GONE);
            ViewAnimationUtils.expandOrCollapse_Width(get_groupUserInfo_Land(), "collapse", getmUser_Avatar_land());
            params2Avatar.topMargin = (int) Helpers.convertDpToPixel(50, mActivity);
            params2Avatar.leftMargin = (int) Helpers.convertDpToPixel(0, mActivity);
            getmUser_Avatar_land().setBackgroundResource(R.drawable.button_drawshape_highlight);
            getUser_ColapseButton().setText(getString(R.string.awesomefont_expand));
        } else {
            ViewAnimationUtils.expandOrCollapse_Width(get_groupUserInfo_Land(), "expand", getmUser_Avatar_land());
            getmUser_Avatar_land().setBackgroundResource(R.drawable.button_drawshape_d);
            getUser_ColapseButton().setText(getString(R.string.awesomefont_colapse));
            params2Avatar.topMargin = (int) Helpers.convertDpToPixel(8, mActivity);
            params2Avatar.leftMargin = (int) Helpers.convertDpToPixel(97, mActivity);
        }
        getmUser_Avatar_land().setLayoutParams(params2Avatar);

    }

    /**
     * Same as collapExpandView_Land() for a given panel and avatar, so the buy dialog's own views
     * can be toggled while the shared flag still flips.
     */
    private void collapExpandView_Land(View groupUserInfo,
                                       View userAvatar) {
        isColapsePaymentActivity = !isColapsePaymentActivity;
        RelativeLayout.LayoutParams params2Avatar = (RelativeLayout.LayoutParams) userAvatar.getLayoutParams();
        if (isColapsePaymentActivity) {
            userAvatar.setVisibility(View.GONE);
            ViewAnimationUtils.expandOrCollapse_Width(groupUserInfo, "collapse", userAvatar);
            params2Avatar.topMargin = (int) Helpers.convertDpToPixel(50, mActivity);
            params2Avatar.leftMargin = (int) Helpers.convertDpToPixel(0, mActivity);
            userAvatar.setBackgroundResource(R.drawable.button_drawshape_highlight);
            getUser_ColapseButton().setText(getString(R.string.awesomefont_expand));
        } else {
            ViewAnimationUtils.expandOrCollapse_Width(groupUserInfo, "expand", userAvatar);
            userAvatar.setBackgroundResource(R.drawable.button_drawshape_d);
            getUser_ColapseButton().setText(getString(R.string.awesomefont_colapse));
            params2Avatar.topMargin = (int) Helpers.convertDpToPixel(8, mActivity);
            params2Avatar.leftMargin = (int) Helpers.convertDpToPixel(97, mActivity);
        }
        userAvatar.setLayoutParams(params2Avatar);

    }

    /**
     * Portrait counterpart: flips the flag, animates the panel's height and moves the collapse
     * button to 54 dp and the avatar to 40 dp from the top when collapsed, both to 8 dp when
     * expanded.
     */
    private void collapExpandView() {
        isColapsePaymentActivity = !isColapsePaymentActivity;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getUser_ColapseButton().getLayoutParams();
        RelativeLayout.LayoutParams params2Avatar = (RelativeLayout.LayoutParams) getmUser_Avatar().getLayoutParams();
        if (isColapsePaymentActivity) {
            ViewAnimationUtils.expandOrCollapse(get_groupUserInfo(), "collapse");
            params.topMargin = (int) Helpers.convertDpToPixel(54, mActivity);
            params2Avatar.topMargin = (int) Helpers.convertDpToPixel(40, mActivity);
            getUser_ColapseButton().setText(getString(R.string.awesomefont_expand));
        } else {
            ViewAnimationUtils.expandOrCollapse(get_groupUserInfo(), "expand");
            getUser_ColapseButton().setText(getString(R.string.awesomefont_colapse));
            params.topMargin = (int) Helpers.convertDpToPixel(8, mActivity);
            params2Avatar.topMargin = (int) Helpers.convertDpToPixel(8, mActivity);

        }
        getmUser_Avatar().setLayoutParams(params2Avatar);
        getUser_ColapseButton().setLayoutParams(params);
    }


    /**
     * Returns true only when Play services report SUCCESS. A user-resolvable error shows Play's
     * own dialog with request code 9000, and any other error shows an alert and finishes the
     * activity; both return false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability instance = GoogleApiAvailability.getInstance();
        int resultCode = instance.isGooglePlayServicesAvailable(getApplicationContext());
        if (resultCode != ConnectionResult.SUCCESS) {
            if (instance.isUserResolvableError(resultCode)) {
                instance.getErrorDialog(this, resultCode,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                alertWarm("This device is not supported IAP.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Reports the same cancel JSON as the close buttons before the default back handling finishes
     * the activity; a parse failure only skips the report.
     */
    @Override
    public void onBackPressed() {
        try {
            JSONObject cancelResult = new JSONObject("{\"r\":\"" + mActivity.getResources().getString(R.string.cancelBuy) + "\",\"e\":1}");
            callBackDoneBuyItem.callBackFinishWithResult(cancelResult);
            Log.e("cancel", "cancelll");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.onBackPressed();
    }

    /**
     * Opens a titled web dialog, returning at once when the host activity in AppSDK.mActivity is
     * missing or finishing. The dialog is not cancelable, so only its close button ends it.
     */
    private void showDialogWebview(String title, String link, final Boolean addparams) {
        if (AppSDK.mActivity == null) return;
        if (AppSDK.mActivity.isFinishing()) return;
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.popup_webview);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        Window window = dialog.getWindow();
        Rect rect = new Rect();
        View decorview = window.getDecorView();
        decorview.getWindowVisibleDisplayFrame(rect);
        layoutParams.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        NavigationBarDialog navigationBar = (NavigationBarDialog) dialog.findViewById(R.id.navBarAddHive);

        navigationBar.configMenuOnlyRightMenu(title, getString(R.string.awesomefont_close), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing fetches the wallet first; the dialog dismisses only when the response
                // has e == 0, so a null or failing response leaves it open.
                if (dialog != null) {
                    CallBackDone task = new CallBackDone(null);
                    task.setMyTaskCompleteListener(new CallBackDone.OnTaskComplete() {
                        public void setMyTaskComplete(JSONObject data) {
                            getBusyIndicator(getString(R.string.checking)).dismiss();
                            if (data != null) {
                                BaseDataResponse dataResult =
                                        new Gson().fromJson(data.toString(), BaseDataResponse.class);
                                if (dataResult.e == 0) {
                                    WalletResponse walletResponse = new Gson().fromJson(data.toString(), WalletResponse.class);
                                    Constants.setmWalletInfo(walletResponse.r);
                                    setWallet();
                                    dialog.dismiss();
                                }
                            }
                        }
                    });
                    Calendar calendar = Calendar.getInstance();
                    QueriesAPI.getWallet(task, Constants.getmUser().AccessToken, AppSDK.appKey,
                            DateTimeUtils.datetimeLogin(calendar));
                }

            }
        });

        final ProgressBar progessLoading = (ProgressBar) dialog.findViewById(R.id.progessLoading);
        final WebView webView = (WebView) dialog.findViewById(R.id.webView);

        // Clears cache, history, form data and all cookies before loading, so every page starts
        // without earlier session state.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
        webView.clearView();
        CookieSyncManager cookieSyncManager = CookieSyncManager
                .createInstance(this);
        cookieSyncManager.startSync();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        cookieManager.removeSessionCookie();
        cookieSyncManager.stopSync();
        cookieSyncManager.sync();
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        clearCookieByUrl(link);
        // Every navigation is loaded inside this WebView; the spinner shows and the WebView hides
        // from page start until page finish.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progessLoading.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progessLoading.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        });
        // Signs AccessToken + appKey + time with HMAC-SHA256 using the SDK key; the same time
        // string goes into the URL so the server can recompute the signature.
        Calendar calendar = Calendar.getInstance();
        String time = DateTimeUtils.datetimeLogin(calendar);
        String data = Constants.getmUser().AccessToken + AppSDK.appKey + time;
        String signture = DataEncryption.hmacDigest(data, AppSDK.KeyStringToHmacDigest, "HmacSHA256");

        // Appends the parameters after a leading "?", so the link is expected to have no query
        // string; the values are added without URL encoding.
        if (addparams) {
            webView.loadUrl(link
                    + "?accesstoken=" + Constants.getmUser().AccessToken
                    + "&appkey=" + AppSDK.appKey
                    + "&sign=" + signture
                    + "&time=" + time);
        } else {
            webView.loadUrl(link);
        }
        dialog.show();
    }

    /**
     * Full-screen variant of showDialogWebview; its close button refreshes the wallet and
     * dismisses the dialog on any response, updating the balance only when e == 0.
     */
    private void showDialogWebview_Full(String link, final Boolean addparams) {
        if (AppSDK.mActivity == null) return;
        if (AppSDK.mActivity.isFinishing()) return;
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.popup_webview_full);

        IconTextView closeButton = (IconTextView) dialog.findViewById(R.id.closeButton);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBusyIndicator(getString(R.string.checking)).show();
                CallBackDone task = new CallBackDone(null);
                task.setMyTaskCompleteListener(new CallBackDone.OnTaskComplete() {
                    public void setMyTaskComplete(JSONObject data) {
                        getBusyIndicator(getString(R.string.checking)).dismiss();
                        dialog.dismiss();
                        if (data != null) {
                            BaseDataResponse dataResult =
                                    new Gson().fromJson(data.toString(), BaseDataResponse.class);
                            if (dataResult.e == 0) {
                                WalletResponse walletResponse = new Gson().fromJson(data.toString(), WalletResponse.class);
                                Constants.setmWalletInfo(walletResponse.r);
                                setWallet();
                            }
                        }
                    }
                });
                Calendar calendar = Calendar.getInstance();
                QueriesAPI.getWallet(task, Constants.getmUser().AccessToken, AppSDK.appKey,
                        DateTimeUtils.datetimeLogin(calendar));
            }
        });

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        Window window = dialog.getWindow();
        Rect rect = new Rect();
        View decorview = window.getDecorView();
        decorview.getWindowVisibleDisplayFrame(rect);
        layoutParams.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final ProgressBar progessLoading = (ProgressBar) dialog.findViewById(R.id.progessLoading);
        final WebView webView = (WebView) dialog.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
        webView.clearView();
        CookieSyncManager cookieSyncManager = CookieSyncManager
                .createInstance(this);
        cookieSyncManager.startSync();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        cookieManager.removeSessionCookie();
        cookieSyncManager.stopSync();
        cookieSyncManager.sync();
        webView.setWebChromeClient(new WebChromeClient());
        // Starts zoomed out at 30 percent with a wide viewport, overview mode and a single-column
        // layout with a default font size of 23.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDefaultFontSize(23);
        webView.setInitialScale(30);
        webSettings.setUseWideViewPort(true);
        webSettings.setDisplayZoomControls(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setLoadWithOverviewMode(true);
        clearCookieByUrl(link);

        // Each setWebChromeClient call replaces the previous client, so of the three set in this
        // method only the progress-reporting one from the last call stays active.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Scales the page progress by 1000 before passing it to the activity's window
                // progress.
                mActivity.setProgress(progress * 1000);
            }
        });
        // Reapplies the zoom and layout settings on each navigation, then loads the URL in place.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setBuiltInZoomControls(true);
                webView.getSettings().setDefaultFontSize(23);
                webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);
                webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
                webView.getSettings().setDisplayZoomControls(true);
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });
        // Same signing and parameter rule as showDialogWebview.
        Calendar calendar = Calendar.getInstance();
        String time = DateTimeUtils.datetimeLogin(calendar);
        String data = Constants.getmUser().AccessToken + AppSDK.appKey + time;
        String signture = DataEncryption.hmacDigest(data, AppSDK.KeyStringToHmacDigest, "HmacSHA256");

        if (addparams) {
            webView.loadUrl(link
                    + "?accesstoken=" + Constants.getmUser().AccessToken
                    + "&appkey=" + AppSDK.appKey
                    + "&sign=" + signture
                    + "&time=" + time);
        } else {
            webView.loadUrl(link);
        }
        dialog.show();
    }

    public static void clearCookieByUrl(String strUrl) {
        String host = Uri.parse(strUrl).getHost();

        clearCookieByUrlInternal(strUrl);
        clearCookieByUrlInternal("http://." + host);
    }

    /**
     * Reads the Cookie header for the URL and rewrites each named cookie with the value -1, then
     * syncs; it uses the static mActivity for CookieSyncManager, so onCreate must have run. A null
     * URL or no cookies returns without changes.
     */
    private static void clearCookieByUrlInternal(String strUrl) {
        if (strUrl == null) {
            return;
        }

        CookieManager cm = CookieManager.getInstance();
        CookieSyncManager csm = CookieSyncManager.createInstance(mActivity);

        String strCookie = cm.getCookie(strUrl);
        Vector<String> vString = getCookieNamesByUrl(strCookie);

        if (vString == null || vString.isEmpty()) {
            return;
        }

        int nLen = vString.size();
        for (int i = 0; i < nLen; i++) {
            cm.setCookie(strUrl, vString.get(i) + "=-1");
        }

        csm.sync();
    }

    /**
     * Splits the header on ";" and keeps each part's name before "=". For "a=1; b=2; c" it returns
     * [a, b], since "c" has no "="; with no names it returns null rather than an empty vector.
     */
    private static Vector<String> getCookieNamesByUrl(String strCookie) {
        if (strCookie == null)
            return null;

        String[] strCookies = strCookie.split(";");
        int nLen = strCookies.length;

        for (int i = 0; i < nLen; i++) {
            strCookies[i] = strCookies[i].trim();
        }

        Vector<String> v = new Vector<String>();
        for (int i = 0; i < nLen; i++) {
            if ((strCookies[i] == null) || !strCookies[i].contains("="))
                continue;
            v.add(strCookies[i].split("=")[0]);
        }
        if (v.isEmpty())
            return null;
        return v;
    }

    /**
     * Shows a full-screen dialog to confirm buying packageItem with the wallet; packageItem must
     * be set, since its fields fill the text. In landscape the main group is hidden while the
     * dialog is open and the back button shows it again.
     */
    private void showDialogBuyItemByKul() {
        final Dialog dialogBuyItemByKul = new Dialog(this);


        dialogBuyItemByKul.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialogBuyItemByKul.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialogBuyItemByKul.setCancelable(false);
        dialogBuyItemByKul.setContentView(R.layout.popup_buyitembykul);


        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        NavigationBarDialog navBar = (NavigationBarDialog) dialogBuyItemByKul.findViewById(R.id.navBarAddHive);
        navBar.configMenuOnlyLeftMenu(getString(R.string.label_payment),
                getString(R.string.awesomefont_back),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isLanscape()) {
                            getGroupMainActivity().setVisibility(View.VISIBLE);
                        }
                        dialogBuyItemByKul.dismiss();
                    }
                });


        layoutParams.copyFrom(dialogBuyItemByKul.getWindow().getAttributes());

        Window window = dialogBuyItemByKul.getWindow();
        Rect rect = new Rect();
        View decorview = window.getDecorView();
        decorview.getWindowVisibleDisplayFrame(rect);

        layoutParams.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;

        dialogBuyItemByKul.getWindow().setAttributes(layoutParams);
        dialogBuyItemByKul.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        if (isLanscape()) {
            getGroupMainActivity().setVisibility(View.GONE);
        }
        // The card button switches the activity underneath to step 3 and leaves this dialog open.
        View.OnClickListener buyItemWithCard = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showViewWithStep(3);
            }
        };
        LinearLayout buyInputCard = (LinearLayout) dialogBuyItemByKul.findViewById(R.id.btnInputCard);
        buyInputCard.setOnClickListener(buyItemWithCard);
        // Same charge as the step-2 confirm button, but it also unregisters the local wallet
        // receiver before reporting success and finishing.
        View.OnClickListener buyItemWithKul = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallBackDone task = new CallBackDone(mActivity);
                task.setMyTaskCompleteListener(new CallBackDone.OnTaskComplete() {
                    public void setMyTaskComplete(JSONObject data) {
                        getBusyIndicator(getString(R.string.checking)).dismiss();
                        BaseDataResponse dataResult = new Gson().fromJson(data.toString(), BaseDataResponse.class);
                        if (dataResult.e == 0) {
                            Log.e("buyitem", data.toString());
                            LocalBroadcastManager.getInstance(mActivity.getApplicationContext())
                                    .unregisterReceiver(mMessageReceiver);
                            callBackDoneBuyItem.callBackFinishWithResult(data);
                            if (mActivity != null) mActivity.finish();
                        }
                    }
                });
                if (packageItem != null) {
                    getBusyIndicator(getString(R.string.checking)).show();
                    connectPayment(task, packageId, currentOderID, serverID, otherString);
                }
            }
        };
        LinearLayout btnConfirmWithKul = (LinearLayout) dialogBuyItemByKul.findViewById(R.id.btnBuyWithKul);
        btnConfirmWithKul.setOnClickListener(buyItemWithKul);
        // Portrait dialog: shows the balance, restores the collapsed state and wires the avatar
        // toggle on the dialog's own views.
        if (!isLanscape()) {
            final ImageView mUserAvatar = (ImageView) dialogBuyItemByKul.findViewById(R.id.mUser_Avatar);
            TextView mUser_Wallet = (TextView) dialogBuyItemByKul.findViewById(R.id.mUser_Wallet);
            final RelativeLayout groupUserMainInfo = (RelativeLayout) dialogBuyItemByKul.findViewById(R.id.groupUserMainInfo);
            if (isColapsePaymentActivity)
                visibleView(groupUserMainInfo, mUserAvatar);
            View.OnClickListener collapDialogListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Animation.AnimationListener listener = new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            collapExpandView(groupUserMainInfo, mUserAvatar);

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    };
                    // The click rotates the activity's avatar too, and that rotation's end calls
                    // collapExpandView(), flipping the shared flag; the dialog's own group is
                    // toggled by its current visibility when its rotation ends.
                    animationToHideAvatar();
                    ViewAnimationUtils.playAnimationRotationImage(mUserAvatar, listener, getActivity());


                }
            };
            mUserAvatar.setOnClickListener(collapDialogListener);
            setWallet(mUser_Wallet);
        } else {
            final ImageView mUserAvatar_land = (ImageView) dialogBuyItemByKul.findViewById(R.id.mUser_Avatar_land);
            TextView mUser_Wallet = (TextView) dialogBuyItemByKul.findViewById(R.id.txtTotalValue_Land);
            setWallet(mUser_Wallet);
            final RelativeLayout groupUserMainInfo = (RelativeLayout) dialogBuyItemByKul.findViewById(R.id.groupUserInfo_land);
            if (isColapsePaymentActivity) visibleView_Land(groupUserMainInfo, mUserAvatar_land);
            View.OnClickListener collapListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Animation.AnimationListener listener = new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            collapExpandView_Land(groupUserMainInfo, mUserAvatar_land);

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    };
                    // Toggles the activity's landscape panel at once, while the dialog panel is
                    // toggled when its rotation ends.
                    visibleView_Land(get_groupUserInfo_Land(), getmUser_Avatar_land());
                    ViewAnimationUtils.playAnimationRotationImage(mUserAvatar_land, listener, getActivity());
                }
            };
            mUserAvatar_land.setOnClickListener(collapListener);
        }
        TextView txtUserName;
        // Portrait hides the dialog's rate list; the user-name view id also differs by
        // orientation.
        if (!isLanscape()) {
            txtUserName = (TextView) dialogBuyItemByKul.findViewById(R.id.mUser_NameValue);
            RelativeLayout viewRateList = (RelativeLayout) dialogBuyItemByKul.findViewById(R.id.rateListH);
            viewRateList.setVisibility(View.GONE);

        } else {
            txtUserName = (TextView) dialogBuyItemByKul.findViewById(R.id.txtNameValue_Land);
        }
        TextView txtView = (TextView) dialogBuyItemByKul.findViewById(R.id.hotline);
        if (Constants.mConfig != null) {
            txtView.setText(Html.fromHtml(mActivity.getResources().getString(R.string.hotline_text) + " <a  style=\"color:white\" href=\"tel:" + Constants.mConfig.r.HotLine + "\">" + Constants.mConfig.r.HotLine + "</a>"));
            txtView.setPaintFlags(txtView.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
        }
        setUserName(txtUserName);

        TextView txtTransferInfo = (TextView) dialogBuyItemByKul.findViewById(R.id.txtTransferInfo);
        TextView txtError = (TextView) dialogBuyItemByKul.findViewById(R.id.txtError);
        // Unlike step 2, the price is inserted without convertMoneyFormart.
        txtTransferInfo.setText(String.format(mActivity.getString(R.string.buy_item),
                packageItem.kul,
                packageItem.from, packageItem.knb, packageItem.to));
        // Same balance check as step 2: a parsed KulXu below kul shows the error and disables
        // confirm.
        if (Constants.getmWalletInfo() != null) {
            if (Integer.parseInt(Constants.getmWalletInfo().KulXu) < packageItem.kul) {
                txtError.setVisibility(View.VISIBLE);
                btnConfirmWithKul.setEnabled(false);
            } else {
                txtError.setVisibility(View.GONE);
                btnConfirmWithKul.setEnabled(true);
            }
        }
        dialogBuyItemByKul.show();
    }

    /**
     * Posts a wallet purchase with user token, app key, role, order, server, package, client OS
     * and IP, the extra string and time. Sign is HMAC-SHA256 of AccessToken + order id + time;
     * without Constants.mConfig nothing is sent, so the task never completes and a busy indicator
     * shown by the caller stays up.
     */
    private void connectPayment(CallBackDone task, String packageId,
                                String currentOder, String ServerID1, String otherString) {
        List<Object> mDataPost = new ArrayList<Object>();
        List<NameValuePair> mPairs = new ArrayList<NameValuePair>();


        mPairs.add(new BasicNameValuePair(QueriesConstants.KUL_XU.AccessToken, Constants.getmUser().AccessToken));
        mPairs.add(new BasicNameValuePair(QueriesConstants.KUL_XU.AppKey, AppSDK.appKey));
        mPairs.add(new BasicNameValuePair(QueriesConstants.KUL_IAP.RoleID, RoleID));

        Calendar calendar = Calendar.getInstance();
        String time = DateTimeUtils.datetimeLogin(calendar);

        mPairs.add(new BasicNameValuePair(QueriesConstants.KUL_CONFIG.OrderID, currentOder));
        mPairs.add(new BasicNameValuePair(QueriesConstants.KUL_CONFIG.ServerID, ServerID1));
        mPairs.add(new BasicNameValuePair(QueriesConstants.KUL_CONFIG.Package, packageId));

        mPairs.add(new BasicNameValuePair(QueriesConstants.KUL_USER_LOGIN.ClientOS, AppSDK.clientOS));
        mPairs.add(new BasicNameValuePair(QueriesConstants.KUL_USER_LOGIN.ClientIP, AppSDK.clientIP));

        mPairs.add(new BasicNameValuePair(QueriesConstants.KUL_TRANSFER.Other, otherString));

        mPairs.add(new BasicNameValuePair(QueriesConstants.KUL_USER_LOGIN.Time, time));
        String data = Constants.getmUser().AccessToken + currentOder + time;


        String hmacDigest = DataEncryption.hmacDigest(data, AppSDK.KeyStringToHmacDigest, "HmacSHA256");
        mPairs.add(new BasicNameValuePair(QueriesConstants.KUL_USER_LOGIN.Sign, hmacDigest));
        mDataPost.add(mPairs);
        if (Constants.mConfig != null) {
            QueriesAPI.submitPaymentGame(mDataPost, task);
        }
    }


    /**
     * Current card sub-step, 1 to 3, written by updateUIBuyKulXu and read by the step-1 icon
     * listener.
     */
    private int buyKulByCardStep = 1;
    /**
     * Failed telco submissions; 5 or more turns on the captcha, and only a successful card top-up
     * resets it to 0.
     */
    private int countFailInputCard = 0;

    /**
     * Resets all three step icons to their numbers and default style, then highlights every icon
     * up to cardStep with a check mark and shows that step's group and title. For cardStep 2 icons
     * 1 and 2 are checked and group 2 shows; a value outside 1 to 3 leaves all groups hidden.
     */
    private void updateUIBuyKulXu(int cardStep) {
        buyKulByCardStep = cardStep;
        LinearLayout groupStep1 = (LinearLayout) findViewById(R.id.groupStep_One);
        LinearLayout groupStep2 = (LinearLayout) findViewById(R.id.groupStep_Two);
        LinearLayout groupStep3 = (LinearLayout) findViewById(R.id.groupStep_Three);


        IconButton icon_Step1 = (IconButton) findViewById(R.id.btnInputCard_Step1);
        IconButton icon_Step2 = (IconButton) findViewById(R.id.btnInputCard_Step2);
        IconButton icon_Step3 = (IconButton) findViewById(R.id.btnInputCard_Step3);
        TextView txtTitle = (TextView) findViewById(R.id.txtTransferInfo);
        icon_Step1.setTextColor(getResources().getColor(R.color.color_blueMain));
        icon_Step1.setBackgroundResource(R.drawable.round_button_step);
        icon_Step2.setTextColor(getResources().getColor(R.color.color_blueMain));
        icon_Step2.setBackgroundResource(R.drawable.round_button_step);
        icon_Step3.setTextColor(getResources().getColor(R.color.color_blueMain));
        icon_Step3.setBackgroundResource(R.drawable.round_button_step);
        icon_Step1.setText("1");
        icon_Step2.setText("2");
        icon_Step3.setText("3");
        groupStep1.setVisibility(View.GONE);
        groupStep2.setVisibility(View.GONE);
        groupStep3.setVisibility(View.GONE);
        if (cardStep == 1) {
            groupStep1.setVisibility(View.VISIBLE);
            icon_Step1.setTextColor(getResources().getColor(R.color.white));
            icon_Step1.setBackgroundResource(R.drawable.round_button_step_focus);
            txtTitle.setText(getString(R.string.payment_method));
            icon_Step1.setText(getText(R.string.awesomefont_checkbox));
        } else if (cardStep == 2) {
            groupStep2.setVisibility(View.VISIBLE);
            icon_Step2.setTextColor(getResources().getColor(R.color.white));
            icon_Step2.setBackgroundResource(R.drawable.round_button_step_focus);
            icon_Step1.setTextColor(getResources().getColor(R.color.white));
            icon_Step1.setBackgroundResource(R.drawable.round_button_step_focus);
            txtTitle.setText(getString(R.string.choise_cardtype));
            icon_Step1.setText(getText(R.string.awesomefont_checkbox));
            icon_Step2.setText(getText(R.string.awesomefont_checkbox));
        } else if (cardStep == 3) {
            groupStep3.setVisibility(View.VISIBLE);
            icon_Step2.setTextColor(getResources().getColor(R.color.white));
            icon_Step2.setBackgroundResource(R.drawable.round_button_step_focus);
            icon_Step1.setTextColor(getResources().getColor(R.color.white));
            icon_Step1.setBackgroundResource(R.drawable.round_button_step_focus);
            icon_Step3.setTextColor(getResources().getColor(R.color.white));
            icon_Step3.setBackgroundResource(R.drawable.round_button_step_focus);
            txtTitle.setText(getString(R.string.input_success));
            icon_Step1.setText(getText(R.string.awesomefont_checkbox));
            icon_Step2.setText(getText(R.string.awesomefont_checkbox));
            icon_Step3.setText(getText(R.string.awesomefont_checkbox));
        }
    }


    private RelativeLayout getLayout_Footer() {
        return (RelativeLayout) findViewById(R.id.footer_layout);
    }


    /**
     * In landscape moves the avatar to 50 dp from the top and 180 dp from the left and hides it;
     * in portrait it does nothing.
     */
    private void hideAvatar_Land(View v_Avatar) {
        if (isLanscape()) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v_Avatar.getLayoutParams();
            params.topMargin = (int) Helpers.convertDpToPixel(50, mActivity);
            params.leftMargin = (int) Helpers.convertDpToPixel(180, mActivity);
            v_Avatar.setLayoutParams(params);
            v_Avatar.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles a panel by its current visibility without animation, moving the avatar to 40 dp when
     * the panel hides and 8 dp when it shows; the collapsed flag is left unchanged.
     */
    private void visibleView(View view, View avatarUser) {
        avatarUser.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params2Avatar = (RelativeLayout.LayoutParams) avatarUser.getLayoutParams();
        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
            params2Avatar.topMargin = (int) Helpers.convertDpToPixel(40, mActivity);

        } else {
            view.setVisibility(View.VISIBLE);
            params2Avatar.topMargin = (int) Helpers.convertDpToPixel(8, mActivity);
        }
        avatarUser.setLayoutParams(params2Avatar);
    }

    /**
     * Landscape version of visibleView that also swaps the avatar shape and its left margin, 0 dp
     * when the panel hides and 97 dp when it shows.
     */
    private void visibleView_Land(View view
            , View avatarUser) {
        avatarUser.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params2Avatar = (RelativeLayout.LayoutParams) avatarUser.getLayoutParams();
        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
            avatarUser.setBackgroundResource(R.drawable.button_drawshape_highlight);
            params2Avatar.topMargin = (int) Helpers.convertDpToPixel(50, mActivity);
            params2Avatar.leftMargin = (int) Helpers.convertDpToPixel(0, mActivity);
        } else {
            avatarUser.setBackgroundResource(R.drawable.button_drawshape_d);
            view.setVisibility(View.VISIBLE);
            params2Avatar.topMargin = (int) Helpers.convertDpToPixel(8, mActivity);
            params2Avatar.leftMargin = (int) Helpers.convertDpToPixel(97, mActivity);
        }
        avatarUser.setLayoutParams(params2Avatar);
    }

    /**
     * Animated toggle decided by the panel's visibility rather than the shared flag, which it
     * leaves unchanged.
     */
    private void collapExpandView(View view, View avatarUser) {
        avatarUser.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params2Avatar = (RelativeLayout.LayoutParams) avatarUser.getLayoutParams();
        if (view.getVisibility() == View.VISIBLE) {
            ViewAnimationUtils.expandOrCollapse(view, "collapse");
            params2Avatar.topMargin = (int) Helpers.convertDpToPixel(40, mActivity);
        } else {
            ViewAnimationUtils.expandOrCollapse(view, "expand");
            params2Avatar.topMargin = (int) Helpers.convertDpToPixel(8, mActivity);
        }
        avatarUser.setLayoutParams(params2Avatar);
    }

    /**
     * Sends a telco card top-up with the card type code, serial and card code under a new order id
     * built from the user id. A null response toasts error code 3; e == 0 resets the fail count,
     * moves to card step 3 and refreshes the wallet; any other code counts a failure and toasts
     * the server message.
     */
    private void submitTelco(String mNhaMang, String serial, String mathe) {

        getBusyIndicator(getString(R.string.checking)).show();

        CallBackDone task = new CallBackDone(mActivity);
        task.setMyTaskCompleteListener(new CallBackDone.OnTaskComplete() {
            public void setMyTaskComplete(JSONObject data) {
                getBusyIndicator(getString(R.string.checking)).dismiss();
                if (data == null) {
                    Toast.makeText(
                            mActivity,
                            Errors.getErrorWithCode(mActivity, 3),
                            Toast.LENGTH_LONG).show();
                    return;
                }
                AddCardResponse addCardResult =
                        new Gson().fromJson(data.toString(), AddCardResponse.class);
                if (addCardResult.e == 0) {
                    countFailInputCard = 0;
                    Toast.makeText(mActivity, mActivity.getResources()
                                    .getString(R.string.payment_card_success),
                            Toast.LENGTH_LONG)
                            .show();
                    getBusyIndicator(getString(R.string.checking)).show();
                    updateUIBuyKulXu(3);
                    getBusyIndicator(R.string.checking).show();
                    CallBackDone task = new CallBackDone(null);
                    task.setMyTaskCompleteListener(new CallBackDone.OnTaskComplete() {
                        public void setMyTaskComplete(JSONObject data) {
                            getBusyIndicator(R.string.checking).dismiss();
                            if (data != null) {
                                BaseDataResponse dataResult =
                                        new Gson().fromJson(data.toString(), BaseDataResponse.class);
                                if (dataResult.e == 0) {
                                    WalletResponse walletResponse = new Gson().fromJson(data.toString(), WalletResponse.class);
                                    Constants.setmWalletInfo(walletResponse.r);
                                    setWallet();
                                    // Writes the new balance through setWallet() and again into
                                    // the explicitly looked-up view of the current orientation.
                                    TextView walletView;
                                    if (isLanscape()) {
                                        walletView = (TextView) PaymentIAPActivity.this.findViewById(R.id.txtTotalValue_Land);
                                    } else {
                                        walletView = (TextView) PaymentIAPActivity.this.findViewById(R.id.mUser_Wallet);
                                    }
                                    setWallet(walletView);
                                }
                            }
                        }
                    });
                    Calendar calendar = Calendar.getInstance();
                    QueriesAPI.getWallet(task, Constants.getmUser().AccessToken, AppSDK.appKey,
                            DateTimeUtils.datetimeLogin(calendar));
                } else {
                    countFailInputCard += 1;
                    Toast.makeText(mActivity, addCardResult.r, Toast.LENGTH_LONG).show();
                }


            }
        });
        QueriesAPI.transferCardToKul(mActivity, task,
                mNhaMang,
                Helpers.generateOrderID(String.valueOf(Constants.getmUser().UserID)),
                AppSDK.Cluster,
                mathe, serial, AppSDK.clientIP, AppSDK.clientOS, Constants.getmUser().AccessToken);
    }


    /**
     * Asks the server to open a transaction at URLIAPCreateTrans before any Play purchase. On e ==
     * 0 the returned TransactionID is kept for checkOrderID and the Play purchase flow starts with
     * orderID as its extra data; otherwise the server text is shown, and a null response only
     * dismisses the busy indicator.
     */
    private void checkTransToBuyIAP(final String mAccessToken, final String orderID) {
        getBusyIndicator(R.string.please_wait).show();
        final JsonAPIQueries queries = new JsonAPIQueries();
        CallBackDone task = new CallBackDone(mActivity);
        task.setMyTaskCompleteListener(new CallBackDone.OnTaskComplete() {
            public void setMyTaskComplete(JSONObject data) {
                getBusyIndicator(R.string.please_wait).dismiss();
                if (data != null) {
                    Log.e("checkTransToBuyIAP", data.toString());
                    BaseDataResponse dataResult =
                            new Gson().fromJson(data.toString(), BaseDataResponse.class);
                    if (dataResult.e == 0) {
                        CreateTransResponse response =
                                new Gson().fromJson(data.toString(), CreateTransResponse.class);
                        TransactionID = response.r.TransactionID;
                        mHelper.launchPurchaseFlow(mActivity, SKU_ITEM, RC_REQUEST,
                                mPurchaseFinishedListener, orderID);

                    } else {
                        ResultWithErrorResponese resultWithError =
                                new Gson().fromJson(data.toString(), ResultWithErrorResponese.class);
                        alertWarm(resultWithError.r);
                    }
                }
            }
        });


        List<Object> mDataPost = new ArrayList<Object>();
        List<NameValuePair> mPairs = new ArrayList<NameValuePair>();
        mPairs.add(new BasicNameValuePair(QueriesConstants.KUL_XU.AccessToken, mAccessToken));
        mPairs.add(new BasicNameValuePair(QueriesConstants.KUL_XU.AppKey, AppSDK.appKey));
        mPairs.add(new BasicNameValuePair(QueriesConstants.KUL_IAP.RoleID, RoleID));
        mPairs.add(new BasicNameValuePair(QueriesConstants.KUL_IAP.Package, packageId));
        mPairs.add(new BasicNameValuePair(QueriesConstants.KUL_CONFIG.ServerID, serverID));
        mPairs.add(new BasicNameValuePair(QueriesConstants.KUL_CONFIG.ClientIP, AppSDK.clientIP));
        mPairs.add(new BasicNameValuePair(QueriesConstants.KUL_CONFIG.ClientOS, QueriesConstants.KUL_CONFIG.Android_OS));
        mPairs.add(new BasicNameValuePair(QueriesConstants.KUL_CARD.DeviceID, AppSDK.DeviceID));


        Calendar calendar = Calendar.getInstance();
        String time = DateTimeUtils.datetimeLogin(calendar);
        mPairs.add(new BasicNameValuePair(QueriesConstants.KUL_USER_LOGIN.Time, time));

        // Sign is HMAC-SHA256 of token + packageId + DeviceID + time, and the same time is sent so
        // the server can recompute it.
        String data = mAccessToken + packageId + AppSDK.DeviceID + time;
        String hmacDigest = DataEncryption.hmacDigest(data, AppSDK.KeyStringToHmacDigest, "HmacSHA256");
        mPairs.add(new BasicNameValuePair(QueriesConstants.KUL_USER_LOGIN.Sign, hmacDigest));
        mDataPost.add(mPairs);
        if (Constants.mConfig != null) {
            queries.login(Constants.mConfig.r.URLIAPCreateTrans, mDataPost, task);
        }
    }


    /**
     * Creates the billing helper with the fetched key and starts setup, but only when Play
     * services are available. On success the first listener registers the purchases-updated
     * receiver and queries inventory; the second listener only logs the result.
     */
    private void setupmHelper() {
        // Create the helper, passing it our context and the public key to verify signatures with
        Log.e(TAG, "Creating IAB helper.");
        if (checkPlayServices()) {
            mHelper = new IabHelper(this, base64EncodedPublicKey);
            mHelper.enableDebugLogging(false);
            Log.e(TAG, "Starting setup.");
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    Log.e(TAG, "Setup finished.");

                    if (!result.isSuccess()) {
                        complain("Problem setting up in-app billing: " + result);
                        return;
                    }

                    // Have we been disposed of in the meantime? If so, quit.
                    if (mHelper == null) return;

                    // Listen for purchase updates once the helper is set up.
                    mBroadcastReceiver = new IabBroadcastReceiver((PaymentIAPActivity) mActivity);
                    // The receiver built just above comes from the static mActivity cast to this
                    // class, so mActivity must be this instance; onStop unregisters it.
                    IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                    registerReceiver(mBroadcastReceiver, broadcastFilter);

                    // IAB is fully set up. Now, let's get an inventory of stuff we own.
                    Log.e(TAG, "Setup successful. Querying inventory.");
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                }
            });

            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    if (!result.isSuccess()) {
                        Log.d(TAG, "In-app Billing setup failed: " + result);
                    } else {
                        Log.d(TAG, "In-app Billing is set up OK");
                    }
                }
            });
        }
    }


    /**
     * Starts an IAP purchase for sku. With no key yet it only requests the key, which sets up
     * billing, and returns, so the user must tap again. Otherwise orderIdTemp becomes the user id,
     * "_" and a random UUID, such as "42_" followed by 36 UUID characters for user 42, and the
     * server transaction is created.
     */
    public void processingBillingBuy(String sku) {
        if (base64EncodedPublicKey == null) {
            getPublicKey();
        } else {
            if (base64EncodedPublicKey.equals("")) {
                getPublicKey();
            } else {
                orderIdTemp = Constants.getmUser().UserID + "_" + UUID.randomUUID().toString();
                SKU_ITEM = sku;
                checkTransToBuyIAP(Constants.getmUser().AccessToken, orderIdTemp);
            }
        }
    }

    /**
     * Fetches the billing key; on e == 0 it stores the key and runs setupmHelper, otherwise it
     * toasts the server message.
     */
    private void getPublicKey() {
        CallBackDone task = new CallBackDone(null);
        task.setMyTaskCompleteListener(new CallBackDone.OnTaskComplete() {
            public void setMyTaskComplete(JSONObject result) {
                BaseDataResponse dataResult =
                        new Gson().fromJson(result.toString(), BaseDataResponse.class);
                if (dataResult.e == 0) {
                    PublicKeyIAPResponse iapResponse =
                            new Gson().fromJson(result.toString(), PublicKeyIAPResponse.class);
                    if (iapResponse != null) {
                        base64EncodedPublicKey = iapResponse.r;
                        Constants.getmUser();
                        setupmHelper();
                    }
                } else {
                    ResultWithErrorResponese response =
                            new Gson().fromJson(result.toString(), ResultWithErrorResponese.class);
                    Toast.makeText(mActivity, response.r, Toast.LENGTH_LONG).show();
                }
            }
        });
        getPublicKey(task, Constants.getmUser().AccessToken, AppSDK.appKey);
    }

    /**
     * Posts token, app key, time and ClientOS "android" to URLInfoIAP with Sign = HMAC-SHA256 of
     * token + time. Nothing is sent when the config or that URL is missing, so the task then never
     * completes.
     */
    public void getPublicKey(
            CallBackDone task,
            String mAccessToken,
            String mAppKey) {

        JsonAPIQueries queries = new JsonAPIQueries();
        List<Object> mDataPost = new ArrayList<Object>();
        List<NameValuePair> mPairs = new ArrayList<NameValuePair>();
        mPairs.add(new BasicNameValuePair(QueriesConstants.KUL_XU.AccessToken, mAccessToken));
        mPairs.add(new BasicNameValuePair(QueriesConstants.KUL_XU.AppKey, mAppKey));

        Calendar mCalendar = Calendar.getInstance();
        String mCurrentDate = DateTimeUtils.datetimeLogin(mCalendar);
        mPairs.add(new BasicNameValuePair(QueriesConstants.KUL_USER_LOGIN.Time, mCurrentDate));
        mPairs.add(new BasicNameValuePair(
                QueriesConstants.KUL_USER_LOGIN.ClientOS, "android"));
        String data = mAccessToken + mCurrentDate;
        String hmacDigest = DataEncryption.hmacDigest(data, AppSDK.KeyStringToHmacDigest, "HmacSHA256");
        mPairs.add(new BasicNameValuePair(QueriesConstants.KUL_USER_LOGIN.Sign, hmacDigest));
        mDataPost.add(mPairs);

        if (Constants.mConfig != null && Constants.mConfig.r.URLInfoIAP != null) {
            queries.login(Constants.mConfig.r.URLInfoIAP, mDataPost, task);
        }
    }


    /**
     * Lets the billing helper handle the purchase result first; with no helper the result is
     * dropped without calling super, and exceptions are swallowed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (mHelper == null) return;
        // Pass on the activity result to the helper for handling
        try {
            if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                // not handled by the billing helper
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                Log.d(TAG, "onActivityResult handled by IABUtil.");
            }
        } catch (Exception ex) {

        }

    }

    /**
     * Tracks the raw billing service binding started in onCreate.
     */
    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
        }
    };


    /**
     * Extra data passed to the current Play purchase, built in processingBillingBuy.
     */
    String orderIdTemp = "";
    /**
     * Server transaction id from checkTransToBuyIAP, sent with the receipt in checkOrderID.
     */
    private String TransactionID = "";


    // Listener that's called when we finish querying the items we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                complain("Failed to query inventory: " + result);
                return;
            }

            Log.d(TAG, "Query inventory was successful.");

            // Consume a pending purchase of the current item, if any
            Purchase mpurchase = inventory.getPurchase(SKU_ITEM);

            // verifyDeveloperPayload always returns true, so any owned purchase of SKU_ITEM is
            // consumed here; checkOrderID is not called on this path.
            if (mpurchase != null && verifyDeveloperPayload(mpurchase)) {
                mHelper.consumeAsync(inventory.getPurchase(SKU_ITEM), mConsumeFinishedListener);
                return;
            }

            Log.d(TAG, "Initial inventory query finished; enabling main UI.");
        }
    };


    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // With a signed purchase, sends the receipt to the server under the caller's order id,
        // consumes it and records the price in analytics; afterwards a failed result with response
        // 7 runs the already-owned recovery below.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (purchase != null) {
                if (purchase.getSignature() != null) {
                    Log.e(TAG, "Purchase getMessage: " + result.getMessage());
                    Log.e(TAG, "Purchase getOrderId: " + purchase.getOrderId());
                    Log.e(TAG, "Purchase getSku: " + purchase.getSku());
                    Log.e(TAG, "Purchase getDeveloperPayload: " + purchase.getDeveloperPayload());
                    Log.e(TAG, "Purchase getSignature: " + purchase.getSignature());
                    Log.e(TAG, purchase.toString());
                    checkOrderID(currentOderID, purchase.getOrderId(), purchase.getSku(),
                            purchase.getOriginalJson(), purchase.getSignature(), null, purchase.getToken());
                    if (mHelper != null) {
                        try {
                            mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                        }
                    }
                    // The tracked price is packageItem.kul, the package price in Kul, not a Play
                    // price.
                    trackingPrice(purchase.getOrderId(), SKU_ITEM, packageItem.kul);
                    Log.e(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

                }
            }
            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isFailure()) {
                if (result != null) {
                    // Response -1003 is left out of the log; other failures log the message, the
                    // code and the order id.
                    if (result.getResponse() != -1003) {
                        Log.e("iap", result.getMessage());
                        Log.e("iap", String.valueOf(result.getResponse()));
                        Log.e("order id ", currentOderID);
                    }

                }
                // 7: item already owned, so consume the owned purchases and report them as pending
                if (result.getResponse() == 7) {
                    complain(mActivity.getString(R.string.buy_item_error7));
                    // Runs on a worker thread because getPurchases and consumePurchase are
                    // blocking binder calls that must stay off the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Bundle ownedItems = null;
                            try {
                                // Asks billing API version 3 for owned "inapp" items with no
                                // continuation token, so only the first page is read; with no
                                // service bound it stops.
                                if (mService != null)
                                    ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            if (ownedItems == null)
                                return;
                            // A nonzero response code is only logged and the list is still read.
                            int response = ownedItems.getInt("RESPONSE_CODE");
                            if (response != 0) {
                                try {
                                    throw new Exception("Error");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                            if (purchaseDataList == null)
                                return;
                            for (String purchaseData : purchaseDataList) {

                                JSONObject jo = null;
                                try {
                                    jo = new JSONObject(purchaseData);
                                    String sku = "";
                                    try {
                                        // Every owned item is consumed, but only the one matching
                                        // SKU_ITEM is reported to the server.
                                        if (mService.consumePurchase(3, getPackageName(), jo.getString("purchaseToken")) == 0) {

                                            if (jo.getString("productId").equals(SKU_ITEM)) {
                                                sku = jo.getString("productId");
                                                final String OderID = jo.getString("developerPayload");
                                                final String skuOwned = sku;
                                                final String orderIdIAP = jo.optString("orderId");
                                                final String receipt = jo.toString();
                                                // checkOrderID shows a dialog, so it runs on the UI thread
                                                runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        // The recovered purchase is sent with its
                                                        // developerPayload as order id, an empty signature
                                                        // and token, and Status "Pending".
                                                        checkOrderID(OderID, orderIdIAP, skuOwned, receipt, "", "Pending", "");
                                                    }
                                                });
                                            }
                                        }

                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }).start();

                }
            }
        }
    };

    /**
     * Shows a plain message with a single OK button; alert does the same and complain forwards to
     * it.
     */
    void alertWarm(String s) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(s);
        alertDialog.setNeutralButton("OK", null);
        alertDialog.create().show();
    }

    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        bld.create().show();
    }

    void complain(String message) {
        alert(message);
    }

    /**
     * Logs the developer payload of a purchase; every purchase is accepted.
     */
    boolean verifyDeveloperPayload(Purchase p) {
        Log.v("payload", p.getDeveloperPayload());
        return true;
    }

    /**
     * Only logs success or shows the error; crediting the purchase is left to checkOrderID.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isSuccess()) {
                Log.d(TAG, "Consumption successful. Provisioning.");
            } else {
                complain("Error: " + result);
            }

            Log.d(TAG, "End consumption flow.");
        }
    };


    /**
     * Required by IabBroadcastListener; the receiver's broadcasts are ignored.
     */
    @Override
    public void receivedBroadcast() {
    }

    /**
     * Posts a Play receipt to URLIAPChargeToGame. On e == 0 it reports the server JSON, toasts
     * success and finishes; another code shows the server text, and a null response toasts error
     * code 1022.
     */
    private void checkOrderID(String currentOderID, String tranactionID,
                              String sku_item1, String jsonReceipt, String signature, String Status, String token) {
        String tempTransactionId = tranactionID;
        // ProgressDialog.show already displays the dialog, so the later show call finds it
        // visible.
        final ProgressDialog progessLoading = ProgressDialog.show(this, "", "Please wait...", true);
        final JsonAPIQueries queries = new JsonAPIQueries();
        CallBackDone task = new CallBackDone(mActivity);
        task.setMyTaskCompleteListener(new CallBackDone.OnTaskComplete() {
            public void setMyTaskComplete(JSONObject data) {
                progessLoading.dismiss();
                if (data != null) {
                    Log.v(TAG, data.toString());
                    BaseDataResponse dataResult =
                            new Gson().fromJson(data.toString(), BaseDataResponse.class);
                    if (dataResult.e == 0) {
                        callBackDoneBuyItem.callBackFinishWithResult(data);
                        Toast.makeText(mActivity, mActivity.getResources().getString(R.string.title_activity_payment_success), Toast.LENGTH_LONG).show();
                        mActivity.finish();
                    } else {
                        ResultWithErrorResponese resultWithError =
                                new Gson().fromJson(data.toString(), ResultWithErrorResponese.class);
                        alertWarm(resultWithError.r);
                    }
                } else {
                    Toast.makeText(PaymentIAPActivity.this.getBaseContext(),
                            Errors.getErrorWithCode(PaymentIAPActivity.this.getBaseContext(),
                                    1022), Toast.LENGTH_LONG).show();
                }


            }
        });


        List<Object> mDataPost = new ArrayList<Object>();
        List<NameValuePair> mPairs = new ArrayList<NameValuePair>();
        mPairs.add(new BasicNameValuePair(QueriesConstants.KUL_IAP.AppKey, AppSDK.appKey));
        mPairs.add(new BasicNameValuePair(QueriesConstants.KUL_CONFIG.Package, packageId));
        mPairs.add(new BasicNameValuePair(QueriesConstants.KUL_XU.AccessToken, Constants.getmUser().AccessToken));

        // Derive the store order id; without one it is taken from the purchase token
        try {
            // "GPA.1234" becomes "1234"; with an empty id and token "abc.def.ghi" it becomes
            // ".def", the part from the first dot up to the second; with a null id and token
            // "abc.def" it becomes "abc". Any exception keeps the id as received.
            if (tranactionID != null) {
                if (tranactionID.indexOf("GPA.") >= 0) {
                    tempTransactionId = tranactionID.replace("GPA.", "");
                } else if (tranactionID.equals("")) {
                    if (token.indexOf(".") > 0) {
                        tempTransactionId = token.substring(token.indexOf("."), token.indexOf(".", token.indexOf(".") + 1));
                    }
                }
            } else {
                if (token.indexOf(".") > 0
                        && token.indexOf("GPA") > 0) {
                    tempTransactionId = token.substring(token.indexOf("GPA."), token.indexOf(".", token.indexOf("GPA.") + 1));
                } else if (token.indexOf(".") > 0) {
                    tempTransactionId = token.substring(0, token.indexOf("."));
                }
            }

        } catch (Exception e) {
            // keep the order id as received
        }
        mPairs.add(new BasicNameValuePair(QueriesConstants.KUL_IAP.OrderIDIAP, tempTransactionId));
        mPairs.add(new BasicNameValuePair(QueriesConstants.KUL_IAP.RoleID, RoleID));
        mPairs.add(new BasicNameValuePair(QueriesConstants.KUL_IAP.ProductID, SKU_ITEM));
        mPairs.add(new BasicNameValuePair(QueriesConstants.KUL_IAP.SignatureIAP, signature));
        mPairs.add(new BasicNameValuePair(QueriesConstants.KUL_IAP.DataReceipt, jsonReceipt));
        mPairs.add(new BasicNameValuePair(QueriesConstants.KUL_CONFIG.OrderID, currentOderID));
        mPairs.add(new BasicNameValuePair(QueriesConstants.KUL_CONFIG.TransactionID, TransactionID));
        mPairs.add(new BasicNameValuePair(QueriesConstants.KUL_CONFIG.ServerID, serverID));
        mPairs.add(new BasicNameValuePair(QueriesConstants.KUL_CONFIG.Package, packageId));
        mPairs.add(new BasicNameValuePair(QueriesConstants.KUL_USER_LOGIN.ClientOS, AppSDK.clientOS));
        mPairs.add(new BasicNameValuePair(QueriesConstants.KUL_USER_LOGIN.ClientIP, AppSDK.clientIP));
        mPairs.add(new BasicNameValuePair(QueriesConstants.KUL_TRANSFER.Other, otherString));
        mPairs.add(new BasicNameValuePair(QueriesConstants.KUL_CONFIG.ServerID, serverID));
        mPairs.add(new BasicNameValuePair(QueriesConstants.KUL_USER_LOGIN.ClientIP, AppSDK.clientIP));
        Calendar calendar = Calendar.getInstance();
        String time = DateTimeUtils.datetimeLogin(calendar);
        mPairs.add(new BasicNameValuePair(QueriesConstants.KUL_FACEBOOK_LOGIN.Time, time));
        mPairs.add(new BasicNameValuePair(QueriesConstants.KUL_FACEBOOK_LOGIN.ClientOS, QueriesConstants.KUL_CONFIG.Android_OS));
        mPairs.add(new BasicNameValuePair(QueriesConstants.KUL_CARD.DeviceID, AppSDK.DeviceID));
        // Status is sent only when given; the normal purchase path passes null and the recovery
        // path passes "Pending".
        if (Status != null) {
            mPairs.add(new BasicNameValuePair("Status", Status));
        }
        // Sign is HMAC-SHA256 of token + order id + derived store id + sku_item1 + time.
        String data = Constants.getmUser().AccessToken + currentOderID + tempTransactionId + sku_item1 + time;
        String signCE1 = DataEncryption.hmacDigest(data, AppSDK.KeyStringToHmacDigest, "HmacSHA256");
        mPairs.add(new BasicNameValuePair(QueriesConstants.KUL_FACEBOOK_LOGIN.Sign, signCE1));

        mDataPost.add(mPairs);
        progessLoading.show();
        if (Constants.mConfig != null) {
            queries.login(Constants.mConfig.r.URLIAPChargeToGame, mDataPost, task);
        }
    }

    /**
     * Sends a Google Analytics enhanced-ecommerce purchase hit: one product whose id and name are
     * the SKU, revenue equal to Price with zero tax and shipping, on the app tracker under screen
     * name "IAP".
     */
    private void trackingPrice(String id, String name, float Price) {

        Product product = new Product()
                .setId(name)
                .setName(name)
                .setCategory("IAP")
                .setBrand("Google")
                .setVariant("black")
                .setPrice(Price)
                .setQuantity(1);

        // Adding the transaction related data
        ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE)
                .setTransactionId(id)
                .setTransactionAffiliation("Google IAP")
                .setTransactionRevenue(Price)
                .setTransactionTax(0.00d)
                .setTransactionShipping(0.00d);

        // Adding the product(s) to the tracking request
        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
                .addProduct(product)
                .setProductAction(productAction);

        Tracker mTracker = getTracker(TrackerName.APP_TRACKER);
        mTracker.setScreenName("IAP");

        mTracker.send(builder.build());
    }

    /**
     * Fetches the wallet and, on e == 0, caches it in Constants and renders it; nothing happens
     * without a logged-in user or with a null response.
     */
    private void getWallet() {
        if (Constants.getmUser() == null) return;
        CallBackDone task = new CallBackDone(null);
        task.setMyTaskCompleteListener(new CallBackDone.OnTaskComplete() {
            public void setMyTaskComplete(JSONObject data) {
                if (data != null) {
                    BaseDataResponse dataResult =
                            new Gson().fromJson(data.toString(), BaseDataResponse.class);
                    if (dataResult.e == 0) {
                        WalletResponse walletResponse = new Gson().fromJson(data.toString(), WalletResponse.class);
                        Constants.setmWalletInfo(walletResponse.r);
                        setWallet();
                    }
                }
            }
        });
        Calendar calendar = Calendar.getInstance();
        QueriesAPI.getWallet(task, Constants.getmUser().AccessToken, AppSDK.appKey,
                DateTimeUtils.datetimeLogin(calendar));
    }

}
