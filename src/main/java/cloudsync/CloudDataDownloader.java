package cloudsync;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonValue;
import com.spaghetti.fast.intercept.RedirectTraffic;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import game.CsvReader;

/**
 * Fetches the zip of prefs that the cloud holds and writes it over the device's.
 */
public abstract class CloudDataDownloader {
    public static final String ZIP = "downloaded_cloud_sync.zip";

    /**
     * The reply's "url" (absolute, or relative to the sync server's) into the local ZIP. False
     * when it failed or the stop checker stopped it.
     */
    public static boolean downloadZip(JsonValue reply, CsvReader stopChecker) {
        try {
            InputStream in = RedirectTraffic.checkConnection(new URL(new URL(SyncServer.URL), reply.getString("url"))).openStream();
            OutputStream out = Gdx.files.local(ZIP).write(false);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; out.write(buffer, 0, n)) {
                    if (stopChecker.shouldStop()) {
                        return false;
                    }
                }
                return true;
            } finally {
                in.close();
                out.close();
            }
        } catch (Exception e) {
            CloudSyncUtils.log("downloadZip " + e, CloudDataDownloader.class);
            return false;
        }
    }

    /**
     * True: the game must restart to read the restored prefs.
     */
    public static boolean restoreData(Screen request, JsonValue reply) throws Exception {
        CloudSyncUtils.unzipPrefs(Gdx.files.local(ZIP).file());
        RestoreProgress.record("progress", "done");
        return true;
    }
}
