/*
 * Sends the connect event twice to a local EventsServer with secure settings seeded, then checks
 * the decoded fields of both stored events.
 */
package play.war.backoffice.net.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.provider.Settings;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import eventsserver.EventsServer;
import play.war.backoffice.DeviceInfoHelper;
import play.war.backoffice.net.HTTPRequest;

@RunWith(RobolectricTestRunner.class)
public class ServerRequestsTest {
    @Test
    public void connectEventReachesTheServer() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        // These values are what deviceId, advertisingId and limitAdTracking of DeviceInfoHelper
        // read back.
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "device-1");
        Settings.Secure.putString(resolver, "advertising_id", "ad-1");
        Settings.Secure.putInt(resolver, "limit_ad_tracking", 1);
        EventsServer server = new EventsServer(0);
        HTTPRequest.serverAddress = "http://127.0.0.1:" + server.port() + "/";
        try {
            ServerRequests.sendConnectRequest(new DeviceInfoHelper(app, "app-7"));
            // Only the advertising id is cleared; limit_ad_tracking stays 1, yet the second event
            // must carry neither advertising field.
            Settings.Secure.putString(resolver, "advertising_id", null);
            ServerRequests.sendConnectRequest(new DeviceInfoHelper(app, "app-7"));
        } finally {
            // Stops the server even if a send throws.
            server.stop();
        }
        assertEquals(2, server.events().size());
        assertEquals("app-7", server.events().get(0).get("AppId"));
        String params = server.events().get(0).get("Params");
        assertTrue(params, params.contains("{\"bo_Name\":\"connect\"}"));
        assertTrue(params, params.contains("{\"bo_DeviceId\":\"device-1\"}"));
        // bo_Order goes out as a quoted digit string, and only its form is checked, since OrderId
        // counts across the whole process.
        assertTrue(params, params.matches(".*\\{\"bo_Order\":\"\\d+\"}.*"));
        assertTrue(params, params.contains("{\"bo_AdvertisingId\":\"ad-1\"}"));
        // The boolean goes out as the string "true".
        assertTrue(params, params.contains("{\"bo_LimitAdTracking\":\"true\"}"));
        String withoutAd = server.events().get(1).get("Params");
        assertFalse(withoutAd, withoutAd.contains("bo_AdvertisingId"));
        assertFalse(withoutAd, withoutAd.contains("bo_LimitAdTracking"));
    }
}
