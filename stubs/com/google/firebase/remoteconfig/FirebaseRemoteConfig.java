// Stand-in for Firebase Remote Config (firebase-config): holds only the values set through setDefaultsAsync.
package com.google.firebase.remoteconfig;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private volatile Map<String, Object> values = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /** Replaces every value held. */
    public void setDefaultsAsync(Map<String, Object> defaults) {
        // Set at once, and returns nothing; Firebase's setDefaultsAsync and fetchAndActivate hand
        // back a Task instead.
        values = new HashMap<>(defaults);
    }

    /** Nothing to fetch: the values held are the active ones. */
    public void fetchAndActivate() {
    }

    /** An empty string for a key never set. */
    public String getString(String key) {
        Object value = values.get(key);
        return value == null ? "" : String.valueOf(value);
    }
}
