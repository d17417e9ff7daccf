/*
 * Stand-in for com.mopub.common.SdkInitializationListener (the MoPub SDK is not rebuilt here):
 * only the members this app calls.
 */
package com.mopub.common;

/**
 * Told on the main thread when {@link MoPub#initializeSdk} has finished.
 */
public interface SdkInitializationListener {
    void onInitializationFinished();
}
