/*
 * Tests the contact picker reached through the share screen's send action, against four contacts
 * in which Dan has no number and Ann has two. rows() and bar() read what the screen actually
 * shows, so each check goes through the laid-out RecyclerView and the selection bar. The mail and
 * SMS actions pass the ticked contacts to other apps. Mail goes through a contacts.vcf on external
 * storage, which needs write permission, and TestContacts.runTasks completes the queued work
 * before results are read.
 */
package com.zentarel.backup.restore.all.data.contactbackup.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zentarel.backup.restore.all.data.contactbackup.R;
import com.zentarel.backup.restore.all.data.contactbackup.TestContacts;
import com.zentarel.backup.restore.all.data.contactbackup.activity.ShareContactScreen;
import com.zentarel.backup.restore.all.data.contactbackup.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ezvcard.Ezvcard;
import ezvcard.VCard;

@RunWith(RobolectricTestRunner.class)
public class ContactListActivityTest {

    @Before
    public void addressBook() throws Exception {
        // The contacts are added out of name order, so the sorted order seen below comes from the
        // screen itself.
        TestContacts.register();
        TestContacts.add("Cara", "333");
        TestContacts.add("Dan");
        TestContacts.add("Bob", "222");
        TestContacts.add("Ann", "111", "112");
    }

    /** Home's share screen > "send": the contact list. */
    public static ContactListActivity open() {
        ShareContactScreen share = Robolectric.buildActivity(ShareContactScreen.class).setup().get();
        share.findViewById(R.id.txtSend).performClick();
        Intent started = shadowOf(share).getNextStartedActivity();
        return Robolectric.buildActivity(ContactListActivity.class, started).setup().get();
    }

    /** The rows on screen, a ticked one as "[x] name". */
    static List<String> rows(ContactListActivity list) {
        RecyclerView view = list.findViewById(R.id.recycler_view);
        // Idling first delivers posted updates such as search results. Robolectric does no layout
        // by itself, so measuring and laying out at a fixed 480x800 is what binds the visible
        // rows.
        ShadowLooper.idleMainLooper();
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++) {
            CheckBox box = view.getChildAt(i).findViewById(R.id.chkContact);
            rows.add((box.isChecked() ? "[x] " : "") + box.getText());
        }
        return rows;
    }

    public static void tap(ContactListActivity list, String name) {
        RecyclerView view = list.findViewById(R.id.recycler_view);
        // Only an unticked row matches the plain name, because a ticked one reads [x] name.
        // Otherwise indexOf gives -1, getChildAt returns null and the click throws.
        int row = rows(list).indexOf(name);
        view.getChildAt(row).performClick();
    }

    /** The names on the selection bar (its spacers left out). */
    static List<String> bar(ContactListActivity list) {
        ViewGroup bar = list.findViewById(R.id.lnSelectionContainer);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Every child is cast to TextView; spacers are told apart only by trimming to empty
            // text.
            String text = ((TextView) bar.getChildAt(i)).getText().toString().trim();
            if (text.length() > 0) {
                names.add(text);
            }
        }
        return names;
    }

    @Test
    public void listsContactsWithPhonesSearchesAndKeepsTheSelection() {
        ContactListActivity list = open();
        // Dan, who has no number, is not listed.
        assertEquals(Arrays.asList("Ann", "Bob", "Cara"), rows(list));

        EditText search = list.findViewById(R.id.searchEdit);
        search.setText("b");
        assertEquals(Arrays.asList("Bob"), rows(list));
        tap(list, "Bob");
        search.setText("");
        // The tick given while the list was filtered to Bob survives clearing the search.
        assertEquals(Arrays.asList("Ann", "[x] Bob", "Cara"), rows(list));
        tap(list, "Ann");
        assertEquals(Arrays.asList("[x] Ann", "[x] Bob", "Cara"), rows(list));
        // The bar lists Ann before Bob although Bob was ticked first, so it follows name order
        // rather than tick order.
        assertEquals(Arrays.asList("Ann", "Bob"), bar(list));

        CheckBox all = list.findViewById(R.id.chkAll);
        all.setChecked(true);
        assertEquals(Arrays.asList("[x] Ann", "[x] Bob", "[x] Cara"), rows(list));
        assertEquals(Arrays.asList("Ann", "Bob", "Cara"), bar(list));
        all.setChecked(false);
        assertEquals(Arrays.asList("Ann", "Bob", "Cara"), rows(list));
        // Unticking select-all also clears the ticks made by hand, and the bar falls back to its
        // placeholder text.
        assertEquals(Arrays.asList("No contact is selected"), bar(list));
    }

    @Test
    public void mailAttachesTheTickedContactsVCardsToAnEmailChooser() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ContactListActivity list = open();
        tap(list, "Bob");
        tap(list, "Ann");
        list.findViewById(R.id.imgMail).performClick();
        TestContacts.runTasks();

        File file = new File(Environment.getExternalStorageDirectory(), "contacts.vcf");
        List<String> cards = new ArrayList<>();
        for (VCard card : Ezvcard.parse(file).all()) {
            cards.add(card.getFormattedName().getValue() + " " + card.getTelephoneNumbers().get(0).getText());
        }
        // The file also holds Ann before Bob despite the tick order; only the first number on each
        // card is checked.
        assertEquals(Arrays.asList("Ann 111", "Bob 222"), cards);

        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals(Uri.fromFile(file), email.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(Utils.getEmailBody(""), email.getStringExtra(Intent.EXTRA_TEXT));
        // The subject puts the count of ticked contacts, 2 here, directly before the word
        // contacts.
        assertEquals("Contact backup [2contacts] in VCF", email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void smsCarriesTheTickedContactsNamesAndNumbers() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ContactListActivity list = open();
        tap(list, "Bob");
        tap(list, "Ann");
        list.findViewById(R.id.imgMessage).performClick();
        TestContacts.runTasks();

        Intent sms = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        // Each contact adds a newline, its name and a newline, then each number followed by a
        // semicolon and a newline. After the last contact come one more newline and the signature
        // line, so Ann with two numbers contributes \nAnn\n111;\n112;\n.
        assertEquals("\nAnn\n111;\n112;\n\nBob\n222;\n\n -- ContactKeeper", sms.getStringExtra("sms_body"));
    }

    @Test
    public void mailAsksForStorageAndAGrantGoesOnWithTheMail() throws Exception {
        ContactListActivity list = open();
        tap(list, "Cara");
        list.findViewById(R.id.imgMail).performClick();
        TestContacts.runTasks();
        ShadowActivity.PermissionsRequest request = shadowOf(list).getLastRequestedPermission();
        String[] asked = request.requestedPermissions;
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(asked));
        File file = new File(Environment.getExternalStorageDirectory(), "contacts.vcf");
        assertFalse(file.exists());
        // Drops whatever the first click started, so the null check after the denial sees only
        // what the denial caused.
        shadowOf(list).clearNextStartedActivities();

        // Robolectric does not answer permission requests itself, so the result is fed in by hand
        // with the recorded request code.
        list.onRequestPermissionsResult(request.requestCode, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Write storage permission is required to send contacts", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());

        // Granting in the shadow first makes the app's own permission check agree with the GRANTED
        // result that follows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        list.onRequestPermissionsResult(request.requestCode, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        TestContacts.runTasks();
        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(file), email.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Cara", Ezvcard.parse(file).first().getFormattedName().getValue());
        // The grant resumes the pending mail without a second tap, attaching only Cara, and the
        // screen stays open.
        assertFalse(list.isFinishing());
    }
}
