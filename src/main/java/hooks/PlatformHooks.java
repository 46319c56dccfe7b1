package hooks;

import engine.PlatformHandler;

/**
 * Where the SDK's receivers reach the game; the launcher sets the handler.
 */
public abstract class PlatformHooks {
    public static PlatformHandler handler;
}
