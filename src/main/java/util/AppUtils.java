package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.spaghetti.fast.intercept.RedirectTraffic;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

import org.json.JSONObject;

import agent.AgentConfig;
import analytics.PlatformUtils;
import app.core.PlatformService;
import events.EventParams;

/**
 * The SDK's helpers for the device, threads, files, HTTP and preferences, all on
 * AgentConfig.context. Where callers name one operation in two ways, one calls the other. The
 * stored-string and preference families are PreferenceStore's file.
 */
public abstract class AppUtils {

    static Context context() {
        return AgentConfig.context;
    }

    // MARK: Preferences

    public static SharedPreferences getPreferences(String file) {
        return context().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPrefs() {
        return getPreferences(PreferenceStore.FILE);
    }

    public static String getPrefsString(String file, String key, String defaultValue) {
        return getPreferences(file).getString(key, defaultValue);
    }

    public static void putPrefsString(String file, String key, String value) {
        getPreferences(file).edit().putString(key, value).apply();
    }

    public static String readPreference(String file, String key, String defaultValue) {
        return getPrefsString(file, key, defaultValue);
    }

    public static void writePreference(String file, String key, String value) {
        putPrefsString(file, key, value);
    }

    public static String getStoredString(String key, String defaultValue) {
        return PreferenceStore.get(key, defaultValue);
    }

    public static String getPreference(String key, String defaultValue) {
        return getStoredString(key, defaultValue);
    }

    public static void storeString(String key, String value) {
        PreferenceStore.put(key, value);
    }

    public static void setPreference(String key, String value) {
        storeString(key, value);
    }

    public static void saveString(String key, String value) {
        storeString(key, value);
    }

    public static void removeStored(String key) {
        getPrefs().edit().remove(key).apply();
    }

    public static void removePreference(String key) {
        removeStored(key);
    }

    /**
     * This install's id, made once and kept in the store as RI_UUID.
     */
    public static String getUid() {
        String uid = getStoredString("RI_UUID", null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            storeString("RI_UUID", uid);
        }
        return uid;
    }

    // MARK: Device and app

    public static String getPlatform() {
        return context().getPackageManager().hasSystemFeature(PackageManager.FEATURE_WATCH) ? "wearos" : "android";
    }

    /**
     * The application label from the manifest.
     */
    public static String getAppName() {
        return context().getApplicationInfo().loadLabel(context().getPackageManager()).toString();
    }

    /**
     * The manifest's versionName, or null when it can't be read.
     */
    public static String getAppVersion() {
        try {
            return context().getPackageManager().getPackageInfo(context().getPackageName(), 0).versionName;
        } catch (Exception e) {
            return null;
        }
    }

    public static String getCarrier() {
        return ((TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
    }

    public static String getAndroidId() {
        return Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceSubModel() {
        return Build.DEVICE;
    }

    public static boolean isInternetConnected() {
        return hasNetwork(false);
    }

    public static boolean isInternetAvailable() {
        return isInternetConnected();
    }

    public static boolean isWifiConnected() {
        return hasNetwork(true);
    }

    static boolean hasNetwork(boolean wifi) {
        NetworkInfo info = ((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected() && (!wifi || info.getType() == ConnectivityManager.TYPE_WIFI);
    }

    // MARK: Threads

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Always queued on the Android main thread, even when called from it.
     */
    public static void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void postRunnable(Runnable runnable) {
        runOnMainThread(runnable);
    }

    /**
     * Runs later on the main thread, as the work may touch views; the name only labels it in
     * the log.
     */
    public static void runAsync(String name, Runnable runnable) {
        Log2.info("runAsync: " + name);
        runOnMainThread(runnable);
    }

    public static void sleep(long ms) {
        PlatformService.sleep((int) ms);
    }

    public static void showMessage(final String message, final int ms) {
        runOnMainThread(new Runnable() {
            public void run() {
                Toast.makeText(context(), message, ms > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Queued with the game's error reports.
     */
    public static void reportError(String title, Exception e) {
        PlatformService.addError(title, e);
    }

    // MARK: Request parameters and HTTP

    /**
     * The agent's request fields; with stored, the values in the SDK's store come first (a save_data
     * key such as iap_campaign_id among them), and the fields replace any of the same name.
     */
    public static EventParams buildParams(boolean stored) {
        EventParams params = new EventParams();
        if (stored) {
            params.map.putAll(getPrefs().getAll());
        }
        params.put("appName", getAppName());
        params.put("appVersion", getAppVersion());
        params.put("platform", getPlatform());
        params.put("deviceModel", getDeviceModel());
        params.put("countryISO", AgentConfig.countryIso);
        return params;
    }

    public static EventParams buildEventParams(boolean stored) {
        return buildParams(stored);
    }

    /**
     * A form body, e.g. "a=1&b=x+y"; keys and values URL-encoded.
     */
    public static String toQuery(EventParams params) {
        StringBuilder query = new StringBuilder();
        Object[] keys = params.keys();
        try {
            for (int i = 0; i < keys.length; i++) {
                query.append(i == 0 ? "" : "&").append(URLEncoder.encode(String.valueOf(keys[i]), "UTF-8"))
                        .append('=').append(URLEncoder.encode(String.valueOf(params.get(keys[i])), "UTF-8"));
            }
        } catch (Exception e) {
            Log2.error("toQuery", e);
        }
        return query.toString();
    }

    public static JSONObject toJson(EventParams params) {
        return new JSONObject(params.map);
    }

    /**
     * The reply's body, or null (offline, a redirect, an error): the analytics request with 30 s
     * timeouts.
     */
    public static String postRequest(String url, String body, String method) {
        return PlatformUtils.sendRequest(url, 30000, 30000, body, method);
    }

    public static String sendRequest(String url, JSONObject body, String method) {
        return postRequest(url, body.toString(), method);
    }

    /**
     * True only when the file is at dest afterwards.
     */
    public static boolean downloadFile(String url, String dest) {
        try {
            return copy(RedirectTraffic.checkConnection(new URL(url)).openStream(), new File(dest));
        } catch (Exception e) {
            Log2.error("downloadFile " + url, e);
            return false;
        }
    }

    /**
     * assetPath starts with "assets/". True only when the file is at dest afterwards.
     */
    public static boolean copyAsset(String assetPath, String dest) {
        try {
            return copy(context().getAssets().open(assetPath.substring("assets/".length())), new File(dest));
        } catch (Exception e) {
            Log2.error("copyAsset " + assetPath, e);
            return false;
        }
    }

    /**
     * The text of a file in the assets, or else in the app's files folder; null when it can't be
     * read.
     */
    public static String readAssetFile(boolean asset, String name) {
        try {
            InputStream in = asset ? context().getAssets().open(name) : new FileInputStream(new File(context().getFilesDir(), name));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            pipe(in, out);
            return out.toString("UTF-8");
        } catch (Exception e) {
            Log2.error("readAssetFile " + name, e);
            return null;
        }
    }

    static boolean copy(InputStream in, File dest) throws Exception {
        dest.getAbsoluteFile().getParentFile().mkdirs();
        pipe(in, new FileOutputStream(dest));
        return dest.exists();
    }

    /**
     * Copies all of in to out and closes both.
     */
    static void pipe(InputStream in, OutputStream out) throws Exception {
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * Deletes a file, or a folder with all it holds.
     */
    public static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                deleteFile(children[i]);
            }
        }
        file.delete();
    }
}
