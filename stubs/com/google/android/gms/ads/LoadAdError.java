// Stand-in for the AdMob SDK class com.google.android.gms.ads.LoadAdError. No ad server exists:
// every load answers "no fill" (code 3, message "No fill.").
package com.google.android.gms.ads;

public class LoadAdError {

    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
