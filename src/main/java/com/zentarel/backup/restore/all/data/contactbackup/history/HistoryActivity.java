/*
 * Lists earlier scan results held by HistoryManager and lets the user pick one to return or
 * delete. Each resume rebuilds the adapter from HistoryManager.buildHistoryItems() and puts the
 * entry count in the title; an empty history is shown as a single placeholder row. A tap on a real
 * row returns its list position as the result and closes the activity. A context-menu choice
 * deletes by that same position and then reloads, so row positions must match the manager's item
 * order.
 */
package com.zentarel.backup.restore.all.data.contactbackup.history;

import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zentarel.backup.restore.all.data.contactbackup.R;
import com.zentarel.backup.restore.all.data.contactbackup.activity.ScanActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.zxing.Result;

import java.util.List;

/**
 * An Activity to show the user what prior barcodes have been scanned in this
 * application's history log.
 */
public final class HistoryActivity extends ListActivity {

    private static final String TAG = "HistoryActivity";

    private   HistoryManager  historyManager;
    private ArrayAdapter<HistoryItem> adapter;
    /**
     * Saved once in onCreate so that each reload appends " (n)" to the base title rather than to a
     * title that already has a count.
     */
    private   CharSequence    originalTitle;

    private FirebaseAnalytics mFirebaseAnalytics;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        historyManager = new HistoryManager(this);
        adapter = new HistoryItemAdapter(this);
        setListAdapter(adapter);
        // Without this registration, a long press on a row would not reach onCreateContextMenu.
        registerForContextMenu(getListView());
        originalTitle = getTitle();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Logs one analytics event per onCreate with an empty parameter bundle, so recreating the
        // activity logs it again.
        recordHistoryView();
    }
    private void recordHistoryView(){
        Bundle bundle=new Bundle();
        mFirebaseAnalytics.logEvent("QR Read_History",bundle);
    }
    @Override
    public void onResume() {
        super.onResume();
        try {
            // Reloading on every resume picks up history changes made while the activity was
            // paused; a failure is only printed, and the list keeps its previous rows.
            reloadHistoryItems();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void reloadHistoryItems() throws Throwable {
        List<HistoryItem> items = historyManager.buildHistoryItems();
        // Clearing first keeps repeated reloads from adding duplicate rows.
        adapter.clear();
        for (HistoryItem item : items) {

            adapter.add(item);
        }
        // The count is taken before the placeholder is added, so an empty history shows " (0)"
        // rather than " (1)".
        setTitle(originalTitle + " (" + adapter.getCount() + ')');
        if (adapter.isEmpty()) {

            // The placeholder has a null result, so the adapter draws the empty-history text for
            // it, and the click and menu handlers treat it as a non-entry.
            adapter.add(new HistoryItem(null, null, null));
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        HistoryItem item = adapter.getItem(position);
        Result result = item.getResult();
        // A tap on the placeholder row does nothing.
        if (result != null) {

            Intent returnIntent = new Intent(this, ScanActivity.class);
            // The caller gets only the row index, which matches the manager's item order because
            // the adapter is filled in that order.
            returnIntent.putExtra("ITEM_NUMBER", position);

            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position;
        if (position >= adapter.getCount() || adapter.getItem(position).getResult() != null) {

            // The menu item's id is the row position, and onContextItemSelected passes it as the
            // index to delete.
            menu.add(Menu.NONE, position, position, R.string.history_clear_one_history_text);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        try {
            historyManager.deleteHistoryItem(item.getItemId());
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Runs even if the delete failed, so the list and title reflect whatever the manager now
        // holds.
        try {
            reloadHistoryItems();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return true;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        historyManager.hasHistoryItems();
        return super.onCreateOptionsMenu(menu);
    }

    class ClearHistoryClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            try {
                historyManager.clearHistory();
            } catch (Throwable e) {
                e.printStackTrace();
            }

            dialogInterface.dismiss();
            // Closes the activity even if clearing threw.
            finish();
        }
    }

}
