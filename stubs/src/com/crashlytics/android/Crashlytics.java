package com.crashlytics.android;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for Crashlytics, which no registry serves: a plain stand-in that reports nothing to a
 * server. It keeps the member the app calls, logException, and writes the exception to the log.
 */
public final class Crashlytics {
    private static final Logger log = LoggerFactory.getLogger(Crashlytics.class);

    private Crashlytics() {
    }

    public static void logException(Throwable throwable) {
        log.warn("Crashlytics.logException", throwable);
    }
}
