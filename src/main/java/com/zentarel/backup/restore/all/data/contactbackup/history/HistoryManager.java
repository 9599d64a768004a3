/*
 * Scan history stored in an SQLite table on the device. Each method opens its own DBHelper, does
 * one read or write and closes the database in a finally block. buildHistoryItems and
 * deleteHistoryItem sort by timestamp descending with _id as tie-break, so an item's number in the
 * built list is the number deleteHistoryItem removes.
 */
package com.zentarel.backup.restore.all.data.contactbackup.history;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.format.DateFormat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The scan history, kept in a database on the device so that it outlives the screen. Items are
 * numbered newest first, as the history list shows them.
 */
public final class HistoryManager {

    private static final String TABLE = "history";
    /**
     * Reads use these positions: 0 for _id, 1 for text, 2 for format and 3 for timestamp.
     */
    private static final String[] COLUMNS = {"_id", "text", "format", "timestamp"};

    /**
     * Used only as the context for opening the database.
     */
    private final Activity activity;

    public HistoryManager(Activity activity) {
        this.activity = activity;
    }

    public boolean hasHistoryItems() {
        SQLiteDatabase db = new DBHelper(activity).getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery("SELECT COUNT(1) FROM " + TABLE, null);
            // COUNT always returns exactly one row, so moving to it cannot fail on an empty table;
            // the count is then 0.
            cursor.moveToFirst();
            boolean hasItems = cursor.getInt(0) > 0;
            cursor.close();
            return hasItems;
        } finally {
            db.close();
        }
    }

    public List<HistoryItem> buildHistoryItems() {
        List<HistoryItem> items = new ArrayList<HistoryItem>();
        SQLiteDatabase db = new DBHelper(activity).getReadableDatabase();
        try {
            // Newest first, with the higher _id first when two scans share a millisecond.
            // deleteHistoryItem must keep this exact order.
            Cursor cursor = db.query(TABLE, COLUMNS, null, null, null, null, "timestamp DESC, _id DESC");
            while (cursor.moveToNext()) {
                long timestamp = cursor.getLong(3);
                // The result is rebuilt from text, format and time only; raw bytes and result
                // points are not stored.
                Result result = new Result(cursor.getString(1), null, null,
                        BarcodeFormat.valueOf(cursor.getString(2)), timestamp);
                // The list line shows the scan time to the minute as the main text and the format
                // name as details.
                String date = DateFormat.format("yyyy-MM-dd HH:mm", new Date(timestamp)).toString();
                items.add(new HistoryItem(result, date, cursor.getString(2)));
            }
            cursor.close();
        } finally {
            db.close();
        }
        return items;
    }

    public void addHistoryItem(Result result) {
        ContentValues values = new ContentValues();
        values.put("text", result.getText());
        values.put("format", result.getBarcodeFormat().toString());
        // Milliseconds since the epoch, the same value buildHistoryItems passes to Date and sorts
        // on.
        values.put("timestamp", System.currentTimeMillis());
        SQLiteDatabase db = new DBHelper(activity).getWritableDatabase();
        try {
            db.insert(TABLE, null, values);
        } finally {
            db.close();
        }
    }

    public void deleteHistoryItem(int number) {
        SQLiteDatabase db = new DBHelper(activity).getWritableDatabase();
        try {
            Cursor cursor = db.query(TABLE, COLUMNS, null, null, null, null, "timestamp DESC, _id DESC");
            // A number past the end, or negative, fails the move, and nothing is deleted.
            if (cursor.moveToPosition(number)) {
                db.delete(TABLE, "_id = ?", new String[]{cursor.getString(0)});
            }
            cursor.close();
        } finally {
            db.close();
        }
    }

    public void clearHistory() {
        SQLiteDatabase db = new DBHelper(activity).getWritableDatabase();
        try {
            db.delete(TABLE, null, null);
        } finally {
            db.close();
        }
    }

    private static final class DBHelper extends SQLiteOpenHelper {

        DBHelper(Context context) {
            // Version 1 with an empty onUpgrade: the table is created once and never migrated.
            super(context, "scan_history.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // _id as INTEGER PRIMARY KEY is filled in automatically by SQLite on insert, which is
            // why addHistoryItem never sets it.
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY, text TEXT, format TEXT, timestamp INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
