/*
 * Delivers GCM payloads to MyGcmListenerService and checks the notification it posts. It then
 * replays the notification's tap intent into PushActivity and reads which link that activity
 * opens. An "alert" alone opens the default portal link, and an "alert" with custom JSON opens its
 * "u" link. Malformed JSON falls back to the default link, and "message" alone opens nothing. An
 * extURL payload opens extURL and also posts a click report to extAPI, carrying keyInfo and the
 * stored GCM token. Constants.mConfig and the "TOKEN" preference must be set before any push.
 */
package com.bradetor.sdk.bl.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.bradetor.sdk.AppRun;
import com.bradetor.sdk.R;
import com.bradetor.sdk.bl.Constants;
import com.bradetor.sdk.ui.activities.PushActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import standin.api.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Delivers a push to the service, checks its notification, taps it; the link PushActivity opened. */
    private String push(MyGcmListenerService service, String title, String text, String... payload) {
        Bundle data = new Bundle();
        // Payload entries alternate key and value.
        for (int i = 0; i < payload.length; i += 2) data.putString(payload[i], payload[i + 1]);
        service.onMessageReceived("123456", data);
        // Every push uses notification id 0, so each call reads the notification just posted.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals(title, n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(text, n.extras.getString(Notification.EXTRA_TEXT));
        // The intent saved in the PendingIntent is the one a tap would deliver to PushActivity.
        Intent tapped = shadowOf(n.contentIntent).getSavedIntent();
        PushActivity push = Robolectric.buildActivity(PushActivity.class, tapped).setup().get();
        // PushActivity finishes right after acting on the push, whether or not it opens a link.
        assertTrue(push.isFinishing());
        Intent view = shadowOf(push).getNextStartedActivity();
        // No started activity means the push carried no link, as with a plain "message".
        if (view == null) return null;
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return view.getDataString();
    }

    @Test
    public void eachPayloadKindNotifiesAndItsTapOpensTheLinkAndReportsExtApiClicks() {
        ApiServer server = AppRun.server();
        // The service only needs a non-null config, so an empty response object is enough.
        Constants.mConfig = new com.bradetor.sdk.bl.objects.ConfigDataResponse(); // the game has loaded its config
        // The click report sends this value as DeviceToken.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("TOKEN", "gcm-token").commit();
        MyGcmListenerService service = Robolectric.buildService(MyGcmListenerService.class).create().get();
        String appName = app.getString(R.string.app_name);

        assertEquals("https://portal.example/", push(service, appName, "Gift", "alert", "Gift"));
        assertEquals("https://shop.example/x", push(service, appName, "Sale",
                "alert", "Sale", "custom", "{\"u\":\"https://shop.example/x\"}"));
        // "{u" is not valid JSON, so the default portal link is opened instead.
        assertEquals("https://portal.example/", push(service, appName, "Bad", "alert", "Bad", "custom", "{u"));
        assertNull(push(service, appName, "Hello", "message", "Hello"));
        // The four pushes so far send nothing to the server; only an extAPI push reports a click.
        assertTrue(server.requests.isEmpty());

        // Points extAPI at the local server, so the click report is recorded in server.requests.
        String api = app.getString(R.string.API_URL) + "push/click";
        assertEquals("https://portal.example/ev", push(service, "Event", "Open it", "extURL", "https://portal.example/ev",
                "message", "Open it", "title", "Event", "extAPI", api, "keyInfo", "k42"));
        // The report is sent in the background, so the test polls for it.
        assertTrue(AppRun.waitFor(() -> !server.requests.isEmpty()));
        // The list was empty before, so the first request is the click.
        ApiServer.Request click = server.requests.get(0);
        assertEquals("push/click", click.path);
        Map<String, String> p = click.params;
        assertEquals("k42", p.get("keyInfo"));
        assertEquals(api, p.get("extAPI"));
        assertEquals("https://portal.example/ev", p.get("extURL"));
        assertEquals("gcm-token", p.get("DeviceToken"));
    }
}
