/*
 * Creates AdManager instances for native ads: every overload passes null for a listener or
 * viewability tracker it lacks and ends in the four-argument one, which wraps the view binder in a
 * NativeAdViewManagerBuilder.
 */
package com.nornera.android.ads;

import com.nornera.android.ads.nativeads.NativeAdViewManagerBuilder;
import com.nornera.android.ads.nativeads.NativeViewBinder;
import com.nornera.android.ads.private_.ViewabilityTracker;

public class AdManagerFactory
{

	public static AdManager createNativeAdManager(NativeViewBinder viewBinder, AdType type)
	{
		return createNativeAdManager(viewBinder, type, null, null);
	}

	public static AdManager createNativeAdManager(NativeViewBinder viewBinder, AdType type,
												  AdManagerListener listener)
	{
		return createNativeAdManager(viewBinder, type, listener, null);
	}

	public static AdManager createNativeAdManager(NativeViewBinder viewBinder,
												  AdType type, AdManagerListener listener, ViewabilityTracker viewabilityTracker)
	{
		// The builder holds only the binder here; AdManager.loadFrom later calls setAd on it
		// before each build.
		NativeAdViewManagerBuilder nativeAdViewBuilder = new NativeAdViewManagerBuilder().setViewBinder(viewBinder);

		// AdManager takes the tracker before the listener, and replaces a null tracker with a new
		// ViewabilityTracker.
		return new AdManager(nativeAdViewBuilder, type, viewabilityTracker, listener);
	}

	public static AdManager createNativeAdManager(NativeViewBinder viewBinder,
												  AdType type, ViewabilityTracker viewabilityTracker)
	{
		return createNativeAdManager(viewBinder, type, null, viewabilityTracker);
	}

}
