/*
 * Checks the settings screen and the reminder service it schedules, reading each result both on
 * screen and from what a newly built screen or SharedPreferences shows afterwards. The receiver
 * email dialog saves only an address it accepts, and the reminder toggle sets or cancels a
 * repeating alarm for ContactBackupService. remind() runs that service the way the alarm would and
 * returns the contacts limit it stored. The last test carries a field choice from the backup
 * preferences through a real sdcard backup and parses the vCard that was written.
 */
package com.zentarel.backup.restore.all.data.contactbackup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zentarel.backup.restore.all.data.contactbackup.R;
import com.zentarel.backup.restore.all.data.contactbackup.TestContacts;
import com.zentarel.backup.restore.all.data.contactbackup.share.Share;
import com.zentarel.backup.restore.all.data.contactbackup.share.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ezvcard.Ezvcard;
import ezvcard.VCard;

@RunWith(RobolectricTestRunner.class)
public class SettingScreenTest {

    static SettingScreen open() {
        return Robolectric.buildActivity(SettingScreen.class).setup().get();
    }

    /** Settings > receiver email > types the address > save; returns the dialog. */
    static Dialog enterReceiver(SettingScreen settings, String address) {
        // The dialog is the latest one Robolectric has seen, so this click must be what opens it.
        // It is returned whether the save closed it or not, so callers can check isShowing.
        settings.findViewById(R.id.txt_email).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_name)).setText(address);
        dialog.findViewById(R.id.dialog_positive_btn).performClick();
        return dialog;
    }

    @Test
    public void aValidReceiverEmailIsSavedAndShownAgainWhenTheScreenReopens() {
        SettingScreen settings = open();
        Dialog dialog = enterReceiver(settings, "a@b.c");

        assertFalse(dialog.isShowing());
        assertEquals("a@b.c", ((TextView) settings.findViewById(R.id.email)).getText().toString());
        // A newly built screen shows the address too, so it was persisted. The mixed-case address
        // below, with a hyphen and a multi-part domain, is accepted as well and replaces it.
        assertEquals("a@b.c", ((TextView) open().findViewById(R.id.email)).getText().toString());
        enterReceiver(settings, "Jo.Doe@mail-2.example.co.uk");
        assertEquals("Jo.Doe@mail-2.example.co.uk", ((TextView) settings.findViewById(R.id.email)).getText().toString());
    }

    @Test
    public void aWrongOrEmptyAddressOnlyGetsAToastAndCancelClosesTheDialog() {
        SettingScreen settings = open();
        // A missing @ and an empty field are rejected the same way: the dialog stays open and a
        // toast is the only effect.
        for (String wrong : new String[]{"abc", ""}) {
            Dialog dialog = enterReceiver(settings, wrong);
            assertTrue(dialog.isShowing());
            assertEquals("Please enter valid email", ShadowToast.getTextOfLatestToast());
            dialog.findViewById(R.id.dialog_negative_btn).performClick();
            assertFalse(dialog.isShowing());
        }
        // Neither the rejected inputs nor cancel stored anything.
        assertEquals("", SharedPrefs.getString(settings, Share.email));
    }

    @Test
    public void theReminderSwitchSetsAndCancelsTheFortnightlyAlarmForTheService() {
        SettingScreen settings = open();
        ToggleButton toggle = settings.findViewById(R.id.toggleNotification);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) settings.getSystemService(Context.ALARM_SERVICE));
        // now is read before the click, so the trigger falls ten minutes (600000 ms) after it; the
        // check allows 1000 ms either way for the click itself.
        long now = System.currentTimeMillis();
        toggle.performClick();

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertEquals(10 * 60 * 1000, alarm.getTriggerAtMs() - now, 1000);
        // Repeats every 14 days: 14 * 24 * 60 * 60 * 1000 = 1209600000 ms.
        assertEquals(14 * 24 * 60 * 60 * 1000L, alarm.getIntervalMs());
        assertTrue(shadowOf(alarm.operation).isServiceIntent());
        assertEquals(ContactBackupService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // The switch is stored as 1 or 0 under Share.notification and restored into a new screen;
        // a second click cancels the alarm and reverses both.
        assertEquals(1, SharedPrefs.getInt(settings, Share.notification));
        assertTrue(((ToggleButton) open().findViewById(R.id.toggleNotification)).isChecked());

        toggle.performClick();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(0, SharedPrefs.getInt(settings, Share.notification));
        assertFalse(((ToggleButton) open().findViewById(R.id.toggleNotification)).isChecked());
    }

    /** Starts the service as its alarm does; returns the contacts limit it keeps. */
    static int remind() {
        // Calls create, then startCommand with flags 0 and start id 1; the service must finish its
        // work within that call and stop itself.
        ContactBackupService service = Robolectric.buildService(ContactBackupService.class).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
        // -1 stands for no CONTACTS_LIMIT stored, and it matches none of the callers' expected
        // values.
        return service.getSharedPreferences("CONTACTS", Context.MODE_PRIVATE).getInt("CONTACTS_LIMIT", -1);
    }

    @Test
    public void theServicePostsTheReminderThatOpensHomeAndStopsWithTheLimitOfPhoneContactsPlusFive() throws Exception {
        Context app = TestContacts.register();
        TestContacts.add("Ann", "111");
        TestContacts.add("Bob", "222");
        TestContacts.add("Cid");
        // Cid has no number, so 2 phone contacts + 5 gives 7.
        assertEquals(7, remind());

        // The reminder uses notification id 1, and its tap intent opens the home screen.
        Notification reminder = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("Don't let your contacts get lost", shadowOf(reminder).getContentText());
        assertEquals(RealActivtiy.class.getName(),
                shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void theFirstRunsLimitWithTheSetMarginIsKeptOnLaterRuns() throws Exception {
        Context app = TestContacts.register();
        TestContacts.add("Ann", "111");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("key_num_of_contact", 3).commit();
        // With the margin key_num_of_contact at 3, one phone contact gives 1 + 3 = 4. After Bob is
        // added, a second run still returns 4, so the stored limit is kept rather than recomputed.
        assertEquals(4, remind());
        TestContacts.add("Bob", "222");
        assertEquals(4, remind());
    }

    @Test
    public void aFieldUntickedInTheBackupPreferencesIsLeftOutOfTheNextBackup() throws Exception {
        Context app = TestContacts.register();
        long ann = TestContacts.add("Ann", "111");
        TestContacts.addRow(ann, Note.CONTENT_ITEM_TYPE, Note.NOTE, "met at work");
        SettingScreen settings = open();
        ListView preferences = settings.findViewById(android.R.id.list);
        // Robolectric creates no list rows on its own; populateItems binds the preference rows so
        // they can be read and clicked.
        shadowOf(preferences).populateItems();
        assertEquals("Fields to back up", ((TextView) preferences.getChildAt(0).findViewById(android.R.id.title)).getText().toString());

        shadowOf(preferences).performItemClick(0);
        AlertDialog fields = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(fields.getListView()).populateItems();
        assertEquals(10, fields.getListView().getCount());
        // Ten fields are offered and index 6 starts ticked; one click unticks it, and the positive
        // button saves the choice.
        assertTrue(fields.getListView().isItemChecked(6));
        shadowOf(fields).clickOnItem(6);
        fields.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((RadioButton) preferences.getChildAt(1).findViewById(R.id.radio1)).performClick();
        // Choosing radio1 in the second preference row stores 1 under key_autobackup_method.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("key_autobackup_method", -1));

        BackupTest.backup(R.id.sdcard);
        TestContacts.runTasks();
        VCard card = Ezvcard.parse(BackupTest.sdcardFile(app)).first();
        // Only the unticked field is left out: the note is gone while Ann's number is still
        // written, which ties index 6 to notes.
        assertTrue(card.getNotes().isEmpty());
        assertEquals("111", card.getTelephoneNumbers().get(0).getText());
    }
}
