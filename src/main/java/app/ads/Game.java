package app.ads;

/**
 * One load attempt, shared by the thread that loads the ad and the one that waits for it.
 */
public class Game {
    public volatile Hittable ad;
    public volatile boolean finished;
    public volatile boolean timedOut;
}
