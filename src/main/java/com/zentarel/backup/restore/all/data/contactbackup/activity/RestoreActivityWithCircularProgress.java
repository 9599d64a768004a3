/*
 * Exports every device contact that has a phone number into a vCard 3.0 file, appending one vCard
 * per contact, while a circular indicator and text views show progress; it then either emails the
 * file or opens a local file list. onCreate reads the "backupoption" extra: "email" goes through
 * fileMakingForDboxEmailBackup and the email task, and "sdcard" goes through fileMakingForBackup
 * and the offline task. If the target file already exists, a dialog that cannot be dismissed shows
 * how many vCards it holds. Keeping the file sets a static flag that makes the task skip the
 * export, and replacing it deletes the file first. Both AsyncTask subclasses share static progress
 * state and static views, and they read the static context in their field initializers, so that
 * context must be set before either task is built.
 */
package com.zentarel.backup.restore.all.data.contactbackup.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.zentarel.backup.restore.all.data.contactbackup.AdManager;
import com.zentarel.backup.restore.all.data.contactbackup.R;
import com.zentarel.backup.restore.all.data.contactbackup.contactrestore.AndroidCustomFieldScribe;
import com.zentarel.backup.restore.all.data.contactbackup.contactrestore.ProgressBarIndicator;
import com.zentarel.backup.restore.all.data.contactbackup.share.Share;
import com.zentarel.backup.restore.all.data.contactbackup.share.SharedPrefs;
import com.zentarel.backup.restore.all.data.contactbackup.utils.Constants;
import com.zentarel.backup.restore.all.data.contactbackup.utils.ContactUtils;
import com.zentarel.backup.restore.all.data.contactbackup.utils.Utils;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.io.text.VCardReader;
import ezvcard.parameter.AddressType;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.ImageType;
import ezvcard.parameter.RelatedType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Address;
import ezvcard.property.Anniversary;
import ezvcard.property.Birthday;
import ezvcard.property.FormattedName;
import ezvcard.property.Impp;
import ezvcard.property.Organization;
import ezvcard.property.Photo;
import ezvcard.property.Related;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Activity that runs a single contact export per launch; the two tasks are created up front, but
 * only the one matching the chosen option is ever executed.
 */
public class RestoreActivityWithCircularProgress extends AppCompatActivity {
    /**
     * Circular indicator that onProgressUpdate moves once per contact, using the shared step in
     * ProgressBarUpdateValue.
     */
    static ProgressBarIndicator mProgressIndicator1;
    String currentDateandTime2;
    String backupoption = "";
    File file1;
    String fileName1;
    String fileName2;
    /**
     * Static copy of the option, set only on the email route; the email task's onPostExecute reads
     * it to decide whether to send the file.
     */
    static String backupOption = "";
    ContactUtils contactUtils;
    String path1, path2;
    private AsyncTask<String, String, String> mTask1, mTask2;
    float max = 1;
    /**
     * Amount added to the indicator for each contact, set in doInBackground to 1 divided by the
     * contact count; with 4 contacts each step is 0.25.
     */
    static float ProgressBarUpdateValue;
    int progressBarCounter = 0;
    /**
     * Activity instance kept statically so the tasks, the dialog listeners and the static
     * sendEmail can reach resources, the content resolver and finish().
     */
    private static Context context;
    /**
     * 1-based index of the contact being shown; onProgressUpdate prints it as "n/total" and then
     * increments it.
     */
    static int processCounter = 1;
    /**
     * Total shown in the "n/total" counter and used for the percentage; before an export it also
     * holds the vCard count read from an existing file for the dialog message.
     */
    static int totalContact;
    /**
     * Value handed to the indicator on the next progress update; it starts at one step, so the
     * first contact already shows a filled share.
     */
    static float currentProgressValue;
    static float processPercentages;
    /**
     * When true, the matching task's doInBackground skips the whole export and leaves the existing
     * file untouched; index 1 belongs to the email route and index 2 to the sdcard route.
     */
    static boolean fileAlreadyExists1, fileAlreadyExists2;


    /**
     * Static views shared with the inner tasks, which update them from onProgressUpdate and hide
     * them in onPostExecute.
     */
    static TextView processing_name, process_name_in_center, processing_status, process_counter, backupIsGoingOn;


    /**
     * Sets up the views, builds both tasks, and then branches on the "backupoption" extra. Any
     * value other than "email" or "sdcard" starts no export, and the screen stays idle.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restore_with_circular_progress);
        contactUtils = new ContactUtils();

        Bundle extras = getIntent().getExtras();
        // A missing extras bundle would throw here, so the launching intent must carry
        // "backupoption".
        backupoption = extras.getString("backupoption");

        // Must run before the tasks are constructed: the offline task reads context in its field
        // initializers, and both tasks build their SharedPreferences from it.
        context = RestoreActivityWithCircularProgress.this;
        initiateUIcomponents();
        initiateProressBar();
        // An AsyncTask can execute only once, so each of these instances serves a single run; a
        // dialog listener that executes one again after it has started would throw.
        mTask1 = new exportToVcfSelectedFieldAsynTask();
        mTask2 = new exportToVcfOfflineSelectedFieldAsynTask();

        if (backupoption.equalsIgnoreCase("email")) {
            backupOption = "email";
            try {
                fileMakingForDboxEmailBackup();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (backupoption.equalsIgnoreCase("sdcard")) {
            try {
                fileMakingForBackup();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Works out the dated sdcard file path and either starts the offline export at once or first
     * asks whether to keep a file already written today.
     */
    private void fileMakingForBackup() throws IOException {

        File fileAlreadyMade = null;
        SimpleDateFormat df;
        // Day-level format, so every run on the same calendar day targets the same file name, and
        // a second run that day hits the existing-file dialog.
        df = new SimpleDateFormat("yyyy_MM_dd");
        currentDateandTime2 = df.format(new Date());
        fileName2 =  "Contacts_" + currentDateandTime2 + ".vcf";
        // Directory under the app-specific external files area, in a "VCF files" subfolder of
        // Constants.STORAGE_FOLDER_NAME.
        path2 = getApplication().getExternalFilesDir(null).getPath()
                + File.separator
                + Constants.STORAGE_FOLDER_NAME
                + File.separator + "VCF files";

        File f = new File(path2);

        // If the directory is new, today's file cannot exist yet, so the export starts without
        // asking.
        if (!f.exists()) {
            f.mkdirs();

            // The file name is appended in both branches, so path2 always ends up as the full file
            // path that the task appends to.
            path2 = path2 + File.separator + fileName2;
            fileAlreadyExists2 = false;
            mTask2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else {
            path2 = path2 + File.separator + fileName2;
            fileAlreadyMade = new File(path2);
            // Only an existing file for today triggers the dialog; an existing directory with no
            // file for today goes straight to the export.
            if (fileAlreadyMade.exists()) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                final File finalFileAlreadyMade = fileAlreadyMade;

                SimpleDateFormat df2;
                df2 = new SimpleDateFormat("yyyy_MM_dd");
                String currentDateandTime = df2.format(new Date());

                // Counts the vCards already in the file, so the dialog can say how many contacts
                // it holds; the value goes into the shared totalContact.
                totalContact = GetTheTotalContactsInExsistingFile(path2);

                alertDialogBuilder.setTitle(context.getResources().getString(R.string.file_exists_msg));
                alertDialogBuilder
                        .setMessage(context.getResources().getString(R.string.file_exists_msg2) + " " + currentDateandTime + " " + context.getResources().getString(R.string.containing) + " " + totalContact + " " + context.getResources().getString(R.string.contacts_what))
                        .setCancelable(false)
                        .setPositiveButton(context.getResources().getString(R.string.yes_string),
                                new DialogInterface.OnClickListener() {
                                    // "Yes" keeps the existing file: the flag makes doInBackground
                                    // skip the export, so onPostExecute runs at once and only
                                    // shows the toast and the file list.
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();

                                        fileAlreadyExists2 = true;
                                        mTask2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    }
                                })
                        .setNegativeButton(context.getResources().getString(R.string.no_string),
                                new DialogInterface.OnClickListener() {
                                    // "No" replaces the file: it resets the shown total, deletes
                                    // the file, and exports afresh, so the appended vCards do not
                                    // stack on top of the old content.
                                    public void onClick(DialogInterface dialog, int id) {
                                        totalContact = 0;
                                        dialog.cancel();
                                        finalFileAlreadyMade.delete();
                                        fileAlreadyExists2 = false;
                                        mTask2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    }
                                });

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();
            } else {
                fileAlreadyExists2 = false;
                mTask2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Email-route counterpart of fileMakingForBackup; the file name has no date, so any earlier
     * email export is found and offered for reuse.
     */
    private void fileMakingForDboxEmailBackup() throws IOException {
        fileName1 = "Emai_Back_up.vcf";
        path1 = getApplicationContext().getExternalFilesDir(null).getPath()
                + File.separator
                + Constants.STORAGE_FOLDER_NAME
                + File.separator + File.separator + fileName1;
        file1 = new File(path1);
        // Creates the parent directories so the FileWriter in the email task can create the file
        // on its first append.
        file1.getParentFile().mkdirs();

        // The dialog's buttons run KeepExistingEmailFileListener and ReplaceEmailFileListener,
        // which set fileAlreadyExists1 and then run the email task.
        if (file1.exists()) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setTitle(context.getResources().getString(R.string.file_exists_msg));
            SimpleDateFormat df2;
            df2 = new SimpleDateFormat("yyyy_MM_dd");
            String currentDateandTime = df2.format(new Date());
            int existingContacts = GetTheTotalContactsInExsistingFile(path1);
            alertDialogBuilder.setTitle(context.getResources().getString(R.string.file_exists_msg));
            alertDialogBuilder
                    .setMessage(context.getResources().getString(R.string.file_exists_msg2) + " " + currentDateandTime + " " + context.getResources().getString(R.string.containing) + " " + existingContacts + " " + context.getResources().getString(R.string.contacts_what))
                    .setCancelable(false)
                    .setPositiveButton(context.getResources().getString(R.string.yes_string),
                            new KeepExistingEmailFileListener())
                    .setNegativeButton(context.getResources().getString(R.string.no_string),
                            new ReplaceEmailFileListener());

            AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();
        } else {
            // No earlier file, so the export runs on AsyncTask's default serial executor, unlike
            // the sdcard route, which uses the thread pool.
            fileAlreadyExists1 = false;
            mTask1.execute();
        }
    }

    /**
     * Returns the number of vCards in the file at the given path by reading them one at a time
     * with a VCardReader. This runs on the UI thread before the dialog is shown, so a large file
     * delays the dialog.
     */
    private int GetTheTotalContactsInExsistingFile(String path2) throws IOException {
        ArrayList<VCard> vCards;
        VCard vCard;

        vCards = new ArrayList<>();
        VCardReader r = null;
        try {
            r = new VCardReader(new File(path2));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        AndroidCustomFieldScribe customScribe = new AndroidCustomFieldScribe();
        // The custom scribe is registered before reading, so any Android-specific properties it
        // handles are parsed instead of being read as unknown properties.
        r.registerScribe(customScribe);
        // Stops when readNext returns null at the end of the file; an IOException on one vCard is
        // printed and reading continues with the next call.
        while (true) {
            try {

                vCard = r.readNext();
                if (vCard != null) {
                    vCards.add(vCard);
                } else {
                    break;
                }

            } catch (IOException e) {
                e.printStackTrace();
            }


        }
        // Closes the reader before returning the count, releasing the file before the listeners
        // may delete it.
        r.close();
        return vCards.size();
    }


    /**
     * Builds a send intent with the stored address, a localized body, the vCard count in the
     * subject and the file attached through FileProvider, then shows an app chooser. NEW_TASK is
     * set so that the intent can be started from a non-activity context.
     */
    public static void sendEmail(Context context, String LANGUAGE_CODE, File file) {
        String subject;

        // The body text comes from Utils by language code, and the recipient is the address saved
        // under Share.email in SharedPrefs.
        String emailBody = Utils.getEmailBody(LANGUAGE_CODE);
        String email = SharedPrefs.getString(context, Share.email);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_TEXT, emailBody);

        try {
            // Parses the whole file again only to count its vCards; if parsing throws, the intent
            // goes out without a subject.
            ArrayList<VCard> vCards = (ArrayList<VCard>) Ezvcard.parse(file).all();

            // With 12 vCards the subject reads "Contact backup [12contacts] in VCF", because no
            // space is added before "contacts".
            subject = "Contact backup [" + vCards.size() + "contacts]" + " in VCF";
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // A content URI is attached rather than a file path, so the receiving mail app can
            // read the app-private file through the provider; the URI is built with the static
            // activity context, not the parameter.
            Uri file_uri = FileProvider.getUriForFile(
                    RestoreActivityWithCircularProgress.context,
                    "com.zentarel.backup.restore.all.data.contactbackup.provider",
                    file);
            intent.putExtra(Intent.EXTRA_STREAM, file_uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // MIME type of the send intent; it limits which apps the chooser offers, and the file
        // travels in EXTRA_STREAM, not in the type.
        intent.setType("vnd.android.cursor.dir/email");

        context.startActivity(Intent.createChooser(intent, "Email:"));

    }


    /**
     * Binds the static text views used by both tasks; processing_status starts hidden and is never
     * shown again in this class.
     */
    private void initiateUIcomponents() {


        process_name_in_center = findViewById(R.id.progressBarCenter_textView);
        processing_name = findViewById(R.id.processing_name);
        processing_status = findViewById(R.id.processing_status);
        processing_status.setVisibility(View.INVISIBLE);
        process_counter = findViewById(R.id.process_counter);
        backupIsGoingOn = findViewById(R.id.backupIsGoingOn);
    }

    /**
     * Binds the indicator and gives it fixed foreground and background colours before any task
     * starts updating it.
     */
    private void initiateProressBar() {

        mProgressIndicator1 = findViewById(R.id.determinate_progress_indicator1);
        mProgressIndicator1.setForegroundColor(Color.parseColor("#41a4f5"));
        mProgressIndicator1.setBackgroundColor(Color.parseColor("#ffffff"));

    }

    /**
     * Leaving does not cancel a running task, whose onPostExecute still updates views and starts
     * the next screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Opens the next screen only through AdManager.showInterAd, which receives this activity and
     * the intent.
     */
    void startActivityes(Intent intent) {

            AdManager.showInterAd(this, intent, 0);
    }

    /**
     * Positive button of the email dialog: keeps the existing file, so the task skips exporting
     * and onPostExecute emails the file as it already is.
     */
    public class KeepExistingEmailFileListener implements DialogInterface.OnClickListener {

        KeepExistingEmailFileListener() {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The flag must be set before execute(), because doInBackground reads it on the worker
            // thread.
            dialog.cancel();
            fileAlreadyExists1 = true;
            mTask1.execute();

        }
    }

    /**
     * Negative button of the email dialog: deletes the old file so that the appending writes in
     * the task start from an empty file.
     */
    public class ReplaceEmailFileListener implements DialogInterface.OnClickListener {

        ReplaceEmailFileListener() {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
            // Deletion happens before execute(), so no append can reach the old file first.
            file1.delete();
            fileAlreadyExists1 = false;
            mTask1.execute();
        }
    }

    /**
     * Keep-file listener for the sdcard route, matching the inline "Yes" handler in
     * fileMakingForBackup but running mTask2 on the serial executor.
     */
    public class KeepExistingSdcardFileListener implements DialogInterface.OnClickListener {

        KeepExistingSdcardFileListener() {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
            fileAlreadyExists2 = true;
            mTask2.execute();

        }
    }


    /*This AsyncTask is used to export the displayed contacts into a single VCF file. File
     inside the SDCARD path*/

    private class exportToVcfOfflineSelectedFieldAsynTask extends AsyncTask<String, String, String> {

        /**
         * Field initializers run when onCreate constructs the task, reading the static context, so
         * that context must be set first; the string array supplies ten preference keys, one per
         * optional field group.
         */
        final String fields[] = context.getResources().getStringArray(R.array.advanced_backup);
        final ContentResolver cr = context.getContentResolver();

        /**
         * Each field group is exported unless its preference key, looked up from fields, is set to
         * false; a missing key defaults to true.
         */
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String vcardText = "";
        PrintWriter printWriter = null;
        /**
         * Stays 0 until doInBackground has counted the contacts, so onPreExecute computes its
         * progress values from 0 and doInBackground sets them again with the real count.
         */
        int totalContacts = 0;
        String ContactName = "";


        /**
         * Unless the user chose to keep today's file, queries every contact with a phone number in
         * display-name order and builds and appends one vCard each, publishing progress before
         * each contact's details are gathered.
         */
        @Override
        public String doInBackground(String... params) {
            if (!fileAlreadyExists2) {
                // Only contacts that have at least one phone number are exported.
                String selection = ContactsContract.Contacts.HAS_PHONE_NUMBER + "=1";

                String sortOrder;
                // On API level 11 and above the plain column is the sort order; older levels add
                // localized collation to the clause.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    sortOrder = ContactsContract.Contacts.DISPLAY_NAME;
                } else {
                    sortOrder = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
                }

                String[] projection = null;
                // A null projection returns all Contacts columns, so the _ID and DISPLAY_NAME
                // lookups below find their columns.
                Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, projection, selection, null, sortOrder);
                // A null cursor or zero rows skip the loop, leaving the file unwritten;
                // onPostExecute still shows the saved toast.
                if (cur != null && cur.getCount() > 0) {
                    totalContacts = cur.getCount();
                    // Progress values are set here, once the count is known, and replace what
                    // onPreExecute set; onProgressUpdate runs after this point, so it always sees
                    // the real step.
                    ProgressBarUpdateValue = 1 / (float) totalContacts;
                    currentProgressValue = ProgressBarUpdateValue;
                    processCounter = 1;
                    totalContact = totalContacts;
                    processPercentages = 0;
                    // The loop walks the cursor row by row, calling moveToNext at the end of each
                    // pass, until it moves past the last row.
                    cur.moveToFirst();

                    while (!cur.isAfterLast()) {
                        Log.d("ContactBackup", "exportToVcfOfflineSelectedField" + Constants.isBackupActivityRunning);
                        VCard vCard = new VCard();
                        // The contact id is the key that every ContactUtils lookup below uses to
                        // fetch that contact's data rows.
                        String contact_id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                        String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        ContactName = name;
                        // Sends the name to onProgressUpdate on the UI thread; the second value is
                        // not read there.
                        publishProgress(name, "");

                        // PHOTO
                        try {
                            // The picture bytes are stored as a JPEG photo property; the formatted
                            // name is set in the same block.
                            byte[] imageByte = contactUtils.getContactPictureByte(context, cr, cur, contact_id);

                            vCard.setFormattedName(new FormattedName(name));
                            vCard.addPhoto(new Photo(imageByte, ImageType.JPEG));

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // PHOTO

                        // PHONE NUMBER
                        if (sp.getBoolean(fields[0], true)) {
                            try {
                                // Each pair holds a type label in first and the number in second;
                                // the label is mapped to a vCard telephone type.
                                ArrayList<Pair<String, String>> phone = contactUtils.getPhoneNumbers(context, cr, cur, contact_id);

                                for (int i = 0; i < phone.size(); i++) {
                                    Pair<String, String> p = phone.get(i);

                                    vCard.addTelephoneNumber(p.second, TelephoneType.get(p.first));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // PHONE NUMBER

                        // EMAILS
                        if (sp.getBoolean(fields[1], true)) {
                            try {
                                ArrayList<Pair<String, String>> email = contactUtils.getEmails(context, cr, cur, contact_id);

                                for (int i = 0; i < email.size(); i++) {
                                    Pair<String, String> e = email.get(i);

                                    vCard.addEmail(e.second, EmailType.get(e.first));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // EMAILS

                        // NICKNAME
                        sp.getBoolean(fields[2], true);
                        // NICKNAME

                        // ORGANISATION
                        if (sp.getBoolean(fields[3], true)) {



                            // Organisation entries are read by position: index 0 and index 1 both
                            // become values of a single ORG property.
                            ArrayList<String> org = contactUtils.getOrganisation(context, cr, cur, contact_id);
                            try {
                                if (org.size() > 0) {

                                    Organization organization = new Organization();

                                    organization.addValue(org.get(0));
                                    organization.addValue(org.get(1));
                                    vCard.setOrganization(organization);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // ORGANISATION

                        // IM
                        if (sp.getBoolean(fields[4], true)) {
                            // Each pair carries a numeric protocol code as text in first and the
                            // handle in second.
                            ArrayList<Pair<String, String>> im = contactUtils.getIMs(context, cr, cur, contact_id);

                            for (int i = 0; i < im.size(); i++) {
                                Pair<String, String> ims = im.get(i);

                                String handle = ims.second;
                                // A code that is not an integer throws here, outside any catch in
                                // this block, and would end doInBackground.
                                int protocol = Integer.parseInt(ims.first);

                                // Only the six listed protocols become IMPP properties; custom or
                                // other protocol codes are left out of the vCard.
                                switch (protocol) {
                                    case Im.PROTOCOL_AIM:
                                        vCard.addImpp(Impp.aim(handle));
                                        break;
                                    case Im.PROTOCOL_MSN:
                                        try {
                                            vCard.addImpp(Impp.msn(handle));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case Im.PROTOCOL_YAHOO:
                                        vCard.addImpp(Impp.yahoo(handle));
                                        break;
                                    case Im.PROTOCOL_SKYPE:
                                        vCard.addImpp(Impp.skype(handle));
                                        break;
                                    // The chat protocol code is written with the xmpp scheme.
                                    case Im.PROTOCOL_GOOGLE_TALK:
                                        vCard.addImpp(Impp.xmpp(handle));
                                        break;
                                    case Im.PROTOCOL_ICQ:
                                        vCard.addImpp(Impp.icq(handle));
                                        break;
                                }
                            }
                        }
                        // IM

                        // ADDRESS
                        if (sp.getBoolean(fields[5], true)) {
                            ArrayList<String> address;

                            try {
                                // Address entries are read by position; the list size decides
                                // whether they are treated as a structured address or as a label
                                // with a type.
                                address = contactUtils.getAddress(context, cr, cur, contact_id);

                                Address addr = new Address();

                                // More than two entries are read as type, PO box, street,
                                // locality, region, postal code and country at indices 0 to 6; a
                                // shorter list throws at the first missing index, and the fields
                                // set before it remain.
                                if (address.size() > 2) {
                                    try {
                                        addr.addType(AddressType.get(address.get(0)));
                                        addr.setPoBox(address.get(1));
                                        addr.setStreetAddress(address.get(2));
                                        addr.setLocality(address.get(3));
                                        addr.setRegion(address.get(4));
                                        addr.setPostalCode(address.get(5));
                                        addr.setCountry(address.get(6));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else if (address.size() > 0) {
                                    // One or two entries are read as a label followed by a type.
                                    try {
                                        addr.setLabel(address.get(0));
                                        addr.addType(AddressType.get(address.get(1)));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                // The address is added even when the list was empty and no field
                                // was set.
                                vCard.addAddress(addr);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // ADDRESS

                        // NOTES
                        if (sp.getBoolean(fields[6], true)) {
                            try {
                                ArrayList<String> notes = contactUtils.getNotes(context, cr, cur, contact_id);

                                for (int i = 0; i < notes.size(); i++) {


                                    vCard.addNote(notes.get(i));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // NOTES

                        // WEBSITE
                        if (sp.getBoolean(fields[7], true)) {
                            try {
                                ArrayList<String> websites = contactUtils.getWebsites(context, cr, cur, contact_id);

                                for (int i = 0; i < websites.size(); i++) {


                                    vCard.addUrl(websites.get(i));

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // WEBSITE

                        // EVENTS
                        if (sp.getBoolean(fields[8], true)) {
                            try {
                                // Each event is a pair of strings: the type code at index 0 and
                                // the date at index 1.
                                ArrayList<String[]> events = contactUtils.getEvents(context, cr, cur, contact_id);

                                for (int i = 0; i < events.size(); i++) {


                                    String event[] = events.get(i);
                                    // Type codes are compared as strings; only birthdays and
                                    // anniversaries are exported, and other event types are
                                    // ignored.
                                    if (event[0].equals(String.valueOf(Event.TYPE_BIRTHDAY))) {

                                        // Dates must match yyyy-MM-dd; a date that fails to parse
                                        // ends the loop, so later events of the same contact are
                                        // not exported.
                                        vCard.setBirthday(new Birthday(new SimpleDateFormat("yyyy-MM-dd").parse(event[1])));
                                    } else if (event[0].equals(String.valueOf(Event.TYPE_ANNIVERSARY))) {

                                        vCard.setAnniversary(new Anniversary(new SimpleDateFormat("yyyy-MM-dd").parse(event[1])));
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // EVENTS

                        // RELATIONS
                        if (sp.getBoolean(fields[9], true)) {
                            try {
                                // Each pair gives the relation type in first and the related name,
                                // stored as text, in second.
                                ArrayList<Pair<String, String>> relations = contactUtils.getRelations(context, cr, cur, contact_id);

                                for (int i = 0; i < relations.size(); i++) {
                                    Pair<String, String> relation = relations.get(i);

                                    Related rel = new Related();

                                    rel.setText(relation.second);
                                    rel.addType(RelatedType.get(relation.first));

                                    vCard.addRelated(rel);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // RELATIONS

                        try {
                            // Writes the card as vCard 3.0 with version checks turned off, so
                            // properties that 3.0 does not define, such as the anniversary, are
                            // still written.
                            vcardText = Ezvcard.write(vCard).version(VCardVersion.V3_0).versionStrict(false).go();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            // Opens the file in append mode for every contact and closes it
                            // straight away, so each vCard is on disk before the next one is
                            // built.
                            printWriter = new PrintWriter(new BufferedWriter(new FileWriter(path2, true)));
                            printWriter.println(vcardText);
                            printWriter.close();


                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Advances the cursor; without it isAfterLast would stay false and the
                        // loop would never end.
                        cur.moveToNext();
                    }


                    // The cursor is closed only after the last row has been written.
                    cur.close();
                } else {
                    totalContacts = 0;
                    if (cur != null) cur.close();
                }


            }
            // The result is not used; onPostExecute relies only on shared state and the file on
            // disk.
            return null;
        }

        /**
         * Runs on the UI thread after the export, or at once if the export was skipped: plays the
         * default notification sound, hides the progress views, shows a saved toast, opens the
         * local file list and closes this screen.
         */
        @Override
        public void onPostExecute(String args) {
            try {
                // The sound is wrapped in a try block, so a missing or unplayable notification
                // sound does not stop the rest of this method.
                Uri notification = RingtoneManager
                        .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r =
                        RingtoneManager.getRingtone(getApplicationContext(),
                                notification);
                r.play();
            } catch (Exception e) {
                e.printStackTrace();
            }

            processing_name.setVisibility(View.INVISIBLE);
            processing_status.setVisibility(View.INVISIBLE);
            backupIsGoingOn.setVisibility(View.INVISIBLE);
            Toast.makeText(context, context.getResources().getString(R.string.contacts_save_sdcard_vcf_string), Toast.LENGTH_LONG).show();
            // Opens LocalfileTabsActivity with key_index 0.
            Intent intent15 = new Intent(context, LocalfileTabsActivity.class);
            intent15.putExtra("key_index",0);
            // The next screen opens through AdManager, and the cast finish() then closes this
            // activity.
            startActivityes(intent15);
            ((Activity) context).finish();

        }

        /**
         * Resets the shared progress state and shows the "backup is going on" view before the
         * worker thread starts.
         */
        @Override
        public void onPreExecute() {

            // totalContacts is still 0 here; doInBackground recomputes these values once the
            // cursor count is known.
            ProgressBarUpdateValue = 100 / (float) totalContacts;
            currentProgressValue = ProgressBarUpdateValue;
            processCounter = 1;
            totalContact = totalContacts;
            processPercentages = 0;

            backupIsGoingOn.setVisibility(View.VISIBLE);
        }

        /**
         * Runs on the UI thread once per contact: moves the indicator, then shows the percentage,
         * the contact name and the "n/total" counter.
         */
        @Override
        public void onProgressUpdate(String... values) {

            try {
                // The indicator is set first and the value advanced afterwards; with 4 contacts it
                // is set to 0.25, 0.5, 0.75 and 1.0 in turn.
                mProgressIndicator1.setValue(currentProgressValue);
                currentProgressValue = currentProgressValue + ProgressBarUpdateValue;

                try {
                    // With 4 contacts the counter runs from 1 to 4, giving 25, 50, 75 and 100
                    // percent; the value is cut to an integer for display.
                    processPercentages = processCounter / (float) totalContact * 100;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                process_name_in_center.setText(String.format("%d", (int) processPercentages) + "%");
                processing_name.setText(values[0]);
                process_counter.setText(processCounter + "/" + totalContact);
                // The counter is advanced after it is shown, so the text always names the contact
                // that was just published.
                processCounter = processCounter + 1;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /*This AsyncTask is used to export the displayed contacts into a single VCF file
     that is then sent by e-mail*/

    private class exportToVcfSelectedFieldAsynTask extends AsyncTask<String, String, String> {

        /**
         * Unlike the offline task, these are filled in onPreExecute, on the UI thread, just before
         * the export starts.
         */
        String fields[];
        ContentResolver cr;

        /**
         * This initializer runs when onCreate builds the task, so the static context must already
         * be set.
         */
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String vcardText = "", ContactName = "";
        int count = 0, pp = 0;
        PrintWriter printWriter = null;
        int totalContacts = 0;

        /**
         * Same export loop as the offline task, but it appends to path1 and is skipped when
         * fileAlreadyExists1 is set.
         */
        @Override
        public String doInBackground(String... params) {
            if (!fileAlreadyExists1) {
                Log.d("ContactBackup", "exportToVcfSelectedField 2" + Constants.isBackupActivityRunning2);

                    // Same contact filter as the offline task: only contacts with at least one
                    // phone number.
                    String selection = ContactsContract.Contacts.HAS_PHONE_NUMBER + "=1";

                    String sortOrder;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        sortOrder = ContactsContract.Contacts.DISPLAY_NAME;
                    } else {
                        sortOrder = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
                    }

                    String[] projection = null;
                    Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, projection, selection, null, sortOrder);

                    if (cur != null && cur.getCount() > 0) {
                        totalContacts = cur.getCount();
                        // The real step and total are set here, overriding the values onPreExecute
                        // computed while totalContacts was still 0.
                        ProgressBarUpdateValue = 1 / (float) totalContacts;
                        currentProgressValue = ProgressBarUpdateValue;
                        processCounter = 1;
                        totalContact = totalContacts;
                        processPercentages = 0;
                        cur.moveToFirst();
                        while (!cur.isAfterLast()) {

                            VCard vCard = new VCard();
                            String contact_id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                            String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                            ContactName = name;
                            // Publishes before the contact's details are read, so the name appears
                            // while its vCard is being built.
                            publishProgress(name, "");

                            // PHOTO
                            try {
                                byte[] imageByte = contactUtils.getContactPictureByte(context, cr, cur, contact_id);

                                vCard.setFormattedName(new FormattedName(name));
                                vCard.addPhoto(new Photo(imageByte, ImageType.JPEG));

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // PHOTO

                            // PHONE NUMBER
                            if (sp.getBoolean(fields[0], true)) {
                                try {
                                    ArrayList<Pair<String, String>> phone = contactUtils.getPhoneNumbers(context, cr, cur, contact_id);

                                    for (int i = 0; i < phone.size(); i++) {
                                        Pair<String, String> p = phone.get(i);

                                        // The number is passed through String.valueOf, which turns
                                        // a null number into the text "null"; the offline task
                                        // passes it unchanged.
                                        vCard.addTelephoneNumber(String.valueOf(p.second), TelephoneType.get(p.first));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // PHONE NUMBER

                            // EMAILS
                            if (sp.getBoolean(fields[1], true)) {
                                try {
                                    ArrayList<Pair<String, String>> email = contactUtils.getEmails(context, cr, cur, contact_id);

                                    for (int i = 0; i < email.size(); i++) {
                                        Pair<String, String> e = email.get(i);

                                        vCard.addEmail(e.second, EmailType.get(e.first));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // EMAILS

                            // NICKNAME
                            sp.getBoolean(fields[2], true);
                            // NICKNAME

                            // ORGANISATION
                            if (sp.getBoolean(fields[3], true)) {



                                ArrayList<String> org = contactUtils.getOrganisation(context, cr, cur, contact_id);
                                try {
                                    if (org.size() > 0) {

                                        Organization organization = new Organization();

                                        organization.addValue(org.get(0));
                                        organization.addValue(org.get(1));
                                        vCard.setOrganization(organization);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // ORGANISATION

                            // IM
                            if (sp.getBoolean(fields[4], true)) {
                                ArrayList<Pair<String, String>> im = contactUtils.getIMs(context, cr, cur, contact_id);

                                for (int i = 0; i < im.size(); i++) {
                                    Pair<String, String> ims = im.get(i);

                                    String handle = ims.second;
                                    int protocol = Integer.parseInt(ims.first);

                                    switch (protocol) {
                                        case Im.PROTOCOL_AIM:
                                            vCard.addImpp(Impp.aim(handle));
                                            break;
                                        case Im.PROTOCOL_MSN:
                                            try {
                                                vCard.addImpp(Impp.msn(handle));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            break;
                                        case Im.PROTOCOL_YAHOO:
                                            vCard.addImpp(Impp.yahoo(handle));
                                            break;
                                        case Im.PROTOCOL_SKYPE:
                                            vCard.addImpp(Impp.skype(handle));
                                            break;
                                        case Im.PROTOCOL_GOOGLE_TALK:
                                            vCard.addImpp(Impp.xmpp(handle));
                                            break;
                                        case Im.PROTOCOL_ICQ:
                                            vCard.addImpp(Impp.icq(handle));
                                            break;
                                    }
                                }
                            }
                            // IM

                            // ADDRESS
                            if (sp.getBoolean(fields[5], true)) {
                                ArrayList<String> address;

                                try {
                                    address = contactUtils.getAddress(context, cr, cur, contact_id);

                                    Address addr = new Address();

                                    if (address.size() > 2) {
                                        try {
                                            addr.addType(AddressType.get(address.get(0)));
                                            addr.setPoBox(address.get(1));
                                            addr.setStreetAddress(address.get(2));
                                            addr.setLocality(address.get(3));
                                            addr.setRegion(address.get(4));
                                            addr.setPostalCode(address.get(5));
                                            addr.setCountry(address.get(6));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else if (address.size() > 0) {
                                        try {
                                            addr.setLabel(address.get(0));
                                            addr.addType(AddressType.get(address.get(1)));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    vCard.addAddress(addr);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // ADDRESS

                            // NOTES
                            if (sp.getBoolean(fields[6], true)) {
                                try {
                                    ArrayList<String> notes = contactUtils.getNotes(context, cr, cur, contact_id);

                                    for (int i = 0; i < notes.size(); i++) {


                                        vCard.addNote(notes.get(i));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // NOTES

                            // WEBSITE
                            if (sp.getBoolean(fields[7], true)) {
                                try {
                                    ArrayList<String> websites = contactUtils.getWebsites(context, cr, cur, contact_id);

                                    for (int i = 0; i < websites.size(); i++) {


                                        vCard.addUrl(websites.get(i));

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // WEBSITE

                            // EVENTS
                            if (sp.getBoolean(fields[8], true)) {
                                try {
                                    ArrayList<String[]> events = contactUtils.getEvents(context, cr, cur, contact_id);

                                    for (int i = 0; i < events.size(); i++) {


                                        String event[] = events.get(i);
                                        if (event[0].equals(String.valueOf(Event.TYPE_BIRTHDAY))) {

                                            vCard.setBirthday(new Birthday(new SimpleDateFormat("yyyy-MM-dd").parse(event[1])));
                                        } else if (event[0].equals(String.valueOf(Event.TYPE_ANNIVERSARY))) {

                                            vCard.setAnniversary(new Anniversary(new SimpleDateFormat("yyyy-MM-dd").parse(event[1])));
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // EVENTS

                            // RELATIONS
                            if (sp.getBoolean(fields[9], true)) {
                                try {
                                    ArrayList<Pair<String, String>> relations = contactUtils.getRelations(context, cr, cur, contact_id);

                                    for (int i = 0; i < relations.size(); i++) {
                                        Pair<String, String> relation = relations.get(i);

                                        Related rel = new Related();

                                        rel.setText(relation.second);
                                        rel.addType(RelatedType.get(relation.first));

                                        vCard.addRelated(rel);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // RELATIONS

                            try {
                                // Same vCard 3.0 output, with version checks off, as the offline
                                // task.
                                vcardText = Ezvcard.write(vCard).version(VCardVersion.V3_0).versionStrict(false).go();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                // Appends to the email file path; the parent directories were
                                // created in fileMakingForDboxEmailBackup.
                                printWriter = new PrintWriter(new BufferedWriter(new FileWriter(path1, true)));
                                printWriter.println(vcardText);
                                printWriter.close();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            cur.moveToNext();
                        }


                        cur.close();
                    } else {
                        totalContacts = 0;
                        if (cur != null) cur.close();
                    }



            }
            return null;
        }

        /**
         * After the export, or at once if the existing file was kept: plays the notification
         * sound, hides the progress views and, on the email route, opens the send chooser with
         * file1 before finishing.
         */
        @Override
        public void onPostExecute(String args) {
            try {
                Uri notification = RingtoneManager
                        .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r =
                        RingtoneManager.getRingtone(getApplicationContext(),
                                notification);
                r.play();
            } catch (Exception e) {
                e.printStackTrace();
            }
            processing_name.setVisibility(View.INVISIBLE);
            processing_status.setVisibility(View.INVISIBLE);
            backupIsGoingOn.setVisibility(View.INVISIBLE);



                // Only the "email" value set in onCreate leads to sending; for any other value the
                // screen just closes.
                if (backupOption.equals("email")) {
                    sendEmail(context, Constants.LANGUAGE_CODE, file1);
                } else if (backupOption.equals("dropbox")) {

                }

            ((Activity) context).finish();
        }

        /**
         * Runs on the UI thread before doInBackground, so fields and cr are ready before the
         * worker thread reads them.
         */
        @Override
        public void onPreExecute() {
            // The same ten preference keys as the offline task, read here instead of at
            // construction.
            fields = context.getResources().getStringArray(R.array.advanced_backup);
            cr = context.getContentResolver();

            // As in the offline task, this uses the not-yet-counted total of 0; doInBackground
            // replaces the values before the first progress update.
            ProgressBarUpdateValue = 100 / (float) totalContacts;
            currentProgressValue = ProgressBarUpdateValue;
            processCounter = 1;
            totalContact = totalContacts;
            processPercentages = 0;

            backupIsGoingOn.setVisibility(View.VISIBLE);
        }

        /**
         * Same progress display as the offline task: the indicator, the percentage, the current
         * name and the "n/total" counter, each advanced once per published contact.
         */
        @Override
        public void onProgressUpdate(String... values) {

            try {
                // The value is set before it is advanced, so the first contact shows one full
                // step.
                mProgressIndicator1.setValue(currentProgressValue);
                currentProgressValue = currentProgressValue + ProgressBarUpdateValue;

                try {
                    // processCounter divided by totalContact, times 100; with 10 contacts, the
                    // third update shows 30%.
                    processPercentages = processCounter / (float) totalContact * 100;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                process_name_in_center.setText(String.format("%d", (int) processPercentages) + "%");
                processing_name.setText(values[0]);
                process_counter.setText(processCounter + "/" + totalContact);
                processCounter = processCounter + 1;
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

    }

}
