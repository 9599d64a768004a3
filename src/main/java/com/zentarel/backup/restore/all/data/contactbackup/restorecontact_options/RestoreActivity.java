/*
 * Shows the restore screen. A banner ad is loaded into banner_container, LocalFilesVcfFragment is
 * placed in the container view, and the back arrow closes the activity.
 */
package com.zentarel.backup.restore.all.data.contactbackup.restorecontact_options;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.zentarel.backup.restore.all.data.contactbackup.AdManager;
import com.zentarel.backup.restore.all.data.contactbackup.R;
import com.zentarel.backup.restore.all.data.contactbackup.activity.LocalFilesVcfFragment;

/**
 * Restore screen: the VCF backups, each of which can be restored from its list row.
 */
public class RestoreActivity extends AppCompatActivity {

    ImageView iv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.restore_layout);

        LinearLayout bannercontainer = findViewById(R.id.banner_container);
        AdManager.loadBannerAd(RestoreActivity.this, bannercontainer);

        // The fragment is added only on a fresh start. After a recreation such as a rotation, the
        // fragment manager puts the saved fragment back itself, and adding it again would stack a
        // second list over it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new LocalFilesVcfFragment()).commit();
        }
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing returns to whichever screen started this one.
                finish();
            }
        });
    }
}
