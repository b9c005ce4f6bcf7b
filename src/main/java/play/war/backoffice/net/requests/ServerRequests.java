/*
 * Builds the connect event from device details, encodes it in the pN saved-event form and posts it
 * through HTTPRequest.sendPost. There ConvertSavedEventForSend turns it into the JSON body, and
 * the request's result is only logged.
 */
package play.war.backoffice.net.requests;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import play.war.backoffice.DeviceInfoHelper;
import play.war.backoffice.net.HTTPRequest;
import play.war.backoffice.net.ResponseListener;
import play.war.backoffice.utilities.Log;

public class ServerRequests {
    /**
     * Collects the connect event's fields into a map keyed by bo_ names. Numeric and boolean
     * values are stored as their string forms. The map is then sent as a saved event by POST.
     */
    public static void sendConnectRequest(DeviceInfoHelper deviceInfo) {
        HashMap<String, String> arguments = new HashMap<>();
        arguments.put("bo_AppId", deviceInfo.appId());
        arguments.put("bo_Name", "connect");
        // The game user id is a fixed value in this event.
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
        // Each connect event takes the next value from OrderId.nextOrder().
        arguments.put("bo_Order", "" + OrderId.nextOrder());
        // The advertising id and the ad tracking flag are sent together, and only when an
        // advertising id is present.
        if (deviceInfo.advertisingId() != null) {
            arguments.put("bo_AdvertisingId", deviceInfo.advertisingId());
            arguments.put("bo_LimitAdTracking", Boolean.toString(deviceInfo.limitAdTracking()));
        }
        HTTPRequest.sendPost(toSavedEvent(arguments), new ResponseListener() {
            @Override
            public void response(String response, int code) {
                Log.log("[ServerRequests][sendConnectRequest] code = " + code + " response = " + response);
            }
        });
    }

    /**
     * Writes the map as "pNname=…&pNtype=String&pNvalue=…", each value URL-encoded. Null values
     * are skipped.
     */
    private static String toSavedEvent(HashMap<String, String> arguments) {
        StringBuilder builder = new StringBuilder();
        int i = 0;
        // HashMap iteration order is unspecified, so the parameter numbers given to each key can
        // differ between runs. The parser only needs the numbers to run 1, 2, 3 without gaps.
        for (Map.Entry<String, String> pair : arguments.entrySet()) {
            if (pair.getValue() == null) {
                continue;
            }
            // The counter advances only for kept entries, so skipping a null keeps the numbering
            // contiguous. A gap would make the parser read the rest of the string as the value
            // before it.
            i++;
            builder.append(i == 1 ? "" : "&").append('p').append(i).append("name=").append(pair.getKey());
            // Every type is written as String, so after conversion even numeric fields such as
            // bo_PlatformId land in the JSON's s array.
            builder.append("&p").append(i).append("type=String");
            // Keys are written unencoded and only values are URL-encoded; ConvertSavedEventForSend
            // decodes them again.
            builder.append("&p").append(i).append("value=").append(URLEncoder.encode(pair.getValue()));
        }
        return builder.toString();
    }
}
