/*
 * Turns SharedPreferences files into Java-serialized HashMaps, so each value keeps its type.
 * zipPrefs packs a "uid" entry and one entry per file named by AgentConfig into bytes, unzipPrefs
 * writes each entry but uid back, and readUidFromZip reads only the uid. backupSharedPrefs saves
 * the named files into a "shared_prefs_temp" folder, and restoreBackup writes them back. Both ways
 * back go through restorePrefs, which replaces a file's whole content.
 */
package cloudsync;

import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import agent.AgentConfig;
import util.AppUtils;
import util.Log2;

/**
 * The sync's log, and the preference files as data: in the zip the cloud keeps (an entry "uid"
 * with the install's uid, and one per file) and in the backup taken before a restore. Each entry
 * is a serialized map, so every value keeps its type.
 */
public abstract class CloudSyncUtils {
    public static final String NON_CLOUD_PREFS = "com.taltavik.non_cloud_prefs";

    public static void log(String message, Class<?> source) {
        Log2.info(source.getSimpleName() + ": " + message);
    }

    public static void logMessage(String message) {
        log(message, CloudSync.class);
    }

    /**
     * The folder lies beside the app's files folder, in its data directory.
     */
    static File backupFolder() {
        return new File(AgentConfig.context.getFilesDir().getParentFile(), "shared_prefs_temp");
    }

    /**
     * "success", or what went wrong.
     */
    public static String backupSharedPrefs(String[] names) {
        try {
            File folder = backupFolder();
            folder.mkdirs();
            for (int i = 0; i < names.length; i++) {
                OutputStream out = new FileOutputStream(new File(folder, names[i]));
                // Each backup file is named after its preferences file, and restoreBackup uses
                // that name to write it back.
                write(out, prefsOf(names[i]));
                out.close();
            }
            return "success";
        } catch (Exception e) {
            // Files written before the failure stay in the folder.
            return String.valueOf(e);
        }
    }

    /**
     * Puts every file of the backup back.
     */
    static void restoreBackup() throws Exception {
        File[] files = backupFolder().listFiles();
        // listFiles gives null when the folder is missing, and then nothing is restored.
        for (int i = 0; files != null && i < files.length; i++) {
            InputStream in = new FileInputStream(files[i]);
            restorePrefs(files[i].getName(), (Map<?, ?>) read(in));
            in.close();
        }
    }

    static byte[] zipPrefs() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("uid"));
        // The uid is a serialized String, the type readUidFromZip casts it back to.
        write(zip, AppUtils.getUid());
        String[] names = AgentConfig.getPrefsFileNames();
        for (int i = 0; i < names.length; i++) {
            zip.putNextEntry(new ZipEntry(names[i]));
            write(zip, prefsOf(names[i]));
        }
        // Closing the zip writes its central directory, so the bytes are only a full archive after
        // this.
        zip.close();
        return bytes.toByteArray();
    }

    /**
     * Writes each file of the zip over the device's.
     */
    static void unzipPrefs(File file) throws Exception {
        ZipFile zip = new ZipFile(file);
        for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements(); ) {
            ZipEntry entry = entries.nextElement();
            // Every other entry name is taken as a preferences file name.
            if (!entry.getName().equals("uid")) {
                restorePrefs(entry.getName(), (Map<?, ?>) read(zip.getInputStream(entry)));
            }
        }
        zip.close();
    }

    public static boolean readUidFromZip(File file, String[] out) throws Exception {
        ZipFile zip = new ZipFile(file);
        ZipEntry entry = zip.getEntry("uid");
        // out carries the uid back; a zip without a uid entry gives null there and false.
        out[0] = entry == null ? null : (String) read(zip.getInputStream(entry));
        zip.close();
        return entry != null;
    }

    /**
     * Empties the preference files that a backup holds.
     */
    public static void deleteStorage() {
        String[] names = AgentConfig.getPrefsFileNames();
        for (int i = 0; i < names.length; i++) {
            AppUtils.getPreferences(names[i]).edit().clear().commit();
        }
    }

    static HashMap<String, Object> prefsOf(String name) {
        // The HashMap copy can be serialized whatever map type getAll returns.
        return new HashMap<String, Object>(AppUtils.getPreferences(name).getAll());
    }

    static void write(OutputStream out, Object value) throws IOException {
        ObjectOutputStream objects = new ObjectOutputStream(out);
        objects.writeObject(value);
        // Flushed but not closed, so the stream beneath (a zip entry or a file) stays open for the
        // caller.
        objects.flush();
    }

    static Object read(InputStream in) throws Exception {
        // Each entry was written by its own ObjectOutputStream, so each is read with a fresh
        // ObjectInputStream; the caller closes the stream.
        return new ObjectInputStream(in).readObject();
    }

    @SuppressWarnings("unchecked")
    static void restorePrefs(String name, Map<?, ?> values) {
        // clear() is applied before the puts on commit, so keys missing from the map are removed
        // rather than kept.
        SharedPreferences.Editor editor = AppUtils.getPreferences(name).edit().clear();
        for (Map.Entry<?, ?> entry : values.entrySet()) {
            String key = (String) entry.getKey();
            Object value = entry.getValue();
            // Typed puts keep the typed getters working: a key saved as Long 5 comes back through
            // putLong, so getLong still reads 5.
            if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Set) {
                editor.putStringSet(key, (Set<String>) value);
            } else {
                // Any value not matched above is cast to String.
                editor.putString(key, (String) value);
            }
        }
        editor.commit();
    }
}
