/*
 * Backs up a filled address book to a VCF file through the app's screens and checks the file's
 * fields. It then restores the file into an emptied address book and checks that the contacts,
 * relations and events match. Finally it backs up once more and expects the same text. backup
 * presses BackupActivity's SD card button, opens the progress screen with the intent that button
 * started, and runs the queued tasks with TestContacts.runTasks.
 */
package com.zentarel.backup.restore.all.data.contactbackup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.Relation;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;

import com.zentarel.backup.restore.all.data.contactbackup.R;
import com.zentarel.backup.restore.all.data.contactbackup.TestContacts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackupRestoreRoundTripTest {

    /** Home's backup screen > "SD card", run to its end; the text of the backup file. */
    private static String backup(File dir) throws Exception {
        BackupActivity screen = Robolectric.buildActivity(BackupActivity.class).setup().get();
        screen.findViewById(R.id.sdcard).performClick();
        // Robolectric does not launch the started intent itself, so it is built into
        // RestoreActivityWithCircularProgress here. The backup work that screen queues runs only
        // when runTasks is called.
        Robolectric.buildActivity(RestoreActivityWithCircularProgress.class, shadowOf(screen).getNextStartedActivity()).setup();
        TestContacts.runTasks();
        File[] files = dir.listFiles();
        // Exactly one file is expected, which is why the test deletes the first backup before
        // taking the second.
        assertEquals(1, files.length);
        return new String(Files.readAllBytes(files[0].toPath()), "UTF-8");
    }

    @Test
    public void contactsBackedUpThenRestoredIntoAnEmptyAddressBookComeBackWithTheirFields() throws Exception {
        Context context = TestContacts.register();
        // Ann gets a second phone and one row of each other kind checked below. Bob holds the
        // anniversary.
        long ann = TestContacts.add("Ann", "111");
        TestContacts.addRow(ann, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "112", Phone.TYPE, Phone.TYPE_WORK);
        TestContacts.addRow(ann, Email.CONTENT_ITEM_TYPE, Email.ADDRESS, "ann@example.com", Email.TYPE, Email.TYPE_HOME);
        TestContacts.addRow(ann, Organization.CONTENT_ITEM_TYPE, Organization.COMPANY, "Acme", Organization.TITLE, "Boss");
        TestContacts.addRow(ann, Im.CONTENT_ITEM_TYPE, Im.DATA, "ann.s", Im.PROTOCOL, Im.PROTOCOL_SKYPE);
        TestContacts.addRow(ann, StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.TYPE, StructuredPostal.TYPE_WORK,
                StructuredPostal.STREET, "1 Main St", StructuredPostal.CITY, "Springfield",
                StructuredPostal.POSTCODE, "62701", StructuredPostal.COUNTRY, "USA");
        TestContacts.addRow(ann, Note.CONTENT_ITEM_TYPE, Note.NOTE, "Met at work");
        TestContacts.addRow(ann, Website.CONTENT_ITEM_TYPE, Website.URL, "https://ann.example.com");
        TestContacts.addRow(ann, Event.CONTENT_ITEM_TYPE, Event.START_DATE, "1990-05-17", Event.TYPE, Event.TYPE_BIRTHDAY);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4 by 4 bitmap encoded as PNG gives real image bytes for the photo row.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        TestContacts.addRow(ann, Photo.CONTENT_ITEM_TYPE, Photo.PHOTO, png.toByteArray());
        TestContacts.addRow(ann, Relation.CONTENT_ITEM_TYPE, Relation.NAME, "Carl", Relation.TYPE, Relation.TYPE_SPOUSE);
        // Only a contact's first event row is backed up, so the anniversary is Bob's.
        long bob = TestContacts.add("Bob", "222");
        TestContacts.addRow(bob, Event.CONTENT_ITEM_TYPE, Event.START_DATE, "2015-06-20", Event.TYPE, Event.TYPE_ANNIVERSARY);
        // The book is read before the backup so the restored book can be compared against it.
        List<String> before = RestoreContactsActivityTest.book();

        File dir = new File(context.getExternalFilesDir(null), "Contact BackUp/VCF files");
        String saved = backup(dir);
        // Each string must appear in the file. The photo is checked only by the start of its
        // field, and TYPE=14 is the number of Relation.TYPE_SPOUSE.
        for (String field : new String[]{"FN:Ann", "PHOTO;ENCODING=b;TYPE=jpeg:", "TEL;TYPE=work:112",
                "EMAIL;TYPE=home:ann@example.com", "ORG:Acme;Boss", "IMPP:skype:ann.s",
                "ADR;TYPE=work:;;1 Main St;Springfield;;62701;USA", "NOTE:Met at work",
                "URL:https://ann.example.com", "BDAY:1990-05-17", "RELATED;TYPE=14;VALUE=text:Carl", "FN:Bob", "ANNIVERSARY:2015-06-20"}) {
            assertTrue(field, saved.contains(field));
        }

        // Registering again gives a new, empty contacts provider, as the next assert confirms, so
        // the restore meets no existing contacts.
        TestContacts.register();
        assertEquals(Arrays.asList(), RestoreContactsActivityTest.book());
        // dir still holds only the first backup, so index 0 is that file.
        File file = dir.listFiles()[0];
        // The file's path goes in as the "path" extra, the same extra the Wi-Fi Direct receiver
        // sets.
        Robolectric.buildActivity(RestoreContactsActivity.class, new Intent().putExtra("path", file.getPath())).setup();
        TestContacts.runTasks();
        assertEquals(before, RestoreContactsActivityTest.book());
        assertEquals(Arrays.asList("Carl"), RestoreContactsActivityTest.rows(Relation.CONTENT_ITEM_TYPE));
        // Ann's birthday and Bob's anniversary both come back as event rows.
        assertEquals(Arrays.asList("1990-05-17", "2015-06-20"), RestoreContactsActivityTest.rows(Event.CONTENT_ITEM_TYPE));

        // Backed up again, the restored contacts give the same file: every field came back.
        file.delete();
        assertEquals(saved, backup(dir));
    }
}
