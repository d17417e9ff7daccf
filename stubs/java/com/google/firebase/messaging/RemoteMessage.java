/*
 * Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase messaging is not rebuilt
 * here): only the members this app calls.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A delivered data message: its key/value pairs.
 */
public class RemoteMessage {
    private final Map<String, String> mData;

    /**
     * @param bundle the extras the message was delivered with; every non-null value becomes a
     *               data entry, as text
     */
    public RemoteMessage(Bundle bundle) {
        Map<String, String> data = new HashMap<>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value != null) {
                    data.put(key, String.valueOf(value));
                }
            }
        }
        mData = Collections.unmodifiableMap(data);
    }

    public Map<String, String> getData() {
        return mData;
    }
}
