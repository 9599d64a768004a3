/*
 * Tutorial screen that loads a banner ad into its banner container. It also places a
 * TutorialFragmet opened at position 0 into the container view.
 */
package com.zentarel.backup.restore.all.data.contactbackup.activity;

import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.zentarel.backup.restore.all.data.contactbackup.AdManager;
import com.zentarel.backup.restore.all.data.contactbackup.R;
import com.zentarel.backup.restore.all.data.contactbackup.fragments.TutorialFragmet;

public class HowTo_Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_to);

         /* Ad Implement */
        LinearLayout linearLayout = HowTo_Activity.this.findViewById(R.id.banner_container);
        AdManager.loadBannerAd(HowTo_Activity.this, linearLayout);

        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putInt("position", 0);
            TutorialFragmet tutorialFragmet = new TutorialFragmet();
            tutorialFragmet.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.container, tutorialFragmet).commit();
        }
    }
}
