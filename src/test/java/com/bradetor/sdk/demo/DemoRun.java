package com.bradetor.sdk.demo;

import com.bradetor.sdk.AppRun;
import com.bradetor.sdk.bl.Constants;
import com.bradetor.sdk.ui.activities.KullSDKActivity;
import com.elvovex.fs2017.fsyn.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The app's start under Robolectric: the launcher MainActivity with the stand-in API server on this
 * machine; then the game's part, MainActivity.login(). Prints what Unity receives and saves the
 * login screen to target/login.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DemoRun {
    @Test
    public void start() throws Exception {
        AppRun.server();
        MainActivity main = AppRun.launch();
        main.login();
        KullSDKActivity login = AppRun.open(main, KullSDKActivity.class);
        AppRun.waitFor(() -> Constants.mConfig != null);
        File png = new File("target/login.png");
        AppRun.screenshot(login.getWindow().getDecorView(), png);
        for (String message : AppRun.unity()) System.out.println("Unity received " + message);
        System.out.println("Login screen saved to " + png.getAbsolutePath());
    }
}
