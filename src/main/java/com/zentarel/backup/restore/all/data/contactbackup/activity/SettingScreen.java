/*
 * Settings screen where the user stores a notification email address, switches a repeating backup
 * alarm on or off, and sees the backup preference list. onCreate binds the views and restores the
 * toggle in findViews, then initViews shows the saved email and wires the click handlers, and last
 * the preference fragment is placed in R.id.container. The toggle handler schedules or cancels the
 * alarm and saves the notification flag as 1 or 0 in SharedPrefs. findViews reads that flag back
 * on the next launch. The email dialog checks its input against regEx and saves only matching
 * addresses.
 */
package com.zentarel.backup.restore.all.data.contactbackup.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.zentarel.backup.restore.all.data.contactbackup.R;
import com.zentarel.backup.restore.all.data.contactbackup.share.Share;
import com.zentarel.backup.restore.all.data.contactbackup.share.SharedPrefs;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SettingScreen extends AppCompatActivity {

    TextView txtEmail;
    ImageView imgBack;
    TextView txtEmailStored;
    ToggleButton tglNotification;
    AlarmManager alarmManager;

    String TAG = "TAG";

    String regEx = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_layout);

        // findViews must run first, because initViews attaches listeners to the views it looks up.
        findViews();
        initViews();
        getFragmentManager().beginTransaction().replace(R.id.container, new BackupPreferences()).commit();
    }

    /**
     * The backup preferences of R.xml.preferences, shown below the screen's own rows.
     */
    public static class BackupPreferences extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
        }
    }

    private void findViews() {

        txtEmail = findViewById(R.id.txt_email);
        imgBack = findViewById(R.id.iv_back);
        txtEmailStored = findViewById(R.id.email);

        tglNotification = findViewById(R.id.toggleNotification);

        // Only a stored value of 1 checks the toggle. Any other value leaves it unchecked.
        if (SharedPrefs.getInt(getApplicationContext(), Share.notification) == 1) {

            Log.e(TAG, "findViews: " + 1);
            tglNotification.setChecked(true);

        } else {
            Log.e(TAG, "findViews: " + 0);
            tglNotification.setChecked(false);

        }

    }

    private void initViews() {

        String emailStored = SharedPrefs.getString(
                getApplicationContext(), Share.email);

        // An empty saved string means no address has been stored yet, so the label keeps its
        // layout text.
        if (!SharedPrefs.getString(
                getApplicationContext(), Share.email)
                .equalsIgnoreCase("")) {
            txtEmailStored.setText(emailStored);
        }

        txtEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                receiverDialog();
            }
        });

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // By the time this handler runs, isChecked already holds the new state. Switching on
        // schedules the alarm and saves 1, and switching off cancels it and saves 0.
        tglNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (tglNotification.isChecked()) {

                    setAlarm();
                    Log.e(TAG, "ischecked: " + 1);
                    SharedPrefs.save(getApplicationContext(),
                            Share.notification, 1);
                } else {

                    cancelAlarm();
                    SharedPrefs.save(getApplicationContext(),
                            Share.notification, 0);
                    Log.e(TAG, "ischecked: " + 0);
                }

            }
        });

    }

    /**
     * The service, intent, request code 0 and flags must stay identical to setAlarm, or cancel()
     * will not match the scheduled alarm.
     */
    public void cancelAlarm() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(this, ContactBackupService.class);
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(pendingIntent);
        System.out.println("alarm cancelled");
    }


    /**
     * Schedules ContactBackupService to run first ten minutes from now and then repeat.
     * AlarmManager.RTC does not wake a sleeping device, so a run can fall later than its time.
     * Request code 0 and FLAG_IMMUTABLE are what cancelAlarm relies on to match this alarm.
     */
    public void setAlarm() {

        Intent myIntent = new Intent(SettingScreen.this,
                ContactBackupService.class);
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, 10);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Repeats every 14 days
        alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(),
                1209600000L,
                PendingIntent.getService(SettingScreen.this, 0, myIntent, PendingIntent.FLAG_IMMUTABLE));
        System.out.println("alarm set");
    }

    private void receiverDialog() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.alertdialog_custom_view, null);
        // Back and outside taps will not close the dialog, so it closes only through its two
        // buttons.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setView(dialogView);
        final EditText edt = dialogView.findViewById(R.id.et_name);
        final AlertDialog create = alertDialogBuilder.create();

        Button dialogButton = dialogView.findViewById(R.id.dialog_positive_btn);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String name = edt.getText().toString();

                Pattern pattern = Pattern.compile(regEx);
                Matcher matcher = pattern.matcher(name);

                // On a failed match the dialog stays open and only a toast is shown, so the user
                // can correct the text.
                if (!matcher.matches()) {

                    Toast.makeText(SettingScreen.this, "Please enter valid email", Toast.LENGTH_SHORT).show();
                } else {

                    create.cancel();

                    SharedPrefs.save(getApplicationContext(), Share.email, name);

                    // The label is filled from the stored value rather than from the typed text,
                    // so it shows what SharedPrefs actually holds.
                    txtEmailStored.setText(SharedPrefs.getString(
                            getApplicationContext(), Share.email));

                }


            }
        });
        Button buttonNeg = dialogView.findViewById(R.id.dialog_negative_btn);
        buttonNeg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                create.dismiss();
            }
        });

        create.show();
    }
}
