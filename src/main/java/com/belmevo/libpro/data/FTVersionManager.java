/*
 * Runs one-time wipes of cached data, each guarded by its own boolean flag in shared preferences.
 * Every updateTo method reads its flag, which is false when never stored; if the flag is unset,
 * the method calls clearData and then sets the flag. clearData runs before the flag is written, so
 * if the process stops between the two steps, the next call wipes again rather than skipping. The
 * flags are independent of one another, so a fresh install that calls several update methods
 * clears the same keys once per method. saveCurrentVersion separately records the version code as
 * an int.
 */
package com.belmevo.libpro.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.belmevo.libpro.utils.AppUtils;
import com.belmevo.libpro.utils.PreferenceUtils;

public class FTVersionManager {
	/**
	 * These strings are the preference key names for the stored version code and for the flags.
	 * Changing one makes every install read that flag as false and wipe again.
	 */
	private static String CURRENT_VERSION = "CurrentVersion";
	private static String VERSION_2018_UPDATE = "Version2018Update";
	private static String VERSION_2019_UPDATE = "Version2019Update";
	private static String VERSION_2020_UPDATE = "Version2020Update";
	private static String VERSION_2021_UPDATE = "Version2021Update";
	private static String VERSION_2023_UPDATE = "Version2023Update";
	private static String VERSION_2025_UPDATE_NEW = "Version2025UpdateNew";
	private static String VERSION_CODE_10_UPDATE = "VersionCode10Update";

	/**
	 * Removes the last-update timestamp and the persisted games, classifications, top scorers and
	 * rounds entries. The flags and all other preferences are kept.
	 */
	public static void clearData(Context context) {
		PreferenceUtils.removeKey(context, "DATA_LAST_UPDATED_DATE");
		PreferenceUtils.removeKey(context, "PERSISTED_GAMES_ARRAY");
		PreferenceUtils.removeKey(context, "PERSISTED_CLASSIFICATIONS_ARRAY");
		PreferenceUtils.removeKey(context, "PERSISTED_TOPSCORERS_ARRAY");
		PreferenceUtils.removeKey(context, "PERSISTED_ROUNDS_ARRAY");
	}

	/**
	 * Defaults to false, so an install that never ran this update reports it as pending.
	 */
	public static Boolean getVersion2018Updated(Context context) {
		SharedPreferences preferences = PreferenceUtils.getPreferences(context);
		Boolean value = preferences.getBoolean(VERSION_2018_UPDATE, false);
		return value;
	}

	/**
	 * Only ever writes true; nothing in this class clears a flag once it is set.
	 */
	public static void setVersion2018Updated(Context context) {
		PreferenceUtils.putBoolean(context, VERSION_2018_UPDATE, true);
	}

	public static Boolean getVersion2019Updated(Context context) {
		SharedPreferences preferences = PreferenceUtils.getPreferences(context);
		Boolean value = preferences.getBoolean(VERSION_2019_UPDATE, false);
		return value;
	}

	public static void setVersion2019Updated(Context context) {
		PreferenceUtils.putBoolean(context, VERSION_2019_UPDATE, true);
	}

	public static Boolean getVersion2020Updated(Context context) {
		SharedPreferences preferences = PreferenceUtils.getPreferences(context);
		Boolean value = preferences.getBoolean(VERSION_2020_UPDATE, false);
		return value;
	}

	public static void setVersion2020Updated(Context context) {
		PreferenceUtils.putBoolean(context, VERSION_2020_UPDATE, true);
	}

	public static Boolean getVersion2021Updated(Context context) {
		SharedPreferences preferences = PreferenceUtils.getPreferences(context);
		Boolean value = preferences.getBoolean(VERSION_2021_UPDATE, false);
		return value;
	}

	public static void setVersion2021Updated(Context context) {
		PreferenceUtils.putBoolean(context, VERSION_2021_UPDATE, true);
	}

	public static Boolean getVersion2023Updated(Context context) {
		SharedPreferences preferences = PreferenceUtils.getPreferences(context);
		Boolean value = preferences.getBoolean(VERSION_2023_UPDATE, false);
		return value;
	}

	public static void setVersion2023Updated(Context context) {
		PreferenceUtils.putBoolean(context, VERSION_2023_UPDATE, true);
	}

	public static Boolean getVersion2025Updated(Context context) {
		SharedPreferences preferences = PreferenceUtils.getPreferences(context);
		Boolean value = preferences.getBoolean(VERSION_2025_UPDATE_NEW, false);
		return value;
	}

	public static void setVersion2025Updated(Context context) {
		PreferenceUtils.putBoolean(context, VERSION_2025_UPDATE_NEW, true);
	}

	public static Boolean getVersionCode10Updated(Context context) {
		SharedPreferences preferences = PreferenceUtils.getPreferences(context);
		Boolean value = preferences.getBoolean(VERSION_CODE_10_UPDATE, false);
		return value;
	}

	public static void setVersionCode10Updated(Context context) {
		PreferenceUtils.putBoolean(context, VERSION_CODE_10_UPDATE, true);
	}

	/**
	 * Stores AppUtils.getVersionCode under CURRENT_VERSION and overwrites any earlier value on
	 * each call.
	 */
	public static void saveCurrentVersion(Context context) {
		int currentVersion = AppUtils.getVersionCode(context);
		PreferenceUtils.putInt(context, CURRENT_VERSION, currentVersion);
	}

	public static void updateToVersion2018(Context context) {
		Boolean version2018Updated = FTVersionManager.getVersion2018Updated(context);
		if (!version2018Updated) {
			FTVersionManager.clearData(context);
			FTVersionManager.setVersion2018Updated(context);
		}
	}

	/**
	 * Does not look at the 2018 flag. On an install with neither flag set, calling both methods
	 * wipes twice, and the second pass finds the keys already gone.
	 */
	public static void updateToVersion2019(Context context) {
		Boolean version2019Updated = FTVersionManager.getVersion2019Updated(context);
		if (!version2019Updated) {
			FTVersionManager.clearData(context);
			FTVersionManager.setVersion2019Updated(context);
		}
	}

	public static void updateToVersion2020(Context context) {
		Boolean version2020Updated = FTVersionManager.getVersion2020Updated(context);
		if (!version2020Updated) {
			FTVersionManager.clearData(context);
			FTVersionManager.setVersion2020Updated(context);
		}
	}

	public static void updateToVersion2021(Context context) {
		Boolean version2021Updated = FTVersionManager.getVersion2021Updated(context);
		if (!version2021Updated) {
			FTVersionManager.clearData(context);
			FTVersionManager.setVersion2021Updated(context);
		}
	}

	public static void updateToVersion2023(Context context) {
		Boolean version2023Updated = FTVersionManager.getVersion2023Updated(context);
		if (!version2023Updated) {
			FTVersionManager.clearData(context);
			FTVersionManager.setVersion2023Updated(context);
		}
	}

	/**
	 * Guarded by the key Version2025UpdateNew, read through getVersion2025Updated.
	 */
	public static void updateToVersion2025(Context context) {
		Boolean version2025Updated = FTVersionManager.getVersion2025Updated(context);
		if (!version2025Updated) {
			FTVersionManager.clearData(context);
			FTVersionManager.setVersion2025Updated(context);
		}
	}

	/**
	 * Follows the same pattern but is keyed on a version code instead of a year. It does not
	 * compare against the value that saveCurrentVersion stores.
	 */
	public static void updateToVersionCode10(Context context) {
		Boolean value = FTVersionManager.getVersionCode10Updated(context);
		if (!value) {
			FTVersionManager.clearData(context);
			FTVersionManager.setVersionCode10Updated(context);
		}
	}

}
