/*
 * Checks that Log.log writes only while enableLogs is on, under backOfficeDebug, and that
 * Log.warning writes under backOffice even while logs are off.
 */
package play.war.backoffice.utilities;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LogTest {
    @Test
    public void logPrintsOnlyWhenEnabledAndWarningAlways() {
        Log.log("hidden");
        Log.warning("shown");
        Log.enableLogs = true;
        Log.log("enabled");
        // The flag is static, so it is reset for the tests that follow.
        Log.enableLogs = false;
        assertEquals(List.of("enabled"), messages("backOfficeDebug"));
        assertEquals(List.of("shown"), messages("backOffice"));
    }

    private static List<String> messages(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }
}
