package com.nornera.android.ads;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.view.View;

import com.nornera.android.ads.core.AdRequestManager;
import com.nornera.android.ads.core.AdRequestTask;
import com.nornera.android.ads.core.AdViewManager;
import com.nornera.android.ads.core.SdkEnvironment;
import com.nornera.android.ads.core.ServiceSettings;
import com.nornera.android.ads.exception.AdvertisementException;
import com.nornera.android.ads.private_.AdRequestParams;
import com.nornera.android.ads.private_.AdRequestValidator;
import com.nornera.android.ads.private_.Advertisement;
import com.nornera.android.ads.private_.ServiceLocator;
import com.nornera.android.ads.private_.ViewabilityTracker;
import com.nornera.android.ads.profile.UserProfile;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.util.CancelableTask;
import com.nornera.android.core.util.TaskScheduler;
import com.nornera.android.core.util.TimeUtils;
import com.nornera.android.core.util.Validator;
import com.nornera.android.core.util.VisibilityChecker;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This class manages the complete cycle of an ad, from the request to the
 * rendering. It does the following:
 * <p>
 * - Handles the request and validates the request params.
 * <p>
 * - Keeps the account of the refresh requests, making sure only will refresh if
 * it is allowed.
 * <p>
 * - Manages the lifecycle of the ad request/response
 * <p>
 * IMPORTANT: This class is **NOT** thread safe and should be called only from
 * the main thread!
 */
@SuppressWarnings("UnusedDeclaration")
public class AdManager
{
	public static final String TAG = LogTags.create(AdManager.class);

	/**
	 * Refresh interval in milliseconds, as scheduled by AdRefresher; 30000 means an ad is
	 * refreshed at most every 30 seconds.
	 */
	private static final int REFRESH_INTERVAL_DEFAULT = 30000;

	/**
	 * A zero interval means refresh is off: isRefreshEnabled() is false and the refresher will not
	 * schedule.
	 */
	private static final int REFRESH_DISABLED = 0;

	/**
	 * Load states. LOADING is set while a request is in flight, DEFAULT once a view is ready, and
	 * ON_AD_ERROR after a failed request or validation. While DESTROYED, loadAd() reports
	 * INVALID_REQUEST instead of loading.
	 */
	private static final int UNLOADED = 0;
	private static final int LOADING = 1;
	private static final int DEFAULT = 2;
	private static final int ON_AD_ERROR = 3;
	private static final int DESTROYED = 4;

	private AdManagerListener mAdManagerListener;

	private AdType mRequestedType;

	private String mAdUnitId;

	private long mRefreshInterval;
	private boolean mIsAdViewable;

	private ViewabilityTracker mViewabilityTracker;

	private AdViewManagerBuilder mAdViewManagerBuilder;
	private AdViewManager mAdViewManager;

	private int mLoadState;

	private com.nornera.android.core.log.ErrorNotifier errorNotifier;
	private AdRequestManager adRequestManager;
	private com.nornera.android.ads.util.AdLoadTimer adLoadTimer;

	@VisibleForTesting(otherwise = VisibleForTesting.NONE)
	private long mRequestStartedTimestamp;

	@VisibleForTesting
	private long mRequestCompletedTimestamp;

	private AdRefresher mAdRefresher;

	@VisibleForTesting
	private AdRequest mAdRequest;

	private View mAdView;

	private Advertisement mCurrentAd;

	// ========================================================================================
	// CONSTRUCTORS
	// ========================================================================================

	public AdManager(AdViewManagerBuilder adViewManagerBuilder, AdType type, ViewabilityTracker tracker, AdManagerListener listener)
	{
		// Must be set before the AdRefresher is built, because the refresher copies this value as
		// its first remaining interval.
		mRefreshInterval = REFRESH_INTERVAL_DEFAULT;
		// A null tracker gets a default instance, so mViewabilityTracker is never null.
		mViewabilityTracker = tracker == null ? new ViewabilityTracker() : tracker;
		mIsAdViewable = false;
		mAdManagerListener = listener;
		mRequestedType = type;
		mAdViewManagerBuilder = adViewManagerBuilder;
		errorNotifier = ServiceLocator.getErrorNotifier();
		adRequestManager = ServiceLocator.getAdRequestManager();
		adLoadTimer = new com.nornera.android.ads.util.AdLoadTimer();
		// Created after the error notifier so the refresher gets a usable one
		mAdRefresher = new AdRefresher(this);
		mLoadState = UNLOADED;
	}

	// ========================================================================================
	// PRIVATE METHODS
	// ========================================================================================

	private long getRefreshInterval()
	{
		return mRefreshInterval;
	}

	/**
	 * Checks run in this order. SDK, environment and request failures move to ON_AD_ERROR and
	 * start the refresher so a retry can be scheduled. A destroyed manager reports an error
	 * without changing state. A load already in flight is ignored without notifying the listener.
	 */
	private boolean mustRequestNewAd()
	{
		if(!Validator.isValidSDKVersion())
		{
			onValidationError("loadAd() failed. Invalid SDK version.", AdError.INVALID_SDK_VERSION);
			return false;
		}

		if(!SdkEnvironment.INSTANCE.isValidState())
		{
			onValidationError("loadAd() failed. The SDK is in a invalid state. Check the log for " +
					"the error that caused it", AdError.INTERNAL_ERROR);
			return false;
		}

		if(mLoadState == DESTROYED)
		{
			DevLogger.w("loadAd() failed. Ad view already destroyed");
			notifyAdError(AdError.INVALID_REQUEST);
			return false;
		}

		if(mLoadState == LOADING)
		{
			DevLogger.w("loadAd() was ignored. Ad view is already loading.");
			return false;
		}

		try
		{
			AdRequestValidator.validate(this);
		}
		catch(AdvertisementException e)
		{
			onValidationError("loadAd() failed. Invalid request with error: " + e.getError(),
					AdError.INVALID_REQUEST);
			return false;
		}

		return true;
	}

	/**
	 * Stops the load timer as a failure before the listener is told. The listener may be null.
	 */
	private void notifyAdError(AdError errorId)
	{
		DevLogger.w("AdManager error: (" + errorId + ")");

		adLoadTimer.stop(mCurrentAd, false);

		if(mAdManagerListener != null)
		{
			mAdManagerListener.onAdError(this, errorId);
		}
	}

	private void onValidationError(String log, AdError errorId)
	{
		mLoadState = ON_AD_ERROR;
		DevLogger.w(log);
		notifyAdError(errorId);
		mAdRefresher.start();
	}

	/**
	 * The ad's viewability drives the refresher: it pauses while hidden and resumes with the saved
	 * remaining time.
	 */
	private void onVisibilityChanged(View view, boolean visible)
	{
		// Skip the refresh logic inside the layout editor or on an unsupported SDK version
		if(view.isInEditMode() || !Validator.isValidSDKVersion())
		{
			return;
		}

		if(visible)
		{
			mAdRefresher.resume();
		}
		else
		{
			mAdRefresher.pause();
		}
	}

	private void requestAd(@NonNull Context context, AdRequestParams adRequest)
	{
		// Set before the request runs, so a second loadAd() during the request is ignored by
		// mustRequestNewAd().
		mLoadState = LOADING;

		AdRequestTask<AdResponse> request = new AdRequestTask<AdResponse>(context, adRequest, new AdResponseParser())
		{
			private void updateSettings(ServiceSettings serviceData)
			{
				setRefreshInterval(serviceData.getRefreshInterval());
			}

			private void showAd(Advertisement ad)
			{
				loadFrom(ad);
			}

			@Override
			public void onRequestError(AdError error)
			{
				// A response that arrives after destroy() changes nothing.
				if(mLoadState == DESTROYED)
				{
					return;
				}

				// Failures also count as completions, so the next loadAd() waits a full refresh
				// interval from this point.
				mRequestCompletedTimestamp = SystemClock.elapsedRealtime();

				mLoadState = ON_AD_ERROR;
				notifyAdError(error);
				mAdRefresher.start();
			}

			@Override
			public void onRequestSuccess(AdResponse response)
			{
				if(mLoadState == DESTROYED)
				{
					return;
				}

				Advertisement ad = response.getAd();

				ServiceSettings settings = response.getSettings();
				// Settings are applied before the ad is shown, so the refresher reset in
				// onAdViewReady uses the new interval.
				if(settings != null)
				{
					updateSettings(settings);
				}

				if(ad != null)
				{
					showAd(ad);
				}
				// A response without an ad ends the load as a failure.
				else
				{
					onRequestError(AdError.INTERNAL_ERROR);
				}
			}
		};

		adRequestManager.execute(request);
	}

	private void setRefreshInterval(long refreshInterval)
	{
		this.mRefreshInterval = refreshInterval;
	}

	// ========================================================================================
	// PUBLIC METHODS
	// ========================================================================================

	private AdViewManager.Listener mAdViewManagerInterface = new AdViewManager.Listener()
	{

		@Override
		public final void onAdViewReady(Advertisement ad, View view)
		{
			mRequestCompletedTimestamp = SystemClock.elapsedRealtime();

			// Tracking of the old ad stops only when a different ad replaces it.
			if(mCurrentAd != null && mCurrentAd != ad)
			{
				mViewabilityTracker.stopTracking(mCurrentAd);
			}
			// The new view counts as not viewable until the tracker reports otherwise. Until then
			// canRefresh() is false, and the refresh is scheduled later through
			// onViewabilityChanged(true).
			mIsAdViewable = false;

			mAdView = view;
			mCurrentAd = ad;

			mViewabilityTracker.startTracking(ad, view, new ViewabilityTracker.Listener()
			{
				@Override
				public void onVisualizationRegistered()
				{
					AdManager.this.onVisualizationRegistered();
				}

				@Override
				public void onViewabilityChanged(boolean isViewable)
				{
					mIsAdViewable = isViewable;
					AdManager.this.onVisibilityChanged(mAdView, mIsAdViewable);
				}
			});

			mLoadState = DEFAULT;

			adLoadTimer.stop(ad, true);

			DevLogger.i("Ad view is ready");

			// Reset the refresh timer whenever the view is loaded, no matter if it was
			// manually refreshed or not.
			mAdRefresher.resetInterval();

			// This only schedules if the ad is already viewable. Otherwise the reset interval
			// waits for a later resume().
			mAdRefresher.start();

			if(mAdManagerListener != null)
			{
				mAdManagerListener.onAdViewReady(AdManager.this);
			}
		}

		@Override
		public boolean isAdViewable(Advertisement ad)
		{
			return mViewabilityTracker.isViewable(ad);
		}

		@Override
		public void onAdLeftApplication()
		{
			if(mAdManagerListener != null)
			{
				mAdManagerListener.onAdLeftApplication(AdManager.this);
			}
		}

	};

	/**
	 * You should call this method when the app is destroyed. It makes sure the
	 * internal logic is not running when it shouldn't and frees all the
	 * allocated resources.
	 */
	public void destroy()
	{
		if(!Validator.isValidSDKVersion())
		{
			return;
		}

		mLoadState = DESTROYED;
		mAdRefresher.pause();
		mViewabilityTracker.stopAll();
		setRefreshInterval(REFRESH_DISABLED);
		if(mAdViewManager != null)
		{
			mAdViewManager.destroy();
		}
		if(mAdView != null)
		{
			mAdView.setVisibility(View.GONE);
		}
	}

	/**
	 * You can use this method to get the current view.
	 */
	public View getAdView()
	{
		return mAdView;
	}

	public final AdType getType()
	{
		return mRequestedType;
	}

	/**
	 * Check this flag to see if the default state of any ad it is available.
	 */
	public final boolean isLoaded()
	{
		return mLoadState == DEFAULT;
	}

	public boolean isRefreshEnabled()
	{
		return mRefreshInterval != REFRESH_DISABLED;
	}

	/**
	 * - If the ad view is already loading will not do anything.<br>
	 * <p>
	 * - If the remaining refresh time is 0 will request a new ad.<br>
	 * <p>
	 * - If the remaining refresh time is greater than 0 will do nothing and the
	 * async call in a new ad will occur once the
	 * remaining refresh time reaches zero.<br>
	 * <p>
	 * IMPORTANT: Calling this method several times will NOT immediately request
	 * several ads.
	 * @param context the context from where the ad will be requested.
	 */
	public final void loadAd(@NonNull Context context)
	{
		AdRequest adRequest = null;

		// The environment is initialized first, as the overload does. A saved user profile is
		// attached only when it is then valid. Otherwise a null request is passed, and validation
		// reports the invalid state.
		SdkEnvironment.INSTANCE.initialize(context);
		if(SdkEnvironment.INSTANCE.isValidState())
		{
			adRequest = new AdRequest();
			adRequest.setUserProfile(UserProfile.getSavedProfile(context));
		}

		loadAd(context, adRequest);
	}

	/**
	 * - If the ad view is already loading will not do anything.<br>
	 * <p>
	 * - If the remaining refresh time is 0 will request a new ad.<br>
	 * <p>
	 * - If the remaining refresh time is greater than 0 will do nothing and the
	 * async call in a new ad will occur once the
	 * remaining refresh time reaches zero.<br>
	 * <p>
	 * IMPORTANT: Calling this method several times will NOT immediately request
	 * several ads.
	 * @param context the context from where the ad will be requested.
	 * @param request an optional request with extra parameters for the ad.
	 */
	public final void loadAd(@NonNull Context context, AdRequest request)
	{
		// The timer starts before validation because every rejection path through notifyAdError
		// stops it.
		adLoadTimer.start();

		SdkEnvironment.INSTANCE.initialize(context);

		// Fetched again after initialize(), since the environment may only become ready here.
		errorNotifier = ServiceLocator.getErrorNotifier();
		adRequestManager = ServiceLocator.getAdRequestManager();

		mRequestStartedTimestamp = SystemClock.elapsedRealtime();

		DevLogger.i("Loading ad view" + (request != null ? ". " + request : ""));

		if(!mustRequestNewAd())
		{
			return;
		}

		// Pause any pending refresh
		mAdRefresher.pause();

		mAdRequest = request;
		// The id from setAdUnitId() is used only when the request has none. A null request carries
		// no id.
		if(mAdRequest != null && mAdRequest.getAdUnitId() == null)
		{
			mAdRequest.setAdUnitId(mAdUnitId);
		}

		boolean canRequestNow = TimeUtils.hasElapsed(
				mRequestCompletedTimestamp,
				SystemClock.elapsedRealtime(),
				mRefreshInterval);

		if(canRequestNow)
		{
			AdRequestParams adRequest =
					new AdRequestParams(getType(), mAdRequest);

			requestAd(context, adRequest);
		}
		else
		{
			// With a 30000 ms interval and the last completion 12000 ms ago, the refresher is
			// started with 18000 ms. If canRefresh() is false, nothing is scheduled and this call
			// has no further effect.
			long timeSinceLastAd =
					SystemClock.elapsedRealtime() - mRequestCompletedTimestamp;

			mAdRefresher.start(mRefreshInterval - timeSinceLastAd);
		}
	}

	public void loadFrom(Advertisement ad)
	{
		try
		{
			AdViewManagerBuilder adViewManagerBuilder;
			AdViewManager adViewManager;

			// A view manager is reused when it is compatible with the ad's view type. An
			// incompatible one is destroyed before its replacement is built.
			if(mAdViewManager == null)
			{
				adViewManagerBuilder = mAdViewManagerBuilder.setAd(ad);
				adViewManager = adViewManagerBuilder.build();
			}
			// Recycle the previous view manager if it is of the same type
			else if(mAdViewManager.isCompatible(ad.getViewType()))
			{
				adViewManager = mAdViewManager;
			}
			// Otherwise we create a new view manager
			else
			{
				mAdViewManager.destroy();

				adViewManagerBuilder = mAdViewManagerBuilder.setAd(ad);
				adViewManager = adViewManagerBuilder.build();
			}

			adViewManager.load(ad, mAdViewManagerInterface);

			// Updated only after load() returns without throwing.
			mAdViewManager = adViewManager;
		}
		catch(Throwable e)
		{
			// Any failure ends the load as an error: the load state, the timer and the refresher
			// are set as for a failed request, and the listener hears INTERNAL_ERROR.
			errorNotifier.notifyError(TAG, e, SdkEnvironment.INSTANCE);
			mLoadState = ON_AD_ERROR;
			adLoadTimer.stop(mCurrentAd, false);
			// ViewManager failed, notify as internal error
			if(mAdManagerListener != null)
			{
				mAdManagerListener.onAdError(this, AdError.INTERNAL_ERROR);
			}
			mAdRefresher.start();
		}
	}

	public void onVisualizationRegistered()
	{
		if(mAdViewManager != null)
		{
			mAdViewManager.onVisualizationRegistered();
		}
	}

	/**
	 * To be called from your activity's onPause() method. It will take care of
	 * preventing the internal logic from running when the app is on background.
	 */
	public void pause()
	{
		if(!Validator.isValidSDKVersion())
		{
			return;
		}

		mAdRefresher.pause();
	}

	/**
	 * To be called from your activity's onResume() method. It will take care of
	 * starting the internal logic that was stopped when the app was paused.
	 */
	public void resume()
	{
		if(!Validator.isValidSDKVersion())
		{
			return;
		}

		mAdRefresher.resume();
	}

	public void setAdManagerListener(AdManagerListener listener)
	{
		this.mAdManagerListener = listener;
	}

	public void setAdUnitId(String adUnitId)
	{
		// Applies from the next loadAd(), and only to requests without their own id.
		mAdUnitId = adUnitId;
	}

	public void setRefreshEnabled(boolean enabled)
	{
		// Re-enabling restores the default interval, not one received from the server. Nothing is
		// scheduled or cancelled here.
		mRefreshInterval = enabled ? REFRESH_INTERVAL_DEFAULT : REFRESH_DISABLED;
	}

	public final void setType(AdType requestedType)
	{
		this.mRequestedType = requestedType;
	}

	// ========================================================================================
	// ADREFRESHER
	// ========================================================================================

	private static class AdRefresher
	{

		private com.nornera.android.core.log.ErrorNotifier errorNotifier;

		private AdManager adManager;

		private CancelableTask refreshTask;

		private AtomicBoolean refreshScheduled = new AtomicBoolean(false);

		private long remainingInterval;

		private long startedTimestamp;

		private VisibilityChecker visibilityChecker;

		AdRefresher(AdManager currentAdManager)
		{
			remainingInterval = currentAdManager.getRefreshInterval();
			adManager = currentAdManager;
			errorNotifier = currentAdManager.errorNotifier;
			visibilityChecker = ServiceLocator.getVisibilityChecker();
		}

		private boolean canRefresh(@Nullable AdManager adManager)
		{
			// Refresh needs a view, a nonzero interval, a viewable ad, and either a loaded ad or
			// an error state. It is never allowed while LOADING or DESTROYED.
			return adManager != null &&
					adManager.mAdView != null &&
					adManager.isRefreshEnabled() &&
					adManager.mIsAdViewable &&
					(adManager.isLoaded() || adManager.mLoadState == ON_AD_ERROR);
		}

		private boolean scheduleRefresh(long delay)
		{
			// canRefresh() is checked before the flag is claimed, so a refused schedule leaves the
			// flag clear.
			if(canRefresh(adManager) && refreshScheduled.compareAndSet(false, true))
			{
				refreshTask = new CancelableTask()
				{

					@Override
					public void execute()
					{
						// Cleared first so the loadAd() below can schedule the next refresh. Its
						// pause() then finds nothing to cancel and keeps the remaining interval.
						refreshScheduled.set(false);

						try
						{
							if(isRefreshVisible(adManager))
							{
								// A refresh repeats the last request's parameters.
								adManager.loadAd(adManager.getAdView().getContext(), adManager.mAdRequest);
							}
							else
							{
								DevLogger.i("Ad view refresh was" +
										" canceled. Ad view is not visible.");
							}
						}
						catch(Throwable e)
						{
							errorNotifier.notifyError(AdManager.TAG, e, SdkEnvironment.INSTANCE);
						}

						// The loadAd() above may have scheduled the next refresh; its task is kept so
						// that pause() and destroy() can still cancel it.
						if(refreshTask == this)
						{
							refreshTask = null;
						}
					}

				};

				TaskScheduler.schedule(refreshTask, delay, TimeUnit.MILLISECONDS);
				startedTimestamp = SystemClock.elapsedRealtime();
				return true;
			}

			return false;
		}

		private boolean isRefreshVisible(@Nullable AdManager adManager)
		{
			// Unlike canRefresh(), this also requires the visibility checker to report visible. In
			// the error state it does not require the ad to be viewable.
			return adManager != null &&
					adManager.mAdView != null &&
					visibilityChecker.isVisible() &&
					(adManager.mIsAdViewable || adManager.mLoadState == ON_AD_ERROR);
		}

		private boolean cancelRefresh()
		{
			if(refreshScheduled.compareAndSet(true, false))
			{
				if(refreshTask != null)
				{
					refreshTask.cancel();
					refreshTask = null;
				}
				return true;
			}

			return false;
		}

		/**
		 * Uses the ad manager refresh interval as the refresh interval
		 *
		 * @return true if it accepted the refresh request or false otherwise
		 */
		public boolean start()
		{
			if(adManager == null)
			{
				return false;
			}

			return start(adManager.getRefreshInterval());
		}

		/**
		 * Allows passing on a custom remaining interval
		 *
		 * @param refreshInterval the refresh interval in milliseconds
		 * @return true if it accepted the refresh request or false otherwise
		 */
		public boolean start(long refreshInterval)
		{
			boolean startRefresh = scheduleRefresh(refreshInterval);

			if(startRefresh)
			{
				remainingInterval = refreshInterval;
				DevLogger.i("Ad view refresh was started. Will refresh" +
						" in " + refreshInterval + "ms.");
			}

			return startRefresh;
		}

		/**
		 * Restarts the refresh counter with the remaining interval, so the
		 * scheduled refresh can resume
		 */
		public boolean resume()
		{
			boolean resumeRefresh = scheduleRefresh(remainingInterval);

			if(resumeRefresh)
			{
				DevLogger.i("Ad view refresh was" +
						" resumed. Will refresh in " + remainingInterval + "ms.");
			}

			return resumeRefresh;
		}

		/**
		 * Cancels the refresh counter, but saves the remaining interval in
		 * order to resume the refresh later
		 */
		public boolean pause()
		{
			boolean cancelled = cancelRefresh();

			if(cancelled)
			{
				long timeElapsedSinceStart = SystemClock.elapsedRealtime() - startedTimestamp;

				// With 30000 ms remaining and a pause 12000 ms after start, 18000 ms remain. A
				// pause after an overdue task clamps to 0.
				remainingInterval = Math.max(0, remainingInterval - timeElapsedSinceStart);

				DevLogger.i("Ad view refresh was paused " + remainingInterval + "ms before" +
						" refreshing.");
			}

			return cancelled;
		}

		/**
		 * Restores the remainingInterval to the ad manager's refresh interval
		 */
		public void resetInterval()
		{
			// Reads the manager's current interval, which server settings may have changed.
			remainingInterval = adManager.getRefreshInterval();
		}

	}

}
