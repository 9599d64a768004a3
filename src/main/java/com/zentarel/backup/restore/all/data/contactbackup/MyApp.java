/*
 * Application subclass that keeps one process-wide interstitial ad slot. loadInterAd requests an
 * ad with the unit id from string resources, not from Constant. The asynchronous callback fills
 * the static field on success or clears it on failure, so callers must check for null before
 * showing an ad.
 */
package com.zentarel.backup.restore.all.data.contactbackup;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class MyApp extends Application {
    /**
     * Null until a load succeeds and again after any failed load; a later successful load replaces
     * the earlier ad.
     */
    public static InterstitialAd mInterstitialAd;
    @Override
    public void onCreate() {
        super.onCreate();
    }
    //Admob interstitial
    public static void loadInterAd(final Context context) {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(context,context.getString(R.string.admob_interstitial), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                    }
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        mInterstitialAd = null;
                    }
                });
    }
}
