/*
 * Stores one boolean sort preference in shared preferences under PERSISTED_SORT_ORDER, and it
 * reads as true when never stored. switchSortOrderByDate reads the value, writes its negation,
 * then reads it back, so callers get the stored value after the toggle.
 */
package com.belmevo.libpro.data;

import android.content.SharedPreferences;

import com.belmevo.libpro.LibProApplication;
import com.belmevo.libpro.utils.PreferenceUtils;

public class FTGamesOrderManager {
	public static final String PERSISTED_SORT_ORDER = "PERSISTED_SORT_ORDER";

	public static Boolean getSortOrderByDate() {
		SharedPreferences settings = PreferenceUtils.getPreferences(LibProApplication.appContext);
		Boolean sortOrderByDate = settings.getBoolean(PERSISTED_SORT_ORDER, true);
		return sortOrderByDate;
	}

	public static Boolean switchSortOrderByDate() {
		Boolean sortOrderByDate = getSortOrderByDate();
		Boolean newSortOrderByDate = !sortOrderByDate;
		PreferenceUtils.putBoolean(LibProApplication.appContext, PERSISTED_SORT_ORDER, newSortOrderByDate);
		return getSortOrderByDate();
	}

}
