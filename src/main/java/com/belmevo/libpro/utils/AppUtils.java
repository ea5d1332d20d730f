/*
 * Stateless static helpers. Most of them take a Context from the caller. getLocalizedString reads
 * LibProApplication.appContext instead, and the dp conversions use the system display metrics, so
 * those need no Context. The launch helpers call startActivity directly, and only openAppPage
 * catches a missing handler.
 */
package com.belmevo.libpro.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.belmevo.libpro.LibProApplication;
import com.google.android.gms.ads.AdSize;

/**
 * Small helpers shared by the screens: sizes, resources by name, network state, messages and the
 * intents that leave the app (share, store page, settings, e-mail).
 */
public class AppUtils {

    /**
     * Uses the system density, not an activity's. Math.round rounds half up, so 5 dp at density
     * 1.5 is 7.5, which gives 8 px.
     */
    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * 8 px at density 1.5 is 5.33, which rounds to 5 dp.
     */
    public static int pixelsToDp(int pixels) {
        return Math.round(pixels / Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Anchored adaptive banner as wide as the screen.
     */
    public static AdSize getAdSize(Activity activity) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // The adaptive banner API takes a width in dp, so the pixel width is divided by density
        // and truncated: 1080 px at 2.625 gives 411 dp.
        int adWidth = (int) (outMetrics.widthPixels / outMetrics.density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    /**
     * The string resource with that name, e.g. "round7"; the name itself when there is none.
     */
    public static String getLocalizedString(String name) {
        Context context = LibProApplication.appContext;
        // getIdentifier returns 0 when the app package has no string resource of that name, which
        // selects the fallback below.
        int resourceId = context.getResources().getIdentifier(name, "string", context.getPackageName());
        if (resourceId == 0) {
            return name;
        }
        return context.getString(resourceId);
    }

    public static int getVersionCode(Context context) {
        try {
            // Any failure, including an unknown package, is logged and returned as 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            Log.e("AppUtils", "Version code not found");
            return 0;
        }
    }

    public static boolean isBlank(String text) {
        // Whitespace-only text such as "  " counts as blank, the same as null.
        return text == null || text.trim().isEmpty();
    }

    public static Boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A null network and a network that exists but is not yet connected both return false.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isTablet(Context context) {
        // Rotation does not change smallestScreenWidthDp, so a device is a tablet in both
        // orientations or in neither.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void shareText(String title, String text, Context context) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(sendIntent, title));
    }

    /**
     * The store page of the package, in the store app or else on the web.
     */
    public static void openAppPage(Context context, String packageName) {
        try {
            // With no handler for the market: scheme, startActivity throws
            // ActivityNotFoundException, and the https URL is tried next.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static void openRatePage(Context context) {
        openAppPage(context, context.getPackageName());
    }

    public static void openNotificationSettings(Context context) {
        Intent intent;
        // The per-app notification screen exists from Android O. Older releases open the app's
        // details screen through a package: URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
        }
        context.startActivity(intent);
    }

    public static void sendSuggestionEmail(Context context, String subject) {
        // An empty mailto: URI restricts ACTION_SENDTO to e-mail apps and leaves the recipient for
        // the user to fill in.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        context.startActivity(intent);
    }
}
