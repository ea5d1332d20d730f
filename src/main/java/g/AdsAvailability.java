package g;

/**
 * Whether ad slots may show. The app sells nothing, so the user is never premium. The ads switch
 * is set by RemoteConfigUtils; ads are on by default.
 */
public class AdsAvailability {

    // Never set by the app: there is no purchase in it.
    static boolean premium = false;
    private static boolean adsDisabled = false;

    public static boolean isPremium() {
        return premium;
    }

    /**
     * True when the ads switch is off, and for a premium user, who sees no ad slot.
     */
    public static boolean isAdsDisabled() {
        return premium || adsDisabled;
    }

    public static void setAdsDisabled(boolean disabled) {
        adsDisabled = disabled;
    }
}
