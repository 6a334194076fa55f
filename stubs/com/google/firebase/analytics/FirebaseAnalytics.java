// Stand-in for Firebase Analytics: logged events are kept in memory, nothing is sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private final List<String> eventNames = new ArrayList<String>();
    private final List<Bundle> eventParams = new ArrayList<Bundle>();
    private boolean collectionEnabled = true;

    public static class Event {
        public static final String SELECT_CONTENT = "select_content";
    }

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Keeps the event name and a copy of its parameters, unless collection is switched off.
     */
    public synchronized void logEvent(String name, Bundle params) {
        // Event names are not checked here, unlike Firebase Analytics, which drops invalid or
        // reserved names.
        if (!collectionEnabled) {
            return;
        }
        eventNames.add(name);
        eventParams.add(params == null ? new Bundle() : new Bundle(params));
    }

    public synchronized void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }
}
