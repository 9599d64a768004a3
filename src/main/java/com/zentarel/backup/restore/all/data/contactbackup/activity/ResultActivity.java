/*
 * Shows a text received in the launching intent's "result" extra and lets the user copy it to the
 * clipboard or send it through the system share chooser. Both actions read the view's current text
 * at click time.
 */
package com.zentarel.backup.restore.all.data.contactbackup.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zentarel.backup.restore.all.data.contactbackup.R;

public class ResultActivity extends AppCompatActivity {

    TextView result;
    RelativeLayout share, copy;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        result = findViewById(R.id.result);
        share = findViewById(R.id.share);
        copy = findViewById(R.id.copyit);

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares the displayed text with the fixed subject "Qr".
                shareText("Qr", result.getText().toString());
            }
        });
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Copied", result.getText().toString());
                // Places the text on the clipboard as plain text labeled "Copied", then echoes it
                // in a toast.
                clipboard.setPrimaryClip(clip);
                Toast.makeText(ResultActivity.this, "Copied : " + result.getText(), Toast.LENGTH_SHORT).show();
            }
        });

        // Listeners are attached before the text is set; because they read the view when clicked,
        // they always use this text.
        Intent intent = getIntent();
        String message = intent.getStringExtra("result");
        result.setText(message);
    }

    /**
     * Sends plain text through ACTION_SEND wrapped in a chooser titled "Share", so the user picks
     * the receiving app each time.
     */
    public void shareText(String subject, String text) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(intent, "Share"));
    }
}
