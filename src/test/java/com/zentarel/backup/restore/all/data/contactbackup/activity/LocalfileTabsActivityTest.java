/*
 * Tests LocalfileTabsActivity, which lists saved backups in two tabs, one for VCF files and one
 * for PDF files. Files are written straight into the backup folders under the external files
 * folder. The tests then check each row's name, date in 24-hour form and contact count. Tapping a
 * row opens an options dialog: entry 0 restores a VCF after a confirmation or opens a PDF, 1
 * shares the file, and 2 deletes it. The selected tab's title is white and the other tab's is
 * light grey; key_index picks the tab shown at start.
 */
package com.zentarel.backup.restore.all.data.contactbackup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;


import com.zentarel.backup.restore.all.data.contactbackup.R;
import com.zentarel.backup.restore.all.data.contactbackup.TestContacts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class LocalfileTabsActivityTest {

    /**
     * The Robolectric application, used to find the external files folder the backups live in.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestContacts.register();
    }

    /** A time past noon, so that a 12-hour clock would show it wrongly. */
    private static long at(int year, int month, int day, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes every field, milliseconds included, so the time is exact to the second.
        calendar.clear();
        // Calendar months start at 0, so month 3 is stored as 2.
        calendar.set(year, month - 1, day, hour, minute, second);
        return calendar.getTimeInMillis();
    }

    private static String row(ListView list, int position, int id) {
        // Reads a view of a laid-out row, so populateItems must run first.
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    /**
     * Finds a row by file name, since the tests do not rely on the list order; a missing name
     * fails the test.
     */
    private static int rowOf(ListView list, String fileName) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (row(list, i, R.id.txtFileName).equals(fileName)) {
                return i;
            }
        }
        throw new AssertionError(fileName + " not listed");
    }

    /** Taps the file's row and picks an entry of the options dialog. */
    private static void choose(ListView list, String fileName, int option) {
        // Lays the rows out again, since the list may have changed since the last call, such as
        // after a delete.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(rowOf(list, fileName));
        // Picks entry option of the options dialog the row click opened: 0, 1 or 2.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
    }

    private static Uri sharedUri(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The send intent must grant read access, or the receiving app could not open the content
        // URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    private static TextView title(LocalfileTabsActivity screen, String tab) {
        TabHost tabs = screen.findViewById(R.id.iv_backm);
        // Each tab's indicator is a custom view; its tvTitle text view is the one whose colour
        // marks the selected tab.
        return shadowOf(shadowOf(tabs).getSpecByTag(tab)).getIndicatorAsView().findViewById(R.id.tvTitle);
    }

    private static String status(LocalfileTabsActivity screen) {
        return ((TextView) screen.findViewById(R.id.txtStatus)).getText().toString();
    }

    @Test
    public void vcfTabListsTheBackupsAndRestoresSharesOrDeletesOne() throws Exception {
        File one = RestoreContactsActivityTest.backupFile(context, "Contacts_2024_03_01.vcf",
                RestoreContactsActivityTest.card("Ann", "TEL:1") + RestoreContactsActivityTest.card("Bob", "TEL:2"));
        File two = RestoreContactsActivityTest.backupFile(context, "Contacts_2024_03_02.vcf",
                RestoreContactsActivityTest.card("Cara", "TEL:3"));
        // A time past noon, so a 12-hour clock would show 10 rather than 22.
        one.setLastModified(at(2024, 3, 1, 22, 5, 9));
        // Built with no extras, so the VCF tab is shown.
        LocalfileTabsActivity screen = Robolectric.buildActivity(LocalfileTabsActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.localFilesListview);
        shadowOf(list).populateItems();
        assertEquals(2, list.getChildCount());
        // Dates are shown as yyyy-MM-dd HH:mm:ss with a 24-hour hour.
        assertEquals("2024-03-01 22:05:09", row(list, rowOf(list, one.getName()), R.id.txtFileDate));
        assertEquals("2 contacts", row(list, rowOf(list, one.getName()), R.id.txtNumberOfContacts));
        assertEquals("1 contacts", row(list, rowOf(list, two.getName()), R.id.txtNumberOfContacts));

        // For a VCF, entry 0 asks "Are you sure?" before restoring.
        choose(list, two.getName(), 0);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure?", shadowOf(ask).getTitle().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs work posted to the main looper, so that a restore started by the click would
        // already be recorded.
        ShadowLooper.idleMainLooper();
        // The negative button starts nothing.
        assertNull(shadowOf(screen).getNextStartedActivity());
        choose(list, two.getName(), 0);
        // The positive button starts RestoreContactsActivity with the file's path in the "path"
        // extra.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent restore = shadowOf(screen).getNextStartedActivity();
        assertEquals(RestoreContactsActivity.class.getName(), restore.getComponent().getClassName());
        assertEquals(two.getPath(), restore.getStringExtra("path"));

        // Entry 1 shares through a content URI whose last segment is the file name.
        choose(list, two.getName(), 1);
        Uri shared = sharedUri(shadowOf(screen).getNextStartedActivity());
        assertEquals("content", shared.getScheme());
        assertEquals(two.getName(), shared.getLastPathSegment());

        // Entry 2 deletes only this file, leaving the other backup in place.
        choose(list, two.getName(), 2);
        assertFalse(two.exists());
        assertTrue(one.exists());
        assertEquals("File deleted", ShadowToast.getTextOfLatestToast());
        // After the delete the list holds one row, for the remaining file.
        shadowOf(list).populateItems();
        assertEquals(1, list.getChildCount());
        assertEquals(one.getName(), row(list, 0, R.id.txtFileName));
    }

    @Test
    public void vcfTabCountsNoContactsForAnEntryItCannotRead() throws Exception {
        File backup = RestoreContactsActivityTest.backupFile(context, "Contacts_2024_03_01.vcf",
                RestoreContactsActivityTest.card("Ann", "TEL:1"));
        // A subfolder in the backup folder is listed as an entry too; it cannot be read as vCards,
        // so its count shows 0.
        new File(backup.getParentFile(), "old").mkdir();
        LocalfileTabsActivity screen = Robolectric.buildActivity(LocalfileTabsActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.localFilesListview);
        shadowOf(list).populateItems();
        assertEquals("1 contacts", row(list, rowOf(list, backup.getName()), R.id.txtNumberOfContacts));
        assertEquals("0 contacts", row(list, rowOf(list, "old"), R.id.txtNumberOfContacts));
    }

    @Test
    public void pdfTabOpensSharesOrDeletesAFileAndTellsWhenThereIsNone() throws Exception {
        File dir = new File(context.getExternalFilesDir(null), "Contact BackUp/PDF files");
        // key_index 1 opens the PDF tab at start; the PDF folder does not exist yet, so the empty
        // message shows.
        LocalfileTabsActivity empty = Robolectric.buildActivity(LocalfileTabsActivity.class,
                new Intent().putExtra("key_index", 1)).setup().get();
        assertEquals("No backup files yet.", status(empty));
        assertEquals(Color.WHITE, title(empty, "PDF Files").getCurrentTextColor());
        assertEquals(Color.parseColor("#cfcfcf"), title(empty, "VCF Files").getCurrentTextColor());

        dir.mkdirs();
        File pdf = new File(dir, "contacts.pdf");
        // Only a PDF header is written; the screen does not parse the file, it lists, opens,
        // shares and deletes it.
        Files.write(pdf.toPath(), "%PDF-1.4".getBytes());
        // Past noon again, to check the 24-hour hour.
        pdf.setLastModified(at(2024, 3, 1, 13, 4, 5));
        // Built with no extras, so the VCF tab is shown and its title is the white one.
        LocalfileTabsActivity screen = Robolectric.buildActivity(LocalfileTabsActivity.class).setup().get();
        TabHost tabs = screen.findViewById(R.id.iv_backm);
        TextView vcfTitle = title(screen, "VCF Files");
        TextView pdfTitle = title(screen, "PDF Files");
        assertEquals(Color.WHITE, vcfTitle.getCurrentTextColor());
        assertEquals(Color.parseColor("#cfcfcf"), pdfTitle.getCurrentTextColor());
        tabs.setCurrentTab(1);
        // Switching tabs recolours the titles; idling the looper lets that take effect before the
        // check.
        ShadowLooper.idleMainLooper();
        assertEquals(Color.parseColor("#cfcfcf"), vcfTitle.getCurrentTextColor());
        assertEquals(Color.WHITE, pdfTitle.getCurrentTextColor());

        ListView list = screen.findViewById(R.id.localFilesListview);
        shadowOf(list).populateItems();
        assertEquals("PDF files saved on this phone:", status(screen));
        assertEquals("2024-03-01 13:04:05", row(list, rowOf(list, pdf.getName()), R.id.txtFileDate));

        // For a PDF, entry 0 opens it at once with ACTION_VIEW as application/pdf, with no
        // confirmation.
        choose(list, pdf.getName(), 0);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        assertEquals("content", open.getData().getScheme());
        assertEquals(pdf.getName(), open.getData().getLastPathSegment());
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        choose(list, pdf.getName(), 1);
        // Sharing uses the same content URI the open intent used.
        assertEquals(open.getData(), sharedUri(shadowOf(screen).getNextStartedActivity()));

        choose(list, pdf.getName(), 2);
        assertFalse(pdf.exists());
        assertEquals("File deleted", ShadowToast.getTextOfLatestToast());
        // The adapter is emptied after the delete, and the status falls back to the empty message.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("No backup files yet.", status(screen));
    }
}
