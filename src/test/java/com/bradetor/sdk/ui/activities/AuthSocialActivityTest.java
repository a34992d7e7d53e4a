/*
 * AppSDK.getFBToken and getFBListFriendUsing each open an AuthSocialActivity, which starts the
 * Facebook login for a result. `signIn` opens that activity and feeds it the login result. The
 * answer reaches the game's CallBackDone listener as a JSONObject, or as null when sign-in is
 * cancelled or reports an error. Every AppSDK call needs its own `signIn`, because each one opens
 * a new activity.
 */
package com.bradetor.sdk.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bradetor.sdk.AppRun;
import com.bradetor.sdk.AppSDK;
import com.bradetor.sdk.bl.connection.CallBackDone;
import com.bradetor.sdk.ui.dialogs.Dialogs;
import com.elvovex.fs2017.fsyn.MainActivity;
import com.facebook.login.LoginManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** AppSDK.getFBToken / getFBListFriendUsing as a game calls them, answered through AuthSocialActivity. */
@RunWith(RobolectricTestRunner.class)
public class AuthSocialActivityTest {
    /**
     * Answers in arrival order; each test starts with an empty list because JUnit builds a new
     * instance per test.
     */
    private final List<JSONObject> answers = new ArrayList<>();
    private MainActivity main;
    private CallBackDone callback;

    @Before
    public void setUp() {
        AppRun.server();
        main = AppRun.launch();
        callback = new CallBackDone(main);
        callback.setMyTaskCompleteListener(answers::add);
    }

    @Test
    public void facebookTokenAndFriendListReachTheGame() throws Exception {
        // No Facebook session exists before the first sign-in.
        assertFalse(Dialogs.isLoggedIn());
        AppSDK.getFBToken(main, callback);
        AuthSocialActivity auth = signIn(Activity.RESULT_OK, new Intent().putExtra("user_id", "42").putExtra("token", "fb-token-1"));
        assertTrue(AppRun.waitFor(() -> answers.size() == 1));
        // The token from the login result is returned under "r".
        assertEquals("fb-token-1", answers.get(0).getString("r"));
        assertTrue(auth.isFinishing());
        assertTrue(Dialogs.isLoggedIn());

        AppSDK.getFBListFriendUsing(main, 25, callback);
        // The second sign-in carries no token extra, and the friend list still arrives.
        signIn(Activity.RESULT_OK, new Intent().putExtra("user_id", "42"));
        assertTrue(AppRun.waitFor(() -> answers.size() == 2));
        // The answer's "data" array is empty for this account.
        assertEquals(0, answers.get(1).getJSONArray("data").length());
    }

    @Test
    public void cancelledOrFailedSignInAnswersNull() {
        AppSDK.getFBToken(main, callback);
        // A cancelled login still finishes the activity and answers null.
        assertTrue(signIn(Activity.RESULT_CANCELED, null).isFinishing());
        AppSDK.getFBListFriendUsing(main, 25, callback);
        // An "error" extra counts as failure even with RESULT_OK.
        assertTrue(signIn(Activity.RESULT_OK, new Intent().putExtra("error", "denied")).isFinishing());
        // Each of the two calls produces exactly one null answer.
        assertEquals(2, answers.size());
        assertNull(answers.get(0));
        assertNull(answers.get(1));
    }

    /** Opens the AuthSocialActivity the game asked for and answers its Facebook sign-in. */
    private AuthSocialActivity signIn(int resultCode, Intent data) {
        AuthSocialActivity auth = AppRun.open(main, AuthSocialActivity.class);
        // The Facebook login activity was started for a result.
        ShadowActivity.IntentForResult login = shadowOf(auth).getNextStartedActivityForResult();
        // REQUEST_CODE tells the activity the result belongs to the Facebook login.
        assertEquals(LoginManager.REQUEST_CODE, login.requestCode);
        // receiveResult routes the result to the activity's onActivityResult.
        shadowOf(auth).receiveResult(login.intent, resultCode, data);
        return auth;
    }
}
