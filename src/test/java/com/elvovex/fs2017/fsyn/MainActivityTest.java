/*
 * Launches MainActivity with SDK statics cleared and a known ANDROID_ID, then checks that the
 * launch fills the SDK's device, key and address fields and asks for the microphone. The login and
 * logout callbacks it installs are then fed results, and the test checks the Unity messages they
 * send. The second test shows that a granted microphone permission leads to no request.
 */
package com.elvovex.fs2017.fsyn;

import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;

import com.bradetor.sdk.AppRun;
import com.bradetor.sdk.AppSDK;
import com.bradetor.sdk.bl.Constants;
import com.bradetor.sdk.bl.utils.Helpers;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void setUp() {
        Constants.mConfig = null; // no server needed: the start sends no request
        AppSDK.mActivity = null;
        // DeviceID starts at "NA", so its later value can only come from the ANDROID_ID set below.
        AppSDK.DeviceID = "NA";
        AppSDK.appKey = AppSDK.KeyStringToHmacDigest = AppSDK.clientIP = null;
        AppSDK.callBackLogin = AppSDK.callBackLogout = null;
        // The launch is expected to copy this ANDROID_ID into AppSDK.DeviceID.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
    }

    /** The launcher as Android starts it initialises the SDK, tells Unity, asks for the microphone and relays login/logout. */
    @Test
    public void startInitialisesSdkAndRelaysLoginAndLogoutToUnity() throws Exception {
        MainActivity main = AppRun.launch();
        assertSame(main, AppSDK.mActivity);
        assertEquals("a1b2c3d4", AppSDK.DeviceID);
        assertEquals("YOUR_APP_KEY", AppSDK.appKey);
        assertEquals("YOUR_SECRET_KEY", AppSDK.KeyStringToHmacDigest);
        assertEquals(Helpers.getIPAddress(true), AppSDK.clientIP);
        assertArrayEquals(new String[]{RECORD_AUDIO}, shadowOf(main).getLastRequestedPermission().requestedPermissions);

        // With e 0 the relayed message joins UserName, UserID and AccessToken with asterisks,
        // giving "abc*42*t1".
        AppSDK.callBackLogin.callBackFinishWithResult(new JSONObject("{e:0,r:{UserName:abc,UserID:42,AccessToken:t1}}"));
        // A result with a non-zero e adds no Unity message, so the expected list has three
        // entries, not four.
        AppSDK.callBackLogin.callBackFinishWithResult(new JSONObject("{e:104,r:'wrong password'}"));
        AppSDK.callBackLogout.callBackFinishWithResult(null); // logout request that got no answer
        // The first message is sent by the launch itself, before any callback runs.
        assertEquals(Arrays.asList("MainCameraRoot.OnYNInitSuccess: Init", "MainCameraRoot.OnYNLoginSuccess: abc*42*t1",
                "MainCameraRoot.OnYNLoginOutAccount: "), AppRun.unity());
    }

    @Test
    public void grantedMicrophoneIsNotAskedAgain() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RECORD_AUDIO);
        // Granted before launch, so no permission request is recorded at all.
        assertNull(shadowOf(AppRun.launch()).getLastRequestedPermission());
    }
}
