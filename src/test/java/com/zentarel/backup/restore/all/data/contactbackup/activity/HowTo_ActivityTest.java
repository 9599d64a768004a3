/*
 * Checks two simple screens. The tutorial on HowTo_Activity shows fourteen images one at a time
 * below an ad banner, with a left and a right arrow to step through them. The starting screen
 * shows the app icon and the app name.
 */
package com.zentarel.backup.restore.all.data.contactbackup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.zentarel.backup.restore.all.data.contactbackup.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HowTo_ActivityTest {

    /**
     * Tutorial drawables in the order the right arrow should show them; index 0 is the first page.
     */
    private static final int[] PAGES = {R.drawable.t1, R.drawable.t2, R.drawable.t3, R.drawable.t4, R.drawable.t5,
            R.drawable.t6, R.drawable.t7, R.drawable.t8, R.drawable.t9, R.drawable.t10, R.drawable.t11,
            R.drawable.t12, R.drawable.t13, R.drawable.t14};

    @Test
    public void tutorialStartsOnTheFirstImageBelowTheBannerAndStepsBothWays() {
        HowTo_Activity activity = Robolectric.buildActivity(HowTo_Activity.class).setup().get();
        // The banner container's first child must be an ad view.
        assertTrue(((ViewGroup) activity.findViewById(R.id.banner_container)).getChildAt(0) instanceof AdView);
        ImageView image = activity.findViewById(R.id.imgTutorial);
        View left = activity.findViewById(R.id.imgLeft);
        View right = activity.findViewById(R.id.imgRight);

        // getCreatedFromResId tells which drawable resource the image view is showing.
        assertEquals(R.drawable.t1, shadowOf(image.getDrawable()).getCreatedFromResId());
        // On the first page the left arrow is INVISIBLE, not GONE, unlike the right arrow on the
        // last page.
        assertEquals(View.INVISIBLE, left.getVisibility());
        // Each right click moves on one page; the right arrow must be visible before every click,
        // and the left arrow visible after it.
        for (int page = 1; page < PAGES.length; page++) {
            assertEquals(View.VISIBLE, right.getVisibility());
            right.performClick();
            assertEquals(PAGES[page], shadowOf(image.getDrawable()).getCreatedFromResId());
            assertEquals(View.VISIBLE, left.getVisibility());
        }
        // On the last page the right arrow is GONE.
        assertEquals(View.GONE, right.getVisibility());
        // Walks back from the second-to-last page to page 0, so the right arrow reappears after
        // the first left click.
        for (int page = PAGES.length - 2; page >= 0; page--) {
            left.performClick();
            assertEquals(PAGES[page], shadowOf(image.getDrawable()).getCreatedFromResId());
            assertEquals(View.VISIBLE, right.getVisibility());
        }
        assertEquals(View.GONE, left.getVisibility());
        assertEquals(View.VISIBLE, right.getVisibility());
    }

    @Test
    public void startingScreenShowsItsLayout() {
        StartingActivtity activity = Robolectric.buildActivity(StartingActivtity.class).setup().get();
        // The first child of the content frame is the root of the inflated layout; its child 0 is
        // the icon and child 1 the title.
        ViewGroup screen = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(R.drawable.appicon, shadowOf(((ImageView) screen.getChildAt(0)).getDrawable()).getCreatedFromResId());
        assertEquals(activity.getString(R.string.app_name), ((TextView) screen.getChildAt(1)).getText().toString());
    }
}
