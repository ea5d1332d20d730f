package g;

import com.google.android.gms.ads.AdRequest;

/**
 * One place to build the request every banner and native ad loads with.
 */
public class AdRequestFactory {

    public static AdRequest create() {
        return new AdRequest.Builder().build();
    }
}
