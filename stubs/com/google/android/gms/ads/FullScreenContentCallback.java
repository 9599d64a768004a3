/*
 * Plain stand-in for the AdMob SDK's FullScreenContentCallback: told when a shown interstitial
 * is closed.
 */
package com.google.android.gms.ads;

public class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }
}
