/*
 * Static helpers that read the device call log and contacts, export contacts to a vCard 3.0 file,
 * and hand text or files to other apps through intents for mail, SMS and app launching. The main
 * path is backupFileMaking: it empties a fixed file on external storage, walks each contact that
 * has a phone number, and builds one VCard per contact from ContactUtils lookups filtered by
 * boolean preferences. It appends each card's text to the file, and sendEmail later reads that
 * file back to count its cards and attach it. The query helpers return plain string arrays or
 * lists, and the dialog, package and network checks stand apart from the export. Between calls the
 * only shared state is that file, the default SharedPreferences it reads, and the Constants flag
 * set after an SMS intent starts.
 */
package com.zentarel.backup.restore.all.data.contactbackup.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import com.zentarel.backup.restore.all.data.contactbackup.R;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.VCardVersion;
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
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds only static methods and one nested listener, so nothing is instantiated and no fields
 * carry state between calls.
 */
public class Utils {

    /**
     * Returns one array per call log row, newest first, laid out as {row _ID, cached name, date as
     * millisecond text, number, direction}. The direction is "OUTGOING", "INCOMING" or "MISSED"
     * and stays null for any other type code, such as a rejected call. Reading the call log needs
     * the matching runtime permission.
     */
    public static List<String[]> getCallDetails(Context context) {

        List<String[]> mCallList = new ArrayList<>();

        // A null projection fetches every column, and the index lookups below pick the ones used;
        // sorting on DATE DESC puts the latest call at index 0.
        Cursor callCursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                null, null, null, android.provider.CallLog.Calls.DATE + " DESC");

        int number = callCursor.getColumnIndex(CallLog.Calls.NUMBER);
        int name = callCursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
        int type = callCursor.getColumnIndex(CallLog.Calls.TYPE);
        int date = callCursor.getColumnIndex(CallLog.Calls.DATE);
        int duration = callCursor.getColumnIndex(CallLog.Calls.DURATION);
        // This _ID is the call log row's own id, not a contact id, even though it is stored below
        // as contactId.
        int id = callCursor.getColumnIndex(CallLog.Calls._ID);

        while (callCursor.moveToNext()) {
            String phNumber = callCursor.getString(number);
            String callName = callCursor.getString(name);
            String callType = callCursor.getString(type);
            String callDate = callCursor.getString(date);
            Date callDayTime = new Date(Long.valueOf(callDate));
            String callDuration = callCursor.getString(duration);
            String contactId = callCursor.getString(id);
            // Reads the same DATE column again, so the array carries the raw millisecond text
            // rather than a formatted date.
            String timeStamp = callCursor.getString(date);
            // TYPE holds an integer code, and parsing it lets the switch match the CallLog.Calls
            // type constants.
            int dircode = Integer.parseInt(callType);

            String dir = null;

            switch (dircode) {
                case CallLog.Calls.OUTGOING_TYPE:
                    dir = "OUTGOING";
                    break;

                case CallLog.Calls.INCOMING_TYPE:
                    dir = "INCOMING";
                    break;

                case CallLog.Calls.MISSED_TYPE:
                    dir = "MISSED";
                    break;
            }

            mCallList.add(new String[]
                    {contactId, callName, timeStamp, phNumber, dir});

        }
        callCursor.close();
        return mCallList;
    }

    /**
     * Opens a share chooser for a mail message whose body is the fixed text from getEmailBody and
     * whose attachment is the given VCF file. mContent is passed to getEmailBody, which does not
     * read it, so it never reaches the message.
     */
    public static void sendEmail(Context mContext, String mContent, File file) {

        Intent email = new Intent(Intent.ACTION_SEND);

        // NEW_TASK lets a context that is not an Activity, such as the application context, start
        // the chooser.
        email.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        email.putExtra(Intent.EXTRA_TEXT, getEmailBody(mContent));

        try {
            // Parses the whole file again only to count cards; with 42 cards the subject reads
            // "Contact backup [42contacts] in VCF". If reading fails, the IOException is logged
            // and the mail goes out with no subject.
            List<VCard> vcards = Ezvcard.parse(file).all();
            int contatcsCount = vcards.size();
            email.putExtra(Intent.EXTRA_SUBJECT, "Contact backup [" + contatcsCount + "contacts] in VCF");
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            email.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The MIME type set here decides which apps the chooser offers.
        email.setType("vnd.android.cursor.dir/email");
        mContext.startActivity(Intent.createChooser(email, "Email:"));

    }

    /**
     * Returns the same fixed instruction text on every call; the content argument is not read.
     */
    public static String getEmailBody(String content) {

        String head = "Full backup of your contact book is in the attachment. At the time you need to restore, simply find this mail from your inbox & tap on the attachment from any smartphone (iphone, android..) that supports .vcf, All contacts will be added to your phone book in few seconds/minutes (depending on contact list size).\n\nIMPORTANT: Please send this mail to yourself only and do not delete. Example Apps won't access, save or store your backups.\n\nSome email providers may block mails if the attachment size is too large. Please try with another email account to backup your file in that case.";
        return head;
    }

    public static void sendVcf(final Activity context, final File file) {
    }

    /**
     * Launches the fixed package's main activity only when it is both installed and enabled;
     * otherwise a short toast says which check failed. The installed check runs first because
     * isAppEnabled also reports false for a missing package, so the two toasts could not be told
     * apart otherwise.
     */
    public static void openGmailApp(Context context) {
        if (!isAppInstalled(context, "com.google.android.gm")) {
            Toast.makeText(context, "Gmail app is not installed.", Toast.LENGTH_SHORT).show();
        } else if (isAppEnabled(context, "com.google.android.gm")) {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.google.android.gm");
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "Gmail app is not enabled.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The lookup result is discarded; only the NameNotFoundException for an unknown package maps
     * to false.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns ApplicationInfo.enabled, so a package that is present but disabled reads false. An
     * unknown package logs the NameNotFoundException and also returns false.
     */
    public static boolean isAppEnabled(Context context, String packageName) {
        boolean appStatus;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(packageName, 0);
            if (ai != null) {
                appStatus = ai.enabled;
            } else {
                appStatus = false;
            }
            return appStatus;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Opens the messaging app with mContent prefilled through the "sms_body" extra and the mms-sms
     * directory type. If no app takes the intent, the exception is caught and an alert is shown
     * instead.
     */
    public static void sendSMS(Context mContext, String mContent) {

        try {
            Log.e("TAG", "sendSMS:--> " + mContent);
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            sendIntent.putExtra("sms_body", mContent);
            sendIntent.setType("vnd.android-dir/mms-sms");
            sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(sendIntent);
            // Set only after startActivity returns without throwing, so a failed launch leaves the
            // flag as it was.
            Constants.showAdOnShareActivity = true;
        } catch (Exception e) {
            e.printStackTrace();
            showAlertMessage(mContext, android.R.drawable.ic_dialog_alert, "Oops ! !", "Your device has no sms sending ability");
        }

    }

    /**
     * Shows a message with a single OK button. setCancelable(false) stops back presses and outside
     * touches from closing it, so OK is the only way out. The context must be able to host a
     * dialog window, such as an Activity.
     */
    public static void showAlertMessage(Context c, int icon, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setIcon(icon);

        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new EmptyClickListener());

        AlertDialog alert = builder.create();
        alert.setTitle(title);
        alert.show();
    }

    /**
     * Does nothing on click; OK still closes the dialog because AlertDialog dismisses itself after
     * a button press.
     */
    public static class EmptyClickListener implements DialogInterface.OnClickListener {

        EmptyClickListener() {
        }

        @Override
        public void onClick(final DialogInterface dialog, final int id) {
        }

    }

    /**
     * Returns {lookup key, display name, contact _ID} for each contact with at least one phone
     * number, sorted by display name. An empty searchKey keeps every row. Otherwise a row is kept
     * when its name contains the key ignoring case, so "ann" keeps "Joanna" but not "Jo".
     */
    public static List<String[]> getUniqueNameList(final Context getContext, String searchKey) {
        List<String[]> list = new ArrayList<>();
        Uri uri;
        String[] projection;

        uri = ContactsContract.Contacts.CONTENT_URI;
        // The column order here fixes indexes 0, 1 and 2 read in the loop; reordering it would
        // swap the fields in each result array.
        projection = new String[]{
                ContactsContract.Contacts.LOOKUP_KEY,
                Build.VERSION.SDK_INT
                        >= Build.VERSION_CODES.HONEYCOMB
                        ? ContactsContract.Contacts.DISPLAY_NAME_PRIMARY :
                        ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts._ID
        };

        // Before HONEYCOMB the sort adds COLLATE LOCALIZED to order names by the device locale;
        // later versions sort on plain DISPLAY_NAME.
        Cursor cursor = getContext.getContentResolver().query(uri, projection,
                Contacts.HAS_PHONE_NUMBER + "=1", null,
                Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ?
                        Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC" :
                        Contacts.DISPLAY_NAME);

        // A null or empty cursor yields an empty list, and both branches close any non-null
        // cursor.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Log.v("email", cursor.getColumnName(0));
                String lookupKey = cursor.getString(0);
                String name = cursor.getString(1);
                String contactId = cursor.getString(2);
                if (searchKey.length() == 0) {
                    list.add(new String[]{lookupKey, name, contactId});
                } else if (name.toLowerCase().contains(searchKey.toLowerCase())) {
                    list.add(new String[]{lookupKey, name, contactId});
                }

                cursor.moveToNext();
            }
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    /**
     * Lists each Phone.NUMBER row whose CONTACT_ID equals contactId, in provider order with
     * duplicates kept. It returns an empty list when there are no matches or the query returns
     * null.
     */
    public static List<String> phoneNumbers(Context context, String contactId) {
        List<String> list = new ArrayList<>();
        Cursor pCursor = context.getContentResolver().query(Phone.CONTENT_URI, null,
                Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);

        if (pCursor != null && pCursor.getCount() > 0) {
            pCursor.moveToFirst();
            while (!pCursor.isAfterLast()) {
                list.add(pCursor.getString(pCursor.getColumnIndex(Phone.NUMBER)));
                pCursor.moveToNext();
            }
            pCursor.close();
        } else if (pCursor != null) {
            pCursor.close();
        }

        return list;
    }

    /**
     * True only when an active network exists and reports connected; a missing or still-connecting
     * network gives false.
     */
    public static boolean isNetworkAvailable(Context mContext) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Writes a vCard 3.0 export of each contact that has a phone number to a fixed file and
     * returns that file, or returns null when the query finds no such contact. The file is emptied
     * first and each card is appended as soon as it is built, so the file holds only this run's
     * cards, one block per contact in display name order.
     */
    public static File backupFileMaking(Context context) {
        Log.d("jdoe", "Utils:backupFileMaking");
        // The file sits at the root of external storage, so writing it needs storage permission on
        // the versions that require it.
        String _path = Environment.getExternalStorageDirectory().toString() + File.separator + "mailTempVCF.vcf";
        File file = new File(_path);
        // preference keys, one per exported field group
        String[] advance_backup = context.getResources().getStringArray(R.array.advanced_backup);
        ContentResolver cr = context.getContentResolver();
        // Both branches leave an empty file; without emptying it, the appends below would add this
        // run's cards after an older export.
        if(file.exists()){
            file.delete();
            boolean b = false;
            try {
                b = file.createNewFile();
                Log.d("jdoe", "Utils:backupFileMaking:createNewFile:"+b);
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.d("jdoe", "Utils:backupFileMaking:file.exists");

        }else if (!file.exists()) {
            try {
                boolean b = file.createNewFile();
                Log.d("jdoe", "Utils:backupFileMaking:createNewFile:"+b);
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("jdoe", "Utils:backupFileMaking:IOException:"+e.toString());

            }
        }
        Log.d("jdoe", "Utils:backupFileMaking:_path is:"+(file.getPath())+"File read is:"+file.canRead());
        // Each field group below is gated by a preference keyed from advance_backup. A key never
        // saved reads as true, so by default every group is exported.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Uses the same has-phone filter and name sort as getUniqueNameList but fetches the whole
        // contact row.
        Cursor phones = cr.query(ContactsContract.Contacts.CONTENT_URI, null, ContactsContract.Contacts.HAS_PHONE_NUMBER + "=1", null, ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? "display_name" : "display_name" + " COLLATE LOCALIZED ASC"));
        String vcard = "";
        if (phones != null && phones.getCount() > 0) {
            phones.moveToFirst();

            while (!phones.isAfterLast()) {

                VCard vc = new VCard();
                // Phone._ID and Phone.DISPLAY_NAME name the same "_id" and "display_name" columns
                // the Contacts cursor has, so this reads the contact's own id and name.
                String contactId = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
                String name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                Log.d("jdoe", "Utils:backupFileMaking::name:-" + name);
                try {
                    byte[] imageByte = null;
                    // Name and photo share one try, and the picture lookup runs first, so an
                    // IOException there also leaves this card without a formatted name.
                    imageByte = ContactUtils.getContactPictureByte(context, cr, phones, contactId);
                    vc.setFormattedName(new FormattedName(name));
                    vc.addPhoto(new Photo(imageByte, ImageType.JPEG));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Each pair is (type text, number), and TelephoneType.get turns the type text into
                // the TEL type parameter.
                if (preferences.getBoolean(advance_backup[0], true)) {
                    try {
                        ArrayList<Pair<String, String>> numbers;
                        numbers = ContactUtils.getPhoneNumbers(context, cr, phones, contactId);
                        for (int i = 0; i < numbers.size(); i++) {
                            Pair<String, String> pair = numbers.get(i);
                            vc.addTelephoneNumber(pair.second, TelephoneType.get(pair.first));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (preferences.getBoolean(advance_backup[1], true)) {
                    try {
                        ArrayList<Pair<String, String>> emails;
                        emails = ContactUtils.getEmails(context, cr, phones, contactId);
                        for (int j = 0; j < emails.size(); j++) {
                            Pair<String, String> pair = emails.get(j);
                            // Same pairing as phones: first is the type text for EmailType, second
                            // is the address.
                            vc.addEmail(String.valueOf(pair.second), EmailType.get(pair.first));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (preferences.getBoolean(advance_backup[2], true)) {
                    // nicknames are not exported
                }
                if (preferences.getBoolean(advance_backup[3], true)) {
                    ArrayList<String> orgItems;
                    orgItems = ContactUtils.getOrganisation(context, cr, phones, contactId);
                    try {
                        // The first two items become the ORG values in that order. A one-item list
                        // throws at get(1) before setOrganization, so no ORG is written for that
                        // contact.
                        if (orgItems.size() > 0) {
                            Organization org = new Organization();
                            org.addValue(orgItems.get(0));
                            org.addValue(orgItems.get(1));
                            vc.setOrganization(org);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (preferences.getBoolean(advance_backup[4], true)) {
                    ArrayList<Pair<String, String>> imItems;
                    imItems = ContactUtils.getIMs(context, cr, phones, contactId);
                    for (int i = 0; i < imItems.size(); i++) {
                        try {
                            Pair<String, String> pair = imItems.get(i);
                            String name1 = pair.second;
                            // pair.first is the Im protocol code. Only AIM, MSN, Yahoo, Skype, ICQ
                            // and Google Talk map to IMPP entries, Google Talk as xmpp, and any
                            // other code such as PROTOCOL_CUSTOM adds nothing. A non-numeric code
                            // throws inside the per-item try, so only that entry is skipped.
                            int imType = Integer.parseInt(pair.first);
                            switch (imType) {
                                case ContactsContract.CommonDataKinds.Im.PROTOCOL_AIM:
                                    vc.addImpp(Impp.aim(name1));
                                    break;
                                case ContactsContract.CommonDataKinds.Im.PROTOCOL_MSN:
                                    vc.addImpp(Impp.msn(name1));
                                    break;
                                case ContactsContract.CommonDataKinds.Im.PROTOCOL_YAHOO:
                                    vc.addImpp(Impp.yahoo(name1));
                                    break;
                                case ContactsContract.CommonDataKinds.Im.PROTOCOL_SKYPE:
                                    vc.addImpp(Impp.skype(name1));
                                    break;

                                case ContactsContract.CommonDataKinds.Im.PROTOCOL_ICQ:
                                    vc.addImpp(Impp.icq(name1));
                                    break;
                                case ContactsContract.CommonDataKinds.Im.PROTOCOL_GOOGLE_TALK:
                                    vc.addImpp(Impp.xmpp(name1));
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
                if (preferences.getBoolean(advance_backup[5], true)) {
                    try {
                        ArrayList<String> addresses;
                        addresses = ContactUtils.getAddress(context, cr, phones, contactId);
                        Address address = new Address();
                        // With more than two items, the list is read as structured fields: 0 type,
                        // 1 PO box, 2 street, 3 locality, 4 region, 5 postal code, 6 country. An
                        // exception part-way keeps the fields already set. With one or two items,
                        // item 0 is a label and item 1 a type. An empty list still adds one
                        // Address with no fields.
                        if (addresses.size() > 2) {
                            try {
                                address.addType(AddressType.get(addresses.get(0)));
                                address.setPoBox(addresses.get(1));
                                address.setStreetAddress(addresses.get(2));
                                address.setLocality(addresses.get(3));
                                address.setRegion(addresses.get(4));
                                address.setPostalCode(addresses.get(5));
                                address.setCountry(addresses.get(6));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (addresses.size() > 0) {
                            try {
                                address.setLabel(addresses.get(0));
                                address.addType(AddressType.get(addresses.get(1)));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        vc.addAddress(address);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (preferences.getBoolean(advance_backup[6], true)) {
                    try {
                        ArrayList<String> notes;
                        notes = ContactUtils.getNotes(context, cr, phones, contactId);
                        for (int i = 0; i < notes.size(); i++) {
                            // Each note becomes its own NOTE property, in list order.
                            vc.addNote(notes.get(i));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (preferences.getBoolean(advance_backup[7], true)) {
                    try {
                        ArrayList<String> urls;
                        urls = ContactUtils.getWebsites(context, cr, phones, contactId);
                        for (int i = 0; i < urls.size(); i++) {
                            // Each website becomes its own URL property.
                            vc.addUrl(urls.get(i));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (preferences.getBoolean(advance_backup[8], true)) {
                    try {
                        ArrayList<String[]> events;
                        events = ContactUtils.getEvents(context, cr, phones, contactId);
                        for (int i = 0; i < events.size(); i++) {
                            String[] event = events.get(i);
                            // Type codes are compared as text, so event[0] must hold the number as
                            // a string. Dates parse only in year-month-day form; any other shape
                            // throws ParseException, which skips this event and every later one
                            // for the contact. setBirthday replaces the earlier value, so with two
                            // birthday rows the last one wins.
                            if (event[0].equals(String.valueOf(ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY))) {
                                vc.setBirthday(new Birthday(new SimpleDateFormat("yyyy-MM-dd").parse(event[1])));
                            } else if (event[0].equals(String.valueOf(ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY))) {
                                vc.setAnniversary(new Anniversary(new SimpleDateFormat("yyyy-MM-dd").parse(event[1])));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // This try also covers writing the card and advancing the cursor. Any exception
                // escaping it closes the cursor and returns the file holding only the cards
                // written so far.
                try {
                    if (preferences.getBoolean(advance_backup[9], true)) {
                        try {
                            ArrayList<Pair<String, String>> relations;
                            relations = ContactUtils.getRelations(context, cr, phones, contactId);
                            for (int i = 0; i < relations.size(); i++) {
                                Pair<String, String> pair = relations.get(i);
                                Related related = new Related();
                                related.setText(pair.second);
                                related.addType(RelatedType.get(pair.first));
                                vc.addRelated(related);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                    // Reset so that a failed conversion below prints an empty line rather than the
                    // previous contact's card.
                    vcard = "";
                    try {
                        // versionStrict(false) keeps properties that vCard 3.0 does not define,
                        // such as ANNIVERSARY, in the output instead of dropping them.
                        vcard =   Ezvcard.write(vc).version(VCardVersion.V3_0).versionStrict(false).go();

                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("jdoe", "Utils:backupFileMaking::vcardText_Exception:-"+ e.toString());
                    }
                    PrintWriter printWriter = null;
                    try {
                        // FileWriter in append mode reopens the file for each contact, and println
                        // adds a line break after each card. Closing flushes the buffer before the
                        // next contact opens the file again.
                        printWriter = new PrintWriter(new BufferedWriter(new FileWriter(_path, true)));
                        printWriter.println(vcard);
                        printWriter.close();
                        Log.d("jdoe", "Utils:backupFileMaking:printWriter ..");

                    } catch (Exception e) {
                        Log.d("jdoe", "Utils:backupFileMaking::printWriter_Exception:-"+ e.toString());
                    }
                    // Advancing sits at the end of the try, so an exception above it ends the loop
                    // through the catch rather than repeating the same row.
                    phones.moveToNext();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("jdoe", "Utils:backupFileMaking::Exception"+ e.toString());
                    phones.close();
                    return file;
                }

            }

            // Reached after the last row. The file is returned even when some cards failed to
            // write, because write errors are only logged.
            phones.close();
            return file;
        }
        // Reached when the query returned null or no contact with a phone number; the emptied file
        // stays on disk, but null is returned.
        Log.d("jdoe", "Utils:backupFileMaking::else");
        if (phones != null) phones.close();
        return null;

    }
}
