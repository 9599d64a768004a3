/*
 * Entry activity that only inflates activity_starting_activtity when created. It holds no state
 * and handles no input.
 */
package com.zentarel.backup.restore.all.data.contactbackup.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zentarel.backup.restore.all.data.contactbackup.R;

public class StartingActivtity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_starting_activtity);
    }
}
