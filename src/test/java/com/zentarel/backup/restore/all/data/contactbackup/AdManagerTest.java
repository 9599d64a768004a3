/*
 * Checks that a loaded interstitial is shown on the home screen before the backup screen opens,
 * and that the screen opens only once the ad is dismissed. LoadedAd replaces a real ad by keeping
 * the callback it is given and the activity it is shown on. The test places it in
 * MyApp.mInterstitialAd.
 */
package com.zentarel.backup.restore.all.data.contactbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.zentarel.backup.restore.all.data.contactbackup.activity.BackupActivity;
import com.zentarel.backup.restore.all.data.contactbackup.activity.RealActivtiy;
import com.zentarel.backup.restore.all.data.contactbackup.activity.RealActivtiyTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    /** An interstitial that has loaded: it records where it is shown. */
    static class LoadedAd extends InterstitialAd {
        FullScreenContentCallback callback;
        Activity shownOn;

        @Override
        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            this.callback = callback;
        }

        @Override
        public void show(Activity activity) {
            shownOn = activity;
        }
    }

    @After
    public void noAdLoaded() {
        // The ad is held in a static field, so it is cleared after each test to keep other tests
        // from seeing this one's ad.
        MyApp.mInterstitialAd = null;
    }

    @Test
    public void aLoadedInterstitialIsShownBeforeTheNextScreenOpens() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RealActivtiyTest.PERMISSIONS);
        RealActivtiy home = Robolectric.buildActivity(RealActivtiy.class).setup().get();
        LoadedAd ad = new LoadedAd();
        MyApp.mInterstitialAd = ad;

        home.findViewById(R.id.iv_backup).performClick();
        assertSame(home, ad.shownOn);
        // No activity has started yet, because navigation waits on the ad's dismiss callback.
        assertNull(shadowOf(home).getNextStartedActivity());

        // Calling the saved callback acts as the user closing the ad. Afterwards the app has
        // started BackupActivity and cleared the ad.
        ad.callback.onAdDismissedFullScreenContent();
        assertEquals(BackupActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertNull(MyApp.mInterstitialAd);
    }
}
