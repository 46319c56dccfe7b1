/*
 * Wraps one libGDX Music stream with a 0-100 volume and a loop mode, and counts in activeCount how
 * many tracks are loaded and not yet released.
 */
package app.core;

import app.debug.DebugLog;
import app.settings.Settings;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;

public class MusicTrack {
    public static int activeCount;
    public Music music;
    public int volume;
    public String path;
    public int loopMode;

    public MusicTrack(int volume, String path, int loopMode) {
        String musicPath = path;
        // Internal file paths are relative, so a leading slash is dropped.
        if (path.startsWith("/")) {
            musicPath = musicPath.substring(1);
        }
        DebugLog.info(".......PATH MUSIC 11111 .....   " + musicPath);

        // On Android and desktop a .wav path is swapped for .ogg, so a matching .ogg asset must
        // exist there.
        if((PlatformService.isAndroid() && musicPath.contains(".wav") || PlatformService.isDesktop() && musicPath.contains(".wav"))) {
            musicPath = musicPath.replace(".wav", ".ogg");
        }

        DebugLog.info(".......PATH MUSIC .....   " + musicPath);
        this.volume = volume;
        this.path = musicPath;
        this.loopMode = loopMode;
        load(volume, musicPath, loopMode);
    }

    public static void resetCount() {
        activeCount = 0;
    }

    public boolean isPlaying() {
        return this.music.isPlaying();
    }

    public boolean load(int volume, String path, int loopMode) {
        DebugLog.log("Loading..." + path, DebugLog.INFO);
        this.music = Gdx.audio.newMusic(Gdx.files.internal(path));
        // -1 means loop forever
        this.music.setLooping(loopMode == -1);
        // Volume is a percentage: 50 becomes 0.5.
        this.music.setVolume(volume / 100.0f);
        activeCount++;
        return true;
    }

    public void pause() {
        this.music.pause();
    }

    public void playIfAllowed() {
        // Unlike ensurePlaying, this honours the music setting.
        if (Settings.musicEnabled && !this.music.isPlaying()) {
            this.music.play();
        }
    }

    public void ensurePlaying() {
        if (!isPlaying()) {
            this.music.play();
        }
    }

    public void stop() {
        this.music.stop();
    }

    public boolean release() {
        stop();
        this.music.dispose();
        // The track cannot be used after release, since music is null.
        this.music = null;
        activeCount--;
        return true;
    }
}
