/*
 * Runs a game session end to end: it starts MainActivity, logs in through KullSDKActivity against
 * the local ApiServer, then calls AppSDK methods and checks two things, the SDK state kept in
 * Constants and the parameters the server recorded. The server keeps every request in its
 * `requests` list. `last` returns the newest parameters sent to a path, and `sign` recomputes the
 * HMAC that AppSDK attaches. The order of steps matters. The config must load before the login
 * form is used, and login must finish (the wallet is known) before the calls that send the access
 * token.
 */
package com.bradetor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.bradetor.sdk.bl.Constants;
import com.bradetor.sdk.bl.Enums.API_Method;
import com.bradetor.sdk.bl.Enums.Menu;
import com.bradetor.sdk.bl.connection.CallBackDone;
import com.bradetor.sdk.bl.connection.JSONRequest;
import com.bradetor.sdk.bl.utils.DataEncryption;
import com.bradetor.sdk.ui.activities.KullSDKActivity;
import com.elvovex.fs2017.fsyn.MainActivity;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.api.ApiServer;

/** The SDK calls a game makes after login, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class SdkCallsTest {
    /**
     * Created before each test. `post` sends requests to it, and `last` reads what it recorded.
     */
    private ApiServer server;

    @Before
    public void setUp() {
        server = AppRun.server();
    }

    @Test
    public void callsAreSignedAndTheirAnswersKeptOrHandedOn() throws Exception {
        MainActivity main = AppRun.launch();
        // Robolectric lets the test write ANDROID_ID, so getDeviceID is expected to return exactly
        // this value.
        Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        assertEquals("a1b2c3d4", AppSDK.getDeviceID(main));
        // The xxhdpi qualifier gives a density of 3, so 10 dp converts to 30 px.
        assertEquals(30f, AppSDK.convertDpToPixel(10, main), 0f);
        // This IP is kept by the SDK and later sent as ClientIP with the login request (checked
        // after login).
        AppSDK.setPublicIp("203.0.113.7");
        // before login there is no user to report
        AppSDK.trackingGameInfo("S7");
        main.login();
        KullSDKActivity login = AppRun.open(main, KullSDKActivity.class);
        // The config loads asynchronously, so the test polls until it is set before typing into
        // the form.
        assertTrue(AppRun.waitFor(() -> Constants.mConfig != null));
        // The account is created directly on the server, with the MD5 of the password as the app's
        // own register request would send it. The typed plain password then matches at login.
        post("api/user/register", "UserName", "player01", "Password", DataEncryption.getMD5("secret01"));
        ((EditText) login.findViewById(R.id.mLogin_Username_input)).setText("player01");
        ((EditText) login.findViewById(R.id.mLogin_Password_input)).setText("secret01");
        login.findViewById(R.id.mLogin).performClick();
        // A non-null wallet is the sign that login and the wallet fetch after it have both
        // finished.
        assertTrue(AppRun.waitFor(() -> Constants.getmWalletInfo() != null));
        assertEquals("203.0.113.7", last("api/user/login").get("ClientIP"));
        String token = Constants.getmUser().AccessToken;

        // A card top-up is posted straight to the server, so the next getWallet is expected to see
        // a KulXu balance of "100000".
        post("api/telco", "AccessToken", token, "Telco", "VTT", "DataSerial", "SER123456", "DataCode", "123456789");
        AppSDK.getWallet();
        assertTrue(AppRun.waitFor(() -> "100000".equals(Constants.getmWalletInfo().KulXu)));
        Map<String, String> wallet = last("api/wallet");
        // The wallet Sign is the HMAC of the token followed by the Time the request carried.
        assertEquals(sign(token + wallet.get("Time")), wallet.get("Sign"));

        List<JSONObject> answers = new ArrayList<>();
        CallBackDone callback = new CallBackDone(main);
        // Each JSON answer the SDK hands to the callback is appended here in arrival order.
        callback.setMyTaskCompleteListener(answers::add);
        AppSDK.getCardType(callback);
        assertTrue(AppRun.waitFor(() -> answers.size() == 1));
        // The card types come back as an array under "r", and the server's first entry has Code
        // "VTT".
        assertEquals("VTT", answers.get(0).getJSONArray("r").getJSONObject(0).getString("Code"));
        Map<String, String> cards = last("api/card-types");
        // The card-types Sign covers only Time, with no token.
        assertEquals(sign(cards.get("Time")), cards.get("Sign"));

        AppSDK.trackingGameInfo("S7");
        // The game-log request is sent in the background, so the test polls the server log until
        // it appears.
        assertTrue(AppRun.waitFor(() -> last("api/game-log") != null));
        Map<String, String> log = last("api/game-log");
        assertEquals("S7", log.get("ServerID"));
        // The game-log Sign concatenates token, ServerID and Time in that order.
        assertEquals(sign(token + "S7" + log.get("Time")), log.get("Sign"));

        AppSDK.showDialogEvent(Menu.SETTING, null);
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        // Opening the menu with Menu.SETTING makes the group_Setting view visible.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.group_Setting).getVisibility());
    }

    /**
     * Same key and algorithm as AppSDK, so a matching result shows the SDK signed exactly the
     * given text.
     */
    private static String sign(String text) {
        return DataEncryption.hmacDigest(text, AppSDK.KeyStringToHmacDigest, "HmacSHA256");
    }

    /**
     * `pairs` alternates name and value. An odd count makes pairs[i + 1] throw
     * ArrayIndexOutOfBoundsException.
     */
    private JSONObject post(String path, String... pairs) {
        List<NameValuePair> params = new ArrayList<>();
        for (int i = 0; i < pairs.length; i += 2) params.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
        return new JSONRequest().makeHttpRequest(server.url + path, API_Method.POST, params);
    }

    /**
     * Locks server.requests while scanning, because the server thread appends to it. Each later
     * match overwrites `found`, so the newest request wins, and the result is null when the path
     * was never hit.
     */
    private Map<String, String> last(String path) {
        Map<String, String> found = null;
        synchronized (server.requests) {
            for (ApiServer.Request request : server.requests) if (request.path.equals(path)) found = request.params;
        }
        return found;
    }
}
