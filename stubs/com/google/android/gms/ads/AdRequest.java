/*
 * Plain stand-in for the AdMob SDK's AdRequest (ad services are not rebuilt here): only the
 * members that the app calls. It carries nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
