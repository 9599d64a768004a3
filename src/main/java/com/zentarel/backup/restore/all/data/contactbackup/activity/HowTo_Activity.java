package com.zentarel.backup.restore.all.data.contactbackup.activity;

import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.zentarel.backup.restore.all.data.contactbackup.AdManager;
import com.zentarel.backup.restore.all.data.contactbackup.R;

public class HowTo_Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_to);

         /* Ad Implement */
        LinearLayout linearLayout = HowTo_Activity.this.findViewById(R.id.banner_container);
        AdManager.loadBannerAd(HowTo_Activity.this, linearLayout);
    }
}
