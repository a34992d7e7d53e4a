/*
 * Drives KullSDKActivity as MainActivity.login() opens it, against the local ApiServer, whose
 * requests list records every call. Login success is observed in two places: the OnYNLoginSuccess
 * message Unity receives, and the api/package/list request that follows it. Constants holds the
 * user, config and card types in memory, while UserDefaults keeps the token and saved accounts
 * across starts. `open` waits for the config, `loggedIn` parses the Unity message, and `restart`
 * clears the memory state and logs but keeps preferences, which models a later start of the game.
 * Tests cover account, guest, register and forgot-password flows, saved accounts, token login,
 * Facebook and Google sign-in, and the checks that block login.
 */
package com.bradetor.sdk.ui.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.text.InputType;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.bradetor.sdk.AppRun;
import com.bradetor.sdk.AppSDK;
import com.bradetor.sdk.R;
import com.bradetor.sdk.bl.Constants;
import com.bradetor.sdk.bl.gcm.RegistrationIntentService;
import com.bradetor.sdk.bl.objects.AccountCache;
import com.bradetor.sdk.bl.objects.AccountListObject;
import com.bradetor.sdk.bl.objects.UserDefaults;
import com.bradetor.sdk.bl.utils.DataEncryption;
import com.bradetor.sdk.ui.views.snipper.NiceSpinner;
import com.elvovex.fs2017.fsyn.MainActivity;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import standin.api.ApiServer;

/** The login screen as MainActivity opens it (MainActivity.login()), against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KullSDKActivityTest {
    /**
     * Set before each test and read by the helpers that create accounts and inspect requests.
     */
    private ApiServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
        main = AppRun.launch();
    }

    /** MainActivity.login() → the login screen with the server config loaded. */
    private KullSDKActivity open() {
        main.login();
        KullSDKActivity login = AppRun.open(main, KullSDKActivity.class);
        // The config and the card types load by separate requests, so both are awaited before the
        // screen is used.
        assertTrue(AppRun.waitFor(() -> Constants.mConfig != null && Constants.getmCardType() != null));
        return login;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Assumes the view is a TextView and returns its current text.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The account made on the server as the app's register request does (MD5 of the password). */
    private void account(String name, String password) throws Exception {
        // The account is created with a form-encoded POST like the app's register request. The
        // password is sent as its MD5, so a later login with the same plain password matches.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url + "api/user/register").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("UserName=" + URLEncoder.encode(name, "UTF-8") + "&Password=" + DataEncryption.getMD5(password)).getBytes());
        }
        // Asserting 200 makes a failed setup fail here, rather than later at login.
        assertEquals(HttpURLConnection.HTTP_OK, c.getResponseCode());
        // Reading and closing the response completes the exchange.
        c.getInputStream().close();
    }

    /** The user name, id and token Unity got with OnYNLoginSuccess. */
    private String[] loggedIn() {
        // Waits for both the Unity message and the package list request, so the steps after login
        // have run before the test reads any state.
        assertTrue(AppRun.waitFor(() -> AppRun.unity().stream().anyMatch(m -> m.contains("OnYNLoginSuccess"))
                && server.requests.stream().anyMatch(r -> r.path.equals("api/package/list"))));
        List<String> unity = AppRun.unity();
        // The message ends with ": name*id*token". For "...: player_one*1001*abc" the split gives
        // [player_one, 1001, abc].
        String[] user = unity.get(unity.size() - 1).split(": ")[1].split("\\*");
        assertEquals(Constants.getmUser().AccessToken, user[2]);
        // The token is also stored in UserDefaults, which is what allows a later start to log in
        // without typing.
        assertEquals(user[2], UserDefaults.getToken());
        return user;
    }

    /** A later start of the game: no user in memory, Unity messages and server log cleared. */
    private void restart() {
        // Only memory and logs are cleared. Shared preferences keep the saved accounts and the
        // token.
        Constants.setmUser(null);
        ShadowLog.clear();
        server.requests.clear();
    }

    private void loginWith(KullSDKActivity login, String name, String password) {
        type(login, R.id.mLogin_Username_input, name);
        type(login, R.id.mLogin_Password_input, password);
        login.findViewById(R.id.mLogin).performClick();
    }

    private String toastAfter(Runnable action) {
        // Resetting first keeps an earlier toast from being taken for the one this action shows.
        ShadowToast.reset();
        action.run();
        assertTrue(AppRun.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void loginOpensTheScreenOnceWithTheServerConfig() throws Exception {
        KullSDKActivity login = open();
        // These values come from the server's config answer.
        assertEquals("2", Constants.mConfig.r.TouchConfig);
        // The config is also stored as raw JSON in UserDefaults.
        assertTrue(UserDefaults.getConfig().contains("URLLogin"));
        assertEquals("https://fb.me/example.game", Constants.mConfigEvent.r.FacebookEvent.FBInvite);
        assertEquals("VTT", Constants.getmCardType().r.get(0).getCode());
        shadowOf(main).clearNextStartedActivities();
        // A second login while the screen is open must not start another KullSDKActivity.
        main.login();
        assertNull(shadowOf(main).getNextStartedActivity());
        // GCM registration started by the screen
        Intent gcm = shadowOf(login).getNextStartedService();
        // The screen started RegistrationIntentService itself.
        assertEquals(RegistrationIntentService.class.getName(), gcm.getComponent().getClassName());
        // its answer (registrationComplete) reaches the screen, which reads the stored token
        Robolectric.buildService(RegistrationIntentService.class, gcm).create().startCommand(0, 1);
        // The screen logs the sender id followed by ":" once it has read the token.
        assertTrue(AppRun.waitFor(() -> ShadowLog.getLogsForTag("KULSDKActivity").stream()
                .anyMatch(l -> l.msg.startsWith(login.getString(R.string.gcm_defaultSenderId) + ":"))));
        AppRun.screenshot(login.getWindow().getDecorView(), new File("target/login-screen.png"));
        // closed without a user, the screen opens again
        login.finish();
        // Finishing with no logged-in user makes the screen start itself again.
        assertEquals(KullSDKActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void accountLoginReachesUnityAndSavesTheAccount() throws Exception {
        account("player_one", "secret123");
        // saved before with an older password
        AccountCache old = new AccountCache();
        // An entry saved earlier with an old password; a successful login must replace it with the
        // new one.
        old.setUserName("player_one");
        old.setPassword("oldpass1");
        AccountListObject saved = new AccountListObject();
        saved.listAccount = new ArrayList<>(List.of(old));
        UserDefaults.setListAccount(saved);
        KullSDKActivity login = open();
        loginWith(login, "player_one", "secret123");
        String[] user = loggedIn();
        assertEquals("player_one", user[0]);
        assertEquals("1001", user[1]);
        assertTrue(AppRun.waitFor(() -> Constants.getmWalletInfo() != null));
        // The account that just logged in is first in the saved list.
        assertEquals("player_one", UserDefaults.getListAccount().getListUserName().get(0));
        // The saved password decrypts to the new one, so the old entry was updated.
        assertEquals("secret123", UserDefaults.getListAccount().getAccountCacheByPosition(0).getPasswordDecrypt());
        // the saved list keeps the password encrypted only
        assertFalse(login.getSharedPreferences("SDK_KULL", Context.MODE_PRIVATE).getString("LIST_ACCOUNT", "").contains("secret123"));
        // After a successful login the screen closes.
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginChecksItsInputAndCountsWrongPasswords() throws Exception {
        account("player_one", "secret123");
        KullSDKActivity login = open();
        // Both inputs are rejected locally: a 5-character name gives error_309 and a 5-character
        // password gives error_400.
        assertEquals(login.getString(R.string.error_309), toastAfter(() -> loginWith(login, "short", "secret123")));
        assertEquals(login.getString(R.string.error_400), toastAfter(() -> loginWith(login, "player_one", "12345")));
        // The title of the countdown dialog shown after too many wrong passwords.
        String wait = login.getString(R.string.login_fail_pass_counttimer);
        // The first four wrong passwords show the server's text and no countdown; the fifth brings
        // up the dialog.
        for (int i = 1; i <= 4; i++) {
            assertEquals("Wrong password", toastAfter(() -> loginWith(login, "player_one", "wrong_pass")));
            assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> wait.equals(String.valueOf(shadowOf(d).getTitle()))));
        }
        toastAfter(() -> loginWith(login, "player_one", "wrong_pass"));
        Dialog countdown = ShadowDialog.getLatestDialog();
        assertTrue(countdown.isShowing());
        assertEquals(wait, shadowOf(countdown).getTitle().toString());
        // a 6th try is not sent: the dialog shows again
        int sent = server.requests.size();
        loginWith(login, "player_one", "secret123");
        // A condition that never holds makes waitFor use its whole wait, giving a stray request
        // time to arrive.
        AppRun.waitFor(() -> false);
        assertEquals(sent, server.requests.size());
        assertTrue(AppRun.unity().stream().noneMatch(m -> m.contains("OnYNLoginSuccess")));
    }

    @Test
    public void quickPlayMakesAGuestAndSavesIt() {
        KullSDKActivity login = open();
        // Quick play creates a guest account on the server and logs in with it.
        login.findViewById(R.id.mLoginFast).performClick();
        String[] user = loggedIn();
        assertTrue(user[0].startsWith("guest"));
        assertEquals(user[0], UserDefaults.getUsername());
        // The guest's password is stored as 8 characters.
        assertEquals(8, UserDefaults.getPassword().length());
        assertEquals(user[0], UserDefaults.getListAccount().getListUserName().get(0));
    }

    @Test
    public void registerChecksTheFormAndLogsIn() {
        KullSDKActivity login = open();
        login.findViewById(R.id.mSignup).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        assertNotNull(form.findViewById(R.id.mRegister_Reconfirm_password_input));
        // Each row gives name, password, confirmation and the name of the expected error string.
        // The checks are a short password, a short name and mismatched passwords.
        String[][] cases = {{"new_player", "12345", "12345", "error_400"}, {"short", "secret123", "secret123", "error_309"},
                {"new_player", "secret123", "secret124", "error_1003"}};
        for (String[] c : cases) {
            ((EditText) form.findViewById(R.id.mRegister_Username_input)).setText(c[0]);
            ((EditText) form.findViewById(R.id.mRegister_Password_input)).setText(c[1]);
            ((EditText) form.findViewById(R.id.mRegister_Reconfirm_password_input)).setText(c[2]);
            String toast = toastAfter(() -> form.findViewById(R.id.mRegister).performClick());
            // getIdentifier looks up the string resource by its name, so the table above can hold
            // names instead of ids.
            assertEquals(login.getString(login.getResources().getIdentifier(c[3], "string", login.getPackageName())), toast);
        }
        // No invalid form reached the server.
        assertTrue(server.requests.stream().noneMatch(r -> r.path.equals("api/user/register")));
        ((EditText) form.findViewById(R.id.mRegister_Reconfirm_password_input)).setText("secret123");
        // With the confirmation fixed, the last row's values are all valid, and registering logs
        // the new player in.
        form.findViewById(R.id.mRegister).performClick();
        assertEquals("new_player", loggedIn()[0]);
        assertTrue(login.isFinishing());
        // The register request sends the password as its MD5, not as plain text.
        assertEquals(DataEncryption.getMD5("secret123"), server.requests.stream()
                .filter(r -> r.path.equals("api/user/register")).findFirst().get().params.get("Password"));
    }

    @Test
    public void forgotPasswordShowsTheServerAnswer() throws Exception {
        account("player_one", "secret123");
        KullSDKActivity login = open();
        // The help link opens the forgot-password dialog.
        login.findViewById(R.id.login_help).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        EditText name = form.findViewById(R.id.mUSerNameFogot);
        name.setText("nobody_here");
        // For an unknown name the toast shows the server's own message.
        assertEquals("This account does not exist", toastAfter(() -> form.findViewById(R.id.btnForgetPass).performClick()));
        name.setText("player_one");
        // For a known name the toast shows label_forget.
        assertEquals(login.getString(R.string.label_forget), toastAfter(() -> form.findViewById(R.id.btnForgetPass).performClick()));
    }

    @Test
    public void savedAccountsFillTheFormOnTheNextStart() throws Exception {
        account("player_one", "secret111");
        account("player_two", "secret222");
        KullSDKActivity login = open();
        loginWith(login, "player_one", "secret111");
        loggedIn();
        // a second start, logged out, with the other account
        restart();
        // Clearing the token stops the automatic token login, so the form is shown.
        UserDefaults.setToken("");
        login = open();
        loginWith(login, "player_two", "secret222");
        loggedIn();
        restart();
        UserDefaults.setToken("");
        login = open();
        // The account used last fills the form on the next start.
        assertEquals("player_two", text(login, R.id.mLogin_Username_input));
        assertEquals("secret222", text(login, R.id.mLogin_Password_input));
        // the drop-down lists the saved names (after a blank row); picking a row fills both fields
        login.findViewById(R.id.iconDropdown).performClick();
        NiceSpinner spinner = login.findViewById(R.id.mLogin_Username_DropList);
        ListPopupWindow popup = popup(spinner);
        assertTrue(popup.isShowing());
        // Three rows: a blank row first, then the saved names, with the most recent at position 1
        // and the older at 2.
        assertEquals(3, popup.getListView().getCount());
        assertEquals("player_one", popup.getListView().getItemAtPosition(2));
        pick(popup, 2);
        assertEquals("player_one", text(login, R.id.mLogin_Username_input));
        assertEquals("secret111", text(login, R.id.mLogin_Password_input));
        login.findViewById(R.id.iconDropdown).performClick();
        pick(popup, 1);
        assertEquals("player_two", text(login, R.id.mLogin_Username_input));
        assertEquals("secret222", text(login, R.id.mLogin_Password_input));
        login.findViewById(R.id.iconDropdown).performClick();
        // Picking the blank row empties both fields.
        pick(popup, 0);
        assertEquals("", text(login, R.id.mLogin_Username_input));
        assertEquals("", text(login, R.id.mLogin_Password_input));
        // the eye shows and hides the password
        EditText password = login.findViewById(R.id.mLogin_Password_input);
        login.findViewById(R.id.passLookIcon).performClick();
        // The eye icon switches the password field between the visible and hidden password input
        // types.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        login.findViewById(R.id.passLookIcon).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
    }

    private static ListPopupWindow popup(NiceSpinner spinner) throws Exception {
        // The spinner keeps its popup in the private field mPopup; renaming that field breaks
        // these lookups.
        Field f = NiceSpinner.class.getDeclaredField("mPopup");
        f.setAccessible(true);
        return (ListPopupWindow) f.get(spinner);
    }

    private static void pick(ListPopupWindow popup, int row) {
        // The click from iconDropdown may open the popup later, so the test waits until it shows.
        // The waitFor after the click gives its effects a pass before the fields are read.
        AppRun.waitFor(popup::isShowing);
        popup.performItemClick(row);
        AppRun.waitFor(() -> true);
    }

    @Test
    public void storedTokenLogsInWithoutTyping() throws Exception {
        account("player_one", "secret123");
        KullSDKActivity login = open();
        loginWith(login, "player_one", "secret123");
        String token = loggedIn()[2];
        restart();
        // Clearing the config makes `open` wait for a fresh config load. The stored token then
        // logs the user in without typing.
        Constants.mConfig = null;
        login = open();
        String[] user = loggedIn();
        assertEquals("player_one", user[0]);
        assertEquals(token, user[2]);
        // The automatic login goes through api/user/by-token.
        assertTrue(server.requests.stream().anyMatch(r -> r.path.equals("api/user/by-token")));
        assertTrue(login.isFinishing());
    }

    @Test
    public void facebookButtonLogsInWithTheFacebookId() {
        KullSDKActivity login = open();
        login.findViewById(R.id.btnLoginWithFacebok).performClick();
        // The button may start the Facebook login asynchronously, so the test waits for the
        // start-for-result.
        AppRun.waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        Intent fb = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(LoginManager.ACTION, fb.getAction());
        // The login asks for exactly these two permissions, in this order.
        assertEquals(List.of("public_profile", "email"), fb.getStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS));
        shadowOf(login).receiveResult(fb, Activity.RESULT_OK, new Intent().putExtra("user_id", "42").putExtra("token", "fbtoken"));
        // The game user name is "fb" plus the Facebook id: "42" gives "fb42".
        assertEquals("fb42", loggedIn()[0]);
    }

    @Test
    public void googleButtonLogsInWithTheGoogleId() {
        KullSDKActivity login = open();
        // signed in before the config is there: nothing to send to, the wait ends with an error
        var config = Constants.mConfig;
        Constants.mConfig = null;
        login.findViewById(R.id.login_google_group).performClick();
        Intent early = shadowOf(login).getNextStartedActivityForResult().intent;
        // A Google result that arrives with no config has nowhere to be sent, so it ends in the
        // error_fail_googleLogin toast.
        String failed = toastAfter(() -> shadowOf(login).receiveResult(early, Activity.RESULT_OK, new Intent().putExtra("id", "77").putExtra("idToken", "gtoken")));
        assertEquals(login.getString(R.string.error_fail_googleLogin), failed);
        // The failure also hides the busy indicator.
        assertFalse(login.getBusyIndicator().isShowing());
        Constants.mConfig = config;
        login.findViewById(R.id.login_google_group).performClick();
        Intent google = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(Auth.SIGN_IN_ACTION, google.getAction());
        shadowOf(login).receiveResult(google, Activity.RESULT_OK, new Intent().putExtra("id", "77").putExtra("idToken", "gtoken"));
        // The Google id "77" becomes the game user name "gg77".
        assertEquals("gg77", loggedIn()[0]);
    }

    @Test
    public void forceUpdateBlacklistAndHashKeyBlockLogin() throws Exception {
        // A forced update in the config shows an alert before login.
        server.config.put("IsForceUpdate", 1);
        main.login();
        KullSDKActivity login = AppRun.open(main, KullSDKActivity.class);
        assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(login.getString(R.string.message_forceupdate), shadowOf(alert).getMessage().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(() -> true);
        // The positive button opens the store page for this package.
        assertEquals("market://details?id=" + login.getPackageName(), shadowOf(login).getNextStartedActivity().getDataString());

        server.reset();
        // Cleared so that main.login() opens the screen again for the next case.
        AppSDK.isLoginShow = false;
        // The blacklist is "|"-separated and contains this app's package.
        server.config.put("PKGBlackList", "com.example.other|" + login.getPackageName());
        Constants.mConfig = null;
        main.login();
        KullSDKActivity screen = AppRun.open(main, KullSDKActivity.class);
        // The block is shown when the config loads, before any input.
        assertTrue(AppRun.waitFor(() -> ShadowToast.showedToast(screen.getString(R.string.hashkeyhack))));
        // A login attempt while blocked shows the same toast again.
        assertEquals(screen.getString(R.string.hashkeyhack), toastAfter(() -> loginWith(screen, "player_one", "secret123")));
        assertTrue(ShadowToast.showedToast(String.format(screen.getString(R.string.hashkeyhack_blacklist), screen.getPackageName())));

        server.reset();
        AppSDK.isLoginShow = false;
        // Replacing the app signature gives a key hash that differs from the config's HashKeyHack
        // value.
        shadowOf(login.getPackageManager()).getInternalMutablePackageInfo(login.getPackageName()).signatures =
                new Signature[]{new Signature("0102030405")};
        server.config.put("HashKeyHack", "someOtherKeyHash=");
        Constants.mConfig = null;
        main.login();
        KullSDKActivity screen2 = AppRun.open(main, KullSDKActivity.class);
        assertTrue(AppRun.waitFor(() -> ShadowToast.showedToast(screen2.getString(R.string.hashkeyhack))));
        // Quick play is blocked too.
        assertEquals(screen2.getString(R.string.hashkeyhack), toastAfter(() -> screen2.findViewById(R.id.mLoginFast).performClick()));
        // None of the blocked cases sent a user request to the server.
        assertTrue(server.requests.stream().noneMatch(r -> r.path.startsWith("api/user/")));
    }
}
