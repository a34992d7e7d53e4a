package com.bradetor.sdk.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bolts.AppLinks;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;
import com.joanzapata.iconify.widget.IconTextView;
import com.bradetor.sdk.AppSDK;
import com.bradetor.sdk.R;
import com.bradetor.sdk.bl.Constants;
import com.bradetor.sdk.bl.connection.CallBackDone;
import com.bradetor.sdk.bl.connection.ConnectionStrings;
import com.bradetor.sdk.bl.gcm.RegistrationIntentService;
import com.bradetor.sdk.bl.messenger.Errors;
import com.bradetor.sdk.bl.objects.AccountCache;
import com.bradetor.sdk.bl.objects.AccountListObject;
import com.bradetor.sdk.bl.objects.BaseDataResponse;
import com.bradetor.sdk.bl.objects.ConfigDataResponse;
import com.bradetor.sdk.bl.objects.EventConfig;
import com.bradetor.sdk.bl.objects.LoginDataResponse;
import com.bradetor.sdk.bl.objects.ResultWithErrorResponese;
import com.bradetor.sdk.bl.objects.UserDefaults;
import com.bradetor.sdk.bl.objects.UserLoginFastResponse;
import com.bradetor.sdk.bl.objects.UserResponse;
import com.bradetor.sdk.bl.queries.JsonAPIQueries;
import com.bradetor.sdk.bl.queries.QueriesAPI;
import com.bradetor.sdk.bl.queries.QueriesConstants;
import com.bradetor.sdk.bl.utils.DataEncryption;
import com.bradetor.sdk.bl.utils.DateTimeUtils;
import com.bradetor.sdk.bl.utils.ViewAnimationUtils;
import com.bradetor.sdk.ui.dialogs.SimpleAlertDialog;
import com.bradetor.sdk.ui.views.NavigationBarDialog;
import com.bradetor.sdk.ui.views.snipper.NiceSpinner;
import com.onesignal.OneSignal;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * The helpers getBusyIndicator, showToastMessage, TrackerScreen, TrackerEventFailAction and
 * getActivity are not declared in this class; they are inherited through BaseActivity.
 * Implementing OnConnectionFailedListener lets initFireBase pass this activity to
 * enableAutoManage, so Google client connection failures arrive in onConnectionFailed.
 */
public class KullSDKActivity extends BaseActivity implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code for the Google sign-in intent. onActivityResult sends results with this code to
     * Google result parsing and every other code to the Facebook CallbackManager, so no other
     * activity launched from here may reuse 9002.
     */
    private static final int RC_SIGN_IN = 9002;

    private FirebaseAuth.AuthStateListener mAuthListener;

    /**
     * Built in initFireBase and read by signIn. With enableAutoManage the client connects and
     * disconnects along with this activity's lifecycle. Because onCreate calls initFireBase before
     * initAction attaches the Google click listeners, the client exists before any tap can reach
     * signIn.
     */
    private GoogleApiClient mGoogleApiClient;

    /**
     * Created in onCreate before initAction registers the LoginManager callback on it. Facebook
     * login results reach that callback only because onActivityResult forwards every non-Google
     * request code here.
     */
    CallbackManager callbackManager;
    /**
     * Result code passed to setResult by finishWithResult. This static field hides the platform's
     * Activity.RESULT_OK inside this class, so callers reading this activity's result must compare
     * against 10, not against the platform constant.
     */
    public static int RESULT_OK = 10;


    private static final String TAG = "KULSDKActivity";
    private Activity mActivity;

    /**
     * Listens on the local broadcast "registrationComplete". It is created in registerGCM,
     * registered by registerReceiver and unregistered in onPause.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Tracks whether the receiver is currently registered with LocalBroadcastManager.
     * registerReceiver checks it so the receiver is never added twice; onCreate registers it once,
     * and the first onResume then finds the flag already set.
     */
    private boolean isReceiverRegistered = false;
    /**
     * Unregistering on pause and clearing the flag lets the next onResume register the receiver
     * again, so broadcasts are only handled while the screen is in front.
     */
    @Override
    public void onPause() {
        super.onPause();
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        isReceiverRegistered = false;
    }
    /**
     * getIncomeParram runs on every resume, so an app-link intent is read again each time the
     * activity returns to the front. Because the referrer is stored only when none exists,
     * re-reading an intent does not overwrite it.
     */
    @Override
    public void onResume() {
        super.onResume();
        getIncomeParram();
        registerReceiver();
    }

    /**
     * Subscribes to the "news" messaging topic and sets up Google sign-in to request an ID token
     * for the server client id held in resources, plus the email. Since getBtnSignInGoogle looks
     * up a view, this must run after setContentView, which is where onCreate calls it.
     */
    private void initFireBase(){
        FirebaseMessaging.getInstance().subscribeToTopic("news");
        Log.e(TAG, "Subscribed to news topic");
        Log.e(TAG, "InstanceID token: " + FirebaseInstanceId.getInstance().getToken());

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.requestIdToken))
                .requestEmail()
                .build();

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this /* FragmentActivity */, this /* OnConnectionFailedListener */)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        // Copies the scopes from the sign-in options onto the SignInButton view.
        getBtnSignInGoogle().setScopes(gso.getScopeArray());
    }

    private void getToken(final String email){
        getBusyIndicator().show();

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    final String SCOPE = "oauth2:https://www.googleapis.com/auth/plus.login"
                            + "https://www.googleapis.com/auth/plus.profile.emails.read";
                    return GoogleAuthUtil.getToken(mActivity, email, SCOPE);
                } catch (UserRecoverableAuthException userAuthEx) {
                    // Start the user recoverable action using the intent returned by
                    // getIntent()
                    startActivityForResult(userAuthEx.getIntent(), RC_SIGN_IN);
                    return "";
                } catch (Exception e) {
                    return "";
                }
            }

            @Override
            protected void onPostExecute(String token) {
                Log.e("--tokenGooglexxx", "token received: " + !"".equals(token));
            }

        }.execute();
    }

    /**
     * Each of these getters calls findViewById on every use instead of caching the view, so they
     * are only valid after setContentView and return views of the activity layout, not of the
     * popup dialogs.
     */
    private NavigationBarDialog getNavigationBar()
    {
        return ((NavigationBarDialog)findViewById(R.id.navBarAddHive));
    }

    private TextView getVersionText()
    {
        return ((TextView)findViewById(R.id.txtVersion));
    }

    private Button getForgetButton(){
        return (Button)findViewById(R.id.login_help);
    }

    private Button getSignupButton(){
        return (Button)findViewById(R.id.mSignup);
    }

    private IconTextView iconDropdown(){
        return (IconTextView)findViewById(R.id.iconDropdown);
    }

    private Button getLoginButton(){
        return (Button)findViewById(R.id.mLogin);
    }

    /**
     * Both orientations use the same id, but the resource boolean is_landscape chooses the cast:
     * in portrait the Facebook control is an ImageView (the target of the rotation animation in
     * initAction), in landscape a RelativeLayout.
     */
    private View getLoginFacebook()
    {
        if(!getResources().getBoolean(R.bool.is_landscape))
            return (ImageView)findViewById(R.id.btnLoginWithFacebok);
        else
            return (RelativeLayout)findViewById(R.id.btnLoginWithFacebok);
    }

    /**
     * Unlike getLoginFacebook, the id itself depends on orientation: btnLoginFacebook in landscape
     * and login_facebook_group in portrait. initAction gives both this view and getLoginFacebook's
     * view the same click listener.
     */
    private View getButtonFacebook()
    {
        if(getResources().getBoolean(R.bool.is_landscape))
            return findViewById(R.id.btnLoginFacebook);
        else
            return findViewById(R.id.login_facebook_group);
    }

    private SignInButton getBtnSignInGoogle()
    {
        return (SignInButton)findViewById(R.id.btn_sign_in);
    }

    private View getLoginGoogleIcon()
    {
        if(!getResources().getBoolean(R.bool.is_landscape))
            return findViewById(R.id.btnLoginWithGoogle);
        else
            return findViewById(R.id.btnLoginWithGoogle);
    }

    /**
     * In landscape this returns the same view as getLoginGoogleIcon, so initAction sets the same
     * Google listener on it twice; the second call replaces the first with an identical listener.
     */
    private View getLoginGoogle()
    {
        if(!getResources().getBoolean(R.bool.is_landscape))
            return (RelativeLayout)findViewById(R.id.login_google_group);
        else
            return (RelativeLayout)findViewById(R.id.btnLoginWithGoogle);
    }

    private Button getLoginFastButton(){
        return (Button)findViewById(R.id.mLoginFast);
    }

    private IconTextView getPassLookIcon(){return (IconTextView)findViewById(R.id.passLookIcon);}

    private EditText getLogin_UserName(){
        return (EditText)findViewById(R.id.mLogin_Username_input);
    }
    private NiceSpinner getLogin_UserName_List(){
        return (NiceSpinner)findViewById(R.id.mLogin_Username_DropList);
    }

    private EditText getLogin_Password(){
        return (EditText)findViewById(R.id.mLogin_Password_input);
    }
    private CheckBox getLogin_cbxRenember(){
        return (CheckBox)findViewById(R.id.mLogin_cbxRenember);
    }

    /**
     * Reads the push token stored under "TOKEN" in default shared preferences and returns null
     * when nothing has been stored yet. Every login and register request puts this value into its
     * DeviceToken pair, so a missing token goes out as a null value.
     */
    private String getTokenGCM(){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return sharedPreferences.getString("TOKEN", null);
    }

    /**
     * Request code for the Play Services error dialog that checkPlayServices shows.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Returns true only when Google Play Services reports SUCCESS. A user-resolvable error shows
     * the platform error dialog and returns false; any other error logs and calls finish(). That
     * finish() is the override below, which starts this activity again when no user is logged in.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
                        .show();
            } else {
                Log.e(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }

        return true;
    }


    /**
     * Registers mRegistrationBroadcastReceiver for "registrationComplete" only when the flag shows
     * it is not already registered. The receiver must be created first, which registerGCM does
     * before calling this.
     */
    private void registerReceiver(){
        if(!isReceiverRegistered) {
            LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                    new IntentFilter("registrationComplete"));
            isReceiverRegistered = true;
        }
    }

    /**
     * Creates the broadcast receiver, registers it, and then starts RegistrationIntentService, but
     * only when checkPlayServices succeeds. When the broadcast arrives, the receiver reads the
     * "sentTokenToServer" preference: if it is true it posts sendData to the handler, otherwise it
     * only logs.
     */
    private void registerGCM()
    {
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                SharedPreferences sharedPreferences =
                        PreferenceManager.getDefaultSharedPreferences(context);
                boolean sentToken = sharedPreferences.getBoolean("sentTokenToServer", false);

                if (sentToken) {
                    handler.post(sendData);
                } else {
                    Log.e("test","" +
                            "error");
                }
            }
        };

        registerReceiver();

        // Start IntentService to register this application with GCM.
        if (checkPlayServices()) {
            Intent intent = new Intent(KullSDKActivity.this, RegistrationIntentService.class);
            startService(intent);
        }
    }
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so sendData runs on the UI thread.
     */
    Handler handler = new Handler();
    /**
     * Reads the stored "TOKEN" preference and logs it. Any exception is caught and printed so it
     * does not escape the handler callback.
     */
    private final Runnable sendData = new Runnable(){
        @Override
        public void run(){
            try {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                String gcmToken = sharedPreferences.getString("TOKEN", null);
                Log.e(TAG, gcmToken);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * The order in this method matters. requestWindowFeature must come before setContentView, or
     * the platform throws. initOther registers the icon font before the layout with IconTextViews
     * is inflated. UserDefaults gets its context before initMenuBar reads saved accounts. The
     * view-dependent setup (initFireBase, initLayoutDialog, initMenuBar, initAction) follows
     * setContentView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the OneSignal push SDK with the application context.
        OneSignal.startInit(getApplicationContext()).init();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background together with initLayoutDialog's full-screen layout lets
        // the layout's own background show.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        callbackManager = CallbackManager.Factory.create();

        // Reports an AdWords conversion with the id and label from resources and a value of "0.00"
        // each time the activity is created.
        AdWordsConversionReporter.reportWithConversionId(this.getApplicationContext(),
                this.getString(R.string.adwords_conversionid), this.getString(R.string.adwords_label), "0.00", false);


        // UserDefaults receives the application context rather than the activity, so it keeps a
        // context that outlives this screen. It must be set before initMenuBar and getIncomeParram
        // read from it.
        UserDefaults.setContext(getApplicationContext());
        initAppsFlyer();
        initOther();
        setContentView(R.layout.activity_kull_sdk);
        initFireBase();
        initLayoutDialog();
        initMenuBar();
        registerGCM();
        TrackerScreen("Android_LoginScreen");
        initFontAwesome();
        initAction();
        // Constants.mConfig is static, so the config request goes out only when no earlier
        // instance in the process has loaded it. loadConfigFile throws NameNotFoundException only
        // when this app's own package info cannot be read; here that is printed and the screen
        // stays without config.
        if(Constants.mConfig == null) {
            try {
                loadConfigFile();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Launches the Google sign-in UI through mGoogleApiClient. The result comes back in
     * onActivityResult under RC_SIGN_IN.
     */
    private void signIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * The Facebook SDK LoginButton. In portrait, fbClick does not start login itself: it plays an
     * animation and then calls performClick on this button.
     */
    private LoginButton facebookLogin()
    {
        return (LoginButton)findViewById(R.id.login_button_facebook);
    }
    /**
     * For RC_SIGN_IN the sign-in result is parsed from the returned intent. On success the account
     * id and ID token are passed to loginWithGoogle, which signs them for the server; otherwise a
     * failure toast is shown. All other request codes go to callbackManager so the Facebook
     * callback in initAction can fire.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                GoogleSignInAccount acct = result.getSignInAccount();
                loginWithGoogle(acct.getId(), acct.getIdToken());
            }
            else {
                showToastMessage(getString(R.string.error_fail_googleLogin));
            }
        } else{
            // Pass the activity result back to the Facebook SDK
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
    /**
     * Guards the landscape Facebook path against a second login request while one is open. It is
     * set just before logInWithReadPermissions and cleared in all three callback outcomes:
     * success, cancel and error.
     */
    boolean isLoadingFB = false;
    /**
     * Attaches click handlers to every login control. The Facebook, password and quick-login
     * handlers share a gate: load the config if missing, then run isHaskey. Only the password and
     * Facebook handlers return after starting the config load, so the user must tap again once it
     * arrives.
     */
    private void initAction()
    {
        ((LoginButton) findViewById(R.id.login_button_facebook)).setPermissions(Arrays.asList("public_profile", "email"));
        // Initialize Facebook Login button
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                isLoadingFB = false;

                loginFacebook(loginResult.getAccessToken().getUserId(), loginResult.getAccessToken().getToken());
            }

            @Override
            public void onCancel() {
                isLoadingFB = false;
                Log.v("LoginActivity", "cancel");
            }

            @Override
            public void onError(FacebookException exception) {
                isLoadingFB = false;
                Log.v("LoginActivity", String.valueOf(exception.getCause()));
            }
        });

        // Shared by the Facebook group and icon. When there is no config it starts the
        // asynchronous config load and stops; a failure to read package info shows error code 3.
        // With config present it checks isHaskey and then starts login in the way the orientation
        // requires.
        View.OnClickListener fbClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Constants.mConfig == null){
                    try {
                        loadConfigFile();
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getBaseContext(),
                                Errors.getErrorWithCode(getBaseContext(), 3),
                                Toast.LENGTH_LONG).show();
                    }
                    return;
                }

                if (!isHaskey()) {
                    Toast.makeText(getActivity(), getString(R.string.hashkeyhack), Toast.LENGTH_LONG).show();
                    return;
                }

                // In portrait, the icon is rotated by ViewAnimationUtils, and login starts only
                // when the animation ends, by clicking the real LoginButton. Starting login before
                // the animation completes would cut the animation off.
                if (!getResources().getBoolean(R.bool.is_landscape)) {
                    Animation.AnimationListener AnimationEndRotationImage = new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            Log.e("userid-----------------", "xxxx");

                            facebookLogin().performClick();
                        }
                    };

                    ViewAnimationUtils.playAnimationRotationImage(
                            getLoginFacebook(),
                            AnimationEndRotationImage,
                            getActivity());
                } else{
                    // In landscape login starts directly with the same public_profile and email
                    // permissions as the LoginButton. isLoadingFB drops repeated taps until the
                    // callback clears it.
                    if(!isLoadingFB)
                    {
                        String[] fbPermission = {
                                "public_profile",
                                "email"
                        };
                        isLoadingFB = true;
                        LoginManager.getInstance().logInWithReadPermissions(KullSDKActivity.this, Arrays.asList(fbPermission));
                    }
                    }
            }
        };
        getButtonFacebook().setOnClickListener(fbClick);
        getLoginFacebook().setOnClickListener(fbClick);

        View.OnClickListener googleClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        };

        getLoginGoogle().setOnClickListener(googleClick);
        getLoginGoogleIcon().setOnClickListener(googleClick);
        // Only the landscape layout has the extra login_button_google view, so it is wired only
        // when is_landscape is true.
        if(getResources().getBoolean(R.bool.is_landscape))
            findViewById(R.id.login_button_google).setOnClickListener(googleClick);

        getForgetButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupForget();
            }
        });
        getSignupButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getSignupButton().setEnabled(false);
                showPopupRegister();
                getSignupButton().setEnabled(true);
            }
        });

        // Checks input before sending. Username and password must each be 6 to 32 characters
        // inclusive: a 5-character username such as "abcde" shows error_309, and a 33-character
        // password shows error_400. Only the MD5 of the password is sent, while the plain text
        // stays in the field, where loginWithKul reads it again on success to cache the account.
        View.OnClickListener LoginClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(Constants.mConfig == null){
                    try {
                        loadConfigFile();
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getBaseContext(),
                                Errors.getErrorWithCode(getBaseContext(), 3),
                                Toast.LENGTH_LONG).show();
                    }
                    return;
                }

                if (!isHaskey()) {
                    Toast.makeText(getActivity(), getString(R.string.hashkeyhack), Toast.LENGTH_LONG).show();
                    return;
                }

                String userName =  getLogin_UserName().getText().toString();
                String password =  getLogin_Password().getText().toString();

                if(userName.length() < 6 || userName.length() > 32){
                    Toast.makeText( getBaseContext(),
                            getBaseContext().getResources().getString(R.string.error_309),
                            Toast.LENGTH_LONG).show();
                    return;
                }

                if(password.length() < 6 || password.length() > 32){
                    Toast.makeText( getBaseContext(),
                            getBaseContext().getResources().getString(R.string.error_400),
                            Toast.LENGTH_LONG).show();
                    return;
                }

                password = DataEncryption.getMD5(password);


                loginWithKul(userName,password);
            }
        };
        getLoginButton().setOnClickListener(LoginClick);

        // The hash check runs before the config check here, and isHaskey returns true when mConfig
        // is null. Also, loginNow runs without waiting for the config load, so on a first tap the
        // request goes to the ConnectionStrings fallback URL.
        View.OnClickListener loginFastClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isHaskey()) {
                    Toast.makeText(getActivity(), getString(R.string.hashkeyhack), Toast.LENGTH_LONG).show();
                    return;
                }
                if(Constants.mConfig == null){
                    try {
                        loadConfigFile();
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }

                loginNow();
            }
        };
        getLoginFastButton().setOnClickListener(loginFastClick);


    }
    /**
     * Wraps the server JSON under the "results" extra, sets result code 10, and finishes. Every
     * success path sets Constants' user before calling this, so the overridden finish() does not
     * start the activity again.
     */
    private void finishWithResult(String result){
        Bundle conData = new Bundle();
        conData.putString("results", result);
        Intent intent = new Intent();
        intent.putExtras(conData);
        setResult(RESULT_OK, intent);
        finish();
    }
    /**
     * Timer behind the lockout dialog, shared by both lockout methods; it is nulled when the
     * countdown ends.
     */
    CountDownTimer countDownTimerToWaitLogin;
    /**
     * Consecutive failed password logins, ignoring timeouts (1229). From 5 failures on (count
     * above 4), loginWithKul shows the lockout dialog instead of sending, until the timer resets
     * this to 0.
     */
    private int loginFailCount = 0;
    /**
     * Consecutive failed quick logins. loginNow stops sending once this exceeds 4, and the
     * quick-login countdown resets it to 0.
     */
    private  int quickLoginFailCount = 0;
    /**
     * The single lockout dialog. Both countdown methods use this one field, so while either
     * countdown runs, a call to the other only shows the dialog that is already open.
     */
    AlertDialog alertDialog = null;

    /**
     * A null alertDialog means no countdown is running: the method creates the dialog and starts a
     * 30-second timer ticking every second. The "00:10" text is a placeholder that the first tick
     * replaces. Each tick formats minutes and the leftover seconds; for 25400 ms left, toMinutes
     * gives 0 and toSeconds gives 25, so the arguments are 0 and 25. When the timer finishes it
     * dismisses the dialog, clears the fields and resets loginFailCount, which allows sending
     * again.
     */
    private void showDialogCountimerForFailPassword(){
        if(alertDialog == null) {
            alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).create();
            alertDialog.setTitle(getBaseContext().getResources().getString(R.string.login_fail_pass_counttimer));
            alertDialog.setMessage("00:10");
            alertDialog.show();

            countDownTimerToWaitLogin = new CountDownTimer(30000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    KullSDKActivity.this.alertDialog.setMessage(String.format(getBaseContext().getResources().getString(R.string.login_fail_pass_counttimer_tryagain)
                            , TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
                }

                @Override
                public void onFinish() {
                    KullSDKActivity.this.alertDialog.dismiss();
                    alertDialog = null;
                    loginFailCount = 0;
                    countDownTimerToWaitLogin = null;
                }
            };


            countDownTimerToWaitLogin.start();
        } else{
            alertDialog.show();
        }
    }

    /**
     * Same 30-second countdown as showDialogCountimerForFailPassword, with its own title string.
     * Its onFinish resets quickLoginFailCount instead of loginFailCount, which lets loginNow send
     * again.
     */
    private void showDialogCountimerForFailRegisterFast(){
        if(alertDialog == null) {
            alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).create();
            alertDialog.setTitle(getBaseContext().getResources().getString(R.string.login_fail_pass_counttimer_a));
            alertDialog.setMessage("00:10");
            alertDialog.show();

            countDownTimerToWaitLogin = new CountDownTimer(30000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    KullSDKActivity.this.alertDialog.setMessage(String.format(getBaseContext().getResources().getString(R.string.login_fail_pass_counttimer_tryagain)
                            , TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
                }

                @Override
                public void onFinish() {
                    KullSDKActivity.this.alertDialog.dismiss();
                    alertDialog = null;
                    quickLoginFailCount = 0;
                    countDownTimerToWaitLogin = null;
                }
            };


            countDownTimerToWaitLogin.start();
        } else{
            alertDialog.show();
        }
    }

    /**
     * Opens a full-screen dialog that cannot be cancelled; its navigation bar's back item is the
     * way to close it. The window attributes are applied after show(), once the window is
     * attached. The submit button passes the typed username and the dialog itself to
     * submitForgotPass, so a successful reply can close the dialog.
     */
    private void showPopupForget()
    {
        final Dialog dialogForget = new Dialog(this);
        dialogForget.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogForget.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        dialogForget.setCancelable(false);
        dialogForget.setContentView(R.layout.popup_forgetpass);

        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();

        ((NavigationBarDialog)dialogForget.findViewById(R.id.navBarAddHive)).configMenuOnlyLeftMenu(getString(R.string.lbl_forgetpass),getString(R.string.awesomefont_back),
                new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogForget.dismiss();
            }
        });
        wmlp.copyFrom(dialogForget.getWindow().getAttributes());

        Window window = dialogForget.getWindow();
        Rect displayRectangle = new Rect();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        wmlp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        wmlp.height = LinearLayout.LayoutParams.MATCH_PARENT;
        dialogForget.show();
        dialogForget.getWindow().setAttributes(wmlp);
        dialogForget.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final EditText mUSerNameFogot = (EditText)dialogForget.findViewById(R.id.mUSerNameFogot);

        Button btnForgetPass = (Button)dialogForget.findViewById(R.id.btnForgetPass);


        btnForgetPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                submitForgotPass(mUSerNameFogot.getText().toString(), dialogForget);
            }
        });
    }

    /**
     * Signs userName plus the formatted time. Both the Time pair and the signature are built from
     * the same Calendar instance, so the time the server checks matches the time that was signed.
     * On e == 0 it shows label_forget and closes the dialog. Any other code shows the server's
     * message from ResultWithErrorResponese.r and tracks the code. A null reply is only tracked,
     * and the dialog stays open.
     */
    private void submitForgotPass(String userName, final Dialog dialogForget) {
        final ProgressDialog dialogProgess = ProgressDialog.show(this, "", "Please wait...", true);

        JsonAPIQueries queries = new JsonAPIQueries();
        CallBackDone myCallBackDone = new CallBackDone(null);

        myCallBackDone.setMyTaskCompleteListener(new CallBackDone.OnTaskComplete() {
            @Override
            public void setMyTaskComplete(JSONObject results) {

                dialogProgess.dismiss();
                if (results != null) {
                    Gson gson = new Gson();
                    BaseDataResponse response = gson.fromJson(results.toString(), BaseDataResponse.class);
                    if (response.e == 0) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.label_forget), Toast.LENGTH_LONG).show();
                        dialogForget.dismiss();
                    } else  {
                        Gson gsonTemp = new Gson();
                        ResultWithErrorResponese r = gsonTemp.fromJson(results.toString(), ResultWithErrorResponese.class);

                        Toast.makeText(getActivity(), r.r, Toast.LENGTH_LONG).show();
                        TrackerEventFailAction("Android_SubmitForgotFail_ErrorCode" + String.valueOf(response.e));
                    }
                } else {
                    TrackerEventFailAction("Android_SubmitForgotFail_NullErrorCode");
                }
            }
        });

        List<Object> request = new ArrayList<Object>();
        List<NameValuePair> dataPost = new ArrayList<NameValuePair>();

        dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_USER_LOGIN.UserName, userName));
        dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_USER_LOGIN.AppKey, AppSDK.appKey));
        Calendar now = Calendar.getInstance();
        dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_USER_LOGIN.Time, DateTimeUtils.datetimeLogin(now)));

        String signature = DataEncryption.hmacDigest(
                userName + DateTimeUtils.datetimeLogin(now),
                AppSDK.KeyStringToHmacDigest,
                "HmacSHA256");

        dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_USER_LOGIN.Sign, signature));

        request.add(dataPost);

        dialogProgess.show();

        // The lost-password URL comes from the config when loaded; otherwise ConnectionStrings
        // supplies it from resources.
        if (Constants.mConfig != null) {
            queries.login(Constants.mConfig.r.URLLostPassword, request, myCallBackDone);
        } else {
            queries.login(ConnectionStrings.API_LostPassword(getBaseContext()), request, myCallBackDone);
        }

        TrackerScreen("Submit Forgot Password");
    }

    /**
     * Builds the register dialog the same way as the forgot-password one. Checks run in a fixed
     * order: password length 6 to 32 (error 400), then username length 6 to 32 (error 309), then
     * that the confirmation matches (error 1003). Only the first failing check is reported. The
     * plain password goes to createUser, which hashes it.
     */
    private void showPopupRegister()
    {
        final Dialog dialogRegister = new Dialog(this);
        dialogRegister.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogRegister.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        dialogRegister.setCancelable(false);
        dialogRegister.setContentView(R.layout.popup_register);

        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();

        ((NavigationBarDialog)dialogRegister.findViewById(R.id.navBarAddHive)).configMenuOnlyLeftMenu(getString(R.string.ui_register_button_label),getString(R.string.awesomefont_back),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogRegister.dismiss();
                    }
                });
        wmlp.copyFrom(dialogRegister.getWindow().getAttributes());

        Window window = dialogRegister.getWindow();
        Rect displayRectangle = new Rect();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        wmlp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        wmlp.height = LinearLayout.LayoutParams.MATCH_PARENT;
        dialogRegister.show();
        dialogRegister.getWindow().setAttributes(wmlp);
        dialogRegister.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final EditText mRegister_Username_input = (EditText)dialogRegister.findViewById(R.id.mRegister_Username_input);
        final EditText mRegister_Password_input = (EditText)dialogRegister.findViewById(R.id.mRegister_Password_input);
        final EditText mRegister_Reconfirm_password_input = (EditText)dialogRegister.findViewById(R.id.mRegister_Reconfirm_password_input);

        final Button mRegister = (Button)dialogRegister.findViewById(R.id.mRegister);


        mRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String userPass = mRegister_Password_input.getText().toString();
                final String userName = mRegister_Username_input.getText().toString();
                String reuserPass = mRegister_Reconfirm_password_input.getText().toString();

                if (userPass.length() < 6 || userPass.length() > 32) {
                    Toast.makeText(getBaseContext(), Errors.getErrorWithCode(getBaseContext(),400), Toast.LENGTH_LONG).show();
                    return;
                }
                if (userName.length() < 6 || userName.length() > 32) {
                    Toast.makeText(getBaseContext(), Errors.getErrorWithCode(getBaseContext(),309), Toast.LENGTH_LONG).show();
                    return;
                }


                if (userPass.equals(reuserPass) == false) {
                    Toast.makeText(getBaseContext(), Errors.getErrorWithCode(getBaseContext(), 1003), Toast.LENGTH_LONG).show();
                    return;
                }

                createUser(userName, userPass, mRegister);
            }
        });
    }

    /**
     * Registers the FontAwesome module with Iconify. onCreate runs this before setContentView, so
     * IconTextViews in the layout can show the font's glyphs.
     */
    private void initOther(){

        Iconify.with(new FontAwesomeModule());
    }

    /**
     * Sets the user, password and eye glyphs on the three IconTextViews by resource id.
     */
    private void initFontAwesome() {
        setIconText(R.id.userNameIcon,R.string.awesomefont_user);
        setIconText(R.id.passIcon,R.string.awesomefont_pass);
        setIconText(R.id.passLookIcon,R.string.awesomefont_eyes);
    }

    private void setIconText(int res, int icon){
        ((IconTextView)findViewById(res)).setText(icon);
    }

    /**
     * Current state of the password visibility toggle; it flips on each tap of the eye icon.
     */
    private Boolean isShowPass = false;

    /**
     * Whether the saved-username dropdown is open. It is flipped by the dropdown icon and forced
     * to false when the spinner reports it was dismissed.
     */
    private Boolean isShowListUserName = false;
    /**
     * Sets the title and version label, wires the show-password toggle, and fills the
     * saved-account spinner. The spinner list is the cached usernames with a blank entry added at
     * index 0, so spinner position p maps to cached account p - 1. For example, accounts [alice,
     * bob] become ["", alice, bob]: choosing position 2 fills "bob" and the password of account 1,
     * while position 0 clears the password.
     */
    private void initMenuBar(){
        getNavigationBar().configNavBarWithTitle(getString(R.string.login));
        getVersionText().setVisibility(View.VISIBLE);


        View.OnClickListener showPassLook = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isShowPass = !isShowPass;

                // Switches the input type between visible and hidden password while keeping
                // TYPE_CLASS_TEXT, and swaps the eye icon to match.
                if (isShowPass == true) {
                    getPassLookIcon().setText(getString(R.string.awesomefont_eyes_slash));
                    getLogin_Password().setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                } else {
                    getPassLookIcon().setText(getString(R.string.awesomefont_eyes));
                    getLogin_Password().setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
            }
        };

        getPassLookIcon().setOnClickListener(showPassLook);
        // fill the saved user name list
        if(UserDefaults.getUsername() != null) {


            // Captured by the spinner listener and the prefill below, so both use the account list
            // as it was when the screen opened, even if saveNewAccount later replaces the stored
            // one.
            AccountListObject savedAccounts = UserDefaults.getListAccount();
            if (UserDefaults.getListAccount() != null) {
                final List<String> dataset = new LinkedList<>(UserDefaults.getListAccount().getListUserName());
                dataset.add(0,"");
                getLogin_UserName_List().attachDataSource(dataset);
                getLogin_UserName_List().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        getLogin_UserName().setText(dataset.get(position));

                        int index = position - 1;
                        if (index < 0) {
                            getLogin_Password().setText("");
                            return;
                        }
                        AccountCache accountCache = savedAccounts.getAccountCacheByPosition(index);
                        getLogin_Password().setText(accountCache.getPasswordDecrypt());

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                // When the spinner closes, by selection or by tapping outside, the open flag is
                // cleared and the icon set back to the down arrow, unless the spinner hides its
                // arrow.
                final NiceSpinner.OnDismissComplete dissmiss = new NiceSpinner.OnDismissComplete() {
                    @Override
                    public void setDismisComplete() {
                        isShowListUserName = false;
                        if(!getLogin_UserName_List().getHideArrow()) {
                            iconDropdown().setText(KullSDKActivity.this.getResources().getText(R.string.awesomefont_dropdown));
                        }
                    }
                };

                getLogin_UserName_List().setOnDismissCompleteListener(dissmiss);
                // The icon toggles the dropdown and swaps between the up and down arrow glyphs to
                // match the open state.
                iconDropdown().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isShowListUserName = !isShowListUserName;
                        if (isShowListUserName) {

                            iconDropdown().setText(KullSDKActivity.this.getResources().getText(R.string.awesomefont_dropup));
                            getLogin_UserName_List().showDropDown();
                        } else {
                            getLogin_UserName_List().dismissDropDown();
                            iconDropdown().setText(KullSDKActivity.this.getResources().getText(R.string.awesomefont_dropdown));
                        }

                    }
                });


                // Prefill needs at least one saved name (dataset size above 1). If an account
                // exists at position 1, the fields first get dataset entry 1 with account 0's
                // password; then the loop looks for the last used username
                // (UserDefaults.getUsername) and, if found at dataset index i, fills account i -
                // 1. With no account at position 1, it falls back to the stored username and
                // password, when both are non-null.
                if (dataset.size() > 1) {
                    if (savedAccounts.getAccountCacheByPosition(1) != null) {
                        String tempUserName = dataset.get(1);
                        getLogin_UserName().setText(tempUserName);
                        AccountCache accountCache = savedAccounts.getAccountCacheByPosition(0);
                        getLogin_Password().setText(accountCache.getPasswordDecrypt());

                        for (int index = 1; index < dataset.size(); index++) {
                            tempUserName = dataset.get(index);
                            if (tempUserName.equals(UserDefaults.getUsername())) {
                                getLogin_UserName().setText(tempUserName);
                                accountCache = savedAccounts.getAccountCacheByPosition(index - 1);
                                getLogin_Password().setText(accountCache.getPasswordDecrypt());
                                break;
                            }
                        }
                    } else {
                        if (UserDefaults.getPassword() != null && UserDefaults.getUsername() != null) {
                            getLogin_UserName().setText(UserDefaults.getUsername());
                            getLogin_Password().setText(UserDefaults.getPassword());
                        }
                    }
                }
            }
        }
        else{
            // No stored username yet, so "remember" starts checked.
            getLogin_cbxRenember().setChecked(true);
        }
    }

    private void initAppsFlyer(){
    }

    /**
     * When the launch intent carries an app-link target URL, its encoded query is stored as the
     * Facebook referrer, but only if none is stored, so the first referrer wins. Its ref, fbID,
     * appKey and other parameters are logged and toasted. Without a target URL, deferred app-link
     * data is fetched asynchronously; the final log line can therefore run before that callback
     * and show the earlier value.
     */
    private void getIncomeParram()
    {
        Intent intent = getIntent();

        Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(this, intent);
        if (targetUrl != null) {
            if(UserDefaults.getFacebookReferrer() == null){
                UserDefaults.setFacebookReferrer(targetUrl.getEncodedQuery());
            }
            String ref = targetUrl.getQueryParameter("ref");
            String fbId = targetUrl.getQueryParameter("fbID");
            String appKey = targetUrl.getQueryParameter("appKey");
            targetUrl.getQueryParameter("sign");
            String other = targetUrl.getQueryParameter("other");
            Log.e("getIncomeParram", "Referral Code: " + ref);
            Log.e("getIncomeParram", "Fb_id Code: " + fbId);
            Log.e("getIncomeParram", "appKey Code: " + appKey);
            Log.e("getIncomeParram", "other Code: " + other);
            Toast.makeText(this, "ref is" + ref, Toast.LENGTH_LONG).show();
            Toast.makeText(this, "fb_id is" + fbId, Toast.LENGTH_LONG).show();
            Toast.makeText(this, "appKey is" + appKey, Toast.LENGTH_LONG).show();
            Toast.makeText(this, "other is" + other, Toast.LENGTH_LONG).show();
        }
        else{
            AppLinkData.fetchDeferredAppLinkData(this, new AppLinkData.CompletionHandler() {
                @Override
                public void onDeferredAppLinkDataFetched(final AppLinkData appLinkData) {

                    if(appLinkData == null){

                        Log.e("appLinkData", "NULLLL: ");
                        return;
                    }
                    if(appLinkData.getRef() !=null) {
                        Log.e("appLinkData", "sign Code: " + appLinkData.getRef());
                    }

                    if(appLinkData.getRefererData() != null) {
                        Log.e("appLinkData2", "sign Code: " + appLinkData.getRefererData().toString());
                    }

                    // A deferred link with a target URI stores its encoded query. A link without
                    // one stores "" when nothing is set, and the request builders send that "" as
                    // a null RefFBInvite.
                    if(appLinkData.getTargetUri() != null) {
                        if(UserDefaults.getFacebookReferrer() == null){
                            String parramTemp = appLinkData.getTargetUri().getEncodedQuery();
                            UserDefaults.setFacebookReferrer(parramTemp);
                            Log.e("parramTemp", "sign Coetde: " + parramTemp);
                        }

                        Log.e("appLinkData1", "sign Coetde: " + appLinkData.getTargetUri().toString());
                    } else{
                        if(UserDefaults.getFacebookReferrer() == null){
                            UserDefaults.setFacebookReferrer("");
                        }
                    }

                }
            });
        }
        Log.e("getFacebookReferrer", "getFacebookReferrer: " + UserDefaults.getFacebookReferrer());
    }

    /**
     * Stretches the activity window to match the parent in both directions and centres it. The
     * attributes are copied, changed and set back, which makes the window manager apply them.
     */
    private void initLayoutDialog(){
        this.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        this.getWindow().getAttributes().gravity = Gravity.CENTER;

        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();

        wmlp.copyFrom(this.getWindow().getAttributes());

        Window window = this.getWindow();
        Rect displayRectangle = new Rect();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        wmlp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        wmlp.height = LinearLayout.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(wmlp);

    }

    /**
     * Clears AppSDK.isLoginShow on every finish. While Constants has no user, a new instance of
     * this activity is started, so closing the screen any other way brings the login back. The
     * success paths avoid this by setting the user before they finish.
     */
    @Override
    public void finish(){
        super.finish();
        AppSDK.isLoginShow = false;
        if (Constants.getmUser() == null) {
            Intent intent =  new Intent(this, KullSDKActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Exchanges the Facebook id and token for a session. The signature covers fbToken + fbId +
     * time. Each login builder fills RefFBInvite the same way: a stored non-empty referrer is sent
     * as is, while a missing or empty one is sent as a null value. The Reference pair is added
     * only when a referrer exists. If the config forces an update, the request is built but not
     * sent; the store alert appears instead.
     */
    private void loginFacebook(final String fbId, final String fbToken){
        TrackerEventFailAction("Login_Facebook_Submit");
        getBusyIndicator(getString(R.string.checking)).show();

        JsonAPIQueries queries = new JsonAPIQueries();

        CallBackDone myCallBackDone = new CallBackDone(getBaseContext());
        myCallBackDone.setMyTaskCompleteListener(new CallBackDone.OnTaskComplete() {
            @Override
            public void setMyTaskComplete(JSONObject results) {

                getBusyIndicator(getString(R.string.checking)).dismiss();
                // Logs out of the Facebook SDK session after any reply, so the next Facebook tap
                // starts a fresh login instead of reusing the token just exchanged.
                LoginManager.getInstance().logOut();

                if (results != null) {

                    TrackerEventFailAction("Login_Facebook_Success");

                    Gson gson = new Gson();
                    BaseDataResponse response = gson.fromJson(results.toString(), BaseDataResponse.class);
                    // On success the reply is parsed again as LoginDataResponse. Constants' user
                    // must be set before the lines below, since they read its AccessToken and
                    // finish() checks it. Then the wallet and package list load, the host callback
                    // receives the raw JSON, and the activity finishes with it.
                    if (response.e == 0) {
                        Gson gsonPackage = new Gson();
                        LoginDataResponse result = gsonPackage.fromJson(results.toString(), LoginDataResponse.class);

                        Constants.setmUser(result.r);

                        AppSDK.getWallet();

                        UserDefaults.setToken(Constants.getmUser().AccessToken);
                        QueriesAPI.getListUnitPackage(getActivity(), Constants.getmUser().AccessToken);

                        if (AppSDK.callBackLogin != null)
                            AppSDK.callBackLogin.callBackFinishWithResult(results);
                        finishWithResult(results.toString());
                    }
                    else {
                        // Code 1229 is only tracked as a timeout, with no toast. Other codes show
                        // the server's message from ResultWithErrorResponese.r.
                        if(response.e == 1229) {
                            TrackerEventFailAction("Login_Facebook_Timeout");
                        }
                        else {
                            TrackerEventFailAction("Login_Facebook_Failed");

                            LoginManager.getInstance().logOut();
                            Gson gsonTemp = new Gson();
                            ResultWithErrorResponese r = gsonTemp.fromJson(results.toString(), ResultWithErrorResponese.class);

                            Toast.makeText(getActivity(), r.r, Toast.LENGTH_LONG).show();
                        }
                        TrackerScreen("Login_Facebook_Failed");
                    }
                } else {
                    TrackerScreen("Login_Facebook_Failed");
                    TrackerEventFailAction("Login_Facebook_Failed");
                    Toast.makeText(getBaseContext(),
                            Errors.getErrorWithCode(getBaseContext(), 1),
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        List<Object> request = new ArrayList<Object>();
        List<NameValuePair> dataPost = new ArrayList<NameValuePair>();
        dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_FACEBOOK_LOGIN.FacebookAccessToken, fbToken));
        dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_FACEBOOK_LOGIN.FacebookID, fbId));
        dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_FACEBOOK_LOGIN.FBAppID, getString(R.string.facebook_app_id)));
        if (UserDefaults.getReferrer() != null) {
            dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_USER_LOGIN.Reference, UserDefaults.getReferrer()));
        }
        if (UserDefaults.getFacebookReferrer() != null) {
            if (UserDefaults.getFacebookReferrer().equals("")) {
                dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_USER_LOGIN.RefFBInvite, null));
            } else {
                dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_USER_LOGIN.RefFBInvite, UserDefaults.getFacebookReferrer()));
            }
        } else {
            dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_USER_LOGIN.RefFBInvite, null));
        }

        dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_USER_LOGIN.DeviceID,AppSDK.DeviceID));

        dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_USER_LOGIN.DeviceToken, getTokenGCM()));
        dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_FACEBOOK_LOGIN.ClientOS, AppSDK.clientOS));
        dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_FACEBOOK_LOGIN.AppKey, AppSDK.appKey));
        Calendar now = Calendar.getInstance();
        dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_FACEBOOK_LOGIN.Time, DateTimeUtils.datetimeLogin(now)));

        dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_CONFIG.VersionOS, getVersionNumber()));

        String signature = DataEncryption.hmacDigest(fbToken + fbId + DateTimeUtils.datetimeLogin(now), AppSDK.KeyStringToHmacDigest, "HmacSHA256");

        dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_FACEBOOK_LOGIN.Sign, signature));

        request.add(dataPost);

        if(Constants.mConfig != null && Constants.mConfig.r.IsForceUpdate == 1 ) {
            getBusyIndicator(getString(R.string.checking)).dismiss();
            showAlertToStore();
            return;
        }

        // Uses the Facebook token URL from the config when loaded, otherwise the ConnectionStrings
        // fallback.
        if (Constants.mConfig != null) {
            queries.login(Constants.mConfig.r.Facebook.FBURLAccessToken, request, myCallBackDone);
        } else {
            queries.login(ConnectionStrings.API_LoginByFacebook(getBaseContext()), request, myCallBackDone);
        }

        TrackerScreen("Android_LoginFacebook_Submit");

    }
    /**
     * Exchanges the Google account id and ID token for a session. The signature covers tokenGoogle
     * + idGoogle + time, and isLogin is sent as "1". Unlike the Facebook path, this needs the
     * config: without it the indicator is dismissed and the Google-failure toast appears instead
     * of a request.
     */
    private void loginWithGoogle(final String idGoogle, final String tokenGoogle) {
        TrackerScreen("Android_LoginGoogle");
        TrackerEventFailAction("Android_LoginGoogle_Submit");
        getBusyIndicator(getString(R.string.checking)).show();
        JsonAPIQueries queries = new JsonAPIQueries();

        CallBackDone myCallBackDone = new CallBackDone(this);

        myCallBackDone.setMyTaskCompleteListener(new CallBackDone.OnTaskComplete() {
            @Override
            public void setMyTaskComplete(JSONObject results) {

                getBusyIndicator(getString(R.string.checking)).dismiss();

                if (results != null) {

                    TrackerScreen("Android_LoginGoogle_Success");
                    TrackerEventFailAction("Android_LoginGoogle_Submit_Success");

                    Gson gson = new Gson();
                    BaseDataResponse response = gson.fromJson(results.toString(), BaseDataResponse.class);
                    // Same success sequence as loginFacebook: set the user first, then wallet,
                    // token, package list, host callback and finishWithResult.
                    if (response.e == 0) {
                        Gson gsonPackage = new Gson();
                        LoginDataResponse result = gsonPackage.fromJson(results.toString(), LoginDataResponse.class);

                        Constants.setmUser(result.r);

                        AppSDK.getWallet();

                        UserDefaults.setToken(Constants.getmUser().AccessToken);
                        QueriesAPI.getListUnitPackage(getActivity(), Constants.getmUser().AccessToken);

                        if (AppSDK.callBackLogin != null)
                            AppSDK.callBackLogin.callBackFinishWithResult(results);

                        finishWithResult(results.toString());
                    }
                    else {
                        if(response.e == 1229) {
                            TrackerEventFailAction("Login_Google_Timeout");
                        }
                        else {
                            TrackerEventFailAction("Login_Google_Failed");

                            LoginManager.getInstance().logOut();
                            Gson gsonTemp = new Gson();
                            ResultWithErrorResponese r = gsonTemp.fromJson(results.toString(), ResultWithErrorResponese.class);

                            Toast.makeText(getActivity(), r.r, Toast.LENGTH_LONG).show();
                        }
                        TrackerScreen("Login_Google_Failed");
                    }
                } else {
                    TrackerScreen("Android_CheckToken_Fail");
                    TrackerEventFailAction("Android_CheckToken_Submit_Fail_NullErrorCode");
                }
            }
        });

        List<Object> request = new ArrayList<Object>();
        List<NameValuePair> dataPost = new ArrayList<NameValuePair>();


        dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_USER_LOGIN.DeviceID, AppSDK.DeviceID));
        if (UserDefaults.getReferrer() != null) {
            dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_USER_LOGIN.Reference, UserDefaults.getReferrer()));
        }
        if (UserDefaults.getFacebookReferrer() != null) {
            if (UserDefaults.getFacebookReferrer().equals("")) {
                dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_USER_LOGIN.RefFBInvite, null));
            } else {
                dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_USER_LOGIN.RefFBInvite, UserDefaults.getFacebookReferrer()));
            }
        } else {
            dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_USER_LOGIN.RefFBInvite, null));
        }

        dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_USER_LOGIN.DeviceToken, getTokenGCM()));
        dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_USER_LOGIN.ClientOS, AppSDK.clientOS));
        dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_USER_LOGIN.AppKey, AppSDK.appKey));
        Calendar now = Calendar.getInstance();

        String time = DateTimeUtils.datetimeLogin(now);
        dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_USER_LOGIN.Time, time));
        dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_CONFIG.GoogleAccessToken, tokenGoogle));
        dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_CONFIG.GoogleID, idGoogle));
        dataPost.add(new BasicNameValuePair("isLogin", "1"));

        dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_CONFIG.VersionOS, getVersionNumber()));

        String signature = DataEncryption.hmacDigest(tokenGoogle + idGoogle + time, AppSDK.KeyStringToHmacDigest, "HmacSHA256");

        dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_USER_LOGIN.Sign, signature));

        request.add(dataPost);

        if(Constants.mConfig != null && Constants.mConfig.r.IsForceUpdate == 1 ) {
            getBusyIndicator(getString(R.string.checking)).dismiss();
            showAlertToStore();
            return;
        }

        getBusyIndicator(getString(R.string.checking)).show();
        if (Constants.mConfig != null) {
            queries.login(Constants.mConfig.r.GoogleURLAccessToken, request, myCallBackDone);
        } else {
            getBusyIndicator(getString(R.string.checking)).dismiss();
            showToastMessage(getString(R.string.error_fail_googleLogin));
        }
    }

    /**
     * Sends a username and MD5 password signed over userName + passwordMd5 + time. Sending is
     * blocked while loginFailCount is above 4. For example, after four failures the fifth attempt
     * still goes out; if it fails too, the count becomes 5 and the lockout dialog opens, and
     * further taps just show it again until the timer resets the count. No fallback URL is used,
     * because the click handler guarantees the config first.
     */
    private void loginWithKul(final String userName,final String passwordMd5) {
        TrackerScreen("Android_LoginAPISubmit");

        getBusyIndicator(getString(R.string.checking));

        JsonAPIQueries queries = new JsonAPIQueries();

        CallBackDone myCallBackDone = new CallBackDone(this);

        myCallBackDone.setMyTaskCompleteListener(new CallBackDone.OnTaskComplete() {
            @Override
            public void setMyTaskComplete(JSONObject results) {

                getBusyIndicator(getString(R.string.checking)).dismiss();

                if (results != null) {

                    Gson gson = new Gson();
                    BaseDataResponse response = gson.fromJson(results.toString(), BaseDataResponse.class);
                    // On success the plain password is read from the field again rather than
                    // passed in, and it is stored in UserDefaults and the account cache. That is
                    // what the spinner later fills back into the password field.
                    if (response.e == 0) {
                        Gson g = new Gson();
                        LoginDataResponse result = g.fromJson(results.toString(), LoginDataResponse.class);
                        UserDefaults.setUsername(getLogin_UserName().getText().toString());
                        UserDefaults.setPassword(getLogin_Password().getText().toString());
                        UserDefaults.setToken(result.r.AccessToken);

                        AccountCache account = new AccountCache();
                        account.setPassword(getLogin_Password().getText().toString());
                        account.setUserName(getLogin_UserName().getText().toString());

                        saveNewAccount(account);

                        Constants.setmUser(result.r);
                        QueriesAPI.getListUnitPackage(getActivity(), Constants.getmUser().AccessToken);
                        Toast.makeText(getBaseContext(), getResources().getString(R.string.login_successfully), Toast.LENGTH_LONG).show();

                        AppSDK.getWallet();

                        if (AppSDK.callBackLogin != null)
                            AppSDK.callBackLogin.callBackFinishWithResult(results);

                        TrackerScreen("Android_LoginWithKul_Success");
                        TrackerEventFailAction("Android_LoginWithKul_Success");
                        finishWithResult(results.toString());
                    }
                    else {
                        // Timeouts (1229) do not count as failures. Each other error increments
                        // the counter and opens the lockout dialog from the fifth failure on.
                        if(response.e == 1229) {
                            TrackerEventFailAction("Android_LoginWithKul_TimeOut");
                        }
                        else {
                            loginFailCount++;
                            if (loginFailCount > 4) {
                                showDialogCountimerForFailPassword();
                            }
                            Gson gson2 = new Gson();
                            ResultWithErrorResponese r = gson2.fromJson(results.toString(), ResultWithErrorResponese.class);

                            Toast.makeText(getActivity(), r.r, Toast.LENGTH_LONG).show();
                            TrackerEventFailAction("Android_LoginWithKulFail_ErrorCode");
                        }
                        TrackerScreen("Android_LoginWithKul_Fail");
                    }
                } else {

                    TrackerEventFailAction("Android_LoginWithKulFail_NULLErrorCode");
                    TrackerScreen("Android_LoginWithKul_Fail");

                }
            }
        });

        List<Object> request = new ArrayList<Object>();
        List<NameValuePair> dataPost = new ArrayList<NameValuePair>();


        dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_USER_LOGIN.UserName, userName));
        dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_USER_LOGIN.Password, passwordMd5));
        dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_USER_LOGIN.ClientIP, AppSDK.clientIP));
        dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_USER_LOGIN.ClientOS, AppSDK.clientOS));
        dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_USER_LOGIN.AppKey, AppSDK.appKey));

        dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_USER_LOGIN.DeviceID, AppSDK.DeviceID));

        if (UserDefaults.getFacebookReferrer() != null) {
            if (UserDefaults.getFacebookReferrer().equals("")) {
                dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_USER_LOGIN.RefFBInvite, null));
            } else {
                dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_USER_LOGIN.RefFBInvite, UserDefaults.getFacebookReferrer()));
            }
        } else {
            dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_USER_LOGIN.RefFBInvite, null));
        }

        dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_USER_LOGIN.DeviceToken, getTokenGCM()));
        Calendar now = Calendar.getInstance();
        dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_USER_LOGIN.Time, DateTimeUtils.datetimeLogin(now)));
        if (UserDefaults.getReferrer() != null) {
            dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_USER_LOGIN.Reference, UserDefaults.getReferrer()));
        }
        dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_CONFIG.VersionOS, getVersionNumber()));

        String signature = DataEncryption.hmacDigest(userName + passwordMd5 + DateTimeUtils.datetimeLogin(now), AppSDK.KeyStringToHmacDigest, "HmacSHA256");

        dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_USER_LOGIN.Sign, signature));

        request.add(dataPost);

        if(Constants.mConfig != null && Constants.mConfig.r.IsForceUpdate == 1 ) {
            showAlertToStore();
            return;
        }

        if (loginFailCount <= 4) {
            getBusyIndicator(getString(R.string.checking)).show();
            if (Constants.mConfig != null) {
                queries.login(Constants.mConfig.r.URLLogin, request, myCallBackDone);
            }
        }
        else{
            showDialogCountimerForFailPassword();
        }
    }

    /**
     * Returns the device API level as a decimal string, such as "23" on an API 23 device. It is
     * sent as VersionOS in every request.
     */
    private String getVersionNumber()
    {
        int osVersion = Build.VERSION.SDK_INT;

        String ret = String.valueOf(osVersion);
        Log.e("version",String.valueOf(osVersion));
        return ret;
    }
    /**
     * Stores accounts keyed by username, in insertion order; that order is the order of the
     * spinner in initMenuBar. A username with the same decrypted password changes nothing. A
     * different password replaces that entry in place and persists it. A new username is appended.
     * With no stored list, or a list object whose inner list is null, a new list holding only this
     * item is created.
     */
    private void saveNewAccount(AccountCache item){
        AccountListObject accountList = UserDefaults.getListAccount();
        if (accountList == null) {
            accountList = new AccountListObject();
            accountList.listAccount = new ArrayList<>();
            accountList.listAccount.add(item);

            UserDefaults.setListAccount(accountList);
        } else {
            if(accountList.listAccount == null) {
                accountList = new AccountListObject();
                accountList.listAccount = new ArrayList<>();
                accountList.listAccount.add(item);
            }else {
                AccountCache savedAccount;
                for (int i = 0; i < accountList.listAccount.size(); i++) {
                    savedAccount = accountList.listAccount.get(i);
                    if (savedAccount.getUserName().equals(item.getUserName())) {
                        if(savedAccount.getPasswordDecrypt().equals(item.getPasswordDecrypt()))
                            return;
                        accountList.listAccount.set(i, item);
                        UserDefaults.setListAccount(accountList);
                        return;
                    }
                }
                accountList.listAccount.add(item);

            }
            UserDefaults.setListAccount(accountList);
        }

    }

    /**
     * Registers a new user. If no config is loaded, it starts the load, but the load is
     * asynchronous, so this request may still go to the ConnectionStrings fallback URL. The
     * password is hashed with MD5 here and signed as userName + md5Password + time. On success the
     * user is set before finish(), so the overridden finish() does not start the activity again,
     * and the host callback runs after finish().
     */
    private void createUser(final String userName, final String userPass, final Button btnCreate) {
        if(Constants.mConfig == null) {
            try {
                loadConfigFile();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        getBusyIndicator(getString(R.string.checking)).show();
        JsonAPIQueries queries = new JsonAPIQueries();

        CallBackDone myCallBackDone = new CallBackDone(getBaseContext());
        myCallBackDone.setMyTaskCompleteListener(new CallBackDone.OnTaskComplete() {
            @Override
            public void setMyTaskComplete(JSONObject results) {
                btnCreate.setEnabled(true);
                getBusyIndicator(getString(R.string.checking)).dismiss();
                if (results != null) {
                    Gson gson0 = new Gson();
                    BaseDataResponse response = gson0.fromJson(results.toString(), BaseDataResponse.class);
                    // A successful registration stores the plain password and username as the last
                    // used credentials and in the account cache, so the next launch can prefill
                    // them.
                    if (response.e == 0) {
                        Gson g = new Gson();
                        LoginDataResponse result = g.fromJson(results.toString(), LoginDataResponse.class);

                        UserDefaults.setUsername(userName);
                        UserDefaults.setPassword(userPass);
                        UserDefaults.setToken(result.r.AccessToken);
                        Constants.setmUser(result.r);
                        AccountCache accountNew = new AccountCache();
                        accountNew.setPassword(userPass);
                        accountNew.setUserName(userName);
                        saveNewAccount(accountNew);

                        QueriesAPI.getListUnitPackage(getActivity(), Constants.getmUser().AccessToken);

                        TrackerEventFailAction("Android_CreateUser_Success");
                        TrackerScreen("Android_CreateNewUser_Success");
                        finish();
                        if (AppSDK.callBackLogin != null)
                            AppSDK.callBackLogin.callBackFinishWithResult(results);
                    }
                    else {
                        TrackerScreen("Android_CreateNewUser_Fail");
                        if(response.e == 1229)
                            TrackerEventFailAction("Android_CreateUserFail_TimeOut");
                        else {
                            Gson gson = new Gson();
                            ResultWithErrorResponese r = gson.fromJson(results.toString(), ResultWithErrorResponese.class);
                            Toast.makeText(getActivity(), r.r, Toast.LENGTH_LONG).show();
                            TrackerEventFailAction("Android_CreateUserFail_ErrorCode");
                        }
                    }
                } else {
                    TrackerEventFailAction("Android_CreateUserFail_NullErrorCode");
                    TrackerScreen("Android_CreateNewUser_Fail");

                }
            }
        });

        List<Object> request = new ArrayList<Object>();
        List<NameValuePair> dataPost = new ArrayList<NameValuePair>();

        dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_USER_REGISTER.UserName, userName));
        String md5Password = DataEncryption.getMD5(userPass);
        dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_USER_REGISTER.Password, md5Password));
        dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_USER_LOGIN.DeviceID, AppSDK.DeviceID));

        if (UserDefaults.getReferrer() != null) {
            dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_USER_LOGIN.Reference, UserDefaults.getReferrer()));
        }
        if (UserDefaults.getFacebookReferrer() != null) {
            if (UserDefaults.getFacebookReferrer().equals("")) {
                dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_USER_LOGIN.RefFBInvite, null));
            } else {
                dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_USER_LOGIN.RefFBInvite, UserDefaults.getFacebookReferrer()));
            }
        } else {
            dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_USER_LOGIN.RefFBInvite, null));
        }

        dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_USER_REGISTER.ClientIP, AppSDK.clientIP));
        dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_USER_REGISTER.ClientOS, AppSDK.clientOS));
        dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_USER_LOGIN.DeviceToken, getTokenGCM()));

        dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_CONFIG.VersionOS, getVersionNumber()));
        dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_USER_REGISTER.AppKey, AppSDK.appKey));

        Calendar now = Calendar.getInstance();
        dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_USER_REGISTER.Time, DateTimeUtils.datetimeLogin(now)));

        String signature = DataEncryption.hmacDigest(userName + md5Password + DateTimeUtils.datetimeLogin(now), AppSDK.KeyStringToHmacDigest, "HmacSHA256");
        dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_USER_REGISTER.Sign, signature));

        request.add(dataPost);

        if(Constants.mConfig != null && Constants.mConfig.r.IsForceUpdate == 1 ) {
            getBusyIndicator(getString(R.string.checking)).dismiss();
            showAlertToStore();
            return;
        }

        if (Constants.mConfig != null) {
            queries.login(Constants.mConfig.r.URLRegister, request, myCallBackDone);
        } else {
            queries.login(ConnectionStrings.API_Creater(getBaseContext()), request, myCallBackDone);
        }

        TrackerScreen("Android_SubmitCreateNewUser");
    }

    /**
     * Logs in with the device alone: no credentials are entered, and the signature covers DeviceID
     * + clientOS + time. On success the server's username and password are cached like a password
     * login, so the user can later sign in with them. Failures only increment quickLoginFailCount;
     * once it exceeds 4, the next tap shows the lockout dialog instead of sending.
     */
    private void loginNow() {
        TrackerScreen("Android_LoginNow");
        TrackerEventFailAction("Android_LoginNow_Submit");



        JsonAPIQueries queries = new JsonAPIQueries();

        CallBackDone myCallBackDone = new CallBackDone(this);

        myCallBackDone.setMyTaskCompleteListener(new CallBackDone.OnTaskComplete() {
            @Override
            public void setMyTaskComplete(JSONObject results) {

                getBusyIndicator(getString(R.string.checking)).dismiss();

                if (results != null) {

                    TrackerScreen("Android_LoginNow_Success");
                    TrackerEventFailAction("Android_LoginNow_Submit_Success");

                    Gson gson = new Gson();
                    BaseDataResponse response = gson.fromJson(results.toString(), BaseDataResponse.class);
                    // The fast-login reply is parsed as UserLoginFastResponse and copied field by
                    // field into a UserResponse, since Constants.setmUser takes that type.
                    if (response.e == 0) {
                        Gson gsonPackage = new Gson();
                        UserLoginFastResponse userLog = gsonPackage.fromJson(results.toString(), UserLoginFastResponse.class);
                        UserResponse result = new UserResponse();
                        result.AccessToken = userLog.r.AccessToken;
                        result.UserID = userLog.r.UserID;
                        result.UserName = userLog.r.UserName;
                        UserDefaults.setUsername(result.UserName);
                        UserDefaults.setPassword(userLog.r.Password);
                        UserDefaults.setToken(result.AccessToken);

                        AccountCache account = new AccountCache();
                        account.setPassword(userLog.r.Password);
                        account.setUserName(result.UserName);

                        saveNewAccount(account);

                        Constants.setmUser(result);
                        QueriesAPI.getListUnitPackage(getActivity(), Constants.getmUser().AccessToken);

                        AppSDK.getWallet();

                        if (AppSDK.callBackLogin != null)
                            AppSDK.callBackLogin.callBackFinishWithResult(results);
                        finishWithResult(results.toString());
                    }
                    else {
                        TrackerScreen("Android_LoginNow_Fail");
                        if(response.e == 1229)
                            TrackerEventFailAction("Android_LoginNow_TimeOut");
                        else{
                            quickLoginFailCount++;
                            TrackerEventFailAction("Android_LoginNow_Submit_Fail_ErrorCode");
                            Gson gson2 = new Gson();
                            ResultWithErrorResponese r = gson2.fromJson(results.toString(), ResultWithErrorResponese.class);

                            Toast.makeText(getActivity(), r.r, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    TrackerScreen("Android_LoginNow_Fail");
                    TrackerEventFailAction("Android_LoginNow_Submit_Fail_NullErrorCode");
                }
            }
        });

        List<Object> request = new ArrayList<Object>();
        List<NameValuePair> dataPost = new ArrayList<NameValuePair>();


        dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_USER_LOGIN.DeviceID, AppSDK.DeviceID));
        if (UserDefaults.getReferrer() != null) {
            dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_USER_LOGIN.Reference, UserDefaults.getReferrer()));
        }
        if (UserDefaults.getFacebookReferrer() != null) {
            if (UserDefaults.getFacebookReferrer().equals("")) {
                Log.e("getFacebookReferrer", "getFacebookReferrer");
                dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_USER_LOGIN.RefFBInvite, null));
            } else {
                dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_USER_LOGIN.RefFBInvite, UserDefaults.getFacebookReferrer()));
            }
        } else {
            dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_USER_LOGIN.RefFBInvite, null));
        }

        dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_USER_LOGIN.DeviceToken, getTokenGCM()));
        dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_USER_LOGIN.ClientOS, AppSDK.clientOS));
        dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_USER_LOGIN.AppKey, AppSDK.appKey));
        Calendar now = Calendar.getInstance();

        String time = DateTimeUtils.datetimeLogin(now);
        dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_USER_LOGIN.Time, time));
        dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_CONFIG.VersionOS, getVersionNumber()));

        String signature = DataEncryption.hmacDigest(AppSDK.DeviceID + AppSDK.clientOS + time, AppSDK.KeyStringToHmacDigest, "HmacSHA256");

        dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_USER_LOGIN.Sign, signature));

        request.add(dataPost);

        Log.e("call", request.toString());
        getBusyIndicator(getString(R.string.checking)).show();

        // Uses the quick-register URL from the config when loaded, otherwise the ConnectionStrings
        // fallback.
        if(quickLoginFailCount <= 4) {
            if (Constants.mConfig != null) {
                queries.login(Constants.mConfig.r.URLRegisterQuick, request, myCallBackDone);
            } else {
                queries.login(ConnectionStrings.API_CreaterQuick(getBaseContext()), request, myCallBackDone);
            }
        }else{
            showDialogCountimerForFailRegisterFast();
        }
        Log.e("loginnowww", request.toString());

    }

    /**
     * Run from loadConfigFile when a non-empty token is stored. It sends that token, signed over
     * token + time, with isLogin "1". On success the user in Constants keeps the token that was
     * sent, while UserDefaults stores the AccessToken the server returned. Any failure is only
     * tracked, and the user stays on the login screen.
     */
    private void checkToken(final String token) {
        TrackerScreen("Android_CheckToken");
        TrackerEventFailAction("Android_CheckToken_Submit");
        getBusyIndicator(getString(R.string.checking)).show();
        JsonAPIQueries queries = new JsonAPIQueries();

        CallBackDone myCallBackDone = new CallBackDone(this);

        myCallBackDone.setMyTaskCompleteListener(new CallBackDone.OnTaskComplete() {
            @Override
            public void setMyTaskComplete(JSONObject results) {

                getBusyIndicator(getString(R.string.checking)).dismiss();

                if (results != null) {

                    TrackerScreen("Android_CheckToken_Success");
                    TrackerEventFailAction("Android_CheckToken_Submit_Success");

                    Gson gson = new Gson();
                    BaseDataResponse response = gson.fromJson(results.toString(), BaseDataResponse.class);
                    if (response.e == 0) {
                        Gson gsonPackage = new Gson();
                        UserLoginFastResponse userLog = gsonPackage.fromJson(results.toString(), UserLoginFastResponse.class);
                        UserResponse result = new UserResponse();
                        result.AccessToken = token;
                        result.UserID = userLog.r.UserID;
                        result.UserName = userLog.r.UserName;

                        UserDefaults.setToken(userLog.r.AccessToken);
                        Constants.setmUser(result);
                        QueriesAPI.getListUnitPackage(getActivity(), Constants.getmUser().AccessToken);

                        AppSDK.getWallet();

                        if (AppSDK.callBackLogin != null)
                            AppSDK.callBackLogin.callBackFinishWithResult(results);
                        finishWithResult(results.toString());
                    } else {
                        TrackerScreen("Android_CheckToken_Fail");
                    }
                } else {
                    TrackerScreen("Android_CheckToken_Fail");
                    TrackerEventFailAction("Android_CheckToken_Submit_Fail_NullErrorCode");
                }
            }
        });

        List<Object> request = new ArrayList<Object>();
        List<NameValuePair> dataPost = new ArrayList<NameValuePair>();


        dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_USER_LOGIN.DeviceID, AppSDK.DeviceID));
        if (UserDefaults.getReferrer() != null) {
            dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_USER_LOGIN.Reference, UserDefaults.getReferrer()));
        }
        if (UserDefaults.getFacebookReferrer() != null) {
            if (UserDefaults.getFacebookReferrer().equals("")) {
                dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_USER_LOGIN.RefFBInvite, null));

            } else {
                dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_USER_LOGIN.RefFBInvite, UserDefaults.getFacebookReferrer()));
            }
        } else {
            dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_USER_LOGIN.RefFBInvite, null));
        }

        dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_USER_LOGIN.DeviceToken, getTokenGCM()));
        dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_USER_LOGIN.ClientOS, AppSDK.clientOS));
        dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_USER_LOGIN.AppKey, AppSDK.appKey));
        Calendar now = Calendar.getInstance();

        String time = DateTimeUtils.datetimeLogin(now);
        dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_USER_LOGIN.Time, time));
        dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_CONFIG.AccessToken, token));

        dataPost.add(new BasicNameValuePair("isLogin", "1"));

        dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_CONFIG.VersionOS, getVersionNumber()));

        String signature = DataEncryption.hmacDigest(token + time, AppSDK.KeyStringToHmacDigest, "HmacSHA256");

        dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_USER_LOGIN.Sign, signature));

        request.add(dataPost);

        if(Constants.mConfig != null && Constants.mConfig.r.IsForceUpdate == 1 ) {
            getBusyIndicator(getString(R.string.checking)).dismiss();
            showAlertToStore();
            return;
        }
        getBusyIndicator(getString(R.string.checking)).show();
        if (Constants.mConfig != null) {
            queries.login(Constants.mConfig.r.URLGetUserToken, request, myCallBackDone);
        }

    }

    private void gotoStore(){
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("market://details?id=" + getPackageName()));
        startActivity(i);
    }

    /**
     * Both buttons open the store, so no choice in this dialog dismisses the force-update prompt
     * without leaving for the store.
     */
    private void showAlertToStore(){

        Runnable actionCancel = new Runnable() {
            @Override
            public void run() {
                gotoStore();
            }
        };
        Runnable actionAccept = new Runnable() {
            @Override
            public void run() {
                gotoStore();
            }
        };

        SimpleAlertDialog.showMessageWithCancelAndAcceptButtons(
                this,
                getString(R.string.message),
                getString(R.string.message_forceupdate),
                getString(R.string.cancel),
                getString(R.string.ok),
                actionCancel,
                actionAccept).create().show();
    }

    /**
     * Requests the config from the ConnectionStrings URL, never from a URL in an earlier config.
     * VersionSDK is this app's versionName, and the signature covers versionSDK + time. The only
     * checked exception comes from reading this package's own info. On success the config is kept
     * in Constants and UserDefaults and then gates everything else in a fixed order: hash check,
     * force update, stored-token login, card types.
     */
    private void loadConfigFile() throws PackageManager.NameNotFoundException {
        JsonAPIQueries queries = new JsonAPIQueries();

        CallBackDone callBackDone = new CallBackDone(null);
        callBackDone.setMyTaskCompleteListener(new CallBackDone.OnTaskComplete() {
            @Override
            public void setMyTaskComplete(JSONObject results) {

                if(results != null){
                    Gson gson0 = new Gson();
                    BaseDataResponse response = gson0.fromJson(results.toString(), BaseDataResponse.class);
                    if(response.e == 0){

                        Gson gson = new Gson();
                        // The same JSON fills both the config and the event config, and the raw
                        // string is persisted. Constants.mConfig is set before isHaskey runs, so
                        // the check uses the blacklist and hashes that just arrived.
                        Constants.mConfig = gson.fromJson(results.toString(), ConfigDataResponse.class);
                        Constants.mConfigEvent = gson.fromJson(results.toString(), EventConfig.class);
                        UserDefaults.setConfig(results.toString());


                        if (!isHaskey()) {
                            Toast.makeText(getActivity(), getString(R.string.hashkeyhack), Toast.LENGTH_LONG).show();
                            return;
                        }


                        if(Constants.mConfig.r.IsForceUpdate == 1) {
                            showAlertToStore();
                            return;
                        }

                        // Only a non-null, non-empty stored token triggers the silent token login.
                        // That login is skipped when the hash check fails or an update is forced,
                        // because those branches return first.
                        if(UserDefaults.getToken() !=null && UserDefaults.getToken().equals("") == false)
                            checkToken(UserDefaults.getToken());
                        AppSDK.getCardType();

                        TrackerEventFailAction("Android_LoadConfig_Success");
                        TrackerScreen("Android_LoadConfig_Success");

                    } else{
                        if(response.e == 1229) {
                            Toast.makeText(getActivity(), getString(R.string.timeout_mess), Toast.LENGTH_LONG).show();
                            TrackerEventFailAction("Android_LoadConfigFail_Timeout");
                        } else {
                            Gson gsonTemp = new Gson();
                            ResultWithErrorResponese r = gsonTemp.fromJson(results.toString(), ResultWithErrorResponese.class);

                            Toast.makeText(getActivity(), r.r, Toast.LENGTH_LONG).show();

                            TrackerEventFailAction("Android_LoadConfigFail_ErrorCode" + String.valueOf(response.e));
                        }
                        TrackerScreen("Android_LoadConfig_Failed");
                    }
                } else{
                    Toast.makeText(getActivity(), getString(R.string.timeout_mess), Toast.LENGTH_LONG).show();
                    TrackerEventFailAction("Android_LoadConfigFail_NullErrorCode");
                }
            }
        });

        List<Object> request = new ArrayList<Object>();
        List<NameValuePair> dataPost = new ArrayList<NameValuePair>();

        dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_FACEBOOK_LOGIN.AppKey, AppSDK.appKey));

        String versionSDK = this.getPackageManager().getPackageInfo(
                this.getPackageName(), 0).versionName;
        dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_CONFIG.VersionSDK, String.valueOf(versionSDK)));

        dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_CONFIG.VersionOS, getVersionNumber()));
        dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_CONFIG.ClientOS, QueriesConstants.KUL_CONFIG.Android_OS));
        dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_USER_LOGIN.DeviceID,AppSDK.DeviceID));

        Calendar now = Calendar.getInstance();

        dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_CONFIG.Time, DateTimeUtils.datetimeLogin(now)));
        String signature = DataEncryption.hmacDigest(versionSDK + DateTimeUtils.datetimeLogin(now), AppSDK.KeyStringToHmacDigest, "HmacSHA256");
        dataPost.add(new BasicNameValuePair(QueriesConstants.KUL_CONFIG.Sign, signature));
        request.add(dataPost);

        queries.login(ConnectionStrings.API_LoadConfig(getBaseContext()), request, callBackDone);
    }

    /**
     * Returns true when the package manager knows the given package name and false when it throws
     * NameNotFoundException. isHaskey uses this to test each blacklist entry.
     */
    private boolean isPackageInstalled(String packagename) {
        Log.e("check",packagename);
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            Log.e("PackageInstalled",packagename);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

    }

    /**
     * Splits a '|'-separated list into an array. StringTokenizer skips empty tokens, so "a||b"
     * gives ["a", "b"], and sizing the array by countTokens leaves no null slots. A string without
     * '|' becomes a one-element array holding the whole string.
     */
    private String[] splitPackageBlackList(final String packageBlack){
        int  count = 0;
        String[] packageName = null;
        if(packageBlack.contains("|")){
            StringTokenizer tokenizer = new StringTokenizer(packageBlack, "|");
            packageName = new String[tokenizer.countTokens()];
            while (tokenizer.hasMoreTokens()) {
                packageName[count] = tokenizer.nextToken();
                count++;

            }
        }else{
            packageName = new String[1];
            packageName[0] = packageBlack;
        }
        return packageName;
    }
    /**
     * Hashes the first signing certificate of this app with MessageDigest "SHA" (SHA-1) and
     * Base64-encodes the digest without line breaks. It returns "" when the package has no
     * signatures or either exception occurs.
     */
    private String getAppHashKey(){
        try {
            PackageInfo info = getBaseContext().getPackageManager().getPackageInfo(getBaseContext().getPackageName(), PackageManager.GET_SIGNATURES);
            if(info.signatures.length > 0) {
                Signature currentSignature = info.signatures[0];
                MessageDigest messageDigest = MessageDigest.getInstance("SHA");
                messageDigest.update(currentSignature.toByteArray());
                String currentHashKey = Base64.encodeToString(messageDigest.digest(), Base64.NO_WRAP);
                Log.e("MY_KEY_HASH:", currentHashKey);
                return currentHashKey;
            }else{
                return "";
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
        return "";
    }

    /**
     * Returns true whenever no config is loaded. Otherwise each blacklisted package is checked
     * first: the first one installed shows a toast naming it and fails the check. Then, when
     * HashKeyHack is present, the check passes only if that string contains the current signature
     * hash as a substring (indexOf at or after 0). Without HashKeyHack it passes.
     */
    private Boolean isHaskey(){
        if (Constants.mConfig != null) {
            if(Constants.mConfig.r.PKGBlackList != null) {
                String[] arrayBlackList = splitPackageBlackList(Constants.mConfig.r.PKGBlackList);
                for (int i = 0; i < arrayBlackList.length; i++) {
                    if (isPackageInstalled(arrayBlackList[i])) {
                        Toast.makeText(getActivity(), String.format(getString(R.string.hashkeyhack_blacklist), arrayBlackList[i]), Toast.LENGTH_LONG).show();
                        return false;
                    }
                }
            }
            if (Constants.mConfig.r.HashKeyHack != null) {
                String currentHashKey = getAppHashKey();
                Log.e("currentHashKey", "--" + currentHashKey + "--");
                int position = Constants.mConfig.r.HashKeyHack.indexOf(currentHashKey);
                return position >= 0;
            }
            else
                return true;
        }
        return true;
    }

    /**
     * Called through enableAutoManage when the Google client cannot connect; it only shows the
     * Google-login failure toast.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        showToastMessage(getString(R.string.error_fail_googleLogin));
    }
}
