/*
 * Runs the backup flow end to end against a fake contacts provider. The @Before method seeds three
 * contacts: Ann with one row of most data kinds, Bob with one number, and Cid with none. Each test
 * taps an entry on BackupActivity, builds the progress screen from the intent that tap started,
 * runs the queued work with TestContacts.runTasks, and then parses the written VCF with ez-vcard.
 * The assertions expect two cards, for Ann and Bob only. Later tests check the keep-or-replace
 * dialog and the field switches in the preferences.
 */
package com.zentarel.backup.restore.all.data.contactbackup.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ListView;
import android.widget.TextView;


import com.zentarel.backup.restore.all.data.contactbackup.R;
import com.zentarel.backup.restore.all.data.contactbackup.TestContacts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ezvcard.Ezvcard;
import ezvcard.VCard;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    /**
     * Context returned by TestContacts.register, set again before each test; the file helpers
     * resolve the external files folder from it.
     */
    Context app;

    @Before
    public void contacts() throws Exception {
        app = TestContacts.register();
        // The returned id is what addRow attaches data rows to; the two numbers give Ann two phone
        // entries, which the SD-card test counts.
        long ann = TestContacts.add("Ann", "111", "222");
        TestContacts.addRow(ann, Email.CONTENT_ITEM_TYPE, Email.ADDRESS, "ann@mail.org", Email.TYPE, Email.TYPE_HOME);
        TestContacts.addRow(ann, Organization.CONTENT_ITEM_TYPE, Organization.COMPANY, "Acme", Organization.TITLE, "Boss");
        TestContacts.addRow(ann, StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.STREET, "1 Main St",
                StructuredPostal.CITY, "Springfield", StructuredPostal.TYPE, StructuredPostal.TYPE_HOME);
        TestContacts.addRow(ann, Note.CONTENT_ITEM_TYPE, Note.NOTE, "met at work");
        TestContacts.addRow(ann, Website.CONTENT_ITEM_TYPE, Website.URL, "http://ann.example");
        // The row has TYPE_BIRTHDAY, and the test reads it back through getBirthday, so the event
        // type matters as well as the date.
        TestContacts.addRow(ann, Event.CONTENT_ITEM_TYPE, Event.START_DATE, "1990-05-17", Event.TYPE, Event.TYPE_BIRTHDAY);
        TestContacts.addRow(ann, Im.CONTENT_ITEM_TYPE, Im.DATA, "annskype", Im.PROTOCOL, Im.PROTOCOL_SKYPE);
        // A 4x4 bitmap compressed to JPEG at quality 90 gives some photo bytes; the test checks
        // only that the photo data is non-empty, so the pixels do not matter.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        TestContacts.addRow(ann, Photo.CONTENT_ITEM_TYPE, Photo.PHOTO, jpeg.toByteArray());
        // Bob has one number and Cid has none; with Cid never in a backup, the counts are 2, and 3
        // once Dan is added in the keep-or-replace test.
        TestContacts.add("Bob", "333");
        TestContacts.add("Cid");
    }

    /** The backup screen > tap an entry > the started progress screen, its task queued. */
    static RestoreActivityWithCircularProgress backup(int entry) {
        // setup() takes the activity through create, start and resume, so its views exist and can
        // be clicked.
        BackupActivity screen = Robolectric.buildActivity(BackupActivity.class).setup().get();
        screen.findViewById(entry).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so a later call in
        // the same test sees the next start.
        Intent started = shadowOf(screen).getNextStartedActivity();
        // Building the progress screen from the started intent passes it whatever extras the
        // backup screen set; its work stays queued until TestContacts.runTasks.
        return Robolectric.buildActivity(RestoreActivityWithCircularProgress.class, started).setup().get();
    }

    static File emailFile(Context app) {
        // A fixed file name, so every email backup lands on the same file and a second one must
        // either keep it or replace it.
        return new File(app.getExternalFilesDir(null), "Contact BackUp/Emai_Back_up.vcf");
    }

    static File sdcardFile(Context app) {
        // The name carries the current day in yyyy_MM_dd form, computed at call time, so it
        // matches the file a backup wrote on the same calendar day.
        return new File(app.getExternalFilesDir(null), "Contact BackUp/VCF files/Contacts_"
                + new SimpleDateFormat("yyyy_MM_dd").format(new Date()) + ".vcf");
    }

    /**
     * Returns a live list holding each text the view takes after this call, in order; the text it
     * already had is not recorded.
     */
    static List<String> watch(final TextView view) {
        final List<String> seen = new ArrayList<String>();
        view.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            public void onTextChanged(CharSequence s, int a, int b, int c) {}
            // afterTextChanged runs once per setText, so each progress update adds exactly one
            // entry.
            public void afterTextChanged(Editable s) {
                seen.add(s.toString());
            }
        });
        return seen;
    }

    @Test
    public void sdCardBackupWritesTodaysFileWithBothPhoneContactsAndOpensSavedFiles() throws Exception {
        RestoreActivityWithCircularProgress progress = backup(R.id.sdcard);
        // Watchers are attached before runTasks, so they record only the updates made during the
        // backup.
        List<String> percent = watch(progress.findViewById(R.id.progressBarCenter_textView));
        List<String> counter = watch(progress.findViewById(R.id.process_counter));
        // The backup runs only here; before this call the file has not been written.
        TestContacts.runTasks();

        // With two contacts each one is a step: after the first the screen shows 1/2 and 50%,
        // after the second 2/2 and 100%.
        assertEquals(List.of("50%", "100%"), percent);
        assertEquals(List.of("1/2", "2/2"), counter);
        // Cards come back in the order the provider returned the contacts, so Ann is first and Bob
        // second.
        List<VCard> cards = Ezvcard.parse(sdcardFile(app)).all();
        assertEquals(2, cards.size());
        VCard ann = cards.get(0);
        assertEquals("Ann", ann.getFormattedName().getValue());
        assertEquals(2, ann.getTelephoneNumbers().size());
        assertEquals("ann@mail.org", ann.getEmails().get(0).getValue());
        assertEquals(List.of("Acme", "Boss"), ann.getOrganization().getValues());
        assertEquals("1 Main St", ann.getAddresses().get(0).getStreetAddress());
        assertEquals("met at work", ann.getNotes().get(0).getValue());
        assertEquals("http://ann.example", ann.getUrls().get(0).getValue());
        // getDate returns a Date, so it is formatted back with the same pattern and compared as a
        // day alone.
        assertEquals("1990-05-17", new SimpleDateFormat("yyyy-MM-dd").format(ann.getBirthday().getDate()));
        assertEquals("annskype", ann.getImpps().get(0).getHandle());
        assertTrue(ann.getPhotos().get(0).getData().length > 0);
        assertEquals("Bob", cards.get(1).getFormattedName().getValue());
        assertEquals("333", cards.get(1).getTelephoneNumbers().get(0).getText());
        assertTrue(progress.isFinishing());

        // After finishing, the progress screen starts the saved-files screen; key_index 0 selects
        // its VCF tab, as 1 selects the PDF tab in LocalfileTabsActivityTest.
        Intent saved = shadowOf(progress).getNextStartedActivity();
        assertEquals(LocalfileTabsActivity.class.getName(), saved.getComponent().getClassName());
        assertEquals(0, saved.getIntExtra("key_index", -1));
        LocalfileTabsActivity files = Robolectric.buildActivity(LocalfileTabsActivity.class, saved).setup().get();
        ListView list = files.findViewById(R.id.localFilesListview);
        // populateItems lays out the rows so that getChildAt returns them.
        shadowOf(list).populateItems();
        assertEquals(1, list.getCount());
        assertEquals(sdcardFile(app).getName(), ((TextView) list.getChildAt(0).findViewById(R.id.txtFileName)).getText().toString());
        assertEquals("2 contacts", ((TextView) list.getChildAt(0).findViewById(R.id.txtNumberOfContacts)).getText().toString());
    }

    @Test
    public void emailBackupWritesItsFileOnANewInstallAndStartsTheEmailChooser() throws Exception {
        // Sets the receiver address through the settings screen; it comes back below as
        // EXTRA_EMAIL.
        SettingScreenTest.enterReceiver(SettingScreenTest.open(), "me@home.org");
        File file = emailFile(app);
        // The folder does not exist yet, so the test shows the email backup creates it on a new
        // install.
        assertFalse(file.getParentFile().exists());

        RestoreActivityWithCircularProgress progress = backup(R.id.email);
        TestContacts.runTasks();

        assertEquals(2, Ezvcard.parse(file).all().size());
        Intent chooser = shadowOf(progress).getNextStartedActivity();
        // The progress screen starts a chooser that wraps an ACTION_SEND intent.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(new String[]{"me@home.org"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Full backup of your contact book"));
        // Worked value: two contacts give the subject with "2contacts", the count written straight
        // before the word.
        assertEquals("Contact backup [2contacts] in VCF", send.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attachment is a content URI under the app's provider authority, not a file path.
        assertEquals("content", stream.getScheme());
        assertEquals("com.zentarel.backup.restore.all.data.contactbackup.provider", stream.getAuthority());
        // Reading the URI through the content resolver gives the same two cards as the file on
        // disk.
        try (InputStream attached = app.getContentResolver().openInputStream(stream)) {
            assertEquals(2, Ezvcard.parse(attached).all().size());
        }
        assertTrue(progress.isFinishing());
    }

    /** Backs up again from the backup screen and answers the keep-or-replace question. */
    static void again(int entry, int button) {
        // A file from an earlier backup exists, so the tap shows a question instead of queuing the
        // backup at once.
        backup(entry);
        AlertDialog asked = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The dialog cannot be cancelled, so one of its buttons must be picked.
        assertFalse(shadowOf(asked).isCancelable());
        // The message quotes the card count of the existing file; the leading space keeps a count
        // such as 12 from matching.
        assertTrue(shadowOf(asked).getMessage().toString().contains(" 2 contacts"));
        asked.getButton(button).performClick();
        // Runs whatever backup the chosen button queued.
        TestContacts.runTasks();
    }

    @Test
    public void aSecondBackupAsksFirstAndYesKeepsTheFileWhileNoReplacesIt() throws Exception {
        File email = emailFile(app);
        // The first backup of each kind writes a file of two cards with no question asked.
        for (int entry : new int[]{R.id.sdcard, R.id.email}) {
            backup(entry);
            TestContacts.runTasks();
        }
        // Dan gives a fresh backup three cards, which tells a kept file (2) from a replaced one
        // (3).
        TestContacts.add("Dan", "444");

        // The positive button keeps the old files, so both still hold two cards.
        again(R.id.sdcard, DialogInterface.BUTTON_POSITIVE);
        again(R.id.email, DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, Ezvcard.parse(sdcardFile(app)).all().size());
        assertEquals(2, Ezvcard.parse(email).all().size());

        // The negative button replaces them, so both now hold three cards.
        again(R.id.sdcard, DialogInterface.BUTTON_NEGATIVE);
        again(R.id.email, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, Ezvcard.parse(sdcardFile(app)).all().size());
        assertEquals(3, Ezvcard.parse(email).all().size());
    }

    @Test
    public void fieldsSwitchedOffInThePreferencesAreLeftOutOfBothBackups() throws Exception {
        SharedPreferences.Editor fields = PreferenceManager.getDefaultSharedPreferences(app).edit();
        // These preference keys switch off email, IM, address, notes and events; phone,
        // organization and website are left on.
        for (String off : new String[]{"Email", "IM", "Address", "Notes", "Events"}) {
            fields.putBoolean(off, false);
        }
        // commit writes the preferences at once, before the backups read them.
        fields.commit();
        File email = emailFile(app);
        for (int entry : new int[]{R.id.sdcard, R.id.email}) {
            backup(entry);
            TestContacts.runTasks();
        }

        for (File file : new File[]{sdcardFile(app), email}) {
            // first() is Ann, the only contact with rows of the switched-off kinds.
            VCard ann = Ezvcard.parse(file).first();
            assertEquals(2, ann.getTelephoneNumbers().size());
            assertEquals(List.of("Acme", "Boss"), ann.getOrganization().getValues());
            assertEquals(1, ann.getUrls().size());
            assertTrue(ann.getEmails().isEmpty());
            assertTrue(ann.getImpps().isEmpty());
            assertTrue(ann.getAddresses().isEmpty());
            assertTrue(ann.getNotes().isEmpty());
            // The birthday was an event row, so it goes with the Events switch.
            assertNull(ann.getBirthday());
        }
    }
}
