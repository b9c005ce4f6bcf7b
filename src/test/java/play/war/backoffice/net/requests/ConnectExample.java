package play.war.backoffice.net.requests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import play.war.backoffice.DeviceInfoHelper;
import play.war.backoffice.net.HTTPRequest;
import play.war.backoffice.utilities.Log;

/**
 * Plays an app that sends the connect event, with Robolectric as its Android host. Surefire's
 * default run skips it; the README gives its command.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectExample {
    @Test
    public void sendConnect() {
        Log.enableLogs = true;
        ShadowLog.stream = System.out;
        HTTPRequest.serverAddress = System.getProperty("backoffice.server", HTTPRequest.serverAddress);
        ServerRequests.sendConnectRequest(new DeviceInfoHelper(RuntimeEnvironment.getApplication(), "example-app"));
    }
}
