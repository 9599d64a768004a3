/*
 * Sends one VCF file from one phone to another over Wi-Fi Direct, and the receiving side hands the
 * saved file to the contact restore screen. The discover button fills the peer list through
 * P2pReceiver, and a tap on a peer connects with a group-owner intent chosen from "type".
 * Connection changes go to ConnectionListener, which starts at most one transfer task, kept in
 * transfer. ReceiveTask accepts one client on a ServerSocket, while SendTask connects to the group
 * owner's address. Both stream bytes through copy.
 */
package com.zentarel.backup.restore.all.data.contactbackup.wifidirect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zentarel.backup.restore.all.data.contactbackup.R;
import com.zentarel.backup.restore.all.data.contactbackup.activity.RestoreContactsActivity;
import com.zentarel.backup.restore.all.data.contactbackup.utils.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Direct share over Wi-Fi Direct: "type" is "send" (with the file at "path") or "receive". The
 * sender asks not to be group owner, so the receiver is: once connected the receiver listens on
 * PORT and the sender connects to the group owner's address from the connection info.
 */
public class WiFiDirectActivity extends AppCompatActivity {

    private static final String TAG = "WiFiDirect";
    /**
     * Both sides must use the same port: the receiver binds it and the sender connects to it.
     */
    static final int PORT = 8988;

    TextView status_text;
    Button atn_direct_discover;
    ListView listView;

    WifiP2pManager manager;
    WifiP2pManager.Channel channel;
    private P2pReceiver receiver;
    /**
     * Cleared and refilled on every peers broadcast, so a list position matches the row tapped in
     * PeerClickListener.
     */
    private ArrayList<WifiP2pDevice> peers = new ArrayList<>();
    private PeerAdapter adapter;
    /**
     * Stays null until a group forms. Once set, it blocks a second task on later connection
     * broadcasts and stops peer updates from overwriting the transfer status.
     */
    private AsyncTask<Void, Void, String> transfer;
    /**
     * Kept so that onDestroy can close it; ReceiveTask also closes it after its one client.
     */
    private ServerSocket listening;
    private String type, path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wi_fi_direct);
        status_text = findViewById(R.id.status_text);
        atn_direct_discover = findViewById(R.id.atn_direct_discover);
        listView = findViewById(R.id.listView);

        // Only two values are compared. "send" picks the low group-owner intent, "receive" picks
        // listening, and path is read only on the sending side.
        type = getIntent().getStringExtra("type");
        path = getIntent().getStringExtra("path");

        manager = (WifiP2pManager) getSystemService(Context.WIFI_P2P_SERVICE);
        // The main looper makes the listener callbacks below run on the UI thread, where they may
        // set status_text.
        channel = manager.initialize(this, getMainLooper(), null);
        receiver = new P2pReceiver();

        adapter = new PeerAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new PeerClickListener());
        atn_direct_discover.setOnClickListener(new DiscoverClickListener());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while the screen is visible and paired with unregisterReceiver in
        // onPause; broadcasts sent while paused are not delivered here.
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        filter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    /** Closing the listening socket ends the receive task's accept() and frees the port. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (listening != null)
                listening.close();
        } catch (IOException e) {
            Log.e(TAG, "close: " + e.getMessage());
        }
    }

    class DiscoverClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            status_text.setText("Discovering peers...");
            // Peers arrive later as WIFI_P2P_PEERS_CHANGED_ACTION broadcasts. onSuccess only means
            // the scan started, so it has nothing to do.
            manager.discoverPeers(channel, new WifiP2pManager.ActionListener() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure(int reason) {
                    status_text.setText("Discovery failed (" + reason + ")");
                }
            });
        }
    }

    class PeerClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            WifiP2pDevice device = peers.get(position);
            WifiP2pConfig config = new WifiP2pConfig();
            config.deviceAddress = device.deviceAddress;
            // The receiver must be group owner, as it is the one that listens.
            config.groupOwnerIntent = "send".equals(type) ? 0 : 15;
            status_text.setText("Connecting to " + device.deviceName + "...");
            // Success here only means the request went out. The formed group is reported later by
            // a connection-changed broadcast, which leads to ConnectionListener.
            manager.connect(channel, config, new WifiP2pManager.ActionListener() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure(int reason) {
                    status_text.setText("Connection failed (" + reason + ")");
                }
            });
        }
    }

    class P2pReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(intent.getAction())) {
                WifiP2pDeviceList list = intent.getParcelableExtra(WifiP2pManager.EXTRA_P2P_DEVICE_LIST);
                peers.clear();
                // The extra holds the full current list, so clearing first drops the peers that
                // have gone away.
                peers.addAll(list.getDeviceList());
                adapter.notifyDataSetChanged();
                if (transfer == null)
                    status_text.setText(peers.isEmpty() ? "No peer found" : "Tap a device to connect");
            } else {
                // The only other action in the filter is the connection change; its details arrive
                // asynchronously at ConnectionListener.
                manager.requestConnectionInfo(channel, new ConnectionListener());
            }
        }
    }

    class ConnectionListener implements WifiP2pManager.ConnectionInfoListener {
        @Override
        public void onConnectionInfoAvailable(WifiP2pInfo info) {
            // Connection broadcasts also come on a disconnect and can repeat after a group forms.
            // Only the first one with a formed group starts a task.
            if (!info.groupFormed || transfer != null)
                return;
            if ("receive".equals(type)) {
                try {
                    // Listening starts at once, before a sender can try to connect.
                    listening = new ServerSocket(PORT);
                    transfer = new ReceiveTask(listening).execute();
                    status_text.setText("Connected: waiting for contacts...");
                } catch (IOException e) {
                    status_text.setText("Could not listen: " + e.getMessage());
                }
            } else {
                status_text.setText("Connected");
                // The task sends to the group owner, which the intents set in PeerClickListener
                // steer toward the receiving device.
                transfer = new SendTask(info.groupOwnerAddress).execute();
            }
        }
    }

    class ReceiveTask extends AsyncTask<Void, Void, String> {
        private ServerSocket serverSocket;

        ReceiveTask(ServerSocket serverSocket) {
            this.serverSocket = serverSocket;
        }

        @Override
        protected String doInBackground(Void... voids) {
            File dir = new File(getExternalFilesDir(null).getPath() + File.separator
                    + Constants.STORAGE_FOLDER_NAME + File.separator + "VCF files");
            dir.mkdirs();
            // The file is named to the second: "Received_", then year, month, day, hour, minute
            // and second joined by underscores, then ".vcf".
            File file = new File(dir, "Received_" + new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date()) + ".vcf");
            // accept() blocks this background thread until the sender connects. Closing the server
            // socket in onDestroy makes it throw, so the task ends in the catch and returns null.
            try (ServerSocket server = serverSocket; Socket client = server.accept();
                 OutputStream out = new FileOutputStream(file)) {
                // Reading ends only when the sender closes its socket, so the whole file is
                // written before the path is returned.
                copy(client.getInputStream(), out);
                return file.getPath();
            } catch (IOException e) {
                Log.e(TAG, "receive: " + e.getMessage());
                return null;
            }
        }

        @Override
        protected void onPostExecute(String received) {
            // A null result means the accept, the copy or the file write failed; the reason
            // appears only in the log.
            if (received == null) {
                status_text.setText("Receiving failed");
                return;
            }
            status_text.setText("Received " + new File(received).getName());
            Intent intent = new Intent(WiFiDirectActivity.this, RestoreContactsActivity.class);
            intent.putExtra("path", received);
            startActivity(intent);
        }
    }

    class SendTask extends AsyncTask<Void, Void, String> {
        private InetAddress host;

        SendTask(InetAddress host) {
            this.host = host;
        }

        @Override
        protected void onPreExecute() {
            status_text.setText("Sending contacts...");
        }

        /** The receiver may get its connection info a moment later: a refused connection is tried again. */
        @Override
        protected String doInBackground(Void... voids) {
            // The loop leaves only by a return: after a full copy, after the fifth failure, or on
            // an interrupted sleep. In the worst case that is five 5000 ms connect timeouts plus
            // four 500 ms pauses, about 27 seconds.
            for (int attempt = 1; ; attempt++) {
                // Each attempt opens a fresh socket and reopens the file, so every try sends from
                // the first byte. Closing the socket at the end of the block is what ends the
                // receiver's copy.
                try (Socket socket = new Socket(); InputStream in = new FileInputStream(path)) {
                    socket.connect(new InetSocketAddress(host, PORT), 5000);
                    copy(in, socket.getOutputStream());
                    return null;
                } catch (IOException e) {
                    Log.e(TAG, "send: " + e.getMessage());
                    if (attempt == 5) {
                        return e.getMessage();
                    }
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    return e.getMessage();
                }
            }
        }

        @Override
        protected void onPostExecute(String error) {
            // doInBackground returns null after a full copy and the failure's message otherwise.
            status_text.setText(error == null ? "Contacts sent" : "Sending failed: " + error);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Bytes move through a 1024-byte buffer until read returns -1 at end of stream. With full
        // reads, a 2500-byte file is written as 1024, 1024 and 452 bytes. Neither stream is closed
        // here; the callers close both.
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
    }

    class PeerAdapter extends ArrayAdapter<WifiP2pDevice> {
        PeerAdapter() {
            // The adapter is built over the same peers list rather than a copy, so P2pReceiver's
            // changes are what it shows.
            super(WiFiDirectActivity.this, R.layout.row_devices, peers);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = getLayoutInflater().inflate(R.layout.row_devices, parent, false);
            WifiP2pDevice device = getItem(position);
            ((TextView) convertView.findViewById(R.id.device_name)).setText(device.deviceName);
            ((TextView) convertView.findViewById(R.id.device_details)).setText(device.deviceAddress);
            return convertView;
        }
    }
}
