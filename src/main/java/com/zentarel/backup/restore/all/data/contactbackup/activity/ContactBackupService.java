/*
 * Started service that counts the device's unique contacts and, on its first run only, stores a
 * contact limit. It then posts a reminder notification that opens RealActivtiy, and stops itself
 * within the same start call. onStartCommand sets context and preferences before anything else
 * uses them. The inner BackupContactTask reads preferences when it is constructed, so it can only
 * be created after that assignment. All state lives in the "CONTACTS" and default shared
 * preferences.
 */
package com.zentarel.backup.restore.all.data.contactbackup.activity;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.zentarel.backup.restore.all.data.contactbackup.R;
import com.zentarel.backup.restore.all.data.contactbackup.utils.Constants;
import com.zentarel.backup.restore.all.data.contactbackup.utils.Utils;

import java.io.File;
import java.util.List;

public class ContactBackupService extends Service {

    private Context context;
    private SharedPreferences preferences;
    private final String DIR = "/Contacts/";
    private int contactCount = 0;
    private String fileName = "mailTempVCF.vcf";
    /**
     * Built once when the service instance is created, from the external storage root plus the
     * fixed temporary vCard name.
     */
    String path = Environment.getExternalStorageDirectory().toString() + File.separator + fileName;
    File file1;
    String path1, fileName1;
    private List<String[]> items;
    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("imon", "ContactBackupService started");

        context = this;

        // The empty filter string passes to Utils.getUniqueNameList, and the size of the returned
        // list is the contact count.
        items = Utils.getUniqueNameList(ContactBackupService.this, "");
        contactCount = items.size();
        Log.e("imon", "ContactBackupService contactCount: " + contactCount);
        SharedPreferences prefs = getSharedPreferences("CONTACTS", Context.MODE_PRIVATE);
        boolean firstrun = prefs.getBoolean("SERVICE_FIRSTRUN", true);

        preferences = PreferenceManager.getDefaultSharedPreferences(ContactBackupService.this);
        // Extra allowance added to the current count; it is 5 when the user never set one.
        int contactNumber = preferences.getInt("key_num_of_contact", 5);

        // The limit is written once: with 40 contacts and the default of 5, CONTACTS_LIMIT becomes
        // 45 and stays there on later starts.
        if (firstrun) {
            getSharedPreferences("CONTACTS", Context.MODE_PRIVATE).edit().putInt("CONTACTS_LIMIT", (contactCount + contactNumber)).commit();
            // commit writes synchronously, so the flag is already false if the service is started
            // again right away.
            getSharedPreferences("CONTACTS", Context.MODE_PRIVATE).edit().putBoolean("SERVICE_FIRSTRUN", false).commit();
        }

        // Read back from storage rather than computed, so later runs see the first run's value; it
        // is 0 only if nothing was ever stored.
        int limit = getSharedPreferences("CONTACTS", Context.MODE_PRIVATE).getInt("CONTACTS_LIMIT", 0);


        System.out.println("Contacts: " + contactCount);
        System.out.println("Limit: " + limit);

        showNotification();

        // The service ends as soon as the notification is posted, so nothing here keeps running in
        // the background.
        stopSelf();

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {

        Log.e("imon", "ContactbackupService:service stopped");
        super.onDestroy();
    }


    /**
     * Uses the fixed notification id 1, so each call replaces the previous reminder instead of
     * adding another.
     */
    public void showNotification() {
        Intent notificationIntent = new Intent(ContactBackupService.this, RealActivtiy.class);
        notificationIntent.putExtra("from", "service");
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setContentTitle("Conatact Backup").setSmallIcon(R.drawable.appicon)
                .setContentText("Don't let your contacts get lost");

        // The tap action set on the builder starts RealActivtiy with no extras.
        builder.setContentIntent(PendingIntent.getActivity(this, 0,
                new Intent(this, RealActivtiy.class), PendingIntent.FLAG_IMMUTABLE));

        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(1, builder.build());
    }


    class BackupContactTask extends AsyncTask<String, String, String> {
        /**
         * Evaluated at construction, so preferences must already be assigned or this throws a
         * NullPointerException.
         */
        int methodCode = preferences.getInt("key_autobackup_method", 0);
        File file = null;

        public BackupContactTask() {

        }

        @Override
        public String doInBackground(String... params) {

            try {
                Log.e("imon", "Contactbackupservice:BackupContactTask:doInBackground");
                // On any exception the failure is only logged and file stays null, so later steps
                // must handle a missing file.
                file = Utils.backupFileMaking(context);

            } catch (Exception e) {
                Log.e("imon", "doInBackground in service Exception:" + e.toString());
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            Log.e("imon", "Contactbackupservice:BackupContactTask:onPostExecute:methodCode:-" + methodCode);
            // Method 0 reads the sender address and a localized email body chosen by
            // Constants.LANGUAGE_CODE.
            if (methodCode == 0) {
                Log.d("imon", "Contactbackupservice:BackupContactTask:onPostExecute:methodCode == 0");
                String senderMail = preferences.getString("key_sender_email", "Default");
                String email_body = Utils.getEmailBody(Constants.LANGUAGE_CODE);//get language;
            }
            super.onPostExecute(result);
        }
    }
}
