package com.belmevo.libpro.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.belmevo.libpro.WebActivity;

/**
 * Opens a news link in the app's own viewer, WebActivity, which tracks where it was opened from.
 */
public class CustomTabsHelper {

    public static void openUrl(Activity activity, Uri uri, String origin) {
        openUrlString(activity, uri.toString(), origin);
    }

    public static void openUrlString(Activity activity, String url, String origin) {
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra(WebActivity.EXTRA_URL, url);
        intent.putExtra(WebActivity.NEWS_ORIGIN_TYPE, origin);
        activity.startActivity(intent);
    }
}
