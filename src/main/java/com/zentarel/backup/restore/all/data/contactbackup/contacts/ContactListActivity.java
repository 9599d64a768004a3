/*
 * Shows the device's contacts as a searchable list with checkboxes and exports the checked ones by
 * direct share, mail or SMS. Two lists are kept. allContacts holds every contact and is where the
 * checked state is recorded. displayContacts is rebuilt from Utils.getUniqueNameList for each
 * search string and copies the checked state from allContacts by lookup key, and row taps write
 * the state back to both lists. Direct share and mail append each selected contact's vCard into a
 * file on external storage in an AsyncTask; SMS builds a text of names and numbers instead. Each
 * action first asks for write-storage permission, and a grant resumes that action by its request
 * code.
 */
package com.zentarel.backup.restore.all.data.contactbackup.contacts;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.LauncherActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentarel.backup.restore.all.data.contactbackup.R;
import com.zentarel.backup.restore.all.data.contactbackup.utils.Utils;
import com.zentarel.backup.restore.all.data.contactbackup.wifidirect.WiFiDirectActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the adapter's ClickListener so that row taps in the RecyclerView arrive at
 * onItemClicked with a position in displayContacts.
 */
public class ContactListActivity extends AppCompatActivity implements ContactAdapter.ViewHolder.ClickListener {

    private static final String TAG = "ContactListActivity";

    ContactAdapter adapter;
    RecyclerView recyclerView;

    private Button btnSend;
    private EditText searchEdit;
    private ImageView imgDirect, imgMail, imgMessage;
    private LinearLayout lnSelectionContainer;
    private CheckBox chkAll;

    /**
     * The two lists hold separate Contact objects, even for the same person, because each list is
     * filled by its own query. Their checked flags only agree because every change is copied
     * across by lookUpKey.
     */
    private ArrayList<Contact> allContacts, displayContacts;

    private Activity activity;

    /**
     * Put at the top of the mail body in mailSelectedContact. The SMS task declares its own field
     * with this name, which hides this one inside that task.
     */
    private String message="IMPORTANT: IF YOU ARE RESTORING THE ATTACHMENT ON IPHONE, YOU MUST HAVE TO OPEN IT ON DEFAULT 'MAIL' APP. OTHER APPS WILL FAIL TO RESTORE CONTACTS.ANDROID DOWNLOADS .VCF INTO SD CARD.\n\n" +
            "At the time you need to restore, simply find this mail from your inbox & tap on the attachment from any (!!!) " +
            "smartphone (iphone, android..) that supports .vcf, All Selected contacts will be added to your phone book in few seconds/minutes (depending on contact list size).";

    /**
     * The order matters here. Both lists must exist before they are filled, and displayContacts is
     * filled before initializeRView creates the adapter. So the first setDisplayContactList call
     * runs while adapter is still null and skips its notify.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_contact_list);

        activity = this;

        allContacts = new ArrayList<>();
        displayContacts = new ArrayList<>();

        setAllContactList();        // Load all contacts
        setDisplayContactList("");  // Load the displayed contacts
        initializeRView();          // Set up the RecyclerView

        searchEdit = (EditText) findViewById(R.id.searchEdit);

        // Hide the keyboard on open
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Called with flag 0, which asks the system to close any soft keyboard tied to the search
        // field's window when the screen opens.
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);

        imgDirect = (ImageView) findViewById(R.id.imgDirect);
        imgDirect.setOnClickListener(new ShareClickListener());

        imgMail = (ImageView) findViewById(R.id.imgMail);
        imgMail.setOnClickListener(new MailClickListener());

        imgMessage = (ImageView) findViewById(R.id.imgMessage);
        imgMessage.setOnClickListener(new SmsClickListener());

        searchEdit.addTextChangedListener(new SearchTextWatcher());

        lnSelectionContainer = (LinearLayout) findViewById(R.id.lnSelectionContainer);


        chkAll = (CheckBox) findViewById(R.id.chkAll);
        // Toggling this box changes every contact, including those hidden by the current search
        // filter.
        chkAll.setOnCheckedChangeListener(new CheckAllListener());

    }

    /**
     * The adapter is given this activity both as context and as click listener, along with the
     * displayContacts list object that later searches clear and refill.
     */
    private void initializeRView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        adapter = new ContactAdapter(this, this, displayContacts);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    class SearchTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Both branches end up passing the current text, and empty text gives an empty filter.
            // Each keystroke runs a new contacts query, so typing "ab" queries first for "a" and
            // then for "ab".
            String searchString = charSequence.toString();
            if (searchString.length() > 0) {
                setDisplayContactList(searchString);
            } else setDisplayContactList("");
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }

    /**
     * Does not send straight away. It opens a confirmation dialog, and only its YES button goes on
     * to sendContacts.
     */
    class ShareClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            showBetaDialog();
        }
    }

    class MailClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Request code 102 sends a permission result back here as a mail export. Selections
            // are collected from allContacts rather than displayContacts, so contacts hidden by
            // the search filter that are still checked are included.
            if (checkPermissions(102)) {
                ArrayList<Contact> mailList = new ArrayList<>();
                for (int i = 0; i < allContacts.size(); i++) {
                    Contact contact = allContacts.get(i);
                    if (contact.isChecked())
                        mailList.add(contact);
                }
                mailSelectedContact(mailList);
            }
        }
    }

    class SmsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Same collection as the mail path, with request code 103. The checked contacts go to
            // the text-message builder instead of a vCard file.
            if (checkPermissions(103)) {
                ArrayList<Contact> smsList = new ArrayList<>();
                for (int i = 0; i < allContacts.size(); i++) {
                    Contact contact = allContacts.get(i);
                    if (contact.isChecked())
                        smsList.add(contact);

                }
                smsSelectedContact(smsList);
            }
        }
    }

    class CheckAllListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // Both lists are updated because they hold different Contact objects. Setting only
            // allContacts would leave the visible rows showing the old state until the next search
            // rebuilt them.
            if (b) {

                for (int i = 0; i < allContacts.size(); i++) {
                    allContacts.get(i).setChecked(true);
                }
                for (int i = 0; i < displayContacts.size(); i++) {
                    displayContacts.get(i).setChecked(true);
                }
            } else {
                for (int i = 0; i < allContacts.size(); i++) {
                    allContacts.get(i).setChecked(false);
                }
                for (int i = 0; i < displayContacts.size(); i++) {
                    displayContacts.get(i).setChecked(false);
                }
            }
            // The list rows and the selection bar are refreshed after the bulk change.
            adapter.notifyDataSetChanged();
            updateInflamation();
        }
    }

    /**
     * Reached from the YES button of the direct-share dialog. Request code 101 makes a later
     * permission grant resume this export.
     */
    private void sendContacts() {
        if (checkPermissions(101)) {
            ArrayList<Contact> contactsToSend = new ArrayList<>();
            for (int i = 0; i < allContacts.size(); i++) {
                Contact contact = allContacts.get(i);
                if (contact.isChecked())
                    contactsToSend.add(contact);
            }
            sendSelectedContact(contactsToSend);
        }
    }

    /**
     * Reuses the layout_open_share dialog, relabelling its share button as YES and its open button
     * as NO. Only YES starts an export. NO, the close icon and, since the dialog can be cancelled,
     * the back key all just dismiss it.
     */
    private void showBetaDialog() {
        final Dialog dialog = new Dialog(ContactListActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_open_share);
        // The transparent window background lets the rounded or custom background of the layout
        // show without the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);

        TextView tvSiteName = dialog.findViewById(R.id.tvSiteName);
        tvSiteName.setText("Direct Share (BETA)");

        ImageView cancel = dialog.findViewById(R.id.iv_close);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button btnShare = dialog.findViewById(R.id.buttonShare);
        btnShare.setText("YES");
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                sendContacts();
            }
        });
        TextView tvReadMe = dialog.findViewById(R.id.tvReadMe);
        tvReadMe.setText("You can directly transfer contacts to a receiver device. Open 'Contact Backup' application from receiver device and go to the receiving screen. Are you ready to send contacts?");

        Button btnOpen = dialog.findViewById(R.id.buttonOpen);
        btnOpen.setText("NO");
        btnOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }


    /**
     * Flips the checked state of the tapped row, copies the new state into the matching
     * allContacts entry by lookUpKey, then redraws the list and the selection bar. The position
     * refers to the filtered list, so the same index can mean different contacts under different
     * searches.
     */
    @Override
    public void onItemClicked(int position) {
        Log.v("notun", "item click hoise: " + position);

        if (displayContacts.get(position).isChecked()) {
            displayContacts.get(position).setChecked(false);
            updateAllContactList(displayContacts.get(position), false);
        } else {
            displayContacts.get(position).setChecked(true);
            updateAllContactList(displayContacts.get(position), true);
        }
        adapter.notifyDataSetChanged();
        updateInflamation();
    }

    /**
     * This method will set all contacts in allContacts list
     **/
    private void setAllContactList() {
        // An empty search string asks the helper for every contact. Each returned array is passed
        // to the Contact constructor as elements 1, 0 and 2, in that order.
        Log.v("myApril", "setAllContactList call hocche");
        // Clearing first keeps a repeated call from doubling the list.
        allContacts.clear();

        List<String[]> placeList = Utils.getUniqueNameList(this, "");

        for (int i = 0; i < placeList.size(); i++)
            allContacts.add(new Contact(placeList.get(i)[1], placeList.get(i)[0], placeList.get(i)[2]));

        Log.v("panorama", "contact er list item set hoy");
    }


    /**
     * This method will set displayed contact list
     **/
    private void setDisplayContactList(String searchString) {
        // Creates fresh Contact objects on every call, so a checkbox state survives filtering only
        // through setDisplayCheck. For example, check a contact, type a letter that hides it, then
        // clear the search. The contact is created again, its lookUpKey is found checked in
        // allContacts, and it shows as checked.
        Log.v("myApril", "setDisplayContactList call hocche");
        displayContacts.clear();

        // Uses the same helper and the same element order as setAllContactList, so entries in both
        // lists can be matched by lookUpKey.
        List<String[]> placeList = Utils.getUniqueNameList(this, searchString);

        for (int i = 0; i < placeList.size(); i++) {
            Contact contact = new Contact(placeList.get(i)[1], placeList.get(i)[0], placeList.get(i)[2]);
            setDisplayCheck(contact);
            displayContacts.add(contact);
        }
        // The adapter is null only during the first call from onCreate, before initializeRView has
        // run.
        if (adapter != null)
            adapter.notifyDataSetChanged();

        Log.v("panorama", "contact er list item set hoy");
    }

    /**
     * This method will update all list when we check any contact
     **/
    private void updateAllContactList(Contact contact, boolean bool) {
        // A linear search that stops at the first entry with the same lookUpKey. If no entry
        // matches, nothing changes. If two entries share a key, only the first one is updated.
        for (int i = 0; i < allContacts.size(); i++) {
            if (contact.lookUpKey.equals(allContacts.get(i).getLookUpKey())) {
                allContacts.get(i).setChecked(bool);
                break;
            }
        }
    }

    /**
     * This method will update display contact list from all contact
     **/
    private void setDisplayCheck(Contact contact) {
        // Runs once per displayed contact, so one search costs about displayed × all comparisons.
        // A contact whose key is not in allContacts keeps its default checked value.
        for (int i = 0; i < allContacts.size(); i++) {
            if (contact.lookUpKey.equals(allContacts.get(i).getLookUpKey())) {
                contact.setChecked(allContacts.get(i).isChecked);
                break;
            }
        }
    }

    /**
     * This method will update Selected contact part
     **/
    private void updateInflamation() {

        // Rebuilds the selection bar from scratch each time, walking allContacts in list order. It
        // adds a coloured name label followed by a blank spacer label for each checked contact. It
        // runs only after a row tap or the select-all box.
        ViewGroup releativeLayout = (ViewGroup) findViewById(R.id.lnSelectionContainer);
        releativeLayout.removeAllViews();
        LinearLayoutCompat.LayoutParams layoutParams = new LinearLayoutCompat.LayoutParams(
                LinearLayoutCompat.LayoutParams.WRAP_CONTENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
        // Stays true only when no contact is checked, and in that case the placeholder text is
        // added instead of any labels.
        boolean bool = true;
        for (int i = 0; i < allContacts.size(); i++) {
            Contact contact = allContacts.get(i);
            if (contact.isChecked()) {
                bool = false;
                TextView textView = new TextView(this);
                textView.setLayoutParams(layoutParams);
                textView.setBackgroundColor(Color.parseColor("#3f51b5"));
                textView.setText("  " + contact.getDisplayName() + "  ");
                releativeLayout.addView(textView);

                TextView textView1 = new TextView(this);
                textView1.setLayoutParams(layoutParams);
                textView1.setBackgroundColor(Color.parseColor("#303b7c"));
                textView1.setText("   ");
                releativeLayout.addView(textView1);
            }
        }
        if (bool) {
            TextView textView = new TextView(this);
            textView.setLayoutParams(layoutParams);
            textView.setText("No contact is selected");
            releativeLayout.addView(textView);
        }
    }

    /**
     * Exports the given contacts into one vCard file and then opens the Wi-Fi Direct screen with
     * that file. The list is captured when the task is created, so later checkbox changes do not
     * affect a running export.
     */
    public void sendSelectedContact(final List<Contact> list) {
        try {
            new AsyncTask<String, String, String>() {
                private ProgressDialog progressDialog;
                private int contactCount = 0;
                private String fileName = "ContactsNew.vcf";
                // The path is built from external storage each time a task is created. The
                // direct-share file name differs from the mail one, so the two exports write to
                // different files.
                private String path = Environment.getExternalStorageDirectory()
                        .toString() + File.separator + fileName;
                private List<LauncherActivity.ListItem> item;
                private int totalContacts = list.size();

                @Override
                public void onPreExecute() {
                    try {

                        // The file is deleted before writing because doInBackground opens it in
                        // append mode. Without this, a second export would add onto the vCards
                        // from the first one.
                        File file = new File(path);
                        if (file.exists()) {
                            file.delete();
                        }

                        progressDialog = new ProgressDialog(ContactListActivity.this);
                        progressDialog.setTitle("Exporting contacts");
                        progressDialog.setMessage("Please wait...");
                        progressDialog.setIndeterminate(false);
                        progressDialog.setCancelable(false);
                        // The maximum is the number of selected contacts, which matches the number
                        // of loop rounds in doInBackground.
                        progressDialog.setMax(totalContacts);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progressDialog.show();
                    } catch (Exception e) {
                        Log.v("31tarikh", "Exception12: " + e.getMessage());
                        e.printStackTrace();
                    }
                }

                @Override
                public void onProgressUpdate(String... values) {
                    try {
                        // Reads the contactCount field rather than the published values, which are
                        // always empty.
                        progressDialog.setProgress(contactCount);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public String doInBackground(String... args) {
                    // contactCount is the loop index and the progress value. It goes up on both
                    // success and failure, so the loop always ends after totalContacts rounds. An
                    // empty list skips the loop entirely and creates no file.
                    while (contactCount < totalContacts) {
                        Log.v("31tarikh", "counting: " + contactCount);

                        // Appending the contact's lookup key to the contacts provider's vCard URI
                        // gives a stream with that one contact's vCard.
                        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, list.get(contactCount).lookUpKey);
                        try {
                            Log.v("31tarikh", "ekahne ashe 0");
                            AssetFileDescriptor fd = activity.getContentResolver().openAssetFileDescriptor(uri, "r");
                            fd.getFileDescriptor();

                            Log.v("31tarikh", "ekahne ashe 1");
                            // The buffer is sized from the declared length of the descriptor and
                            // filled with a single read call.
                            byte[] buf = new byte[(int) fd.getDeclaredLength()];
                            fd.createInputStream().read(buf);
                            fd.close();

                            Log.v("31tarikh", "ekahne ashe 2");
                            String VCard = new String(buf);
                            // Append mode (true) makes each vCard follow the one before it. Three
                            // selected contacts give one file holding three vCards in list order.
                            FileOutputStream fileOutputStream = new FileOutputStream(path, true);
                            Log.v("31tarikh", "ekahne ashe 3");

                            fileOutputStream.write(VCard.getBytes());
                            fileOutputStream.close();

                            contactCount++;
                            publishProgress();
                        } catch (Exception e) {
                            Log.v("31tarikh", "Exception11: " + e.getMessage());
                            e.printStackTrace();
                            // A contact that throws is skipped rather than retried. With five
                            // contacts where the second fails, the file holds four vCards and the
                            // bar jumps from 1 to 3.
                            contactCount++;
                        }
                    }
                    return null;
                }

                @Override
                public void onPostExecute(String result) {
                    Log.v("myApril", "vcf create hoye geche");
                    // Wi-Fi is switched off and on before the Wi-Fi Direct screen starts.
                    restartWifi();
                    Intent intent = new Intent(activity, WiFiDirectActivity.class);
                    // The receiving screen gets the mode "send" and the path of the vCard file as
                    // extras.
                    intent.putExtra("type", "send");
                    intent.putExtra("path", path);
                    progressDialog.dismiss();
                    startActivity(intent);
                    // Finishing removes this screen from the back stack, so leaving the Wi-Fi
                    // Direct screen does not return to the contact list.
                    finish();
                }
            }.execute(new String[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns Wi-Fi off and then straight back on. The boolean results of both setWifiEnabled calls
     * are ignored.
     */
    public void restartWifi() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(false);
        wifiManager.setWifiEnabled(true);
    }

    /**
     * Returns true only when WRITE_EXTERNAL_STORAGE is already granted. Otherwise it starts the
     * system request and returns false.
     */
    public boolean checkPermissions(int requestCode) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Log.v("myad", "permission pawa jay nai 0");
            // The request code (101 direct share, 102 mail, 103 SMS) must match a case in
            // onRequestPermissionsResult. While the request is pending this returns false, so the
            // caller does nothing until the result arrives.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            return false;
        } else {
            Log.v("myad", "permission ppawa gese 0");
            return true;
        }
    }

    /**
     * Codes other than 101, 102 and 103 are ignored. The selection is read again from allContacts
     * when the result arrives, so it reflects the checkboxes at that moment.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // A grant continues with the export of the button that asked.
            case 101:
            case 102:
            case 103:
                // An empty grantResults array, as happens when the request is interrupted, is
                // handled the same as a denial.
                if (grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    ArrayList<Contact> contactsToSend = new ArrayList<>();
                    for (int i = 0; i < allContacts.size(); i++) {
                        Contact contact = allContacts.get(i);
                        if (contact.isChecked())
                            contactsToSend.add(contact);
                    }
                    // Code 101 falls through to the direct-share export, so the three codes each
                    // lead back to the button that asked.
                    if (requestCode == 102) mailSelectedContact(contactsToSend);
                    else if (requestCode == 103) smsSelectedContact(contactsToSend);
                    else sendSelectedContact(contactsToSend);
                }else{
                    Toast.makeText(this, "Write storage permission is required to send contacts", Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }


    /**
     * Builds the vCard file the same way as sendSelectedContact, under its own file name. It then
     * hands the file to Utils.sendEmail with the field message and a closing signature line, and
     * this activity stays open.
     */
    public void mailSelectedContact(final List<Contact> list) {
        Log.v("myad", "mailSelectedContact shuru hoise: " + list.size());
        try {
            new AsyncTask<String, String, String>() {
                private ProgressDialog progressDialog;
                private int contactCount = 0;
                private String fileName = "contacts.vcf";
                private String path = Environment.getExternalStorageDirectory()
                        .toString() + File.separator + fileName;
                private List<Contact> item;
                private int totalContacts = list.size();

                @Override
                public void onPreExecute() {
                    try {

                        // Deleted first for the same reason as in direct share: the writes below
                        // append.
                        File file = new File(path);
                        if (file.exists()) {
                            file.delete();
                        }

                        progressDialog = new ProgressDialog(activity);
                        progressDialog.setTitle("Exporting contacts");
                        progressDialog.setMessage("Please wait...");
                        progressDialog.setIndeterminate(false);
                        progressDialog.setCancelable(false);
                        progressDialog.setMax(totalContacts);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progressDialog.show();
                    } catch (Exception e) {
                        Log.v("myad", "Exception paise 0: " + e.getMessage());
                        e.printStackTrace();
                    }
                }

                @Override
                public void onProgressUpdate(String... values) {
                    try {
                        progressDialog.setProgress(contactCount);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public String doInBackground(String... args) {
                    Log.v("myad", "PATH: " + path);
                    // Like the direct-share loop, contactCount goes up on failure too, so an
                    // unreadable contact is skipped and the loop still ends after list.size()
                    // rounds.
                    while (contactCount < totalContacts) {
                        Log.v("myad", "loop er vitore: " + contactCount);
                        try {
                            Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, list.get(contactCount).lookUpKey);
                            AssetFileDescriptor fd = activity.getContentResolver().openAssetFileDescriptor(uri, "r");
                            // The input stream is opened before the buffer is sized from the
                            // declared length. The descriptor is closed after the single read.
                            FileInputStream fis = fd.createInputStream();

                            Log.v("myad", "ekhane ashe 0");

                            byte[] buf = new byte[(int) fd.getDeclaredLength()];

                            Log.v("myad", "ekhane ashe 1");

                            fis.read(buf);
                            fd.close();
                            String VCard = new String(buf);

                            FileOutputStream fileOutputStream = new FileOutputStream(path, true);
                            fileOutputStream.write(VCard.getBytes());
                            fileOutputStream.close();

                            contactCount++;

                            publishProgress();

                        } catch (Exception e) {
                            Log.v("myad", "Exception paise 1: " + e.getMessage());
                            e.printStackTrace();
                            // Skip the contact that failed so the loop can finish
                            contactCount++;
                        }
                    }
                    return null;
                }

                @Override
                public void onPostExecute(String result) {
                    progressDialog.dismiss();
                    // Runs on the main thread after all writes are done, so the attached file is
                    // complete when the mail app is opened.
                    Utils.sendEmail(activity, message+"\n\n -- ContactKeeper.", new File(path));
                    Log.v("myad", "kaaj shesh!!");
                }
            }.execute(new String[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Uses a spinner instead of a progress bar because the text is built in one call with no count
     * reported. The finished text is passed to Utils.sendSMS.
     */
    public void smsSelectedContact(final List<Contact> list) {
        try {
            new AsyncTask<String, String, String>() {
                private ProgressDialog progressDialog;
                private String message;

                @Override
                public void onPreExecute() {
                    try {
                        progressDialog = new ProgressDialog(activity);
                        progressDialog.setTitle("Creating message");
                        progressDialog.setMessage("Please wait...");
                        progressDialog.setIndeterminate(false);
                        progressDialog.setCancelable(false);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public String doInBackground(String... args) {

                    // Written on the background thread and read in onPostExecute, which runs only
                    // after doInBackground returns.
                    message = createStringForSelectedContact(list);

                    return null;
                }

                @Override
                public void onPostExecute(String result) {
                    progressDialog.dismiss();
                    Utils.sendSMS(activity, message);
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                        Log.v("test", "add load hobe na");
                    }
                }
            }.execute(new String[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For each contact it adds a blank line and the name on its own line, then each phone number
     * followed by ";" and a newline, and it ends with a signature line. A contact Alex with
     * numbers 111 and 222 gives "\nAlex\n111;\n222;\n". A contact with no numbers adds only its
     * name.
     */
    public String createStringForSelectedContact(List<Contact> list) {
        String message = "";
        for(int i = 0; i < list.size(); i++) {
            Log.i("DREG", "Id=" + list.get(i).id);

            // Looked up by id, not lookUpKey, so this path depends on the id field set from the
            // list query.
            List<String> numbers = Utils.phoneNumbers(activity, list.get(i).id);

            String displayName = "\n" + list.get(i).displayName;

            Log.i("DREG", displayName);
            message += displayName + "\n";

            for(int j = 0; j < numbers.size(); j++) {
                String num = numbers.get(j) + ";\n";
                message += num;
            }
        }
        message +="\n -- ContactKeeper";
        Log.i("DREG", "Message =" + message);
        return message;
    }

}
