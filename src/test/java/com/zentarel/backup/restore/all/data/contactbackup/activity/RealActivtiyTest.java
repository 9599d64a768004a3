/*
 * Tests the home screen, RealActivtiy, which has six entries, each with a label as its last child.
 * With all four permissions in PERMISSIONS granted, backup, restore, share and scan open their
 * screens. With none granted, settings and how-to still open, while backup and share request the
 * permissions still missing instead of opening anything. The open helper taps an entry, takes the
 * intent it started, builds that screen and checks it stays up.
 */
package com.zentarel.backup.restore.all.data.contactbackup.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentarel.backup.restore.all.data.contactbackup.R;
import com.zentarel.backup.restore.all.data.contactbackup.restorecontact_options.RestoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RealActivtiyTest {

    /**
     * Order matters: the tests compare it with the requested permission array element by element.
     * RestoreContactsActivityTest reuses it.
     */
    public static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
            Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};

    /**
     * The screen that a tap opens, started to check that it comes up; null when it opens none (a
     * permission request is no screen).
     */
    private static String open(RealActivtiy home, int id) throws Exception {
        home.findViewById(id).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        // A permission request starts either no intent or one with no component, so both count as
        // "no screen".
        if (started == null || started.getComponent() == null) {
            return null;
        }
        // asSubclass throws if the started class is not an Activity, failing the test.
        Class<? extends Activity> screen = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
        // Building the screen and checking it is not finishing shows it comes up with the intent
        // it was given.
        assertFalse(Robolectric.buildActivity(screen, started).setup().get().isFinishing());
        return screen.getName();
    }

    @Test
    public void homeShowsSixEntriesThatOpenTheirScreensWithThePermissions() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        RealActivtiy home = Robolectric.buildActivity(RealActivtiy.class).setup().get();

        int[] entries = {R.id.iv_backup, R.id.iv_restore, R.id.iv_sharecontact, R.id.iv_qr, R.id.lnSetting, R.id.howto};
        for (int id : entries) {
            ViewGroup entry = home.findViewById(id);
            assertTrue(entry.isShown());
            // Each entry's last child is its label, which must not be empty.
            assertTrue(((TextView) entry.getChildAt(entry.getChildCount() - 1)).getText().length() > 0);
        }
        assertEquals(BackupActivity.class.getName(), open(home, R.id.iv_backup));
        assertEquals(RestoreActivity.class.getName(), open(home, R.id.iv_restore));
        assertEquals(ShareContactScreen.class.getName(), open(home, R.id.iv_sharecontact));
        assertEquals(ScanActivity.class.getName(), open(home, R.id.iv_qr));
    }

    @Test
    public void withoutPermissionsOnlySettingsAndHowToOpenAndBackupAsksForTheMissingFour() throws Exception {
        // No permissions are granted in this test.
        RealActivtiy home = Robolectric.buildActivity(RealActivtiy.class).setup().get();

        // Backup opens nothing and asks for all four permissions, in PERMISSIONS order.
        assertNull(open(home, R.id.iv_backup));
        assertArrayEquals(PERMISSIONS, shadowOf(home).getLastRequestedPermission().requestedPermissions);
        assertEquals(SettingScreen.class.getName(), open(home, R.id.lnSetting));
        assertEquals(HowTo_Activity.class.getName(), open(home, R.id.howto));

        // With CAMERA granted, share asks only for the other three, still in the same order.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertNull(open(home, R.id.iv_sharecontact));
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS}, shadowOf(home).getLastRequestedPermission().requestedPermissions);
    }
}
