/*
 * Exercises the in-game floating entry point against the test API server. Each test resets server
 * and SDK state. start() sets TouchConfig in the served config, launches MainActivity, logs in
 * quickly through the login screen, and resumes the game, so onResume sees a logged-in user and
 * the chosen config. The tests cover which entry point each TouchConfig and overlay permission
 * yields, the menu's auto-close timer, panel URLs and tab switching, and logout.
 */
package com.bradetor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.bradetor.sdk.bl.Constants;
import com.bradetor.sdk.ui.activities.KullSDKActivity;
import com.bradetor.sdk.ui.service.ChatHeadService;
import com.elvovex.fs2017.fsyn.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.api.ApiServer;

/** The floating entry point MainActivity shows in onResume, and AppSDK's in-window bubble, menu and panels. */
@RunWith(RobolectricTestRunner.class)
public class KulTouchTest {
    private ApiServer server;
    /**
     * Kept so tests can pause and resume the same activity to rerun its onResume choice.
     */
    private ActivityController<MainActivity> game;

    @Before
    public void reset() {
        server = AppRun.server();
    }

    /** MainActivity as Android starts it; the game opens the login screen (config loaded), plays quick, and is resumed. */
    private MainActivity start(String touchConfig) {
        server.config.put("TouchConfig", touchConfig);
        game = Robolectric.buildActivity(MainActivity.class).setup();
        game.get().login();
        // Paused while the login screen is in front, as Android would do, so the later resume is a
        // real lifecycle transition.
        game.pause();
        KullSDKActivity login = AppRun.open(game.get(), KullSDKActivity.class);
        assertTrue(AppRun.waitFor(() -> Constants.mConfig != null));
        login.findViewById(R.id.mLoginFast).performClick();
        // Waiting on wallet info makes sure the quick login has completed before the game resumes.
        assertTrue(AppRun.waitFor(() -> Constants.getmWalletInfo() != null));
        game.resume();
        return game.get();
    }

    private static boolean chatHeadStarted() {
        Intent intent;
        // Drains the started-service queue, so each call only sees services started since the
        // previous call.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(ChatHeadService.class.getName())) return true;
        }
        return false;
    }

    private static View bubble(MainActivity main) {
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        View last = decor.getChildAt(decor.getChildCount() - 1);
        // Returns null when the last decor child is not the bubble, meaning no bubble was added.
        return last.findViewById(R.id.info_text) != null ? last : null;
    }

    private static PopupWindow tap(View bubble) {
        bubble.findViewById(R.id.info_text).performClick();
        // Idles the main looper so any posted UI work has run before the latest popup is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void touchConfigAndOverlayPermissionChooseTheEntryPoint() {
        MainActivity main = start("0");
        assertFalse(chatHeadStarted());
        // With TouchConfig "0" and no overlay permission, no service starts. Instead, the system
        // overlay-permission screen is requested for this package with request code 100.
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
        assertEquals("package:" + main.getPackageName(), asked.intent.getDataString());
        assertEquals(100, asked.requestCode);

        ShadowSettings.setCanDrawOverlays(true);
        // With permission granted, the next resume starts ChatHeadService and the following pause
        // stops it.
        game.pause().resume();
        assertTrue(chatHeadStarted());
        game.pause();
        assertEquals(ChatHeadService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());

        ShadowSettings.setCanDrawOverlays(false);
        // Edited in place on the loaded config, so the next resume reads it without a new fetch.
        // TouchConfig "1" gives no service, no permission request and no bubble.
        Constants.mConfig.r.TouchConfig = "1";
        shadowOf(main).clearNextStartedActivities();
        game.resume();
        assertFalse(chatHeadStarted());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(bubble(main));

        // TouchConfig "2" shows the bubble inside the activity window, with no service.
        Constants.mConfig.r.TouchConfig = "2";
        game.pause().resume();
        assertFalse(chatHeadStarted());
        assertNotNull(bubble(main));
    }

    @Test
    public void bubbleTapOpensTheMenuAgainAfterTheTimerClosedIt() {
        View bubble = bubble(start("2"));
        PopupWindow menu = tap(bubble);
        assertTrue(menu.isShowing());
        assertNotNull(menu.getContentView().findViewById(R.id.info_setting));
        // Seven seconds of looper time runs past the menu's auto-close timer. AppSDK.isShowing is
        // reset too, and a further tap reopens the menu.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertFalse(menu.isShowing());
        assertFalse(AppSDK.isShowing);
        assertTrue(tap(bubble).isShowing());
    }

    @Test
    public void menuPanelsLoadTheirPagesAndSwitchTabsInPlace() {
        View bubble = bubble(start("2"));
        tap(bubble).getContentView().findViewById(R.id.info_game).performClick();
        Dialog panel = ShadowDialog.getLatestDialog();
        WebView web = panel.findViewById(R.id.webView);
        assertTrue(panel.isShowing());
        // Panels load the server base plus a page path and the app key. The event sub-menu stays
        // hidden on the games tab.
        assertEquals(server.url + "page/games?appkey=YOUR_APP_KEY", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, panel.findViewById(R.id.eventSubMenu).getVisibility());

        panel.findViewById(R.id.mBottomMenu_Group_Event).performClick();
        // Switching tabs reuses the same dialog and web view instead of opening new ones.
        assertSame(panel, ShadowDialog.getLatestDialog());
        assertEquals(server.url + "page/events?appkey=YOUR_APP_KEY", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.eventSubMenu).getVisibility());
        web.loadUrl(server.url + "page/events/1");
        // btnHome returns to the event tab's start page after browsing within it.
        panel.findViewById(R.id.btnHome).performClick();
        assertEquals(server.url + "page/events?appkey=YOUR_APP_KEY", shadowOf(web).getLastLoadedUrl());

        panel.findViewById(R.id.mBottomMenu_Setting).performClick();
        assertEquals(View.VISIBLE, panel.findViewById(R.id.group_Setting).getVisibility());
        // Account pages open as separate dialogs, with the logged-in user's access token in the
        // URL.
        String token = Constants.getmUser().AccessToken;
        panel.findViewById(R.id.setting_UpdatePass).performClick();
        Dialog page = ShadowDialog.getLatestDialog();
        assertEquals(server.url + "page/user/password?access_token=" + token, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        page.dismiss();
        panel.findViewById(R.id.setting_UpdateAccount).performClick();
        page = ShadowDialog.getLatestDialog();
        assertEquals(server.url + "page/user/update?access_token=" + token, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void logoutFromSettingReachesTheGame() {
        View bubble = bubble(start("2"));
        String token = Constants.getmUser().AccessToken;
        tap(bubble).getContentView().findViewById(R.id.info_setting).performClick();
        Dialog panel = ShadowDialog.getLatestDialog();
        panel.findViewById(R.id.setting_Logout).performClick();
        // Logout completes asynchronously; it counts as done once the game has received the logout
        // message.
        assertTrue(AppRun.waitFor(() -> AppRun.unity().contains("MainCameraRoot.OnYNLoginOutAccount: ")));
        assertFalse(panel.isShowing());
        assertNull(Constants.getmUser());
        assertNull(Constants.getmWalletInfo());
        assertEquals("Logged out.", ShadowToast.getTextOfLatestToast());
        // The server must have received the logout request with the token saved before logout,
        // because the stored user is cleared afterwards.
        assertTrue(server.requests.stream().anyMatch(r -> r.path.equals("api/user/logout") && token.equals(r.params.get("AccessToken"))));
    }
}
