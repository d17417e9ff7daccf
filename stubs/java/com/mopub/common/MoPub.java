/*
 * Stand-in for com.mopub.common.MoPub (the MoPub SDK is not rebuilt here): only the members this
 * app calls. No ads are requested.
 */
package com.mopub.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Records the configuration it is started with and reports the initialisation finished on the
 * main thread; nothing else is set up.
 */
public class MoPub {
    /** The configuration of the last initializeSdk call. */
    private static SdkConfiguration sSdkConfiguration;

    private MoPub() {
    }

    public static void initializeSdk(Context context, SdkConfiguration sdkConfiguration,
                                     final SdkInitializationListener listener) {
        sSdkConfiguration = sdkConfiguration;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onInitializationFinished();
                }
            });
        }
    }
}
