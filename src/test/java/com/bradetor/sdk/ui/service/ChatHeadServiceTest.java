/*
 * Tests the overlay bubble service that MainActivity starts on resume once the user is logged in
 * and drawing overlays is allowed. start logs in through the fast-login button with the activity
 * paused, grants the overlay permission and resumes it. service then picks that start out of the
 * recorded service starts and builds the service from it. touch replays a finger path on the
 * bubble's window and runs pending main-looper work after each event, and menu is a tap on the
 * spot. The tests check the menu's timers, the panels' pages, the signed links, logout, the report
 * links and dropping the bubble on the trash.
 */
package com.bradetor.sdk.ui.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.bradetor.sdk.AppRun;
import com.bradetor.sdk.R;
import com.bradetor.sdk.bl.Constants;
import com.bradetor.sdk.bl.objects.UserDefaults;
import com.bradetor.sdk.ui.activities.KullSDKActivity;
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

/** The overlay bubble as MainActivity's onResume starts it with the overlay permission granted: menu, panels, links. */
@RunWith(RobolectricTestRunner.class)
public class ChatHeadServiceTest {
    private ApiServer server;
    /**
     * Kept so a test can pause and resume the same activity and make it start the service again.
     */
    private ActivityController<MainActivity> game;
    /**
     * Started activities and services are read from this application's shadow; each read removes
     * the intent it returns.
     */
    private Application app;

    @Before
    public void reset() {
        server = AppRun.server();
        app = RuntimeEnvironment.getApplication();
    }

    /** The game starts, opens the login screen, plays quick; back in the game (permission granted) the service starts. */
    private ChatHeadService start() {
        // setup() leaves the activity resumed; it is paused before the login screen opens, so the
        // resume after login is the one expected to start the service.
        game = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = game.get();
        main.login();
        game.pause();
        KullSDKActivity login = AppRun.open(main, KullSDKActivity.class);
        assertTrue(AppRun.waitFor(() -> Constants.mConfig != null));
        login.findViewById(R.id.mLoginFast).performClick();
        // Waits for the wallet info, not only the user, before the overlay permission is granted.
        assertTrue(AppRun.waitFor(() -> Constants.getmWalletInfo() != null));
        ShadowSettings.setCanDrawOverlays(true);
        game.resume();
        return service();
    }

    private ChatHeadService service() {
        Intent intent;
        // Skips any other service the activity started; getNextStartedService gives null once the
        // queue is empty, so a missing ChatHeadService start ends in a NullPointerException here.
        do intent = shadowOf(app).getNextStartedService();
        while (!intent.getComponent().getClassName().equals(ChatHeadService.class.getName()));
        // Runs onCreate and then onStartCommand with flags 0 and start id 1 on a service built
        // from the captured intent.
        return Robolectric.buildService(ChatHeadService.class, intent).create().startCommand(0, 1).get();
    }

    /** The finger's path on the bubble's overlay window, ending with a release. */
    private static void touch(View bubble, int... xy) {
        // Events go to the bubble's parent, the overlay window, not to the bubble view itself.
        View window = (View) bubble.getParent();
        for (int i = 0; i < xy.length; i += 2) {
            // The first pair is DOWN, the last UP, the rest MOVE: 10,10,10,10 gives DOWN and UP on
            // one spot (a tap), and eight numbers give DOWN, MOVE, MOVE, UP. With a single pair
            // only DOWN is sent, so at least two pairs are needed for a release.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            window.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xy[i], xy[i + 1], 0));
            // Runs work posted by the touch handling before the next event, so timers and dialogs
            // follow each step in order.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Dialog menu(ChatHeadService service) {
        touch(service.iconView, 10, 10, 10, 10);
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        return menu;
    }

    private static String url(Dialog panel) {
        return shadowOf((WebView) panel.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    private String opened() {
        // Returns the data of the next started activity, so each call checks the next link opened,
        // in order.
        return shadowOf(app).getNextStartedActivity().getDataString();
    }

    @Test
    public void tapOpensTheMenuAndTimersCollapseAndParkTheBubble() {
        ChatHeadService service = start();
        Dialog menu = menu(service);
        assertTrue(menu.findViewById(R.id.info_game).isShown());
        // After nine seconds of looper time the menu must have closed and the bubble sits 18
        // pixels past the left edge.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertFalse(menu.isShowing());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) service.iconView.getLayoutParams();
        assertEquals(-18, params.leftMargin);
        // params is the object read before the tap, so the margin is back to 0 only if the service
        // changes that same LayoutParams object.
        assertNotSame(menu, menu(service));
        assertEquals(0, params.leftMargin);
    }

    @Test
    public void menuPanelsLoadTheirPagesAndSettingRowsOpenSignedLinks() {
        ChatHeadService service = start();
        menu(service).findViewById(R.id.info_event).performClick();
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel.isShowing());
        assertEquals(server.url + "page/events?appkey=YOUR_APP_KEY", url(panel));
        assertEquals(View.VISIBLE, panel.findViewById(R.id.eventSubMenu).getVisibility());
        // a link to the list pages' server opens signed, its own query kept
        WebView web = panel.findViewById(R.id.webView);
        // Calls the panel's WebViewClient directly as if the page had followed a link to the same
        // server.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.url + "page/events/1?tab=2");
        String signed = opened();
        // The link keeps its own query, tab=2, then gains accesstoken, appkey, a 14-digit time and
        // a 64-character hex sign; only the dots of the server url are escaped for the regex.
        assertTrue(signed, signed.matches(server.url.replace(".", "\\.") + "page/events/1\\?tab=2&accesstoken="
                + Constants.getmUser().AccessToken + "&appkey=YOUR_APP_KEY&time=\\d{14}&sign=[0-9a-f]{64}"));
        panel.findViewById(R.id.mBottomMenu_Game).performClick();
        // The bottom menu loads another page in the same dialog rather than opening a new one.
        assertSame(panel, ShadowDialog.getLatestDialog());
        assertEquals(server.url + "page/games?appkey=YOUR_APP_KEY", url(panel));
        panel.findViewById(R.id.btnHome).performClick();
        assertEquals(server.url + "page/events?appkey=YOUR_APP_KEY", url(panel));

        panel.findViewById(R.id.right_nav_button).performClick();
        assertFalse(panel.isShowing());
        menu(service).findViewById(R.id.info_nap).performClick();
        panel = ShadowDialog.getLatestDialog();
        assertEquals("N\u1ea0P", ((android.widget.TextView) panel.findViewById(R.id.nav_bar_title)).getText().toString());
        panel.findViewById(R.id.right_nav_button).performClick();

        menu(service).findViewById(R.id.info_setting).performClick();
        panel = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, panel.findViewById(R.id.group_Setting).getVisibility());
        String token = Constants.getmUser().AccessToken;
        // Each row pairs the expected path with the view id kept as a string, parsed back when
        // clicked.
        String[][] rows = {{"page/user/password", "" + R.id.setting_UpdatePass}, {"page/user/update", "" + R.id.setting_UpdateAccount},
                {"page/user/setup", "" + R.id.setting_Setting}};
        for (String[] row : rows) {
            panel.findViewById(Integer.parseInt(row[1])).performClick();
            String link = opened();
            // These links have no query of their own, so accesstoken follows the question mark
            // directly.
            assertTrue(link, link.matches(server.url.replace(".", "\\.") + row[0] + "\\?accesstoken=" + token
                    + "&appkey=YOUR_APP_KEY&time=\\d{14}&sign=[0-9a-f]{64}"));
        }
    }

    @Test
    public void logoutFromSettingReachesTheGame() {
        ChatHeadService service = start();
        // Read before logout, because logout clears the user that holds it.
        String token = Constants.getmUser().AccessToken;
        menu(service).findViewById(R.id.info_setting).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.setting_Logout).performClick();
        // The logout ends with this Unity message, so waiting for it lets the checks below run
        // after the request and the clearing.
        assertTrue(AppRun.waitFor(() -> AppRun.unity().contains("MainCameraRoot.OnYNLoginOutAccount: ")));
        assertTrue(server.requests.stream().anyMatch(r -> r.path.equals("api/user/logout") && token.equals(r.params.get("AccessToken"))));
        assertEquals(null, Constants.getmUser());
        assertEquals(null, Constants.getmWalletInfo());
        assertEquals("", UserDefaults.getToken());
        assertEquals("Logged out.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reportLinksAndTheRemoveDialogChoiceIsKept() {
        ChatHeadService service = start();
        menu(service).findViewById(R.id.info_report).performClick();
        Dialog report = ShadowDialog.getLatestDialog();
        report.findViewById(R.id.group_email).performClick();
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@example.com", mail.getDataString());
        report.findViewById(R.id.group_call).performClick();
        assertEquals("tel:19001234", opened());
        menu(service).findViewById(R.id.info_group).performClick();
        assertEquals("https://www.facebook.com/groups/example.game", opened());
        menu(service).findViewById(R.id.icon_facebook).performClick();
        assertEquals("https://www.facebook.com/example.game", opened());

        // dragged away (the trash shows), then dropped on the trash
        touch(service.iconView, 100, 300, 150, 400, 5, 5, 5, 5);
        Dialog remove = ShadowDialog.getLatestDialog();
        assertTrue(remove.isShowing());
        assertFalse(service.iconView.isAttachedToWindow());
        // Dropping the bubble removes it from the window and stops the service, while the remove
        // dialog stays up.
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Ticking this box before OK is what stores the choice in UserDefaults.
        remove.findViewById(R.id.mLogin_cbxRenember).performClick();
        remove.findViewById(R.id.submitOK).performClick();
        assertTrue(UserDefaults.getConfigKul_RemoveButton());

        // Pause and resume make the activity start the service again, and service picks up that
        // new start.
        game.pause().resume();
        ChatHeadService again = service();
        touch(again.iconView, 100, 300, 150, 400, 5, 5, 5, 5);
        // The newest dialog is still the earlier one: with the choice kept, dropping the bubble
        // again shows no new remove dialog.
        assertSame(remove, ShadowDialog.getLatestDialog());
        assertFalse(again.iconView.isAttachedToWindow());
    }
}
