/*
 * Exposes a static, Activity-bound SDK to a host app: it stores keys and device data, starts
 * login, and sends logout, wallet, card-type and game-tracking requests. It also shows a floating
 * touch button, either as an overlay service or as a view added to the activity's own window.
 * Tapping the button toggles a popup menu, and each menu item opens a full-screen dialog with
 * bottom tabs showing web pages or a settings panel. Two chained countdown timers close the popup
 * and fade the button after inactivity. Everything lives in static fields shared across these
 * paths (the activity, the popup, the dialog, the toggle flag and the timers), so sdkInitialize
 * must run before any UI or logout call and init before any request.
 */
package com.bradetor.sdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.joanzapata.iconify.widget.IconTextView;
import com.bradetor.sdk.bl.Constants;
import com.bradetor.sdk.bl.Enums.Menu;
import com.bradetor.sdk.bl.connection.CallBackDone;
import com.bradetor.sdk.bl.connection.ConnectionStrings;
import com.bradetor.sdk.bl.objects.BaseDataResponse;
import com.bradetor.sdk.bl.objects.ResultWithErrorResponese;
import com.bradetor.sdk.bl.objects.TelcoResponse;
import com.bradetor.sdk.bl.objects.UserDefaults;
import com.bradetor.sdk.bl.objects.WalletResponse;
import com.bradetor.sdk.bl.queries.JsonAPIQueries;
import com.bradetor.sdk.bl.queries.QueriesAPI;
import com.bradetor.sdk.bl.queries.QueriesConstants;
import com.bradetor.sdk.bl.utils.DataEncryption;
import com.bradetor.sdk.bl.utils.DateTimeUtils;
import com.bradetor.sdk.bl.utils.Helpers;
import com.bradetor.sdk.ui.activities.AuthSocialActivity;
import com.bradetor.sdk.ui.activities.BaseActivity;
import com.bradetor.sdk.ui.activities.KullSDKActivity;
import com.bradetor.sdk.ui.service.ChatHeadService;
import com.bradetor.sdk.ui.views.NavigationBarDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AppSDK {

    /**
     * Key for the HMAC-SHA256 signature that logout computes over the access token plus the login
     * time; init replaces it with the HmacKey argument.
     */
    public static String KeyStringToHmacDigest = "YOUR_HMAC_KEY";
    /**
     * Overwritten by init with its mCluster argument.
     */
    public static String Cluster = "NA";
    /**
     * Filled by init from Helpers.getIPAddress(true); setPublicIp can replace it afterwards.
     */
    public static String clientIP = "";
    /**
     * init overwrites the lowercase default with "Android".
     */
    public static String clientOS = "android";
    /**
     * Empty until init runs, yet it is appended as the appkey query value to the menu web URLs and
     * sent with the logout, wallet, card-type and tracking requests.
     */
    public static String appKey = "";
    public static String applicationId;
    public static String applicationName;
    public static String appClientToken;
    public static String GameInfo_ServerID;
    public static String GameInfo_ServerName;
    public static String GameInfo_UserCharcter;
    public static String GameInfo_UserLevel;
    /**
     * Keeps "NA" unless sdkInitialize reads a non-null ANDROID_ID.
     */
    public static String DeviceID = "NA";
    /**
     * Activity set by sdkInitialize; login, showDialogEvent, showDialogUpdateAccount and logout
     * read it, and the first three return early while it is null.
     */
    public static Activity mActivity = null;
    public static int FacebookState = 0;
    public static CallBackDone callbackDoneAfterDoneEvent = null;
    /**
     * Stored by setCallbackLogin; nothing in this class invokes it.
     */
    public static CallBackDone callBackLogin = null;
    /**
     * Receives the raw logout response from logout's completion listener before any toast is
     * shown.
     */
    public static CallBackDone callBackLogout = null;
    public static CallBackDone callBackSDKEvent = null;
    /**
     * login sets this to true and refuses to start another login screen while it stays true.
     */
    public static boolean isLoginShow = false;
    /**
     * The single full-screen menu dialog. showDialogEvent dismisses an open one before building
     * its replacement, and onClickItem ignores button taps while it is showing.
     */
    static Dialog dialogKul;
    /**
     * Set once addLayout attaches the button, so later calls return without adding a second copy
     * to the window.
     */
    private static Boolean isAdd = false;
    /**
     * Request code used with startActivityForResult when showKulTouch sends the user to the
     * overlay-permission screen.
     */
    private static final int CHATHEAD_OVERLAY_PERMISSION_REQUEST_CODE = 100;
    private static final int MY_PERMISSIONS_REQUEST_DRAW_OTHER_APP = 101;
    /**
     * Most recent popup menu; initiatePopupWindow assigns a new PopupWindow on every open, and the
     * timers and onClickItem dismiss whatever this field holds.
     */
    static PopupWindow pwindo;
    /**
     * Collapse timer closes the popup 3 s after it opens; transfer timer fades the button 3 s
     * later. innitTimeToRefresh cancels both before starting fresh ones, so only one chain is
     * pending.
     */
    static CountDownTimer timerCoutDownCollap, timerCoutDownTransfer;
    /**
     * Intent of the ChatHeadService started by showChatHead, kept so stopKulTouch stops that same
     * service; null until a start succeeds.
     */
    static private Intent mIntentServiceKul;
    /**
     * Whether onClickItem believes the popup is open; flipped at the end of each handled tap and
     * cleared by the collapse timer.
     */
    public static boolean isShowing = false;
    private static View.OnClickListener onClickMenu = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * Attaches the in-window touch button; does nothing after the first successful call because
     * addLayout checks isAdd.
     */
    public static void showDialogKulOs6(Activity mActivity) {
        addLayout(mActivity);
    }

    /***
     * Get list friend from FB Using App
     * @param limit
     * @param callBackDone
     */
    public static void getFBListFriendUsing(Activity mActivity, int limit, CallBackDone callBackDone) {
        // Delegates to AuthSocialActivity with request type 1 and the limit as intent extras; the
        // result comes back through the static callback, and nothing happens when the activity is
        // null.
        if (mActivity != null) {
            Intent mIntent = new Intent(mActivity, AuthSocialActivity.class);
            mIntent.putExtra("limit", limit);
            mIntent.putExtra("typeRequest", 1);
            // Static hand-off: a second request made before the first finishes replaces this
            // callback, so only the latest caller is answered.
            AuthSocialActivity.callbackListFriend = callBackDone;
            mActivity.startActivity(mIntent);
        }
    }

    /***
     * Get FB token
     * @param callBackDone
     */
    public static void getFBToken(Activity mActivity, CallBackDone callBackDone) {
        // Same flow as getFBListFriendUsing but with request type 2 and a fixed limit of 100; it
        // writes the same static callback field, so the last caller wins.
        if (mActivity != null) {
            Intent mIntent = new Intent(mActivity, AuthSocialActivity.class);
            mIntent.putExtra("limit", 100);
            mIntent.putExtra("typeRequest", 2);
            AuthSocialActivity.callbackListFriend = callBackDone;
            mActivity.startActivity(mIntent);
        }

    }

    /***
     * Get list friend from FB Using App
     * @param accessToken
     * @param limit
     * @param callback
     */
    public static void getListFriendUsingFBApp(String accessToken, int limit, final CallBackDone callback) {
        // Queries the Graph API edge me/friends asking only for the name field, with limit as the
        // page size; the call runs asynchronously and returns immediately.
        Bundle params = new Bundle();
        params.putString("fields", "name");
        params.putString("limit", String.valueOf(limit));
        new GraphRequest(AccessToken.getCurrentAccessToken(), "me/friends",
                params, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                // The callback fires only when the response carries a JSON body and a callback was
                // given; a response without a JSON object produces no callback at all.
                if (response != null && response.getJSONObject() != null && callback != null) {
                    callback.callBackFinishWithResult(response.getJSONObject());
                }
            }
        }).executeAsync();
    }

    /**
     * Stop showing menu with Actitvity input!
     *
     * @param mActivity
     */
    public static void stopKulTouch(Activity mActivity) {
        // Stops only a service that showChatHead started; the in-window button added by addLayout
        // is not removed here.
        if (mIntentServiceKul != null) {
            mActivity.stopService(mIntentServiceKul);
        }
    }

    /**
     * Starts the overlay service and reports success. On API 22 and below overlay permission is
     * granted at install, so the service starts directly; from API 23 Settings.canDrawOverlays
     * must be true. Otherwise it returns false and the caller chooses a fallback. TargetApi lets
     * the M-only call compile without a lint error.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static boolean showChatHead(Activity mActivity) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            mIntentServiceKul = new Intent(mActivity, ChatHeadService.class);
            mActivity.startService(mIntentServiceKul);
            return true;
        }
        if (Settings.canDrawOverlays(mActivity)) {
            // You have permission
            mIntentServiceKul = new Intent(mActivity, ChatHeadService.class);
            mActivity.startService(mIntentServiceKul);
            return true;
        } else {
            Log.e("showchathead", "showchathead");
            return false;
        }
    }

    /**
     * Inflates the button and adds it to the activity's decor view, so it floats over the content
     * without overlay permission. Both the image and its container route taps to onClickItem, and
     * the fade timer starts right away.
     */
    private static void addLayout(final Activity mActivity) {
        if (isAdd) {
            return;
        }
        ViewGroup.LayoutParams mLayoutParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final ViewGroup mRoot = (ViewGroup) mActivity.getWindow().getDecorView();
        final View mLayoutCreate = LayoutInflater.from(mActivity).inflate(R.layout.widget_kul_menu, null, false);
        // Example: 10 dp on a 480 dpi screen gives 10 × 480 / 160 = 30 px, truncated by the int
        // cast.
        int marginTop = (int) convertDpToPixel(10, mActivity);
        mLayoutCreate.setTop(marginTop);
        final ImageView mImageView = (ImageView) mLayoutCreate.findViewById(R.id.info_text);
        mImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onClickItem(mLayoutCreate, mActivity);
            }
        });
        mLayoutCreate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onClickItem(mLayoutCreate, mActivity);
            }
        });
        // Flag is set before addView, so a call re-entering during the add still sees the button
        // as present.
        isAdd = true;
        mRoot.addView(mLayoutCreate, mLayoutParam);
        // No popup has been opened yet at this point, so this takes the branch that starts only
        // the 3-second fade.
        innitTimeToRefresh(mLayoutCreate, mActivity);
    }

    /**
     * Toggles the popup from a button tap. A tap while the menu dialog is up is ignored, so the
     * popup never opens over the dialog.
     */
    private static void onClickItem(View view, Activity mActivity) {
        if (dialogKul != null && dialogKul.isShowing())
            return;
        // The popup may have been closed by a timer, an outside tap or a menu item: this tap opens it.
        if (pwindo != null && !pwindo.isShowing())
            isShowing = false;
        // Popup believed open: this tap just closes it and lets the toggle below clear the flag.
        if (isShowing) {
            final int[] pos = new int[2];
            view.getLocationOnScreen(pos);
            final Point p = new Point();
            p.x = pos[0];
            p.y = pos[1];
            if (pwindo != null) {
                pwindo.dismiss();
            }
        } else {
            final int[] pos = new int[2];
            view.getLocationOnScreen(pos);
            final Point p = new Point();
            p.x = pos[0];
            p.y = pos[1];
            // round_button marks the button as active; the fade timers later swap it back to
            // custom_rectangle_transf.
            view.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.round_button));
            // Both branches build a fresh popup at the button's on-screen position and restart the
            // timers; the else branch also calls update on the newly created window.
            if (pwindo == null) {
                initiatePopupWindow(view, p, mActivity);
                innitTimeToRefresh(view, mActivity);
            } else {
                Point p2 = new Point();
                p2.x = pos[0];
                p2.y = pos[1];
                initiatePopupWindow(view, p2, mActivity);
                innitTimeToRefresh(view, mActivity);
                pwindo.update();
            }
        }
        // After an open the flag reads true, after a close false, matching what the next tap must
        // do.
        isShowing = !isShowing;
    }

    /***
     * Set time for icon touch Kull.
     *
     * @param view
     */
    private static void innitTimeToRefresh(final View view, final Activity mActivity) {
        // With the popup showing, the collapse timer runs 3 s, then clears the flag, closes the
        // popup and chains a 3 s transfer timer that fades the button, so the fade lands about 6 s
        // after the tap. With no popup open, only the 3 s fade runs. The 1000 ms tick interval
        // does nothing because onTick is empty.
        if (pwindo != null && pwindo.isShowing()) {
            // Cancelling both pending timers first means a tap inside the window restarts the
            // countdown instead of letting an older timer close the popup that was just opened.
            if (timerCoutDownCollap != null) {
                timerCoutDownCollap.cancel();
            }
            if (timerCoutDownTransfer != null) {
                timerCoutDownTransfer.cancel();
            }
            timerCoutDownCollap = new CountDownTimer(3000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    // Keeps onClickItem's toggle in step, so the next tap after a timed close
                    // reopens the popup instead of trying to close it.
                    isShowing = false;
                    if (pwindo != null && pwindo.isShowing()) {
                        pwindo.dismiss();
                    }
                    timerCoutDownTransfer = new CountDownTimer(3000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            pwindo.dismiss();
                            Animation fadeOut = AnimationUtils.loadAnimation(mActivity, R.anim.fade_out);
                            view.startAnimation(fadeOut);
                            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // Once the fade ends the button gets the
                                    // custom_rectangle_transf background, undoing the round_button
                                    // look set on tap.
                                    view.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.custom_rectangle_transf));
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                        }
                    }.start();
                }
            }.start();
        } else {
            if (timerCoutDownCollap != null) {
                timerCoutDownCollap.cancel();
            }
            if (timerCoutDownTransfer != null) {
                timerCoutDownTransfer.cancel();
            }
            // No popup is open here, so only the fade is scheduled; the null check below covers
            // the case where no popup was ever created.
            timerCoutDownTransfer = new CountDownTimer(3000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    if (pwindo != null) {
                        pwindo.dismiss();
                    }
                    Animation fadeOut = AnimationUtils.loadAnimation(mActivity, R.anim.fade_out);
                    view.startAnimation(fadeOut);

                    fadeOut.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (pwindo != null) {
                                pwindo.dismiss();
                            }
                            view.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.custom_rectangle_transf));
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
            }.start();
        }
    }

    /**
     * Picks the layout by screen side. If the button's x lies in the left third (integer division;
     * on a 1080 px screen that means x < 360), the left-to-right layout opens to its right;
     * otherwise the right-to-left layout opens to its left. For example, x = 100 gets the left
     * layout and x = 900 the right one.
     */
    private static void initiatePopupWindow(View view, Point point, Activity mActivity) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        LayoutInflater inflater = (LayoutInflater) mActivity.getBaseContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout;
        if (point.x < (metrics.widthPixels / 3)) {
            layout = (LinearLayout) inflater.inflate(R.layout.popup_menu_awesome, null);
        } else {
            layout = (LinearLayout) inflater.inflate(R.layout.popup_menu_awesome_right_to_left, null);
        }
        // A new window is created on every call, so the handlers below and the timers act on
        // whatever this field holds last.
        pwindo = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Maps each menu item to its Menu type and passes the popup along, so showDialogEvent can
        // close it once the dialog is visible.
        View.OnClickListener handler = new View.OnClickListener() {
            public void onClick(View v) {
                if (v.getId() == R.id.info_game) {
                    showDialogEvent(Menu.GAME, pwindo);
                }
                if (v.getId() == R.id.info_event) {
                    showDialogEvent(Menu.EVENT, pwindo);
                }
                if (v.getId() == R.id.info_nap) {
                    showDialogEvent(Menu.NAP, pwindo);
                }
                if (v.getId() == R.id.info_setting) {
                    showDialogEvent(Menu.SETTING, pwindo);
                }
            }
        };
        final IconTextView menuSetting = (IconTextView) layout.findViewById(R.id.info_setting);
        final IconTextView menuNap = (IconTextView) layout.findViewById(R.id.info_nap);
        final IconTextView menuGame = (IconTextView) layout.findViewById(R.id.info_game);
        final IconTextView menuEvent = (IconTextView) layout.findViewById(R.id.info_event);

        menuSetting.setOnClickListener(handler);
        menuNap.setOnClickListener(handler);
        menuGame.setOnClickListener(handler);
        menuEvent.setOnClickListener(handler);

        pwindo.setAnimationStyle(R.style.animationdialog);
        pwindo.setOutsideTouchable(true);
        // Not focusable, so the popup does not take key focus from the activity underneath while
        // it is open.
        pwindo.setFocusable(false);
        if (point.x < (metrics.widthPixels / 3)) {
            // showAsDropDown normally places the window below its anchor; the negative y offset
            // lifts it 40 dp and x shifts it 45 dp right, putting the menu beside the button. At
            // 320 dpi these are 90 px and -80 px.
            pwindo.showAsDropDown(view, (int) convertDpToPixel(45.0f, mActivity), -((int) convertDpToPixel(40.0f, mActivity)));
            ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
            pwindo.setBackgroundDrawable(colorDrawable);
            pwindo.setOutsideTouchable(true);
            pwindo.setFocusable(false);
            view.requestLayout();
        } else {
            // Shifting 190 dp left makes the right-to-left layout open toward the screen centre
            // from a button near the right edge.
            pwindo.showAsDropDown(view, -((int) convertDpToPixel(190.0f, mActivity)), -((int) convertDpToPixel(40.0f, mActivity)));
            ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
            pwindo.setBackgroundDrawable(colorDrawable);
            pwindo.setOutsideTouchable(true);
            pwindo.setFocusable(false);
            view.requestLayout();
        }

    }

    /**
     * px = dp × densityDpi / 160, with DENSITY_DEFAULT being 160. Example: 45 dp at 240 dpi gives
     * 45 × 1.5 = 67.5 px, and callers' int casts truncate that to 67.
     */
    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);

        return px;
    }

    /**
     * Inverse of convertDpToPixel: 30 px at 480 dpi gives 30 / 3 = 10 dp.
     */
    public static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return dp;
    }


    /**
     * Needs the activity stored by sdkInitialize and returns silently if it is missing or
     * finishing. It replaces any open menu dialog with a new transparent, full-screen one filled
     * by setTabMenuInit, then closes the popup; popup may be null.
     */
    public static void showDialogEvent(int TypeScreen, final PopupWindow popup) {
        if (mActivity == null)
            return;
        if (mActivity.isFinishing()) {
            return;
        }
        if (dialogKul != null && dialogKul.isShowing()) {
            dialogKul.dismiss();
        }
        dialogKul = new Dialog(mActivity);
        dialogKul.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogKul.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogKul.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Back does not close this dialog; only the navigation bar's close button, a settings
        // logout or a later replacement does.
        dialogKul.setCancelable(false);
        dialogKul.setContentView(R.layout.popup_kul_show);
        WindowManager.LayoutParams wlmp = new WindowManager.LayoutParams();
        wlmp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wlmp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // Runs after setContentView because every view it looks up belongs to popup_kul_show.
        setTabMenuInit(TypeScreen, dialogKul, mActivity);
        if (!dialogKul.isShowing()) {
            dialogKul.show();
            // The popup closes only after the dialog is shown, so the menu stays visible until its
            // replacement is on screen.
            if (popup != null) {
                popup.dismiss();
            }
        }
        // Applied after show so the window's final attributes make it fill the whole screen in
        // both directions.
        dialogKul.getWindow().setAttributes(wlmp);
    }

    /**
     * Configures the open dialog for one tab and is called again by the bottom tabs, each time
     * rebinding every listener and reloading the page. The title comes from raw values 0 to 3; any
     * other value leaves it empty.
     */
    private static void setTabMenuInit(final int typeScreen, final Dialog mDialog, final Activity mActivity) {
        String title = "";
        switch (typeScreen) {
            case 0:
                title = "GAME";
                break;
            case 1:
                title = "EVENT";
                break;
            case 2:
                title = "NẠP";
                break;
            case 3:
                title = "SETTING";
                break;
            default:
                break;
        }
        // The event sub-menu bar is visible only on the EVENT tab.
        RelativeLayout eventSubMenu = (RelativeLayout) mDialog.findViewById(R.id.eventSubMenu);
        if (typeScreen == Menu.EVENT) {
            eventSubMenu.setVisibility(View.VISIBLE);
        } else {
            eventSubMenu.setVisibility(View.GONE);
        }
        NavigationBarDialog mDoalogNavigationBarView = (NavigationBarDialog) mDialog.findViewById(R.id.navBarAddHive);
        // The right-hand close icon dismisses the whole menu dialog.
        mDoalogNavigationBarView.configMenuOnlyRightMenu(title, mActivity.getString(R.string.awesomefont_close), new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }
        });
        //========================================================Init Bottom Menu Layout====================================
        final RelativeLayout BottomMenu_Group_Game = (RelativeLayout) mDialog.findViewById(R.id.mBottomMenu_Group_Game);
        final RelativeLayout BottomMenu_Group_Event = (RelativeLayout) mDialog.findViewById(R.id.mBottomMenu_Group_Event);
        final RelativeLayout BottomMenu_Group_Setting = (RelativeLayout) mDialog.findViewById(R.id.mBottomMenu_Group_Setting);

        // Both callers pass dialogKul as mDialog, so looking these views up on dialogKul reaches
        // the same layout.
        final LinearLayout mGroup_Setting = (LinearLayout) dialogKul.findViewById(R.id.group_Setting);
        final LinearLayout mGroup_webview = (LinearLayout) dialogKul.findViewById(R.id.group_webview);
        final WebView mWebview = (WebView) dialogKul.findViewById(R.id.webView);
        final WebSettings settings = mWebview.getSettings();
        // Lets game and event pages open windows from JavaScript; the account dialog below turns
        // this off.
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Clearing cache and history on every tab build means back and forward cannot return to
        // pages from a previous tab.
        mWebview.clearCache(true);
        mWebview.clearHistory();
        mWebview.clearView();

        // Home reloads the event list with the appkey query on any tab; back and forward move
        // through the WebView history only when it allows it.
        View.OnClickListener onBottomClick = new View.OnClickListener() {
            public void onClick(View v) {
                if (v.getId() == R.id.btnHome) {
                    // reload
                    if (Constants.mConfig != null) {
                        // Home does nothing while the config is not loaded or the event URL is
                        // empty.
                        if (!Constants.mConfig.r.URLListEvent.equals("")) {
                            mWebview.loadUrl(Constants.mConfig.r.URLListEvent + "?appkey=" + appKey);
                        }
                    }
                }
                if (v.getId() == R.id.btnBack) {
                    // Do back
                    if (mWebview.canGoBack()) {
                        mWebview.goBack();
                    }
                }
                if (v.getId() == R.id.btnNext) {
                    // Do forward
                    if (mWebview.canGoForward()) {
                        mWebview.goForward();
                    }
                }
            }
        };
        mWebview.clearCache(true);
        mWebview.clearHistory();
        mWebview.clearView();
        IconTextView btnHome = (IconTextView) dialogKul.findViewById(R.id.btnHome);
        final IconTextView btnBack = (IconTextView) dialogKul.findViewById(R.id.btnBack);
        final IconTextView btnNext = (IconTextView) dialogKul.findViewById(R.id.btnNext);
        btnHome.setOnClickListener(onBottomClick);
        btnBack.setOnClickListener(onBottomClick);
        btnNext.setOnClickListener(onBottomClick);
        // SETTING shows the native settings panel in place of the WebView. Any type other than
        // GAME, EVENT or SETTING shows the WebView but loads nothing into it.
        if (typeScreen == Menu.SETTING) {
            mGroup_webview.setVisibility(View.GONE);
            mGroup_Setting.setVisibility(View.VISIBLE);
        } else {
            mGroup_webview.setVisibility(View.GONE);
            mGroup_webview.setVisibility(View.VISIBLE);
            mGroup_Setting.setVisibility(View.GONE);

            // GAME loads its list only when the configured URL is non-empty, while EVENT loads its
            // URL without that check; both get ?appkey= followed by appKey.
            if (Constants.mConfig != null) {
                if (typeScreen == Menu.GAME) {
                    if (!Constants.mConfig.r.URLListGame.equals("")) {
                        mWebview.loadUrl(Constants.mConfig.r.URLListGame + "?appkey=" + appKey);
                    }
                } else if (typeScreen == Menu.EVENT) {
                    mWebview.loadUrl(Constants.mConfig.r.URLListEvent + "?appkey=" + appKey);
                }
            }
            final ProgressBar mProgress = (ProgressBar) dialogKul.findViewById(R.id.progessLoading);
            // The client is installed only on web tabs; the settings tab leaves the WebView's
            // previous client in place.
            mWebview.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.clearHistory();
                    // On the game tab only a link exactly equal to URLListGame stays in the
                    // WebView, so the same URL carrying ?appkey= or any other query is sent
                    // outward. Other tabs keep every link inside, and returning true tells the
                    // WebView the client handled it.
                    if (typeScreen == Menu.GAME) {
                        if (url != null && url.equals(Constants.mConfig.r.URLListGame)) {
                            view.loadUrl(url);
                            return true;
                        }
                        // Links leaving the game list open in an external app
                        Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // Uses the static activity to launch the external viewer, not the activity
                        // passed into this method.
                        AppSDK.mActivity.startActivity(mIntent);
                        return true;
                    }
                    view.loadUrl(url);
                    return true;
                }

                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // The page is hidden behind the progress bar while loading, and onPageFinished
                    // reverses this.
                    mProgress.setVisibility(View.VISIBLE);
                    mWebview.setVisibility(View.GONE);

                }

                public void onPageFinished(WebView view, String url) {
                    view.clearCache(true);
                    mProgress.setVisibility(View.GONE);
                    mWebview.setVisibility(View.VISIBLE);
                    // Only the event tab recolours back and forward: white when that move is
                    // possible, bottom_icon_color when not. For example, on the first page both
                    // are dimmed.
                    if (typeScreen == Menu.EVENT) {
                        if (mWebview.canGoBack()) {
                            btnBack.setTextColor(mActivity.getResources().getColor(R.color.white));
                        } else {
                            btnBack.setTextColor(mActivity.getResources().getColor(R.color.bottom_icon_color));
                        }
                        if (mWebview.canGoForward()) {
                            btnNext.setTextColor(mActivity.getResources().getColor(R.color.white));
                        } else {
                            btnNext.setTextColor(mActivity.getResources().getColor(R.color.bottom_icon_color));
                        }
                    }
                }
            });
        }

        final IconTextView mBottomMenu_Game = (IconTextView) dialogKul.findViewById(R.id.mBottomMenu_Game);
        final IconTextView mBottomMenu_Event = (IconTextView) dialogKul.findViewById(R.id.mBottomMenu_Event);
        final IconTextView mBottomMenu_Setting = (IconTextView) dialogKul.findViewById(R.id.mBottomMenu_Setting);

        // Highlights the tab being shown before any tab click can change it.
        setHighlightTab(typeScreen, BottomMenu_Group_Game, BottomMenu_Group_Event, BottomMenu_Group_Setting, mBottomMenu_Game, mBottomMenu_Event, mBottomMenu_Setting, mActivity);


        // A tab click rebuilds the same dialog through setTabMenuInit, so switching tabs reloads
        // the page and rebinds all handlers; both the tab container and its icon respond.
        View.OnClickListener onBottomTabMenu = new View.OnClickListener() {
            public void onClick(View v) {
                if (v.getId() == R.id.mBottomMenu_Group_Game || v.getId() == R.id.mBottomMenu_Game)
                    setTabMenuInit(Menu.GAME, dialogKul, mActivity);
                if (v.getId() == R.id.mBottomMenu_Group_Event || v.getId() == R.id.mBottomMenu_Event)
                    setTabMenuInit(Menu.EVENT, dialogKul, mActivity);
                if (v.getId() == R.id.mBottomMenu_Group_Setting || v.getId() == R.id.mBottomMenu_Setting)
                    setTabMenuInit(Menu.SETTING, dialogKul, mActivity);
            }
        };

        BottomMenu_Group_Game.setOnClickListener(onBottomTabMenu);
        BottomMenu_Group_Event.setOnClickListener(onBottomTabMenu);
        BottomMenu_Group_Setting.setOnClickListener(onBottomTabMenu);

        mBottomMenu_Event.setOnClickListener(onBottomTabMenu);
        mBottomMenu_Game.setOnClickListener(onBottomTabMenu);
        mBottomMenu_Setting.setOnClickListener(onBottomTabMenu);
        // Nothing happens without a logged-in user. Password and account pages open in a second
        // dialog with the user's access token as a query value, and logout closes the menu dialog
        // before signing out.
        View.OnClickListener onSettingHandlerClick = new View.OnClickListener() {
            public void onClick(View v) {
                if (Constants.getmUser() == null) {
                    return;
                }
                if (v.getId() == R.id.setting_UpdatePass) {
                    // Show WebView for changing the password
                    showDialogUpdateAccount(mActivity.getString(R.string.setting_changepass), Constants.mConfig.r.URLUserChangePassword + "?access_token=" + Constants.getmUser().AccessToken, mActivity);
                    return;
                }
                if (v.getId() == R.id.setting_UpdateAccount) {
                    // Show WebView for updating the account
                    showDialogUpdateAccount(mActivity.getString(R.string.setting_update), Constants.mConfig.r.URLUserUpdateInfo + "?access_token=" + Constants.getmUser().AccessToken, mActivity);
                    return;
                }
                if (v.getId() == R.id.setting_Logout) {
                    dialogKul.dismiss();
                    logout();
                    return;
                }
            }
        };
        final RelativeLayout setting_Logout = (RelativeLayout) dialogKul.findViewById(R.id.setting_Logout);
        final RelativeLayout setting_UpdateAccount = (RelativeLayout) dialogKul.findViewById(R.id.setting_UpdateAccount);
        final RelativeLayout setting_UpdatePass = (RelativeLayout) dialogKul.findViewById(R.id.setting_UpdatePass);

        setting_Logout.setOnClickListener(onSettingHandlerClick);
        setting_UpdateAccount.setOnClickListener(onSettingHandlerClick);
        setting_UpdatePass.setOnClickListener(onSettingHandlerClick);

    }

    /**
     * Checks the static activity and builds the dialog from it; the activity argument only
     * supplies the close label. The dialog opens full screen on top of the menu dialog, and
     * closing it returns there.
     */
    private static void showDialogUpdateAccount(String title, String link, Activity activity) {
        if (mActivity == null) {
            return;
        }
        if (mActivity.isFinishing()) {
            return;
        }
        final Dialog webPageDialog = new Dialog(mActivity);
        webPageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        webPageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        webPageDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webPageDialog.setCancelable(false);
        webPageDialog.setContentView(R.layout.popup_webview);
        WindowManager.LayoutParams wlmp = new WindowManager.LayoutParams();
        wlmp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wlmp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        webPageDialog.getWindow().setAttributes(wlmp);
        NavigationBarDialog mDoalogNavigationBarView = (NavigationBarDialog) webPageDialog
                .findViewById(R.id.navBarAddHive);
        mDoalogNavigationBarView.configMenuOnlyRightMenu(title,
                activity.getString(R.string.awesomefont_close), new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        if (webPageDialog != null)
                            webPageDialog.dismiss();
                    }
                });

        final ProgressBar mProgress = (ProgressBar) webPageDialog.findViewById(R.id.progessLoading);

        final WebView mWebview = (WebView) webPageDialog.findViewById(R.id.webView);

        final WebSettings settings = mWebview.getSettings();
        // This WebView does not let scripts open windows on their own.
        settings.setJavaScriptCanOpenWindowsAutomatically(false);

        mWebview.clearCache(true);
        mWebview.clearHistory();
        mWebview.clearView();
        // Every link, wherever it points, is loaded in this same WebView.
        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mProgress.setVisibility(View.VISIBLE);
                mWebview.setVisibility(View.GONE);

            }

            public void onPageFinished(WebView view, String url) {
                mProgress.setVisibility(View.GONE);
                mWebview.setVisibility(View.VISIBLE);

            }
        });
        // Loading starts before show, so the progress bar can already be visible when the dialog
        // appears.
        mWebview.loadUrl(link);

        webPageDialog.show();
    }


    /**
     * Falls back to the static activity when none is given, and returns silently until the config
     * and its TouchConfig are loaded. With "0" a missing overlay permission sends the user to the
     * system settings screen. With any other value the service is tried quietly: "1" then shows
     * nothing, and other values fall back to the in-window button. For example, "2" on API 23
     * without permission calls showDialogKulOs6.
     */
    public static void showKulTouch(Activity activity) {
        Log.e("showKulTouch", "show ne: ");
        final Activity mActivity = (activity == null) ? AppSDK.mActivity : activity;
        if (Constants.mConfig == null)
            return;
        if (Constants.mConfig.r.TouchConfig == null)
            return;

        if (Constants.mConfig.r.TouchConfig.equals("0")) {
            if (!showChatHead(mActivity)) {
                // showChatHead can return false only on API 23 or later, so this settings action
                // is used only on releases that have it; the result reaches the activity's
                // onActivityResult with request code 100.
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + mActivity.getPackageName()));
                mActivity.startActivityForResult(intent, CHATHEAD_OVERLAY_PERMISSION_REQUEST_CODE);
            }
        } else {
            if (!showChatHead(mActivity)) {
                Log.e("TouchConfig", Constants.mConfig.r.TouchConfig);
                if (!Constants.mConfig.r.TouchConfig.equals("1")) {
                    showDialogKulOs6(mActivity);
                }
            }
        }
    }

    public static void hideKulTouch(Activity activity) {
    }

    private static void showMenuKulTouch() {
    }

    /**
     * Does nothing without a user. It sends access token, app key, time and a signature equal to
     * HMAC-SHA256 of the access token followed by the formatted time, keyed with
     * KeyStringToHmacDigest. The endpoint is the config's URLLogoutToken when the config is
     * loaded, otherwise the ConnectionStrings value.
     */
    private static void logout() {
        if (Constants.getmUser() == null) {
            return;
        }
        CallBackDone callbackDone = new CallBackDone(mActivity);
        callbackDone.setMyTaskCompleteListener(new CallBackDone.OnTaskComplete() {
            @Override
            public void setMyTaskComplete(JSONObject result) {
                // The host callback receives the raw result, including null, before the toast
                // logic runs.
                if (callBackLogout != null) {
                    callBackLogout.callBackFinishWithResult(result);
                }
                if (result != null) {
                    // The JSON is parsed twice: first to read e, and, when e is not 0, again as
                    // ResultWithErrorResponese whose r becomes the toast text.
                    BaseDataResponse baseResponese = (new Gson()).fromJson(result.toString(), BaseDataResponse.class);
                    if (baseResponese.e == 0) {
                        Toast.makeText(mActivity, mActivity.getResources().getString(R.string.logout_success), Toast.LENGTH_LONG).show();
                    } else {
                        ResultWithErrorResponese mWithError = (new Gson()).fromJson(result.toString(), ResultWithErrorResponese.class);
                        Toast.makeText(mActivity, mWithError.r, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        List<Object> parameters = new ArrayList<>();
        List<NameValuePair> pairToken = new ArrayList<>();
        pairToken.add(new BasicNameValuePair(QueriesConstants.KUL_XU.AccessToken, Constants.getmUser().AccessToken));
        pairToken.add(new BasicNameValuePair(QueriesConstants.KUL_XU.AppKey, appKey));
        // One Calendar instance feeds both the Time field and the signed string, so the sent time
        // and the signed time come from the same instant.
        Calendar calendar = Calendar.getInstance();
        pairToken.add(new BasicNameValuePair(QueriesConstants.KUL_USER_LOGIN.Time, DateTimeUtils.datetimeLogin(calendar)));
        String mSignLogin = DataEncryption.hmacDigest(Constants.getmUser().AccessToken + DateTimeUtils.datetimeLogin(calendar), KeyStringToHmacDigest, "HmacSHA256");
        pairToken.add(new BasicNameValuePair(QueriesConstants.KUL_USER_LOGIN.Sign, mSignLogin));
        // The pair list is wrapped as the single element of the outer list passed to the query.
        parameters.add(pairToken);

        JsonAPIQueries logoutQueries = new JsonAPIQueries();
        if (Constants.mConfig != null) {
            logoutQueries.login(Constants.mConfig.r.URLLogoutToken, parameters, callbackDone);
        } else {
            logoutQueries.login(ConnectionStrings.API_LogoutByAccesstoken(mActivity), parameters, callbackDone);
        }
        // User and wallet are cleared as soon as the request is sent, without waiting for the
        // response, so settings clicks and getWallet see no user even while the call is still in
        // flight.
        Constants.setmUser(null);
        Constants.setmWalletInfo(null);
    }

    /**
     * The selected tab gets the material_boder_main background and a blue icon, and the others get
     * material_icon_color with white icons; any other type leaves all colours unchanged.
     */
    private static void setHighlightTab(int typeTab, RelativeLayout BottomMenu_Group_Game, RelativeLayout BottomMenu_Group_Event, RelativeLayout BottomMenu_Group_Setting, IconTextView mBottomMenu_Game, IconTextView mBottomMenu_Event, IconTextView mBottomMenu_Setting, Activity mActivity) {
        if (typeTab == Menu.GAME) {
            BottomMenu_Group_Game.setBackgroundColor(mActivity.getResources().getColor(R.color.material_boder_main));
            BottomMenu_Group_Event.setBackgroundColor(mActivity.getResources().getColor(R.color.material_icon_color));
            BottomMenu_Group_Setting.setBackgroundColor(mActivity.getResources().getColor(R.color.material_icon_color));
            mBottomMenu_Game.setTextColor(mActivity.getResources().getColor(R.color.blue));
            mBottomMenu_Event.setTextColor(mActivity.getResources().getColor(R.color.white));
            mBottomMenu_Setting.setTextColor(mActivity.getResources().getColor(R.color.white));
        } else if (typeTab == Menu.EVENT) {
            BottomMenu_Group_Game.setBackgroundColor(mActivity.getResources().getColor(R.color.material_icon_color));
            BottomMenu_Group_Event.setBackgroundColor(mActivity.getResources().getColor(R.color.material_boder_main));
            BottomMenu_Group_Setting.setBackgroundColor(mActivity.getResources().getColor(R.color.material_icon_color));
            mBottomMenu_Game.setTextColor(mActivity.getResources().getColor(R.color.white));
            mBottomMenu_Event.setTextColor(mActivity.getResources().getColor(R.color.blue));
            mBottomMenu_Setting.setTextColor(mActivity.getResources().getColor(R.color.white));
        } else if (typeTab == Menu.SETTING) {
            BottomMenu_Group_Game.setBackgroundColor(mActivity.getResources().getColor(R.color.material_icon_color));
            BottomMenu_Group_Event.setBackgroundColor(mActivity.getResources().getColor(R.color.material_icon_color));
            BottomMenu_Group_Setting.setBackgroundColor(mActivity.getResources().getColor(R.color.material_boder_main));
            mBottomMenu_Game.setTextColor(mActivity.getResources().getColor(R.color.white));
            mBottomMenu_Event.setTextColor(mActivity.getResources().getColor(R.color.white));
            mBottomMenu_Setting.setTextColor(mActivity.getResources().getColor(R.color.blue));
        }
    }

    /**
     * Setters only store the callbacks; of the three, logout is the only one this class invokes.
     */
    public static void setCallbackLogin(CallBackDone mCallBackLogin) {
        callBackLogin = mCallBackLogin;
    }

    public static void setCallbackLogout(CallBackDone mCallBackLogout) {
        callBackLogout = mCallBackLogout;
    }

    public static void setCallbackSDKEvent(CallBackDone mcallBackSDKEvent) {
        callBackSDKEvent = mcallBackSDKEvent;
    }

    /**
     * Init SDK.
     *
     * @param AppKey
     * @param HmacKey : key used to sign requests.
     * @param mCluster
     */
    public static void init(String AppKey, String HmacKey, String TouchConfig, String AppClientToken, final String mCluster) {
        // Must run before any request, since appKey and the HMAC key are read when each request is
        // built; the TouchConfig and AppClientToken arguments are not stored here.
        AppSDK.appKey = AppKey;
        AppSDK.KeyStringToHmacDigest = HmacKey;
        AppSDK.clientIP = Helpers.getIPAddress(true);
        AppSDK.clientOS = "Android";
        AppSDK.Cluster = mCluster;
    }

    public static void setPublicIp(String ip) {
        clientIP = ip;
    }

    /**
     * Returns ANDROID_ID, or an empty string when it is null or the lookup throws; unlike
     * sdkInitialize it does not store the value.
     */
    public static String getDeviceID(Context context) {
        try {
            String android_id = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            if (android_id != null) {
                return android_id;
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Init SDK.
     *
     * @param mActivity
     */
    public static void sdkInitialize(Activity mActivity) {
        // First call the host must make: it stores the activity used by login, the dialogs and
        // logout, gives UserDefaults the application context, and records ANDROID_ID, leaving
        // DeviceID at "NA" on failure.
        Log.e("sdkInitialize", "sdkInitialize: ");
        AppSDK.mActivity = mActivity;
        UserDefaults.setContext(mActivity.getApplicationContext());
        try {
            String android_id = Settings.Secure.getString(mActivity.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            if (android_id != null) {
                DeviceID = android_id;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Fire-and-forget: when e is 0 the same JSON is reparsed as TelcoResponse and cached in
     * Constants; null results and other e values are dropped silently.
     */
    public static void getCardType() {
        CallBackDone callbackDone = new CallBackDone(null);
        callbackDone.setMyTaskCompleteListener(new CallBackDone.OnTaskComplete() {
            @Override
            public void setMyTaskComplete(JSONObject result) {
                if (result != null) {
                    BaseDataResponse baseResponese = (new Gson()).fromJson(result.toString(), BaseDataResponse.class);
                    if (baseResponese.e == 0) {
                        Constants.setmCardType((new Gson()).fromJson(result.toString(), TelcoResponse.class));
                    }
                }
            }
        });
        QueriesAPI.getCardType(callbackDone, AppSDK.appKey);
    }

    /**
     * Requires a logged-in user and sends the current time string with the token; when e is 0 the
     * r of WalletResponse replaces the cached wallet.
     */
    public static void getWallet() {
        if (Constants.getmUser() == null) {
            return;

        }
        CallBackDone callbackDone = new CallBackDone(null);
        callbackDone.setMyTaskCompleteListener(new CallBackDone.OnTaskComplete() {
            @Override
            public void setMyTaskComplete(JSONObject result) {
                if (result != null) {
                    BaseDataResponse baseResponese = (new Gson()).fromJson(result.toString(), BaseDataResponse.class);
                    if (baseResponese.e == 0) {

                        WalletResponse walletResponese = (new Gson()).fromJson(result.toString(), WalletResponse.class);
                        Constants.setmWalletInfo(walletResponese.r);

                    }
                }
            }
        });
        Calendar calendar = Calendar.getInstance();
        QueriesAPI.getWallet(callbackDone, Constants.getmUser().AccessToken, appKey, DateTimeUtils.datetimeLogin(calendar));
    }

    /**
     * Sends the server id with token, app key and time when a user is logged in; the empty
     * listener means the response is ignored.
     */
    public static void trackingGameInfo(String serverId) {
        if (Constants.getmUser() == null) {
            return;
        }
        CallBackDone callbackDone = new CallBackDone(null);
        callbackDone.setMyTaskCompleteListener(new CallBackDone.OnTaskComplete() {
            @Override
            public void setMyTaskComplete(JSONObject result) {

            }
        });
        Calendar calendar = Calendar.getInstance();
        QueriesAPI.trackingGameInfo(callbackDone, Constants.getmUser().AccessToken, appKey, DateTimeUtils.datetimeLogin(calendar), serverId);
    }

    /**
     * Overload that hands the response straight to the caller's callback and caches nothing.
     */
    public static void getCardType(CallBackDone callbackDone) {
        QueriesAPI.getCardType(callbackDone, AppSDK.appKey);
    }

    /**
     * Needs the activity from sdkInitialize and is blocked while isLoginShow is true; the flag is
     * set before the activity starts.
     */
    public static void login() {
        if (mActivity == null || isLoginShow) {
            return;
        }
        Intent loginIntent = new Intent(mActivity, KullSDKActivity.class);
        isLoginShow = true;
        mActivity.startActivity(loginIntent);
    }

    /**
     * Instance method, unlike the rest of the class: it casts the stored activity to BaseActivity,
     * so the activity given to sdkInitialize must be one. It then sends a screen-view hit named
     * name through the app tracker.
     */
    protected void TrackerScreen(String name) {
        BaseActivity activity = (BaseActivity) mActivity;
        Tracker mTracker = activity.getTracker(BaseActivity.TrackerName.APP_TRACKER);

        // [START screen_view_hit]
        mTracker.setScreenName(name);
        mTracker.send(new HitBuilders.AppViewBuilder().build());
        // [END screen_view_hit]
    }
}
