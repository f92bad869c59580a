package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for Firebase Analytics, which no registry serves: a plain stand-in that sends nothing.
 * It keeps the members the app calls (getInstance, logEvent and the names it logs) and writes each
 * event to the log.
 */
public final class FirebaseAnalytics {
    private static final Logger log = LoggerFactory.getLogger(FirebaseAnalytics.class);
    private static FirebaseAnalytics instance;

    public static final class Param {
        public static final String ITEM_CATEGORY = "item_category";
        public static final String ITEM_NAME = "item_name";

        private Param() {
        }
    }

    public static final class Event {
        public static final String VIEW_ITEM = "view_item";

        private Event() {
        }
    }

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        log.debug("analytics event {} {}", name, params);
    }
}
