package com.zentarel.backup.restore.all.data.contactbackup.wifidirect;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zentarel.backup.restore.all.data.contactbackup.R;

/**
 * Direct share over Wi-Fi Direct: "type" is "send" (with the file at "path") or "receive".
 */
public class WiFiDirectActivity extends AppCompatActivity {

    TextView status_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wi_fi_direct);
        status_text = findViewById(R.id.status_text);
    }
}
