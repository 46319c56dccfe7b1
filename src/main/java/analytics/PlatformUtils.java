/*
 * Supplies device facts, HTTP posting and local storage to the analytics classes. getPlatform
 * returns "android", so the platform checks here take their Android branch. sendRequest posts a
 * form-encoded body and returns the response text or null, while persistReport and storeValue
 * write to app files and preferences.
 */
package analytics;

import com.spaghetti.fast.intercept.RedirectTraffic;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import agent.AgentConfig;
import util.AppUtils;
import util.Log2;
import util.PreferenceStore;

import org.json.JSONObject;

public abstract class PlatformUtils {
    public static Hittable currentBuffer() {
        return null;
    }

    public static String getPlatform() {
        return "android";
    }

    public static String getCountryISO() {
        if (getPlatform().equals("android")) {
            return AgentConfig.countryIso;
        }
        return "IN";
    }

    /**
     * Returns the device id as JSON {"AndroidId": id}, or "{}" if building the JSON throws.
     */
    public static String getDeviceIdJson() {
        try {
            if (getPlatform().equals("android")) {
                return new JSONObject().put("AndroidId", AppUtils.getAndroidId()).toString();
            }
            return new JSONObject().put("deviceID", "Desktop").toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "{}";
        }
    }

    /**
     * Same JSON shape as getDeviceIdJson, but with the caller's id; AnalyticsEvent uses it for a
     * "deviceIdentifier" parameter.
     */
    public static String wrapDeviceId(String deviceId) {
        try {
            if (getPlatform().equals("android")) {
                return new JSONObject().put("AndroidId", deviceId).toString();
            }
            return new JSONObject().put("deviceID", "Desktop").toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "{}";
        }
    }

    public static String getDeviceModel() {
        if (getPlatform().equals("android")) {
            return AppUtils.getDeviceModel();
        }
        return "Desktop";
    }

    public static String getDeviceSubModel() {
        if (getPlatform().equals("android")) {
            return AppUtils.getDeviceSubModel();
        }
        return "Desktop";
    }

    /**
     * Returns null when offline, on a 301 or 302 response, or on any exception, including a null
     * postData.
     */
    public static String sendRequest(String uri, int connectionTimeout, int readTimeout, String postData, String methodType) {
        Log2.log("connection server: " + uri);
        try {
            if (AgentConfig.offline) {
                return null;
            }
            HttpURLConnection urlConnection = (HttpURLConnection) RedirectTraffic.checkConnection(new URL(uri.replace("http://", "https://"))).openConnection();
            urlConnection.setRequestMethod(methodType);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setConnectTimeout(connectionTimeout);
            urlConnection.setReadTimeout(readTimeout);
            // Logs each pair that has a value; "a=1&b" logs only "a ==> 1", and "k=v=w" logs k and
            // v.
            String[] pairs = postData.split("&");
            for (int i = 0; i < pairs.length; i++) {
                if (pairs[i].contains("=")) {
                    String[] keyValue = pairs[i].split("=");
                    if (keyValue.length >= 2) {
                        Log2.log(keyValue[0] + " ==> " + keyValue[1]);
                    }
                }
            }
            // The body is written before connect and getResponseCode, which is why output was
            // enabled above.
            byte[] postDataBytes = postData.getBytes("UTF-8");
            OutputStream os = urlConnection.getOutputStream();
            os.write(postDataBytes);
            os.flush();
            os.close();
            urlConnection.connect();
            int responseCode = urlConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                return null;
            }
            // Lines are joined without separators, so line breaks in the response are lost.
            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            StringBuffer sb = new StringBuffer();
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                sb.append(line);
            }
            reader.close();
            Log2.log("Server response: " + sb.toString());
            return sb.toString();
        } catch (Exception e) {
            System.out.println("error in conn1:" + e);
            e.printStackTrace();
            return null;
        }
    }

    public static void storeValue(String key, String value) {
        PreferenceStore.putString(key, value);
    }

    /**
     * Appends value to the file of the app's private storage that key names.
     */
    public static void persistReport(String key, String value, boolean isImprint) {
        // MODE_APPEND adds the UTF-8 bytes to the end of the file, and the stream is closed by
        // try-with-resources. Errors, such as a missing context, are printed and dropped, so
        // callers get no signal.
        try (OutputStream out = AgentConfig.context.openFileOutput(key, Context.MODE_APPEND)) {
            out.write(value.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
