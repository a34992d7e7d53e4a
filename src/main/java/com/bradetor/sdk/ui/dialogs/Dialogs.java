/*
 * Static helpers that link a game to Facebook sharing, invites and a fan-page like popup, to
 * Firebase user properties, and to an in-app purchase flow. State is passed through globals.
 * Config, event config, user and the cached package list come from Constants, and callbacks are
 * handed to other screens through static fields on AppSDK and PaymentIAPActivity. A purchase
 * starts in showPaymentByPackage; if no package list is cached, it calls getListUnitPackage, whose
 * response stores the list and then fires a callback that calls showPaymentByPackage again. Signed
 * values are HMAC-SHA256 digests keyed with AppSDK.KeyStringToHmacDigest over fields joined
 * without separators, always ending with a time string from DateTimeUtils.datetimeLogin.
 */
package com.bradetor.sdk.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.LikeView;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.bradetor.sdk.AppSDK;
import com.bradetor.sdk.R;
import com.bradetor.sdk.bl.Constants;
import com.bradetor.sdk.bl.connection.CallBackDone;
import com.bradetor.sdk.bl.connection.ConnectionStrings;
import com.bradetor.sdk.bl.objects.BaseDataResponse;
import com.bradetor.sdk.bl.objects.ListPackageItemToBuy;
import com.bradetor.sdk.bl.objects.PackageItem;
import com.bradetor.sdk.bl.objects.ResultWithErrorResponese;
import com.bradetor.sdk.bl.queries.JsonAPIQueries;
import com.bradetor.sdk.bl.queries.QueriesAPI;
import com.bradetor.sdk.bl.queries.QueriesConstants.KUL_CARD;
import com.bradetor.sdk.bl.queries.QueriesConstants.KUL_CONFIG;
import com.bradetor.sdk.bl.queries.QueriesConstants.KUL_TRANSFER;
import com.bradetor.sdk.bl.queries.QueriesConstants.KUL_USER_LOGIN;
import com.bradetor.sdk.bl.queries.QueriesConstants.KUL_XU;
import com.bradetor.sdk.bl.utils.DataEncryption;
import com.bradetor.sdk.bl.utils.DateTimeUtils;
import com.bradetor.sdk.ui.activities.PaymentIAPActivity;
import com.bradetor.sdk.ui.activities.SocialsActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * The public entry points are static and take their own Activity or Context, so the instance built
 * by the constructor is not needed to call them.
 */
public class Dialogs {

    /**
     * These are the extra keys under which showPaymentByPackage puts its values on the purchase
     * intent; code reading that intent has to use the same strings.
     */
    public static String Label_OtherString = "otherString";
    public static String Label_PackageID = "PackageID";
    public static String Label_RoleID = "RoleID";
    public static String Label_SKU_ITEM = "SKU_ITEM";
    public static String Label_currentOderID = "currentOderID";
    public static String Label_serverID = "serverID";
    private static PackageItem buyItemTemp;

    Context mContext;
    //dialog
    private static Dialog dialogBuyItem;
    public Dialogs(Context context) {
        mContext = context;
    }

    //region Message Share

    public static void fbSharePhotoContent(Activity activity, FacebookCallback<Sharer.Result> facebookCallback, CallbackManager callbackManager, Bitmap image) {
        // The bitmap is wrapped in a single SharePhoto, so the content always holds exactly one
        // photo.
        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(image)
                .build();
        SharePhotoContent sharePhotoContent = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();
        ShareDialog shareDialog = new ShareDialog(activity);

        shareDialog.registerCallback(callbackManager, facebookCallback);
        // If photo sharing cannot be shown, the method only logs, and facebookCallback is never
        // invoked for this call.
        if (ShareDialog.canShow(SharePhotoContent.class)) {
            shareDialog.show(sharePhotoContent);
        } else {
            Log.d("Activity", "you cannot share photos :(");
        }

    }

    public static void sharingGame(Activity activity, FacebookCallback<Sharer.Result> facebookCallback, CallbackManager callbackManager) {
        ShareDialog shareDialog = new ShareDialog(activity);

        // The link defaults to the urlGame string resource and is replaced by the event config's
        // FBShare value only when both the event config and that value are present.
        String currentLink = activity.getString(R.string.urlGame);
        if (Constants.mConfigEvent != null &&  Constants.mConfigEvent.r.FacebookEvent.FBShare != null){
            currentLink = Constants.mConfigEvent.r.FacebookEvent.FBShare;
        }
        shareDialog.registerCallback(callbackManager, facebookCallback);
        // FEED mode asks the share dialog for the feed style. No canShow check is made here,
        // unlike the photo share.
        shareDialog.show(new ShareLinkContent.Builder().setContentUrl(Uri.parse(currentLink)).build(), ShareDialog.Mode.FEED);

    }

    //endregion

    //region Invite by facebook
    /**
     * Static Link Invite
     *
     * @param activity
     * @param urlLaunch
     * @param argumentString
     */
    private static void inviteStaticLink(Activity activity, String urlLaunch, String argumentString) {
        // When AppInviteDialog cannot be shown, nothing happens and the caller gets no signal.
        if (AppInviteDialog.canShow()) {


            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl(urlLaunch)
                    .setPreviewImageUrl(argumentString)
                    .build();
            AppInviteDialog.show(activity, content);
        }
    } //==> not use

    /**
     * Invite to Game
     *
     * @param activity
     * @param apParamName
     * @param apParamValue
     * @param characterID
     * @param other
     * @param fbID
     * @param serverID
     * @param mCallback
     * @param mCallbackManager
     */
    public static void inivtePlayGameTogether(Activity activity, String apParamName, String apParamValue, String characterID, String other, String fbID, String serverID, FacebookCallback<AppInviteDialog.Result> mCallback, CallbackManager mCallbackManager) {
        // Link parameters: Ref = user id, FBID = Facebook user id, Other = client game value,
        // RoleID = game character, Time = login time, ServerID = game server,
        // Sign = HMAC-SHA256 of user id, FBID, RoleID, ServerID and Time
        String currentLink = "https://fb.me/APP_LINK_ID";
        // The default preview image is used unless the event config supplies FBInviteImage.
        String currentImage = "https://static.example/game/images/gameevent/20170128/gameeventcover_ef743049eb8e6a1030fc6723743ba1d9_720x350.jpg";
        // hasEvent guards both overrides, but each is applied on its own, so the link can come
        // from config while the image stays at the default, or the other way round.
        boolean hasEvent = Constants.mConfigEvent != null && Constants.mConfigEvent.r.FacebookEvent != null;
        if(hasEvent && Constants.mConfigEvent.r.FacebookEvent.FBInvite != null)
            currentLink = Constants.mConfigEvent.r.FacebookEvent.FBInvite;
        if(hasEvent && Constants.mConfigEvent.r.FacebookEvent.FBInviteImage != null)
            currentImage = Constants.mConfigEvent.r.FacebookEvent.FBInviteImage;

        // The time is read once and used both in the signed string and in the Time parameter, so
        // the receiver of the link can rebuild the same string from the URL values.
        String time = DateTimeUtils.datetimeLogin(Calendar.getInstance());
        // The empty-string joins force string concatenation in the order UserID, fbID,
        // characterID, serverID, time, with no separators. For example, UserID 12, fbID "34",
        // characterID "5" and serverID "7" give "123457" followed by the time. The other value is
        // not part of the signed string.
        String signString = Constants.getmUser().UserID + "" + fbID + "" + characterID + "" + serverID + time;
        String signReal = DataEncryption.hmacDigest(signString, AppSDK.KeyStringToHmacDigest, "HmacSHA256");

        // The query adds Other between FBID and RoleID and puts Sign last. Each value is appended
        // exactly as given.
        String urlLaunch = currentLink + "/?Ref=" + Constants.getmUser().UserID + "&FBID=" + fbID + "&Other=" + other + "&RoleID=" + characterID + "&Time=" + time + "&ServerID=" + serverID + "&Sign=" + signReal;

        // The invite URL and signature are built even when the dialog cannot be shown; in that
        // case they are discarded and mCallback is not called.
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl(urlLaunch)
                    .setPreviewImageUrl(currentImage)
                    .build();
            // Invites sent through this instance report to mCallback through mCallbackManager,
            // unlike the static show used in inviteStaticLink.
            AppInviteDialog appInviteDialog = new AppInviteDialog(activity);

            appInviteDialog.registerCallback(mCallbackManager, mCallback);
            appInviteDialog.show(content);

        }


    }

    //endregion

    //region Invite Friends of user

    /**
     * Send Request Game - Invite Friend to game
     *
     * @param activity
     * @param title
     * @param message
     * @param roleID
     * @param other
     * @param objectID
     * @param mCallback
     * @param mCallbackManager
     */
    public static void inviteFriendGame(Activity activity, String title, String message, String roleID, String other, String objectID, FacebookCallback<GameRequestDialog.Result> mCallback, CallbackManager mCallbackManager) {
        // When the request dialog cannot be shown, the method returns silently and mCallback is
        // not called.
        if (GameRequestDialog.canShow()) {
            GameRequestDialog requestDialog = new GameRequestDialog(activity);

            requestDialog.registerCallback(mCallbackManager, mCallback);
            // Only the message and title are set on the request; no recipients or object id are
            // attached.
            GameRequestContent content = new GameRequestContent.Builder()
                    .setMessage(message)
                    .setTitle(title)
                    .build();
            requestDialog.show(content);
        }
    }
    //endregion

    //region Set User Game Info
    public static void setUserGameInfo(Activity activity, String appPrefix, String characterID, String userLevel, String serverID, String serverName) {

        // The values are kept in static AppSDK fields, so any later reader sees the most recent
        // call; each call overwrites all four.
        AppSDK.GameInfo_ServerID = serverID;
        AppSDK.GameInfo_UserLevel = userLevel;
        AppSDK.GameInfo_ServerName = serverName;
        AppSDK.GameInfo_UserCharcter = characterID;
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        // The property name joins prefix, character, server id and server name with underscores,
        // and the value is the level. For example, "abc", "R1", "S2" and "Alpha" with level "10"
        // set "abc_R1_S2_Alpha" to "10". A new character or server creates a new property rather
        // than updating an old one.
        firebaseAnalytics.setUserProperty(appPrefix + "_" + characterID + "_" + serverID + "_" + serverName, userLevel);

    }
    //endregion

    //region Like Fanpage

    /**
     * isLogin FB ?
     *
     * @return
     */
    public static boolean isLoggedIn() {
        // This only checks that a current token object exists; it does not look at its expiry or
        // permissions.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null;
    }

    public static void showSocialEvents(Activity activity,String roleID, String serverID,String other, CallBackDone callbackDone){

        Intent intentSocial = new Intent(activity, SocialsActivity.class);
        // The same callback goes into two static fields before SocialsActivity starts. A second
        // call to this method replaces both, so only the latest caller is notified.
        AppSDK.callBackSDKEvent = callbackDone;
        AppSDK.callbackDoneAfterDoneEvent = callbackDone;
        intentSocial.putExtra("RoleID", roleID);
        intentSocial.putExtra("ServerID", serverID);
        intentSocial.putExtra("Other", other);
        activity.startActivity(intentSocial);

    }

    /**
     * Like Fanpage
     *
     * @param activity
     * @param callbackDoneAfterDone
     */
    public static Dialog likeFanpageFacebook(final Activity activity, final CallBackDone callbackDoneAfterDone)
    {

        // This returns null and shows nothing until the config has been loaded, so callers must
        // handle a null dialog.
        if (Constants.mConfig == null)
            return null;

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The window is asked for full screen before the content is set. The same size is applied
        // again through lp after show.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        dialog.setCancelable(true);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.popup_liked);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // lp starts as a copy of the current window attributes, so only width and height differ
        // when it is written back.
        lp.copyFrom(dialog.getWindow().getAttributes());

        Rect displayRectangle = new Rect();
        Window window = dialog.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        TextView txtNoteRed = (TextView)dialog.findViewById(R.id.txtNoteRed);
        if(isLoggedIn())
        {
            txtNoteRed.setVisibility(View.GONE);
        }else
        {
            txtNoteRed.setVisibility(View.GONE);
        }

        // Tapping the like view just dismisses the dialog; callbackDoneAfterDone is only reached
        // through the OK button.
        final LikeView likeView = (LikeView)dialog.findViewById(R.id.likeView);
        likeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button btnOK = (Button)dialog.findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    // The callback always receives null and runs before dismiss, so
                    // callbackDoneAfterDone must be non-null when the user presses OK.
                    callbackDoneAfterDone.callBackFinishWithResult(null);
                    dialog.dismiss();

            }
        });


        // The liked object is the page named by the like_fanpageurl string resource, shown as a
        // box with the count inline.
        likeView.setObjectIdAndType(
                activity.getString(R.string.like_fanpageurl),
                LikeView.ObjectType.PAGE);

        likeView.setLikeViewStyle(LikeView.Style.BOX_COUNT);
        likeView.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.INLINE);

        //tracking
        TrackerScreen(activity, "Like Fanpage");

        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;

        // The transparent background and the full-size lp are applied to the window after show, on
        // the dialog as displayed.
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setAttributes(lp);

        return dialog;
    }
    //endregion

    //region Dialog Buy Card
    public static void showPaymentByPackage(Activity mActivity, CallBackDone callBackDone, String packageID, String orderID, String serverID, String other, String characterID) {
        // With no logged-in user, the method returns without starting anything and callBackDone is
        // never called.
        if (Constants.getmUser() == null) {
            return;
        }

        if (Constants.listPackageItemToBuy != null) {

            // The callback is handed over through a static field before the activity starts; a
            // later purchase call overwrites it.
            PaymentIAPActivity.callBackDoneBuyItem = callBackDone;

            Intent intentWebView = new Intent(mActivity, PaymentIAPActivity.class);
            intentWebView.putExtra(Label_PackageID, packageID);
            intentWebView.putExtra(Label_currentOderID, orderID);
            intentWebView.putExtra(Label_serverID, serverID);
            intentWebView.putExtra(Label_OtherString, other);
            intentWebView.putExtra(Label_RoleID, characterID);


            // The scan runs over the whole list without breaking early, so if package ids repeat,
            // the last match wins.
            PackageItem packageItem = null;
            for(int i=0;i < Constants.listPackageItemToBuy.r.size(); i++){
                if(Constants.listPackageItemToBuy.r.get(i).packageID.equals(packageID)){
                    packageItem = Constants.listPackageItemToBuy.r.get(i);
                }
            }
            // For an unknown packageID, no activity starts and callBackDone is not called, so the
            // caller gets no result.
            if(packageItem != null){
                intentWebView.putExtra(Label_SKU_ITEM, packageItem.iap_pid);
                mActivity.startActivity(intentWebView);
            }

        } else {

            // The listener below drives the second pass through this method once the package list
            // request returns.
            CallBackDone cb = new CallBackDone(mActivity);

            cb.setMyTaskCompleteListener(new CallBackDone.OnTaskComplete() {
                @Override
                public void setMyTaskComplete(JSONObject result) {
                    // This re-enters the method with the same arguments once the package list
                    // request finishes, only if the fetch stored a list in
                    // Constants.listPackageItemToBuy; a failed fetch ends here.
                    if (Constants.listPackageItemToBuy != null)
                        showPaymentByPackage(mActivity, callBackDone, packageID, orderID, serverID, other, characterID);
                }
            });

            //get list package
            getListUnitPackage(mActivity, Constants.getmUser().AccessToken, cb);
        }
    }

    private static void getListUnitPackage(Context mContext, String tokenString, CallBackDone callBackDonePayment) {
        // The listener set on cb does the parsing and caching before handing the raw result to
        // callBackDonePayment.
        JsonAPIQueries apiQueries = new JsonAPIQueries();
        final CallBackDone cb = new CallBackDone(mContext);

        final Context context = mContext;
        final CallBackDone callBackDoneTransfer = callBackDonePayment;

        cb.setMyTaskCompleteListener(new CallBackDone.OnTaskComplete() {
            @Override
            public void setMyTaskComplete(JSONObject resultRequest) {
                if (resultRequest != null) {
                    // EC is always overwritten from the parsed e field. The -1 only stands until
                    // that parse runs.
                    int EC = -1;
                    // cast data
                    Gson gson = new Gson();
                    // The body is parsed twice: first as BaseDataResponse to read the error code
                    // e, then as the type that matches that code.
                    BaseDataResponse baseDataResponse = gson.fromJson(resultRequest.toString(), BaseDataResponse.class);
                    EC = baseDataResponse.e;
                    if (EC == 0) {
                        ListPackageItemToBuy listPackageItemToBuy = gson.fromJson(resultRequest.toString(), ListPackageItemToBuy.class);
                        // A success code with no package array returns here without storing
                        // the list or calling callBackDoneTransfer, so the caller's listener is
                        // not run for that response.
                        if (listPackageItemToBuy != null && listPackageItemToBuy.r == null)
                        {
                            return;
                        }
                        // Caching the list globally lets later showPaymentByPackage calls skip
                        // this request until Constants.listPackageItemToBuy is replaced.
                        Constants.listPackageItemToBuy = listPackageItemToBuy;
                    } else {
                        // cast data
                        ResultWithErrorResponese dataNullResponese = gson.fromJson(resultRequest.toString(), ResultWithErrorResponese.class);
                        // On a non-zero code, the r field of the error body is shown as a toast
                        // and the cached list is left unchanged.
                        Toast.makeText(context, dataNullResponese.r, Toast.LENGTH_LONG).show();
                    }
                }
                // This runs for a null result and for error codes too, so the caller's listener
                // must check the cached list or the result itself.
                callBackDoneTransfer.callBackFinishWithResult(resultRequest);

            }
        });


        // The name-value list is wrapped as the single element of lstParameter, which is the shape
        // passed to apiQueries.login.
        List<Object> lstParameter = new ArrayList<Object>();
        List<NameValuePair> lst = new ArrayList<NameValuePair>();
        lst.add(new BasicNameValuePair(KUL_XU.AccessToken, tokenString));
        lst.add(new BasicNameValuePair(KUL_XU.AppKey, AppSDK.appKey));

        Calendar calendar = Calendar.getInstance();
        String currentTime = DateTimeUtils.datetimeLogin(calendar);
        lst.add(new BasicNameValuePair(KUL_USER_LOGIN.Time, currentTime));
        lst.add(new BasicNameValuePair(KUL_CONFIG.ClientOS, KUL_CONFIG.Android_OS));
        //Get DeviceID
        lst.add(new BasicNameValuePair(KUL_CARD.DeviceID, AppSDK.DeviceID));

        // The signed string is the access token followed by the time. datetimeLogin is called
        // again on the same calendar, so it gives the same text as currentTime. For example, token
        // "abc" and time T sign "abc" followed by T.
        String signString = tokenString + DateTimeUtils.datetimeLogin(calendar);
        String signReal = DataEncryption.hmacDigest(signString, AppSDK.KeyStringToHmacDigest, "HmacSHA256");
        lst.add(new BasicNameValuePair(KUL_USER_LOGIN.Sign, signReal));

        // The list URL comes from the loaded config when there is one, and otherwise from
        // ConnectionStrings.
        lstParameter.add(lst);
        //request package list
        if (Constants.mConfig != null)
            apiQueries.login(Constants.mConfig.r.URLKulXuList, lstParameter, cb);
        else
            apiQueries.login(ConnectionStrings.API_KulXuList(mContext), lstParameter, cb);
    }

    /**
     * Get wallet of user's
     *
     * @param callBackDone
     */
    private static void getWallet(CallBackDone callBackDone) {
        // Without a logged-in user, no request is made and callBackDone is never called.
        if (Constants.getmUser() == null) {
            return;
        }

        Calendar calendar = Calendar.getInstance();
        String currentTime = DateTimeUtils.datetimeLogin(calendar);

        // The time is taken from the current calendar just before the wallet query is sent.
        QueriesAPI.getWallet(callBackDone, Constants.getmUser().AccessToken, AppSDK.appKey, currentTime);
    }

    /**
     * connectPayment
     * get transfer info
     *
     * @param callBackDone
     * @param packageID
     * @param orderID
     * @param serverID
     * @param other
     */
    private static void connectPayment(CallBackDone callBackDone, String packageID, String orderID, String serverID, String other) {
        // A logged-in user is required here, because Constants.getmUser() is dereferenced without
        // a check.
        List<Object> lstParameter = new ArrayList<Object>();
        List<NameValuePair> lst = new ArrayList<NameValuePair>();
        lst.add(new BasicNameValuePair(KUL_XU.AccessToken, Constants.getmUser().AccessToken));
        lst.add(new BasicNameValuePair(KUL_XU.AppKey, AppSDK.appKey));

        Calendar calendar = Calendar.getInstance();
        String currentTime = DateTimeUtils.datetimeLogin(calendar);
        lst.add(new BasicNameValuePair(KUL_CONFIG.OrderID, orderID));
        lst.add(new BasicNameValuePair(KUL_CONFIG.ServerID, serverID));
        lst.add(new BasicNameValuePair(KUL_CONFIG.Package, packageID));
        lst.add(new BasicNameValuePair(KUL_USER_LOGIN.ClientOS, AppSDK.clientOS));
        lst.add(new BasicNameValuePair(KUL_USER_LOGIN.ClientIP, AppSDK.clientIP));
        lst.add(new BasicNameValuePair(KUL_TRANSFER.Other, other));
        lst.add(new BasicNameValuePair(KUL_USER_LOGIN.Time, currentTime));

        // The signature covers only access token, orderID and time. Server, package, client fields
        // and other are sent but not signed.
        String signString = Constants.getmUser().AccessToken + orderID + currentTime;
        String signReal = DataEncryption.hmacDigest(signString, AppSDK.KeyStringToHmacDigest, "HmacSHA256");
        lst.add(new BasicNameValuePair(KUL_USER_LOGIN.Sign, signReal));
        lstParameter.add(lst);
        //submit payment
        if (Constants.mConfig != null) {
            // The request is sent only when the config is loaded; otherwise callBackDone never
            // fires.
            QueriesAPI.submitPaymentGame(lstParameter, callBackDone);
        }
    }

    //region Tracking
    private static void trackingPrice(Activity activity, String transactionId, String productItemID, float itemPrice, String appName) {
        HitBuilders.ScreenViewBuilder builder = null;
        // The product is recorded with a quantity of 1, so the item price equals the transaction
        // revenue set below.
        Product product = new Product()
                .setId(productItemID)
                .setName(productItemID)
                .setCategory("TELCO")
                .setBrand(appName)
                .setVariant("black")
                .setPrice(itemPrice)
                .setQuantity(1);

        // Revenue is the single item price, and tax and shipping are fixed at zero. For example,
        // an item priced 2.5 gives revenue 2.5.
        ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE)
                .setTransactionId(transactionId)
                .setTransactionAffiliation(appName + " TellCo IAP")
                .setTransactionRevenue(itemPrice) // Total transaction value (incl. tax and shipping)
                .setTransactionTax(0.0)
                .setTransactionShipping(0.0);
        builder = new HitBuilders.ScreenViewBuilder()
                .addProduct(product)
                .setProductAction(productAction);

    }

    private static void TrackerScreen(Activity activity, String screenName) {

    }


    //endregion

            //endregion

}
