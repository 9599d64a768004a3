package com.zentarel.backup.restore.all.data.contactbackup;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * Banner and interstitial ads of the screens. A screen that opens another one hands the intent to
 * showInterAd, which shows a loaded interstitial first, or opens the screen at once when none is
 * loaded.
 */
public class AdManager {

    public static void loadBannerAd(Activity activity, LinearLayout bannerContainer) {
        AdView adView = new AdView(activity);
        adView.setAdUnitId(Constant.bannerId);
        adView.setAdSize(AdSize.BANNER);
        bannerContainer.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    public static void showInterAd(final Activity activity, final Intent intent, int requestCode) {
        if (MyApp.mInterstitialAd != null) {
            MyApp.mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    MyApp.mInterstitialAd = null;
                    activity.startActivity(intent);
                    MyApp.loadInterAd(activity);
                }
            });
            MyApp.mInterstitialAd.show(activity);
        } else {
            activity.startActivity(intent);
            MyApp.loadInterAd(activity);
        }
    }
}
