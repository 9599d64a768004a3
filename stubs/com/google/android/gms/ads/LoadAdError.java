/*
 * Plain stand-in for the AdMob SDK's LoadAdError: the error that every load ends in here.
 */
package com.google.android.gms.ads;

public class LoadAdError {
    private final String message;

    public LoadAdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
