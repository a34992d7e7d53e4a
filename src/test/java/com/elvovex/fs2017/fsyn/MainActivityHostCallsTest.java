/*
 * Launches MainActivity and checks two calls the game makes on it: exit, which only sends
 * OnExitGame to Unity and leaves the activity running, and printKeyHash, which returns and logs
 * the Base64 SHA-1 hash of the package signature.
 */
package com.elvovex.fs2017.fsyn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;
import android.util.Base64;

import com.bradetor.sdk.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.security.MessageDigest;
import java.util.List;

/** The host calls the game makes on MainActivity (exitGame ends the process, so it is left out). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityHostCallsTest {
    @Test
    public void exitTellsUnityAndKeyHashIsLogged() throws Exception {
        AppRun.server();
        MainActivity main = AppRun.launch();
        main.exit();
        List<String> unity = AppRun.unity();
        assertEquals("MainCameraRoot.OnExitGame: ", unity.get(unity.size() - 1));
        assertFalse(main.isFinishing());
        assertEquals(0, main.getAppID());

        // The package signature is set to these bytes, so the expected hash can be computed in the
        // test.
        byte[] certificate = {0x30, 0x01, 0x02, 0x03};
        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).signatures =
                new Signature[]{new Signature(certificate)};
        // MessageDigest "SHA" is SHA-1; Base64.DEFAULT wraps lines and ends with a newline, so
        // printKeyHash must match that formatting exactly.
        String hash = Base64.encodeToString(MessageDigest.getInstance("SHA").digest(certificate), Base64.DEFAULT);
        assertEquals(hash, MainActivity.printKeyHash(main));
        List<ShadowLog.LogItem> logged = ShadowLog.getLogsForTag("Key Hash=");
        // The tag is the literal "Key Hash=" and the message is the hash itself.
        assertEquals(hash, logged.get(logged.size() - 1).msg);
    }
}
