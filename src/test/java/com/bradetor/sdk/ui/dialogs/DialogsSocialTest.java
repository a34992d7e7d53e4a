/*
 * Drives the social actions a game reaches through Dialogs and checks both what the game is told
 * and what each dialog displayed. The first test logs in with the fast-login button and registers
 * a CallBackDone whose listener appends every result to answers. It then opens SocialsActivity
 * through Dialogs.showSocialEvents and clicks each button in turn, so each click must add exactly
 * one entry, in order. What a dialog displayed is read back as the newest message logged under a
 * tag, through shown and last. The second test does no login and checks photo sharing and the
 * analytics user property.
 */
package com.bradetor.sdk.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;

import com.bradetor.sdk.AppRun;
import com.bradetor.sdk.AppSDK;
import com.bradetor.sdk.R;
import com.bradetor.sdk.bl.Constants;
import com.bradetor.sdk.bl.connection.CallBackDone;
import com.bradetor.sdk.bl.utils.DataEncryption;
import com.bradetor.sdk.ui.activities.KullSDKActivity;
import com.bradetor.sdk.ui.activities.SocialsActivity;
import com.elvovex.fs2017.fsyn.MainActivity;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.api.ApiServer;

/** The Facebook dialogs a game opens through Dialogs, shown by the stand-in and answered. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DialogsSocialTest {
    /**
     * Filled by the CallBackDone listener in arrival order; the asserts address entries by index,
     * so one unexpected extra answer shifts every later check.
     */
    private final List<JSONObject> answers = new ArrayList<>();
    private ApiServer server;
    private MainActivity main;

    @Before
    public void setUp() {
        // The server is taken before launch; its url is needed later to build the expected invite
        // image address.
        server = AppRun.server();
        main = AppRun.launch();
    }

    @Test
    public void socialScreenActionsAnswerTheGame() throws Exception {
        main.login();
        KullSDKActivity login = AppRun.open(main, KullSDKActivity.class);
        // The fast-login click comes only after the config is set, and every later step reads
        // Constants.getmUser(), so both waits must pass before any dialog is opened.
        assertTrue(AppRun.waitFor(() -> Constants.mConfig != null));
        login.findViewById(R.id.mLoginFast).performClick();
        assertTrue(AppRun.waitFor(() -> Constants.getmUser() != null));
        CallBackDone callback = new CallBackDone(main);
        callback.setMyTaskCompleteListener(answers::add);

        // "R9", "S2" and "extra" come back in the invite link as RoleID, ServerID and Other.
        Dialogs.showSocialEvents(main, "R9", "S2", "extra", callback);
        SocialsActivity social = AppRun.open(main, SocialsActivity.class);
        AppRun.screenshot(social.getWindow().getDecorView(), new File("target/socials.png"));
        social.findViewById(R.id.btnSocialShare).performClick();
        assertTrue(AppRun.waitFor(() -> answers.size() == 1));
        assertEquals("share", answers.get(0).getString("r"));
        assertEquals("ShareDialog shows link https://www.facebook.com/example.game", shown());

        social.findViewById(R.id.btnSocialInvite).performClick();
        // The invite button starts an activity for result; the test hands back RESULT_OK with
        // user_id 777, which must appear as FBID=777 in the link.
        shadowOf(social).receiveResult(shadowOf(social).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("user_id", "777"));
        assertTrue(AppRun.waitFor(() -> answers.size() == 2));
        assertEquals("invite", answers.get(1).getString("r"));
        int user = Constants.getmUser().UserID;
        // Group 1 captures the 14-digit Time, group 2 the Sign and group 3 the image address; Ref
        // must be the logged-in user's id.
        Matcher invite = Pattern.compile("AppInviteDialog shows invite https://fb\\.me/example\\.game/\\?Ref=" + user
                + "&FBID=777&Other=extra&RoleID=R9&Time=(\\d{14})&ServerID=S2&Sign=(\\w+) image (.*)").matcher(shown());
        assertTrue(shown(), invite.matches());
        // The signature is recomputed as HMAC-SHA256 keyed with AppSDK.KeyStringToHmacDigest over
        // user id, FBID, RoleID, ServerID and the link's own time; for user 42 the message is
        // "42777R9S2" followed by the 14 digits.
        assertEquals(DataEncryption.hmacDigest(user + "777R9S2" + invite.group(1), AppSDK.KeyStringToHmacDigest, "HmacSHA256"), invite.group(2));
        assertEquals(server.url + "page/events/invite.jpg", invite.group(3));

        social.findViewById(R.id.btnSocialRequest).performClick();
        assertTrue(AppRun.waitFor(() -> answers.size() == 3));
        assertEquals("request", answers.get(2).getString("r"));
        assertEquals("GameRequestDialog shows game request \"FS2017\": " + social.getString(R.string.socials_request_message), shown());

        social.findViewById(R.id.btnSocialLike).performClick();
        // Like shows a dialog instead of a Facebook screen; pressing its OK adds a null answer at
        // once, with no wait, and closes the dialog.
        Dialog like = ShadowDialog.getLatestDialog();
        assertTrue(like.isShowing());
        like.findViewById(R.id.btnOK).performClick();
        assertEquals(4, answers.size());
        assertNull(answers.get(3));
        assertFalse(like.isShowing());
        social.findViewById(R.id.btnSocialClose).performClick();
        assertTrue(social.isFinishing());

        // before the event config has loaded the invite uses the built-in link
        Constants.mConfigEvent = null;
        Dialogs.inivtePlayGameTogether(main, "", "", "R9", "extra", "777", "S2", null, null);
        // Only the start of the message is checked, up to the user's Ref.
        assertTrue(shown(), shown().startsWith("AppInviteDialog shows invite https://fb.me/APP_LINK_ID/?Ref=" + user));
    }

    @Test
    public void photoShareAndGameInfoReachTheStandIns() {
        List<Sharer.Result> shared = new ArrayList<>();
        // Only success is recorded, so a cancel or error leaves the list empty and the following
        // wait fails.
        Dialogs.fbSharePhotoContent(main, new FacebookCallback<Sharer.Result>() {
            public void onSuccess(Sharer.Result result) { shared.add(result); }
            public void onCancel() {}
            public void onError(FacebookException error) {}
        }, CallbackManager.Factory.create(), Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888));
        assertTrue(AppRun.waitFor(() -> shared.size() == 1));
        assertEquals("ShareDialog shows photos [photo 8x4]", shown());

        // The expected key joins the first, second, fourth and fifth strings with underscores and
        // takes the third, "12", as its value; the fourth, "2", is what must land in
        // AppSDK.GameInfo_ServerID.
        Dialogs.setUserGameInfo(main, "fs", "7", "12", "2", "S1");
        assertEquals("user property fs_7_2_S1=12", last("Analytics"));
        assertEquals("2", AppSDK.GameInfo_ServerID);
    }

    /**
     * The newest message logged under the FacebookStandIn tag, which the dialogs write when shown.
     */
    private static String shown() {
        return last("FacebookStandIn");
    }

    private static String last(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        // Takes the last item, so it throws IndexOutOfBoundsException when nothing was logged
        // under the tag.
        return logs.get(logs.size() - 1).msg;
    }
}
