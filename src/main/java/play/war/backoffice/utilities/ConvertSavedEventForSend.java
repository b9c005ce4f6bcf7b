/*
 * Converts a saved event in the pNname/pNtype/pNvalue form into the POST body
 * AppId=…&Params=<json>&md5=<hash>. The constructor does all the work: parse reads each numbered
 * parameter and sorts it by type into string, double and integer maps. It then writes those maps
 * as the JSON arrays s, d and i. Callers check isError before using getEvent, which stays null
 * when parsing fails.
 */
package play.war.backoffice.utilities;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class ConvertSavedEventForSend {
    private boolean error;
    private String event;
    private HashMap<String, String> mapDouble = new HashMap<>();
    private HashMap<String, String> mapString = new HashMap<>();
    private HashMap<String, String> mapLong = new HashMap<>();

    public ConvertSavedEventForSend(String savedEvent) {
        parse(savedEvent);
    }

    public String getEvent() {
        return event;
    }

    public boolean isError() {
        return error;
    }

    private void parse(String savedEvent) {
        int i = 1, indexNextParameter = 0;
        String paramName, paramType, paramValue, appId = null;
        try {
            // Parameters are read in order from p1. The loop stops once a value ends at the
            // string's end, or after 9999 parameters.
            while (indexNextParameter < savedEvent.length() && i < 10000) {
                paramName = "p" + i + "name" + "=";
                paramType = "&p" + i + "type" + "=";
                paramValue = "&p" + i + "value" + "=";
                int indexName = savedEvent.indexOf(paramName, indexNextParameter);
                // A missing name, type or value marker for parameter i marks the whole event as
                // failed.
                if (indexName < 0) {
                    error = true;
                    return;
                }
                int indexType = savedEvent.indexOf(paramType, indexNextParameter);
                if (indexType < 0) {
                    error = true;
                    return;
                }
                int indexValue = savedEvent.indexOf(paramValue, indexNextParameter);
                if (indexValue < 0) {
                    error = true;
                    return;
                }
                // The value ends where the next numbered name begins, and this search starts at
                // the string's beginning. Without a next parameter, the value runs to the end.
                indexNextParameter = savedEvent.indexOf("&p" + (i + 1) + "name=");
                if (indexNextParameter == -1) {
                    indexNextParameter = savedEvent.length();
                }
                String name = savedEvent.substring(indexName + paramName.length(), indexType);
                String type = savedEvent.substring(indexType + paramType.length(), indexValue);
                String value = savedEvent.substring(indexValue + paramValue.length(), indexNextParameter);
                i++;
                // bo_AppId is kept out of the JSON and sent as its own AppId field.
                if (name.equals("bo_AppId")) {
                    appId = value;
                    continue;
                }
                // Convert saved string data to send to server
                name = convertForJson(name);
                // Only String values are escaped and quoted. Integer and Double values go into the
                // JSON unquoted, exactly as saved, and any other type is dropped.
                if (type.equals("String")) {
                    value = convertForJson(value);
                    mapString.put(name, value);
                } else if (type.equals("Integer")) {
                    mapLong.put(name, value);
                } else if (type.equals("Double")) {
                    mapDouble.put(name, value);
                }
            }
            int time = (int) (System.currentTimeMillis() / 1000);
            // Always added, replacing any saved bo_ClientTime, so the i array is never empty.
            mapLong.put("bo_ClientTime", "" + time);
            // Without a bo_AppId parameter, the event fails after the whole string has been
            // parsed.
            if (appId == null) {
                error = true;
                return;
            }
            StringBuilder builder = new StringBuilder();
            builder.append("{");
            if (mapString.size() > 0) {
                builder.append("\"s\":[");
                for (Map.Entry<String, String> pair : mapString.entrySet()) {
                    String key = pair.getKey();
                    String value = pair.getValue();
                    if (key == null || value == null) {
                        continue;
                    }
                    builder.append("{\"");
                    builder.append(key);
                    builder.append("\":");
                    builder.append("\"");
                    builder.append(value);
                    builder.append("\"");
                    builder.append("},");
                }
                // Drops the comma after the last object before closing the array.
                builder.deleteCharAt(builder.length() - 1);
                builder.append("],");
            }
            if (mapDouble.size() > 0) {
                builder.append("\"d\":[");
                for (Map.Entry<String, String> pair : mapDouble.entrySet()) {
                    String key = pair.getKey();
                    String value = pair.getValue();
                    if (key == null || value == null) {
                        continue;
                    }
                    builder.append("{\"");
                    builder.append(key);
                    builder.append("\":");
                    builder.append(value);
                    builder.append("},");
                }
                builder.deleteCharAt(builder.length() - 1);
                builder.append("],");
            }
            if (mapLong.size() > 0) {
                builder.append("\"i\":[");
                for (Map.Entry<String, String> pair : mapLong.entrySet()) {
                    String key = pair.getKey();
                    String value = pair.getValue();
                    if (key == null || value == null) {
                        continue;
                    }
                    builder.append("{\"");
                    builder.append(key);
                    builder.append("\":");
                    builder.append(value);
                    builder.append("},");
                }
                builder.deleteCharAt(builder.length() - 1);
                builder.append("],");
            }
            // Drops the comma after the last array. Example: p1 bo_AppId abc and p2 bo_Name
            // connect give {"s":[{"bo_Name":"connect"}],"i":[{"bo_ClientTime":t}]}.
            builder.deleteCharAt(builder.length() - 1);
            builder.append("}");
            // The hash is taken over the URL-decoded JSON, while Params keeps the encoded text.
            String paramsValue = URLDecoder.decode(builder.toString(), "UTF-8");
            String hashSum = getMD5(paramsValue);
            builder.insert(0, "Params=");
            builder.append("&");
            // The finished body is AppId=abc&Params=<json>&md5=<hash>.
            builder.insert(0, "AppId=" + appId + "&");
            builder.append("md5=").append(hashSum);
            event = builder.toString();
        } catch (Exception e) {
            error = true;
            Log.log("[ConvertSavedEventForSend][parse] Can't parse saved string. Error = " + e.getMessage());
        }
    }

    /**
     * Decodes the saved text and escapes backslashes before quotes, so the escapes added for
     * quotes are not doubled. It then URL-encodes the text again, so the JSON stays form-encoded
     * in the body. Example: a"b becomes a\"b, which is sent as a%5C%22b.
     */
    private String convertForJson(String text) {
        try {
            text = URLDecoder.decode(text);
            text = text.replace("\\", "\\\\");
            text = text.replace("\"", "\\\"");
            return URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned in place of the text when conversion fails, for example on a malformed %
        // escape.
        return "UnsupportedEncoding";
    }

    private String getMD5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] array = md.digest(text.getBytes());
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; i++) {
                // Same hex form as the hash in HTTPRequest: 32 lowercase hex characters with
                // leading zeros kept.
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1, 3));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
        } catch (Exception e) {
        }
        return "NoSuchAlgorithm";
    }
}
