/*
 * Checks that an install referrer broadcast received before the app starts is sent with the later
 * login. The test delivers the referrer, launches the app, and fills and submits the login form.
 * It then reads the Reference parameter of the api/user/login request recorded by the test server.
 */
package com.bradetor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.bradetor.sdk.bl.Constants;
import com.bradetor.sdk.ui.activities.KullSDKActivity;
import com.elvovex.fs2017.fsyn.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.api.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerReceiverTest {
    @Test
    public void theInstallReferrerIsSentAsReferenceWithALogin() {
        ApiServer server = AppRun.server();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=ads&utm_campaign=spring"));
        MainActivity main = AppRun.launch();
        main.login();
        KullSDKActivity login = AppRun.open(main, KullSDKActivity.class);
        // The login screen's config must load before the form is used. waitFor runs the main
        // looper so queued results are delivered.
        assertTrue(AppRun.waitFor(() -> Constants.mConfig != null));
        ((EditText) login.findViewById(R.id.mLogin_Username_input)).setText("player1");
        ((EditText) login.findViewById(R.id.mLogin_Password_input)).setText("secret1");
        login.findViewById(R.id.mLogin).performClick();
        // Login is sent asynchronously, so the test polls the recorded requests rather than
        // reading them right after the click.
        assertTrue(AppRun.waitFor(() -> server.requests.stream().anyMatch(r -> r.path.equals("api/user/login"))));
        ApiServer.Request request = server.requests.stream().filter(r -> r.path.equals("api/user/login")).findFirst().get();
        assertEquals("utm_source=ads&utm_campaign=spring", request.params.get("Reference"));
    }
}
