/*
 * Background WorkManager job that posts app data to two server endpoints and caches their JSON
 * replies in shared preferences. enqueueFetch schedules it as unique work, and cancelFetch cancels
 * it. doWork joins the caller's REQUEST_PARAMS with pairs from buildRequestParams, which reads
 * several preference files and skips excluded keys. The exclusion list is static. It is reset in
 * each constructor and extended by loadExcludedParams from the cached app-initialize reply. A
 * reply cached by one run therefore shapes the next run's request.
 */
package com.taltavik.riextensions;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import agent.AgentConfig;

import com.spaghetti.fast.intercept.RedirectTraffic;

import util.EventList;
import events.EventParams;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import util.AppUtils;
import util.Log2;

public class ServerResponseFetchWorkerTask extends Worker {
    /**
     * Static and reset by every constructor to six fixed keys. Both cached reply keys are in it,
     * so stored replies are never posted back.
     */
    public static EventList excludedParams;
    public Context appContext;

    public ServerResponseFetchWorkerTask(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        appContext = context;
        excludedParams = new EventList();
        excludedParams.add("appInitializeJson");
        excludedParams.add("iap_dynamic_config");
        excludedParams.add("promo_action_json");
        excludedParams.add("DynamicNotificationPayload");
        excludedParams.add("ServerResponse");
        excludedParams.add("RI_UUID");

    }

    public static EventList getExcludedParams() {
        return excludedParams;
    }

    /**
     * REPLACE cancels a pending or running fetch of the same unique name and queues this one. The
     * work waits for a connected network.
     */
    public static void enqueueFetch(Context context, String params) {
        try {
            OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(ServerResponseFetchWorkerTask.class)
                    .setInputData(
                            new Data.Builder()
                                    .putString("REQUEST_PARAMS", params)
                                    .putString("appName", AppUtils.getAppName())
                                    .build()
                    )
                    .setConstraints(new Constraints.Builder()
                            .setRequiredNetworkType(NetworkType.CONNECTED)
                            .build())
                    .setBackoffCriteria(BackoffPolicy.LINEAR, 10, TimeUnit.SECONDS)
                    .build();
            WorkManager.getInstance(context).enqueueUniqueWork("server_response_fetch_worker", ExistingWorkPolicy.REPLACE, work);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void cancelFetch(Context context) {
        try {
            WorkManager.getInstance(context).cancelUniqueWork("server_response_fetch_worker");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each pair starts with "&" so the result can be appended after REQUEST_PARAMS. Values are
     * stringified, so null becomes "null", and a pair that fails to encode is skipped. For
     * example, {a: 1, b: "x y"} gives "&a=1&b=x+y".
     */
    public final String encodeParams(EventParams parameters) {
        String postParameters = "";
        Object[] keysList = parameters.keys();
        for (int i = 0; i < keysList.length; i++) {
            try {
                postParameters += "&" + URLEncoder.encode((String) keysList[i], "UTF-8") + "=" + URLEncoder.encode((parameters.get(keysList[i])) + "", "UTF-8");
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
        return postParameters;
    }

    /**
     * Sources are read in order: extension prefs, the app's own prefs, non-cloud prefs, then
     * remote config. A later put replaces an earlier value for the same key.
     */
    public final EventParams buildRequestParams() {
        // Load exclude params
        loadExcludedParams();
        EventParams parameters = new EventParams();
        Map<String, Object> settings = new HashMap<>();
        try {
            // A failure here ends this source's loop quietly, and keys already put are kept.
            settings.putAll(getSharedPrefs("com.taltavik.extension").getAll());
            for (Map.Entry<String, Object> entry : settings.entrySet()) {
                if (entry != null && entry.getKey() != null) {
                    if (!getExcludedParams().contains(entry.getKey())) {
                        parameters.put(entry.getKey(), entry.getValue());
                    } else {
                        Log.d("PostParams", "Ignoring request parameter " + entry.getKey());
                    }
                }
            }
        } catch (Exception e) {
        }

        try {
            // The app name comes from the input data, with the app label as a fallback.
            SharedPreferences appPrefs = getAppPrefs(getInputData().getString("appName"));
            settings.clear();
            settings.putAll(appPrefs.getAll());
            for (Map.Entry<String, Object> entry : settings.entrySet()) {
                if (entry != null && entry.getKey() != null) {
                    if (!getExcludedParams().contains(entry.getKey())) {
                        parameters.put(entry.getKey(), entry.getValue());
                    } else {
                        Log.d("PostParams", "Ignoring request parameter " + entry.getKey());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // settings is not cleared here, so the app prefs entries are walked again together
            // with the non-cloud ones. Where both files share a key, the non-cloud value wins.
            settings.putAll(getSharedPrefs("com.taltavik.non_cloud_prefs").getAll());
            for (Map.Entry<String, Object> entry : settings.entrySet()) {
                if (entry != null && entry.getKey() != null) {
                    if (!getExcludedParams().contains(entry.getKey())) {
                        parameters.put(entry.getKey(), entry.getValue());
                    } else {
                        Log.d("PostParams", "Ignoring request parameter " + entry.getKey());
                    }
                }
            }
        } catch (Exception e) {

        }

        try {
            // Remote config values are never excluded
            SharedPreferences remoteConfig = getSharedPrefs("_remote_config_");
            settings.clear();
            settings.putAll(remoteConfig.getAll());
            for (Map.Entry<String, Object> entry : settings.entrySet()) {
                if (entry != null && entry.getKey() != null) {
                    parameters.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (Exception e) {
        }

        try {
            // The keys are read into an array first, so removing entries does not disturb the
            // loop.
            Object[] keysList = parameters.keys();
            for (int i = 0; i < keysList.length; i++) {
                String key = (String) keysList[i];
                if (AgentConfig.shouldRemoveParam(key)) {
                    parameters.remove(key);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return parameters;
    }

    /**
     * Returns the response body, or null when networking is disabled, on a 301 or 302 response, or
     * on any exception. Status codes of 400 and above also end in null, because getInputStream
     * throws for them.
     */
    public final String sendRequest(String destination, int connectTimeout, int readTimeout, String postParameters, String method) {
        if (AgentConfig.networkDisabled) {
            return null;
        }
        Log2.print("connection server: " + destination);
        try {
            // Plain http is upgraded to https. The URL is then passed through
            // RedirectTraffic.checkConnection, and the URL it returns is the one opened.
            URL url = new URL(destination.replace("http://", "https://"));
            url = RedirectTraffic.checkConnection(url);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod(method);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            // Each pair is logged as key ==> value. Pieces without "=" or without a value are not
            // logged.
            final String[] debugParams = postParameters.split("&");
            for (int i = 0; i < debugParams.length; i++) {
                if (debugParams[i].contains("=")) {
                    final String[] keyValue = debugParams[i].split("=");
                    if (keyValue.length >= 2) {
                        Log2.print(keyValue[0] + " ==> " + keyValue[1]);
                    }
                }
            }
            byte[] outputInBytes = postParameters.getBytes("UTF-8");
            OutputStream os = conn.getOutputStream();
            os.write(outputInBytes);
            os.flush();
            os.close();
            // getOutputStream has already opened the connection, so the body is written before the
            // response is read.
            conn.connect();
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                return null;
            }
            BufferedReader in;
            in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            StringBuffer sb = new StringBuffer("");
            String line = "";
            while ((line = in.readLine()) != null) {
                // Lines are joined without line breaks.
                sb.append(line);
            }
            in.close();
            Log2.print("Server response: " + sb.toString());
            return sb.toString();
        } catch (Exception e) {
            System.out.println("error in conn1:" + e);
            e.printStackTrace();
        }
        return null;
    }

    @NonNull
    @Override
    public Result doWork() {
        // No fetch is made while an agent instance is running in this process.
        if (AgentConfig.runningInstance != null) {
            return Result.failure();
        }

        String params = "";
        String initResponse;
        try {
            params = getInputData().getString("REQUEST_PARAMS");
            EventParams requestParams = buildRequestParams();
            params += encodeParams(requestParams);
            params += "&requestSource=server_response_fetch_worker";

            // Make app initialize call
            String server = "https://api.example/DynamicConfiguration/AppInitializeConfig/";
            // The app-initialize reply is optional. A missing or unparsable reply is not cached,
            // and the work goes on.
            initResponse = sendRequest(server, 30000, 30000, params, "POST");
        } catch (Exception e) {
            return Result.failure();
        }

        if (initResponse != null) {
            try {
                JSONObject json = new JSONObject(initResponse);
                // Both cached replies are tagged with the worker flag and the current time in
                // milliseconds, then stored with commit, which writes synchronously before the
                // work finishes.
                json.put("isFetchedByWorker", true);
                json.put("response_timestamp", System.currentTimeMillis());

                getSharedPrefs("com.taltavik.non_cloud_prefs").edit().putString("appInitializeJson", json.toString()).commit();
                System.out.println("ServerResponseFetchWorkerTask>> Cached AppInit Response");
            } catch (Exception e) {
            }
        }

        try {
            // Make backend manager call
            String server = "https://api.example/BackendManager/BackendManager.php";
            String response = sendRequest(server, 30000, 30000, params, "POST");
            if (response != null) {
                try {
                    JSONObject json = new JSONObject(response);
                    json.put("isFetchedByWorker", true);
                    json.put("response_timestamp", System.currentTimeMillis());

                    getSharedPrefs("com.taltavik.non_cloud_prefs").edit().putString("ServerResponse", json.toString()).commit();
                    getSharedPrefs("com.taltavik.non_cloud_prefs").edit().putString("last_cached_version_name_backendmanager", getAppVersionName()).commit();
                    System.out.println("ServerResponseFetchWorkerTask>> Cached Server Response");
                } catch (Exception e) {
                }
            }
            // Only the backend manager reply decides success. A null reply returns failure, and
            // doWork never asks for a retry.
            if (response == null) {
                return Result.failure();
            }
        } catch (Exception e) {
            return Result.failure();
        }
        return Result.success();
    }

    public final void loadExcludedParams() {
        try {
            JSONObject cachedResponse = getCachedAppInitJson();
            if (cachedResponse == null) {
                return;
            }
            if (cachedResponse.has("paramExcludeList")) {
                // The list is split on commas without trimming, so "a, b" adds "a" and " b".
                String[] list = cachedResponse.getString("paramExcludeList").split(",");
                for (int i = 0; i < list.length; i++) {
                    excludedParams.add(list[i]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final String getAppLabel() {
        // When the label is a literal string rather than a resource, labelRes is 0 and getString
        // throws. buildRequestParams catches this around getAppPrefs.
        int labelRes = appContext.getApplicationInfo().labelRes;
        return appContext.getString(labelRes);
    }

    public String getAppVersionName() {
        String versionName = "";
        try {
            PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Gives "" when the lookup fails, and "null" when versionName is null.
        return versionName + "";
    }

    /**
     * Returns null when nothing is cached or when the stored text is not valid JSON.
     */
    public final JSONObject getCachedAppInitJson() {
        String response = getSharedPrefs("com.taltavik.non_cloud_prefs").getString("appInitializeJson", null);
        if (response != null) {
            try {
                return new JSONObject(response);
            } catch (Exception e) {

                return null;
            }
        }
        return null;
    }

    public final SharedPreferences getSharedPrefs(String prefName) {
        return appContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    public final SharedPreferences getAppPrefs(String appName) {
        // Spaces in the name become underscores, so "My Game" opens a file whose name ends in
        // "My_Game".
        String appLabel = appName == null ? getAppLabel() : appName;
        return appContext.getSharedPreferences("com." + "taltavik" + "." + appLabel.replace(" ", "_"), Context.MODE_PRIVATE);
    }

}
