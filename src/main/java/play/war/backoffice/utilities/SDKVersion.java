/*
 * Holds the SDK version text in a public, changeable static field.
 */
package play.war.backoffice.utilities;

public class SDKVersion {
    public static String VERSION = "1.2.0";
}
