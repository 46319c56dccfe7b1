package app.settings;

/**
 * Player settings read by the game.
 */
public class Settings {
    /**
     * MusicTrack.playIfAllowed plays only while this is set.
     */
    public static boolean musicEnabled = true;
}
