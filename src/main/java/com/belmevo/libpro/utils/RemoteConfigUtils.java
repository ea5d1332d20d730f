package com.belmevo.libpro.utils;

import g.AdsAvailability;

/**
 * Remote settings of the app. No remote service is configured, so every setting takes its
 * default: ads stay on.
 */
public class RemoteConfigUtils {

    private static final boolean DEFAULT_ADS_DISABLED = false;

    public static void initRemoteConfig() {
        AdsAvailability.setAdsDisabled(DEFAULT_ADS_DISABLED);
    }
}
