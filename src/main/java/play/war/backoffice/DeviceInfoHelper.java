/*
 * Gathers device and app values for an event; each is read afresh from the Context, Build
 * constants, secure settings or the Configuration singleton when its method is called, and only
 * the context and app id are kept. The constructor sets up Configuration first, because randomUID
 * reads from it.
 */
package play.war.backoffice;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import java.util.Locale;

import play.war.backoffice.utilities.Configuration;
import play.war.backoffice.utilities.SDKVersion;

/**
 * Reads the device's and the app's values for the connect event. Each value is read when called;
 * a value the device does not report is null.
 */
public class DeviceInfoHelper {
    private Context context;
    private String appId;

    public DeviceInfoHelper(Context context, String appId) {
        this.context = context;
        this.appId = appId;
        Configuration.getInstance().initialize(context);
    }

    public String appId() {
        return appId;
    }

    /**
     * The API level as a number, such as 30; OSVersion gives the release string, such as "11",
     * instead.
     */
    public int platformId() {
        return Build.VERSION.SDK_INT;
    }

    public String SDKVersion() {
        return SDKVersion.VERSION;
    }

    public String randomUID() {
        return Configuration.getInstance().getRandomUID();
    }

    public String clientVersion() {
        try {
            return packageInfo().versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public String installUID() {
        try {
            // firstInstallTime counts milliseconds since the epoch, so this gives a decimal string
            // such as "1234567890123", not a generated id.
            return "" + packageInfo().firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public String bundleId() {
        return context.getPackageName();
    }

    public String referrer() {
        // The package name of the installing store, which the platform gives as null when the
        // installer is not known.
        return context.getPackageManager().getInstallerPackageName(context.getPackageName());
    }

    public long clientTimestamp() {
        // This is whole seconds: integer division drops the rest, so 12345999 ms gives 12345.
        return System.currentTimeMillis() / 1000;
    }

    public String deviceId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String deviceName() {
        return Build.MODEL;
    }

    public String OSVersion() {
        return Build.VERSION.RELEASE;
    }

    public String language() {
        return Locale.getDefault().getLanguage();
    }

    public int dimensionX() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public int dimensionY() {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public long ramSize() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager().getMemoryInfo(memoryInfo);
        return memoryInfo.totalMem;
    }

    public String GPUType() {
        // Gives the OpenGL ES version string, such as "3.2", not a GPU model name.
        return activityManager().getDeviceConfigurationInfo().getGlEsVersion();
    }

    public String MACAddress() {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo().getMacAddress();
    }

    /**
     * No ad service can be had, so the device's own secure setting is read.
     */
    public String advertisingId() {
        // Null when the key is absent, and ServerRequestsTest expects the connect event then to
        // leave out both advertising fields.
        return Settings.Secure.getString(context.getContentResolver(), "advertising_id");
    }

    public boolean limitAdTracking() {
        // An absent key counts as 0, so only a stored 1 gives true.
        return Settings.Secure.getInt(context.getContentResolver(), "limit_ad_tracking", 0) == 1;
    }

    private PackageInfo packageInfo() throws PackageManager.NameNotFoundException {
        // Flags 0 asks only for the basic fields, and NameNotFoundException goes up to the two
        // callers, which turn it into null.
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    private ActivityManager activityManager() {
        return (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }
}
