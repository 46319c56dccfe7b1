package platform;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import app.core.DataSource;

/**
 * The Android host's DataSource: the names and version come from the activity's package, the device
 * name from Build.
 */
public class LauncherBridge implements DataSource {
    public Activity activity;
    // The game's view, handed back by the launcher once libGDX has made it
    public Object source;

    public LauncherBridge(Activity activity) {
        this.activity = activity;
    }

    /**
     * The package that installed the app, or null when it was not installed from a store.
     */
    @Override
    public String getStoreName() {
        return activity.getPackageManager().getInstallerPackageName(activity.getPackageName());
    }

    /**
     * The application label from the manifest.
     */
    @Override
    public String getAppName() {
        return activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
    }

    @Override
    public String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    @Override
    public void release() {
        source = null;
    }

    @Override
    public void setSource(Object source) {
        this.source = source;
    }

    /**
     * Android needs nothing done per frame.
     */
    @Override
    public void onFrame() {
    }

    /**
     * The manifest's versionName.
     */
    @Override
    public String getVersion() {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
