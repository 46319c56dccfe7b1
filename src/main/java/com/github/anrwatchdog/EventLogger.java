package com.github.anrwatchdog;

import util.Log2;

/**
 * Breadcrumbs for the ANR reports, written to the SDK's log; the ANR-WatchDog library has no such
 * class.
 */
public abstract class EventLogger {

    public static void d(String message) {
        Log2.debug(message);
    }
}
