/*
 * Main menu: it loads a banner ad and wires each button to open a screen. Backup, restore, share
 * contact and QR scan first call checkAndRequestPermissions. When storage read, camera, read
 * contacts and write contacts are all granted, they start their screen through
 * AdManager.showInterAd; otherwise they request just the missing ones with code 23. Settings and
 * how-to open directly with startActivity, without the check or the ad. The list of missing
 * permissions is a field shared between each check and the request that follows it.
 */
package com.zentarel.backup.restore.all.data.contactbackup.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.zentarel.backup.restore.all.data.contactbackup.AdManager;
import com.zentarel.backup.restore.all.data.contactbackup.R;
import com.zentarel.backup.restore.all.data.contactbackup.restorecontact_options.RestoreActivity;

import java.util.ArrayList;
import java.util.List;

public class RealActivtiy extends AppCompatActivity {
    RelativeLayout lnBackup, lnRestore, lnSharecontact, lnSetting, lnScancontactcode,iv_qr,howto;
    /**
     * Request code passed with every permission request made from this screen.
     */
    private int STORAGE_PERMISSION_CODE = 23;
    /**
     * Refilled by each checkAndRequestPermissions call and read right after by the calling button
     * to build the request array.
     */
    private List<String> listPermissionsNeeded = new ArrayList<>();
    /**
     * Hands the target intent, with 0, to AdManager.showInterAd instead of starting it here.
     */
    void startActivityes(Intent i) {
        AdManager.showInterAd(RealActivtiy.this, i, 0);

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_activtiy);

        LinearLayout bannercontainer;
        bannercontainer = findViewById(R.id.banner_container);
        AdManager.loadBannerAd(RealActivtiy.this, bannercontainer);

        lnBackup = findViewById(R.id.iv_backup);
        lnBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkAndRequestPermissions()) {
                    Intent intent_icon = new Intent(
                            RealActivtiy.this,
                            BackupActivity.class);
                    startActivityes(intent_icon);
                } else {
                    // Only the permissions the check just found missing are requested, in the
                    // order they were added.
                    String[] permission = listPermissionsNeeded.toArray(
                            new String[listPermissionsNeeded.size()]);
                    ActivityCompat.requestPermissions(
                            RealActivtiy.this,
                            permission,
                            STORAGE_PERMISSION_CODE
                    );
                }
            }
        });
        lnRestore = findViewById(R.id.iv_restore);
        lnRestore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkAndRequestPermissions()) {
                    Intent intent_icon = new Intent(
                            RealActivtiy.this,
                            RestoreActivity.class);
                    startActivityes(intent_icon);
                } else {
                    String[] permission = listPermissionsNeeded.toArray(
                            new String[listPermissionsNeeded.size()]);
                    ActivityCompat.requestPermissions(
                            RealActivtiy.this,
                            permission,
                            STORAGE_PERMISSION_CODE
                    );
                }
            }
        });
        lnSharecontact = findViewById(R.id.iv_sharecontact);
        lnSharecontact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkAndRequestPermissions()) {
                    Intent intent_icon = new Intent(
                            RealActivtiy.this,
                            ShareContactScreen.class);
                    startActivityes(intent_icon);
                } else {
                    String[] permission = listPermissionsNeeded.toArray(
                            new String[listPermissionsNeeded.size()]);
                    ActivityCompat.requestPermissions(
                            RealActivtiy.this,
                            permission,
                            STORAGE_PERMISSION_CODE
                    );
                }
            }
        });
        lnSetting = findViewById(R.id.lnSetting);
        lnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings opens with no permission check and without going through the ad helper.
                Intent intent_icon = new Intent(
                        RealActivtiy.this,
                        SettingScreen.class);
                startActivity(intent_icon);

            }
        });

        iv_qr = findViewById(R.id.iv_qr);
        iv_qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkAndRequestPermissions()) {
                    Intent intent_icon = new Intent(
                            RealActivtiy.this,
                            ScanActivity.class);
                    startActivityes(intent_icon);
                } else {
                    String[] permission = listPermissionsNeeded.toArray(
                            new String[listPermissionsNeeded.size()]);
                    ActivityCompat.requestPermissions(
                            RealActivtiy.this,
                            permission,
                            STORAGE_PERMISSION_CODE
                    );
                }

            }
        });

        howto = findViewById(R.id.howto);
        howto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent_icon = new Intent(
                        RealActivtiy.this,
                        HowTo_Activity.class);
                // The how-to screen, like settings, needs no permissions and skips the ad helper.
                startActivity(intent_icon);
            }
        });


    }
    /**
     * Despite its name it only checks and makes no request; the calling button does that. It adds
     * each of the four permissions not yet granted and returns true only when none were added. For
     * example, with camera and write contacts denied, the list becomes CAMERA then WRITE_CONTACTS
     * and it returns false, so the caller requests those two.
     */
    private boolean checkAndRequestPermissions(){
        // Clearing first stops permissions found on an earlier call, which may have been granted
        // since, from being requested again.
        listPermissionsNeeded.clear();
        int storagePermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        int cameraPermission = checkSelfPermission(Manifest.permission.CAMERA);
        int readcontact= checkSelfPermission(Manifest.permission.READ_CONTACTS);
        int writecontact= checkSelfPermission(Manifest.permission.WRITE_CONTACTS);

        if (storagePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }
        if (readcontact != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_CONTACTS);
        }
        if (writecontact != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_CONTACTS);
        }
        Log.e("TAG", "listPermissionsNeeded===>" + listPermissionsNeeded);
        if (!listPermissionsNeeded.isEmpty()) {
            return false;
        }
        return true;
    }
}
