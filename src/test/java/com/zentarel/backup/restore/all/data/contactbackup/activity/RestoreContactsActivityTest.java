/*
 * Tests RestoreContactsActivity, which reads the vCard file named by its "path" extra into a fake
 * contacts provider. It then shows a dialog with counts of new contacts, exact duplicates and
 * contacts whose name already exists with a different number. That dialog offers replace, merge or
 * one-by-one choices when there are same-name contacts, and only OK otherwise. card and backupFile
 * build the input files, which LocalfileTabsActivityTest reuses; book and rows read the provider
 * back; restore runs the whole restore and returns the last dialog shown.
 */
package com.zentarel.backup.restore.all.data.contactbackup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zentarel.backup.restore.all.data.contactbackup.R;
import com.zentarel.backup.restore.all.data.contactbackup.TestContacts;
import com.zentarel.backup.restore.all.data.contactbackup.contactrestore.ProgressBarIndicator;
import com.zentarel.backup.restore.all.data.contactbackup.restorecontact_options.RestoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RestoreContactsActivityTest {

    /**
     * Builds one vCard 3.0 with CRLF line endings; extra lines go in as given, so card("Ann",
     * "TEL:1") gives BEGIN, VERSION, FN:Ann, TEL:1 and END.
     */
    static String card(String name, String... lines) {
        StringBuilder text = new StringBuilder("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:" + name + "\r\n");
        for (String line : lines) {
            text.append(line).append("\r\n");
        }
        return text.append("END:VCARD\r\n").toString();
    }

    /** A backup file in the folder where the SD-card backup puts them. */
    static File backupFile(Context context, String name, String text) throws Exception {
        // The same folder the SD-card backup writes to, so both the VCF tab and the restore list
        // show these files.
        File dir = new File(context.getExternalFilesDir(null), "Contact BackUp/VCF files");
        dir.mkdirs();
        File file = new File(dir, name);
        // FileWriter overwrites a file of the same name, which lets a test write a new b.vcf in
        // each round.
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
        return file;
    }

    /** Every contact as "name number number...", sorted. */
    static List<String> book() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> contacts = new ArrayList<>();
        try (Cursor c = context.getContentResolver().query(Contacts.CONTENT_URI,
                new String[]{Contacts._ID, Contacts.DISPLAY_NAME}, null, null, null)) {
            while (c.moveToNext()) {
                StringBuilder contact = new StringBuilder(c.getString(1));
                try (Cursor p = context.getContentResolver().query(Phone.CONTENT_URI, new String[]{Phone.NUMBER},
                        Phone.CONTACT_ID + " = ?", new String[]{c.getString(0)}, Phone.NUMBER)) {
                    while (p.moveToNext()) {
                        contact.append(' ').append(p.getString(0));
                    }
                }
                contacts.add(contact.toString());
            }
        }
        // Sorting makes the list independent of provider ids: for example "Bob 222" comes before
        // "Bob 333".
        Collections.sort(contacts);
        return contacts;
    }

    /** data1 of the rows of this mimetype. */
    static List<String> rows(String mimetype) {
        List<String> values = new ArrayList<>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Data.CONTENT_URI,
                new String[]{Data.DATA1}, Data.MIMETYPE + " = ?", new String[]{mimetype}, null)) {
            while (c.moveToNext()) {
                values.add(c.getString(0));
            }
        }
        return values;
    }

    private static Dialog restore(File file) {
        // Builds the screen with the file's path; the restore itself runs only in runTasks, after
        // which the latest dialog is the result dialog.
        Robolectric.buildActivity(RestoreContactsActivity.class, new Intent().putExtra("path", file.getPath())).setup();
        TestContacts.runTasks();
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void click(Dialog dialog, int id) {
        // performClick also works on a hidden view, so the check makes sure the button was really
        // on offer.
        assertEquals(View.VISIBLE, dialog.findViewById(id).getVisibility());
        dialog.findViewById(id).performClick();
    }

    @Test
    public void homeRestoreAddsNewSkipsDuplicatesAndReplacesTheSameNameWithTheRingMoving() throws Exception {
        Context context = TestContacts.register();
        // The permissions let the home screen's restore entry open RestoreActivity instead of
        // asking for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RealActivtiyTest.PERMISSIONS);
        TestContacts.add("Ann", "111");
        TestContacts.add("Bob", "222");
        // Ann matches an existing contact exactly, Bob has an existing name with a new number,
        // Cara is new and Dan has no phone.
        File file = backupFile(context, "Contacts_2024_01_02.vcf", card("Ann", "TEL;TYPE=cell:111")
                + card("Bob", "TEL;TYPE=cell:333")
                + card("Cara", "TEL;TYPE=cell:444", "EMAIL;TYPE=home:cara@example.com",
                "ADR;TYPE=home:;;1 Main St;Springfield;;12345;USA")
                + card("Dan"));

        RealActivtiy home = Robolectric.buildActivity(RealActivtiy.class).setup().get();
        home.findViewById(R.id.iv_restore).performClick();
        RestoreActivity screen = Robolectric.buildActivity(RestoreActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ListView list = screen.findViewById(R.id.localFilesListview);
        shadowOf(list).populateItems();
        assertEquals(file.getName(), ((TextView) list.getChildAt(0).findViewById(R.id.txtFileName)).getText().toString());
        shadowOf(list).performItemClick(0);
        // Entry 0 of the options dialog, then the positive button of its confirmation, as on the
        // VCF tab.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(file.getPath(), started.getStringExtra("path"));

        RestoreContactsActivity restore = Robolectric.buildActivity(RestoreContactsActivity.class, started).setup().get();
        final ProgressBarIndicator ring = restore.findViewById(R.id.determinate_progress_indicator1);
        final TextView percent = restore.findViewById(R.id.progressBarCenter_textView);
        // The ring's progress is a private field named value, so it is read by reflection.
        final Field value = ProgressBarIndicator.class.getDeclaredField("value");
        value.setAccessible(true);
        final List<String> steps = new ArrayList<>();
        ((TextView) restore.findViewById(R.id.process_counter)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            // Each counter update records the ring value, the percent text and the counter.
            public void afterTextChanged(Editable s) {
                try {
                    steps.add(value.get(ring) + " " + percent.getText() + " " + s);
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
        });
        TestContacts.runTasks();

        // Dan has no phone: he is added without a step of his own.
        assertEquals(Arrays.asList("0.25 0% 0/4", "0.5 25% 1/4", "0.75 50% 2/4", "1.0 75% 3/4"), steps);
        Dialog result = ShadowDialog.getLatestDialog();
        // Cara counts as the one new contact, Ann as the duplicate and Bob as the same-name case;
        // Dan is in the book afterwards but not in the count.
        assertEquals("Total 1 new contacts added.\n1 duplicates ignored.\n"
                + "1 contacts have the same name as an existing one and need your choice.",
                text(result, R.id.currentProcessResultForAllResults));
        // With a same-name contact, OK is hidden and the merge, replace and one-by-one buttons are
        // shown.
        assertEquals(View.GONE, result.findViewById(R.id.okForAllResults).getVisibility());
        assertEquals(View.VISIBLE, result.findViewById(R.id.mergeBtnForAllResults).getVisibility());
        assertEquals(View.VISIBLE, result.findViewById(R.id.myActionsForAllResults).getVisibility());
        // Replace swaps Bob's 222 for 333.
        click(result, R.id.replcaeBtnForAllResults);

        assertEquals(Arrays.asList("Ann 111", "Bob 333", "Cara 444", "Dan"), book());
        assertEquals(Arrays.asList("cara@example.com"), rows(Email.CONTENT_ITEM_TYPE));
        try (Cursor c = context.getContentResolver().query(Data.CONTENT_URI, new String[]{StructuredPostal.STREET,
                StructuredPostal.CITY, StructuredPostal.POSTCODE, StructuredPostal.COUNTRY, StructuredPostal.TYPE},
                Data.MIMETYPE + " = ?", new String[]{StructuredPostal.CONTENT_ITEM_TYPE}, null)) {
            assertTrue(c.moveToFirst());
            // The ADR parts map to street, city, postcode and country, with the empty region
            // skipped, and the home type is kept.
            assertEquals("1 Main St Springfield 12345 USA " + StructuredPostal.TYPE_HOME, c.getString(0) + " "
                    + c.getString(1) + " " + c.getString(2) + " " + c.getString(3) + " " + c.getInt(4));
        }
    }

    @Test
    public void mergeAddsASecondContactAndWithoutSameNamesOnlyOkIsOffered() throws Exception {
        Context context = TestContacts.register();
        TestContacts.add("Bob", "222");
        // Merge keeps Bob 222 and adds a second Bob with 333.
        click(restore(backupFile(context, "a.vcf", card("Bob", "TEL:333"))), R.id.mergeBtnForAllResults);
        assertEquals(Arrays.asList("Bob 222", "Bob 333"), book());

        // Bob 333 now matches exactly, so it counts as a duplicate rather than a same-name
        // contact, and Cara is new.
        Dialog result = restore(backupFile(context, "b.vcf", card("Bob", "TEL:333") + card("Cara", "TEL:444")));
        // With no same-name contacts, the message has only two lines and no choice line.
        assertEquals("Total 1 new contacts added.\n1 duplicates ignored.\n", text(result, R.id.currentProcessResultForAllResults));
        // Only OK is offered, and clicking it closes the dialog.
        for (int id : new int[]{R.id.replcaeBtnForAllResults, R.id.mergeBtnForAllResults, R.id.myActionsForAllResults}) {
            assertEquals(View.GONE, result.findViewById(id).getVisibility());
        }
        click(result, R.id.okForAllResults);
        assertFalse(result.isShowing());
        assertEquals(Arrays.asList("Bob 222", "Bob 333", "Cara 444"), book());
    }

    @Test
    public void oneByOneAsksForEachSameNameContact() throws Exception {
        Context context = TestContacts.register();
        String[] names = {"Bob", "Eve", "Fay", "Gus", "Hal"};
        StringBuilder text = new StringBuilder();
        // Contact i has 20i in the book and 30i in the file, so all five are same-name cases.
        for (int i = 0; i < names.length; i++) {
            TestContacts.add(names[i], "20" + i);
            text.append(card(names[i], "TEL:30" + i));
        }
        Dialog result = restore(backupFile(context, "a.vcf", text.toString()));
        assertEquals("No new contacts added.\nNo duplicates found.\n"
                + "5 contacts have the same name as an existing one and need your choice.",
                text(result, R.id.currentProcessResultForAllResults));
        // Asks about each same-name contact in turn.
        click(result, R.id.myActionsForAllResults);

        // Bob is replaced, Eve merged, Fay ignored, and Gus ignored along with every one after
        // him, so Hal is never asked about.
        int[] choices = {R.id.replcaeBtn, R.id.mergeBtn, R.id.ignoreBtn, R.id.ignoreAllBtn};
        for (int i = 0; i < choices.length; i++) {
            Dialog ask = ShadowDialog.getLatestDialog();
            assertTrue(ask.isShowing());
            // Each question shows the incoming contact's name and number, each followed by a space
            // and a line break.
            assertEquals("Name: " + names[i] + " \nNumber: 30" + i + " \n", text(ask, R.id.currentProcessResult));
            click(ask, choices[i]);
        }
        // After ignore-all no question is left open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Arrays.asList("Bob 300", "Eve 201", "Eve 301", "Fay 202", "Gus 203", "Hal 204"), book());

        // The "all" forms handle the contact on screen and every one after it.
        int[] all = {R.id.replcaeAllBtn, R.id.mergeAllBtn};
        List<List<String>> expected = Arrays.asList(Arrays.asList("Bob 300", "Eve 301"),
                Arrays.asList("Bob 200", "Bob 300", "Eve 201", "Eve 301"));
        for (int i = 0; i < all.length; i++) {
            // A fresh register for each round, so the book holds only Bob 200 and Eve 201 before
            // the restore.
            TestContacts.register();
            TestContacts.add("Bob", "200");
            TestContacts.add("Eve", "201");
            click(restore(backupFile(context, "b.vcf", card("Bob", "TEL:300") + card("Eve", "TEL:301"))),
                    R.id.myActionsForAllResults);
            // Replace-all leaves only 300 and 301; merge-all keeps the old and the new contact of
            // each name.
            click(ShadowDialog.getLatestDialog(), all[i]);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(expected.get(i), book());
        }
    }

    @Test
    public void androidCustomFieldIsRestoredAsItsDataRow() throws Exception {
        Context context = TestContacts.register();
        // The custom line gives the data mimetype and then its value; the restore writes it as a
        // nickname row with Annie as its data1.
        restore(backupFile(context, "a.vcf", card("Ann", "TEL:111",
                "X-ANDROID-CUSTOM:vnd.android.cursor.item/nickname;Annie;1;;;;;;;;;;;;;")));
        assertEquals(Arrays.asList("Ann 111"), book());
        assertEquals(Arrays.asList("Annie"), rows(Nickname.CONTENT_ITEM_TYPE));
    }

    @Test
    public void withoutAPathNothingIsRestored() {
        TestContacts.register();
        // The intent carries no "path" extra, so the screen reports an invalid path and no result
        // dialog appears.
        Robolectric.buildActivity(RestoreContactsActivity.class, new Intent().putExtra("other", "")).setup();
        TestContacts.runTasks();
        assertEquals("Invalid path", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
