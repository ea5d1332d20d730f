package com.belmevo.libpro.ads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import g.AdRequestFactory;
import g.AdsAvailability;

/**
 * Interstitial manager. Screens request an ad as they come up, and the loaded ad is shown when the
 * user navigates back from a news page or a game. Only one ad is kept, loaded or loading, at a
 * time. Nothing is requested or shown for premium users or while ads are disabled.
 */
public class AdManager {

    public enum AdRequesterType {
        AD_REQUESTER_TYPE_SWITCH_FRAGMENTS,
        AD_REQUESTER_TYPE_NEWS,
        AD_REQUESTER_TYPE_GAME_DETAILS
    }

    private static final String INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-3940256099942544/1033173712";

    private static AdManager instance;

    private Application application;
    // The resumed activity, which the interstitial is shown over.
    private Activity currentActivity;

    private InterstitialAd interstitialAd;
    // Callback of the load in progress. A load whose callback is no longer this one was cancelled.
    private InterstitialAdLoadCallback pendingLoadCallback;

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void init(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    private boolean areAdsAllowed() {
        return !AdsAvailability.isPremium() && !AdsAvailability.isAdsDisabled();
    }

    /**
     * Loads an interstitial unless one is already loaded or loading.
     */
    public void requestAd(AdRequesterType requesterType) {
        if (!areAdsAllowed() || interstitialAd != null || pendingLoadCallback != null) {
            return;
        }

        Log.e("AdManager", "Interstitial requested by " + requesterType);
        pendingLoadCallback = new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                if (pendingLoadCallback == this) {
                    pendingLoadCallback = null;
                    interstitialAd = ad;
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                if (pendingLoadCallback == this) {
                    pendingLoadCallback = null;
                }
                Log.e("AdManager", "Interstitial failed to load: " + loadAdError.getCode() + " " + loadAdError.getMessage());
            }
        };
        InterstitialAd.load(application, INTERSTITIAL_AD_UNIT_ID, AdRequestFactory.create(), pendingLoadCallback);
    }

    /**
     * Drops the loaded ad, and the result of a load still in progress.
     */
    public void cancel() {
        pendingLoadCallback = null;
        interstitialAd = null;
    }

    /**
     * Shows the loaded ad, if any, over the current activity. Each ad is shown once.
     */
    public void onNavigateBack() {
        if (interstitialAd != null && currentActivity != null && areAdsAllowed()) {
            interstitialAd.show(currentActivity);
            interstitialAd = null;
        }
    }
}
