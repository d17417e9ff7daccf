/*
 * Stand-in for com.mopub.common.SdkConfiguration (the MoPub SDK is not rebuilt here): only the
 * members this app calls.
 */
package com.mopub.common;

/**
 * The settings {@link MoPub#initializeSdk} is started with: the ad unit id.
 */
public class SdkConfiguration {
    private final String mAdUnitId;

    private SdkConfiguration(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public static class Builder {
        private final String mAdUnitId;

        public Builder(String adUnitId) {
            mAdUnitId = adUnitId;
        }

        public SdkConfiguration build() {
            return new SdkConfiguration(mAdUnitId);
        }
    }
}
