/*
 * Stand-in for com.pavelsikun.seekbarpreference.Persistable (not served by any registry here):
 * only the members this app calls.
 */
package com.pavelsikun.seekbarpreference;

/**
 * Told the value a {@link SeekBarPreference} stored after the user moved its seek bar.
 */
public interface Persistable {
    void onPersist(int value);
}
