/*
 * Checks that randomUID is made once and then kept in the "configuration" shared preferences under
 * the key randomUID.
 */
package play.war.backoffice.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import play.war.backoffice.DeviceInfoHelper;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {
    @Test
    public void randomUIDIsKeptInThePreferences() {
        Context context = RuntimeEnvironment.getApplication();
        String uid = new DeviceInfoHelper(context, "app-7").randomUID();
        // Digits, a dash, then a lowercase UUID.
        assertTrue(uid, uid.matches("\\d+-[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"));
        // A new helper on the same context must read the kept value rather than make another.
        assertEquals(uid, new DeviceInfoHelper(context, "app-7").randomUID());
        assertEquals(uid, context.getSharedPreferences("configuration", Context.MODE_PRIVATE).getString("randomUID", null));
    }
}
