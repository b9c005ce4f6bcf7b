/*
 * Sends backoffice events to the server over HTTP and reports each outcome to a ResponseListener.
 * sendGet adds a client time parameter and an MD5 hash parameter to a saved-event query string,
 * then requests HandleEvent.php. sendPost converts the saved event with ConvertSavedEventForSend
 * and posts the result to Event.php. For a non-null listener, both report the body with code 200,
 * a null body with the HTTP code on any other status, or a null body with -2 when an exception is
 * thrown. Empty input gives -1, and so does an unparseable event in sendPost.
 */
package play.war.backoffice.net;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import play.war.backoffice.utilities.ConvertSavedEventForSend;
import play.war.backoffice.utilities.Log;

public class HTTPRequest {
    private static final String USER_AGENT = "Mozilla/5.0";
    private static final String CONTENT_VALUE = "application/x-www-form-urlencoded";
    /**
     * Checked after all spaces are removed from the body, so a reply written as {"Status":
     * "Accepted"} also matches.
     */
    private static final String VALID_RESPONSE = "{\"Status\":\"Accepted\"}";
    /**
     * The backoffice server's base address; both request URLs are built from it.
     */
    public static String serverAddress = "https://events.example/";

    public static void sendGet(String event, ResponseListener listener) {
        HttpURLConnection con = null;
        try {
            // Null or empty input is reported as code -1 before any connection is opened.
            if (event == null || event.isEmpty()) {
                listener.response(null, -1);
                return;
            }
            String url = serverAddress + "HandleEvent.php?" + addAdditionParams(event);
            Log.log("[HTTPRequest]  send get = " + url);
            URL obj = new URL(url);
            con = (HttpURLConnection) obj.openConnection();
            con.setRequestMethod("GET");
            con.setRequestProperty("User-Agent", USER_AGENT);
            // getResponseCode sends the request. On any status but 200 the body is not read, and
            // the listener gets a null response with that code.
            int responseCode = con.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                Log.log("Something wrong, Responce code = " + responseCode);
                listener.response(null, responseCode);
                return;
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
            String inputLine;
            StringBuffer response = new StringBuffer();
            // readLine drops line breaks, so a multi-line body reaches the listener as one joined
            // string.
            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            in.close();
            // A body other than the accepted status only logs a warning. The listener below still
            // receives it with code 200.
            validateResponse(response.toString());
            if (listener != null) {
                listener.response(response.toString(), responseCode);
            }
        } catch (Exception e) {
            // Any exception, such as a malformed URL or an I/O failure, maps to code -2.
            if (listener != null) {
                listener.response(null, -2);
            }
            Log.log("[HTTPRequest][sendGet] error = " + e.getMessage());
        } finally {
            // Disconnect runs on every path, including the early returns inside the try block.
            if (con != null) {
                con.disconnect();
            }
        }
    }

    public static void sendPost(String event, ResponseListener listener) {
        HttpURLConnection con = null;
        try {
            if (event == null || event.isEmpty()) {
                listener.response(null, -1);
                return;
            }
            final String url = serverAddress + "Event.php";
            // The parser turns the pN saved form into AppId=…&Params=<json>&md5=<hash>, which
            // becomes the request body unchanged.
            ConvertSavedEventForSend parser = new ConvertSavedEventForSend(event);
            if (parser.isError()) {
                Log.log("[HTTPRequest][sendPost] error = Can't parse saved event.");
                listener.response(null, -1);
                return;
            }
            // Checked here so the long content string is not built when logging is off.
            if (Log.enableLogs) {
                Log.log("[HTTPRequest]  send post url = " + url + " Content = " + parser.getEvent());
            }
            URL obj = new URL(url);
            con = (HttpURLConnection) obj.openConnection();
            con.setRequestMethod("POST");
            con.setRequestProperty("User-Agent", USER_AGENT);
            con.setRequestProperty("Content-Type", CONTENT_VALUE);
            // getBytes uses the platform default charset, and Content-Length below counts these
            // bytes rather than characters.
            byte[] postData = parser.getEvent().getBytes();
            con.setRequestProperty("Content-Length", "" + postData.length);
            con.setDoOutput(true);
            DataOutputStream wr = new DataOutputStream(con.getOutputStream());
            wr.write(postData);
            wr.flush();
            wr.close();
            int responseCode = con.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                Log.log("Something wrong, Responce code = " + responseCode);
                listener.response(null, responseCode);
                return;
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
            String inputLine;
            StringBuffer response = new StringBuffer();
            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            in.close();
            validateResponse(response.toString());
            if (listener != null) {
                listener.response(response.toString(), responseCode);
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.response(null, -2);
            }
            Log.log("[HTTPRequest][sendPost] error = " + e.getMessage());
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    private static void validateResponse(String response) {
        if (response == null || response.isEmpty()) {
            Log.warning("[HTTPRequest][validateResponse] Warning! Response is null or empty.");
            return;
        }
        if (!response.replace(" ", "").contains(VALID_RESPONSE)) {
            Log.warning("[HTTPRequest][validateResponse] Warning! Fail save event on the server, response = " + response);
        }
    }

    /**
     * Takes the highest parameter number N from the last "name=" and appends bo_ClientTime as N+1
     * and bo_HashSum as N+2. Example: for ...&p2name=bo_Name&p2type=String&p2value=connect, the
     * backward scan collects "2" until it meets 'p'. Then p3 gets the current Unix seconds and p4
     * gets the MD5 of the string that already includes p3.
     */
    private static String addAdditionParams(String event) {
        int i = event.lastIndexOf("name=");
        // With no "name=" (-1), or one at the very start (0), the event is returned unchanged.
        if (i <= 0) {
            return event;
        }
        StringBuilder builderNum = new StringBuilder();
        for (int j = i - 1; j >= 0; j--) {
            char selectChar = event.charAt(j);
            // Digits are gathered right to left until a 'p'. If they do not parse to a positive
            // number, the scan continues further back without clearing what it collected.
            if (selectChar == 'p') {
                int parameterCount = 0;
                try {
                    parameterCount = Integer.parseInt(builderNum.toString());
                } catch (Exception e) {
                }
                if (parameterCount > 0) {
                    parameterCount++;
                    int time = (int) (System.currentTimeMillis() / 1000);
                    event = concatenateParam(event, "bo_ClientTime", "Integer", parameterCount, "" + time);
                    parameterCount++;
                    // The hash covers the event with bo_ClientTime already appended, but not the
                    // hash parameter itself.
                    return concatenateParam(event, "bo_HashSum", "String", parameterCount, getMD5(event));
                }
                continue;
            }
            builderNum.insert(0, selectChar);
        }
        return event;
    }

    /**
     * Values are appended as given, without URL encoding.
     */
    private static String concatenateParam(String event, String paramName, String paramType, int paramCount, String paramValue) {
        StringBuilder builder = new StringBuilder(event);
        builder.append("&").append('p').append(paramCount).append("name").append("=").append(paramName);
        builder.append("&").append('p').append(paramCount).append("type").append("=").append(paramType);
        builder.append("&").append('p').append(paramCount).append("value").append("=").append(paramValue);
        return builder.toString();
    }

    private static String getMD5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] array = md.digest(text.getBytes());
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; i++) {
                // OR-ing with 0x100 forces three hex digits so substring keeps a leading zero. For
                // example, byte 0x0a gives 10a, then 0a, and the whole hash is 32 lowercase hex
                // characters.
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1, 3));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
        } catch (Exception e) {
        }
        // Returned as the hash text when the digest cannot be computed.
        return "NoSuchAlgorithm";
    }
}
