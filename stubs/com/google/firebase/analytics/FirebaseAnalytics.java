/* Stand-in for Firebase Analytics (nothing is sent): events and properties are only written to android.util.Log. */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";

    private static FirebaseAnalytics instance;

    private final Map<String, String> userProperties = new HashMap<>();
    private Bundle defaultEventParameters;

    /** Event names used by the app. */
    public static final class Event {
        public static final String SCREEN_VIEW = "screen_view";

        private Event() {
        }
    }

    /** Parameter names used by the app. */
    public static final class Param {
        public static final String SCREEN_NAME = "screen_name";
        public static final String SCREEN_CLASS = "screen_class";

        private Param() {
        }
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
     * Only writes to the log: unlike Firebase, nothing is queued or sent, and names and parameters
     * go unchecked.
     */
    public synchronized void logEvent(String name, Bundle params) {
        Log.d(TAG, "logEvent " + name + " params=" + params + " defaults=" + defaultEventParameters);
    }

    public synchronized void setDefaultEventParameters(Bundle parameters) {
        defaultEventParameters = parameters == null ? null : new Bundle(parameters);
        Log.d(TAG, "setDefaultEventParameters " + parameters);
    }

    /**
     * Kept only in this map, which nothing reads, whereas Firebase attaches user properties to
     * later events.
     */
    public synchronized void setUserProperty(String name, String value) {
        if (value == null) {
            userProperties.remove(name);
        } else {
            userProperties.put(name, value);
        }
        Log.d(TAG, "setUserProperty " + name + "=" + value);
    }
}
