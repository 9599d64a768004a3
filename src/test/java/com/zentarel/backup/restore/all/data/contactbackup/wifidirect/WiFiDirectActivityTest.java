/*
 * Runs a Wi-Fi Direct transfer between two WiFiDirectActivity instances in one JVM: a sender
 * launched from the contact list with a vcf path, and a receiver launched from the share screen.
 * The Radio shadow and the helpers play the radio. peersFound and connected set what the P2P
 * manager reports, and broadcast delivers the matching system broadcast and runs the main looper.
 * Once a group is reported formed, the owner listens and the other side sends to the owner's
 * address, here loopback, so the bytes cross real sockets. The tests check status lines, the
 * received file and its restore, failure without a listener, and that a destroyed receiver frees
 * its port and the task queue.
 */
package com.zentarel.backup.restore.all.data.contactbackup.wifidirect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.AsyncTask;
import android.widget.ListView;
import android.widget.TextView;

import com.zentarel.backup.restore.all.data.contactbackup.R;
import com.zentarel.backup.restore.all.data.contactbackup.TestContacts;
import com.zentarel.backup.restore.all.data.contactbackup.activity.BackupActivity;
import com.zentarel.backup.restore.all.data.contactbackup.activity.RestoreActivityWithCircularProgress;
import com.zentarel.backup.restore.all.data.contactbackup.activity.RestoreContactsActivity;
import com.zentarel.backup.restore.all.data.contactbackup.activity.ShareContactScreen;
import com.zentarel.backup.restore.all.data.contactbackup.contacts.ContactListActivity;
import com.zentarel.backup.restore.all.data.contactbackup.contacts.ContactListActivityTest;
import com.zentarel.backup.restore.all.data.contactbackup.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWifiP2pManager;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import ezvcard.Ezvcard;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WiFiDirectActivityTest.Radio.class)
public class WiFiDirectActivityTest {

    /** Robolectric's Wi-Fi P2P radio, which also starts a discovery and keeps the last connect's config. */
    @Implements(WifiP2pManager.class)
    public static class Radio extends ShadowWifiP2pManager {
        /**
         * Static, so every manager shadow writes the same slot; it is read right after the connect
         * under test.
         */
        static WifiP2pConfig config;

        @Implementation
        protected void discoverPeers(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
            // Succeeds at once; the peers themselves arrive only through the broadcast that
            // peersFound sends.
            listener.onSuccess();
        }

        @Override
        @Implementation
        protected void connect(WifiP2pManager.Channel channel, WifiP2pConfig config, WifiP2pManager.ActionListener listener) {
            Radio.config = config;
            // Records the config before delegating, so the base shadow still drives the listener.
            super.connect(channel, config, listener);
        }
    }

    private static void broadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Sending only queues delivery; idling the main looper runs the registered receivers
        // before this returns.
        ShadowLooper.idleMainLooper();
    }

    private static void peersFound(WifiP2pDevice... devices) {
        Intent intent = new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        // With no devices the extra is an empty list, which the status line shows as No peer
        // found.
        intent.putExtra(WifiP2pManager.EXTRA_P2P_DEVICE_LIST, new WifiP2pDeviceList(new ArrayList<>(Arrays.asList(devices))));
        broadcast(intent);
    }

    /** The group has formed: this activity's connection info, the group owner on this machine's loopback address. */
    private static void connected(WiFiDirectActivity activity, boolean owner) {
        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = true;
        info.isGroupOwner = owner;
        // Both phones share this machine, so the owner address is loopback and the receiver's
        // listening socket and the sender's connection meet here. The info is set on the shadow of
        // the activity's own manager for its channel, and these tests follow it with a
        // connection-changed broadcast so the activity picks it up.
        info.groupOwnerAddress = InetAddress.getLoopbackAddress();
        ((ShadowWifiP2pManager) Shadow.extract(activity.manager)).setConnectionInfo(activity.channel, info);
    }

    private static String status(WiFiDirectActivity activity) {
        return activity.status_text.getText().toString();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 1000 times, 10 ms apart (about 10 seconds), idling the main looper so
        // results posted by background threads reach the screen. On timeout it returns quietly and
        // the assertions after it fail.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void chosenContactsReachTheReceiverAndAreRestoredIntoItsAddressBook() throws Exception {
        // The sender's phone: share > send, Ann and Bob ticked, Direct > YES.
        TestContacts.register();
        TestContacts.add("Ann", "111");
        TestContacts.add("Bob", "222");
        TestContacts.add("Cara", "333");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ContactListActivity list = ContactListActivityTest.open();
        ContactListActivityTest.tap(list, "Ann");
        ContactListActivityTest.tap(list, "Bob");
        list.findViewById(R.id.imgDirect).performClick();
        // Confirms the Direct dialog with buttonShare; runTasks completes the queued work so the
        // file exists before the started intent is read.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonShare).performClick();
        TestContacts.runTasks();
        Intent toSend = shadowOf(list).getNextStartedActivity();
        WiFiDirectActivity sender = Robolectric.buildActivity(WiFiDirectActivity.class, toSend).setup().get();

        // The receiving phone, with its own empty address book: share > receive.
        TestContacts.register();
        // Built after the second register, so the restore below writes into that fresh, empty
        // address book.
        ShareContactScreen share = Robolectric.buildActivity(ShareContactScreen.class).setup().get();
        share.findViewById(R.id.txtReceive).performClick();
        WiFiDirectActivity receiver = Robolectric.buildActivity(WiFiDirectActivity.class,
                shadowOf(share).getNextStartedActivity()).setup().get();

        sender.findViewById(R.id.atn_direct_discover).performClick();
        assertEquals("Discovering peers...", status(sender));
        WifiP2pDevice phone = new WifiP2pDevice();
        phone.deviceName = "Receiving phone";
        phone.deviceAddress = "02:00:00:00:00:01";
        peersFound(phone);
        ListView peers = sender.findViewById(R.id.listView);
        shadowOf(peers).populateItems();
        assertEquals("Receiving phone", ((TextView) peers.getChildAt(0).findViewById(R.id.device_name)).getText().toString());
        shadowOf(peers).performItemClick(0);
        // Tapping the peer connects to its address with groupOwnerIntent 0, the lowest of the 0 to
        // 15 range, which fits with the receiver being made owner below.
        assertEquals("02:00:00:00:00:01", Radio.config.deviceAddress);
        assertEquals(0, Radio.config.groupOwnerIntent);

        // Each phone's socket work runs on a thread of its own, as on two devices.
        ShadowPausedAsyncTask.overrideExecutor(r -> new Thread(r).start());
        // The receiver is owner, so it listens and the sender connects to it; one
        // connection-changed broadcast reaches both activities.
        connected(sender, false);
        connected(receiver, true);
        broadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION));
        // Waits for both ends: the receiver's status must become Received plus the file name, and
        // the sender's must become Contacts sent.
        waitFor(() -> status(receiver).startsWith("Received") && status(sender).equals("Contacts sent"));
        assertEquals("Contacts sent", status(sender));

        Intent restore = shadowOf(receiver).getNextStartedActivity();
        File received = new File(restore.getStringExtra("path"));
        assertEquals("Received " + received.getName(), status(receiver));
        // The file lands in Contact BackUp/VCF files under the app's external files directory, and
        // the restore intent carries its path under the extra named path.
        assertEquals(new File(receiver.getExternalFilesDir(null), "Contact BackUp/VCF files"), received.getParentFile());
        assertArrayEquals(Files.readAllBytes(new File(toSend.getStringExtra("path")).toPath()), Files.readAllBytes(received.toPath()));

        Robolectric.buildActivity(RestoreContactsActivity.class, restore).setup();
        // The restore completes in the background; the wait ends once the receiver's address book
        // has two distinct names.
        waitFor(() -> Utils.getUniqueNameList(receiver, "").size() == 2);
        List<String> book = new ArrayList<>();
        for (String[] contact : Utils.getUniqueNameList(receiver, "")) {
            // Index 1 of each row is printed as the name and index 2 goes to phoneNumbers, whose
            // value prints as [111] for Ann.
            book.add(contact[1] + " " + Utils.phoneNumbers(receiver, contact[2]));
        }
        assertEquals(Arrays.asList("Ann [111]", "Bob [222]"), book);
    }

    @Test
    public void noPeerAndAReceiverThatIsNotListeningShowOnTheStatusLine() throws Exception {
        TestContacts.register();
        File file = File.createTempFile("ContactsNew", ".vcf");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WiFiDirectActivity.class)
                .putExtra("type", "send").putExtra("path", file.getPath());
        WiFiDirectActivity sender = Robolectric.buildActivity(WiFiDirectActivity.class, intent).setup().get();

        sender.findViewById(R.id.atn_direct_discover).performClick();
        peersFound();
        assertEquals("No peer found", status(sender));

        connected(sender, false);
        broadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION));
        TestContacts.runTasks();
        // No one listens on the loopback port, so the connect is refused and the status shows
        // Sending failed: followed by the socket error text.
        assertEquals("Sending failed: Connection refused", status(sender));
    }

    /** Home > share > receive, until the group has formed and the screen listens. */
    private static ActivityController<WiFiDirectActivity> receiving() {
        ShareContactScreen share = Robolectric.buildActivity(ShareContactScreen.class).setup().get();
        share.findViewById(R.id.txtReceive).performClick();
        ActivityController<WiFiDirectActivity> screen = Robolectric.buildActivity(WiFiDirectActivity.class,
                shadowOf(share).getNextStartedActivity()).setup();
        connected(screen.get(), true);
        broadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION));
        // As owner the screen listens; this status is how the helper confirms it is ready.
        assertEquals("Connected: waiting for contacts...", status(screen.get()));
        return screen;
    }

    @Test
    public void leavingTheReceivingScreenFreesItsPortAndTheAppsOtherTasks() throws Exception {
        TestContacts.register();
        TestContacts.add("Ann", "111");
        // The app's tasks run as on a phone: one after another, on a background thread.
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.SERIAL_EXECUTOR);
        // Destroying must end the listening task, because on the serial executor a task still
        // waiting would hold up every later task, including the backup below.
        receiving().pause().stop().destroy();

        BackupActivity backup = Robolectric.buildActivity(BackupActivity.class).setup().get();
        backup.findViewById(R.id.email).performClick();
        RestoreActivityWithCircularProgress progress = Robolectric.buildActivity(RestoreActivityWithCircularProgress.class,
                shadowOf(backup).getNextStartedActivity()).setup().get();
        // The progress screen starts its next activity once its backup has run, which needs the
        // serial queue to have moved past the receiver's task.
        waitFor(() -> shadowOf(progress).peekNextStartedActivity() != null);
        // The email backup is written to Contact BackUp/Emai_Back_up.vcf in external files and
        // holds Ann.
        File file = new File(progress.getExternalFilesDir(null), "Contact BackUp/Emai_Back_up.vcf");
        assertEquals("Ann", Ezvcard.parse(file).first().getFormattedName().getValue());

        // A second receiver must reach the waiting status again, which needs the port the first
        // one held to be free.
        receiving().pause().stop().destroy();
    }
}
