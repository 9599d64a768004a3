/*
 * Backup menu screen. It loads a banner ad into its container, sends each of the two option
 * buttons to the same progress screen with a different option word, and closes itself on the back
 * arrow.
 */
package com.zentarel.backup.restore.all.data.contactbackup.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zentarel.backup.restore.all.data.contactbackup.AdManager;
import com.zentarel.backup.restore.all.data.contactbackup.R;

/**
 * Backup screen: the SD card and email backups both run on the circular progress screen, told
 * apart by its "backupoption" extra.
 */
public class BackupActivity extends AppCompatActivity {

    TextView sdcard, email;
    ImageView iv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.backup_layout);

        LinearLayout bannercontainer = findViewById(R.id.banner_container);
        AdManager.loadBannerAd(BackupActivity.this, bannercontainer);

        sdcard = findViewById(R.id.sdcard);
        sdcard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startBackup("sdcard");
            }
        });
        email = findViewById(R.id.email);
        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startBackup("email");
            }
        });
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The progress screen reads this word under the "backupoption" key to pick the backup, so
     * "sdcard" and "email" must match what it expects. This screen is not finished, so back from
     * the progress screen returns here.
     */
    private void startBackup(String backupoption) {
        Intent intent = new Intent(BackupActivity.this, RestoreActivityWithCircularProgress.class);
        intent.putExtra("backupoption", backupoption);
        startActivity(intent);
    }
}
