/*
 * Share menu screen. It loads a banner ad, then routes Send to the contact picker and Receive to
 * the Wi-Fi Direct screen in receive mode. The back arrow finishes it.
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
import com.zentarel.backup.restore.all.data.contactbackup.contacts.ContactListActivity;
import com.zentarel.backup.restore.all.data.contactbackup.wifidirect.WiFiDirectActivity;

/**
 * Share screen: "Send" picks contacts to send, "Receive" waits for a sender over Wi-Fi Direct.
 */
public class ShareContactScreen extends AppCompatActivity {

    TextView txtSend, txtReceive;
    ImageView iv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_contact_screen);

        LinearLayout bannercontainer = findViewById(R.id.banner_container);
        AdManager.loadBannerAd(ShareContactScreen.this, bannercontainer);

        txtSend = findViewById(R.id.txtSend);
        txtSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Send passes no mode extra. The contact list is where the contacts to send are
                // chosen before any transfer starts.
                startActivity(new Intent(ShareContactScreen.this, ContactListActivity.class));
            }
        });
        txtReceive = findViewById(R.id.txtReceive);
        txtReceive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShareContactScreen.this, WiFiDirectActivity.class);
                // The "type" extra set to "receive" tells WiFiDirectActivity to wait for an
                // incoming transfer rather than send.
                intent.putExtra("type", "receive");
                startActivity(intent);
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
}
