package play.war.backoffice.net.requests;

import java.util.HashMap;

import play.war.backoffice.DeviceInfoHelper;

public class ServerRequests {
    /**
     * Collects the connect event's fields into a map keyed by bo_ names. Numeric and boolean
     * values are stored as their string forms.
     */
    public static void sendConnectRequest(DeviceInfoHelper deviceInfo) {
        HashMap<String, String> arguments = new HashMap<>();
        arguments.put("bo_AppId", deviceInfo.appId());
        arguments.put("bo_Name", "connect");
        arguments.put("bo_GameUserId", "777");
        arguments.put("bo_PlatformId", "" + deviceInfo.platformId());
        arguments.put("bo_RandomUID", deviceInfo.randomUID());
        arguments.put("bo_InstallUID", deviceInfo.installUID());
        arguments.put("bo_ClientVersion", deviceInfo.clientVersion());
        arguments.put("bo_SDKVersion", deviceInfo.SDKVersion());
        arguments.put("bo_Timestamp", "" + deviceInfo.clientTimestamp());
        arguments.put("bo_DeviceId", deviceInfo.deviceId());
        arguments.put("bo_DeviceName", deviceInfo.deviceName());
        arguments.put("bo_OSVersion", deviceInfo.OSVersion());
        arguments.put("bo_DimensionX", "" + deviceInfo.dimensionX());
        arguments.put("bo_DimensionY", "" + deviceInfo.dimensionY());
        arguments.put("bo_RamSize", "" + deviceInfo.ramSize());
        arguments.put("bo_GpuType", deviceInfo.GPUType());
        arguments.put("bo_Language", deviceInfo.language());
        arguments.put("bo_BundleId", deviceInfo.bundleId());
        arguments.put("bo_Referrer", deviceInfo.referrer());
        arguments.put("bo_MACAdress", deviceInfo.MACAddress());
        arguments.put("bo_Order", "" + OrderId.nextOrder());
        // The advertising ID and the limit-tracking flag are added together, and only when an
        // advertising ID exists.
        if (deviceInfo.advertisingId() != null) {
            arguments.put("bo_AdvertisingId", deviceInfo.advertisingId());
            arguments.put("bo_LimitAdTracking", Boolean.toString(deviceInfo.limitAdTracking()));
        }
    }
}
