/*
 * Writes Android log lines: log only when enableLogs is true, warning always.
 */
package play.war.backoffice.utilities;

public class Log {
    public static boolean enableLogs = false;
    public static void log(String text) {
        if (enableLogs) {
            android.util.Log.i("backOfficeDebug", text);
        }
    }

    public static void warning(String text) {
        android.util.Log.w("backOffice", text);
    }
}
