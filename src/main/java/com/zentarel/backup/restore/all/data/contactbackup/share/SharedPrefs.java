/*
 * Reads and writes String and int settings in one private preferences file, returning "" and 0 for
 * keys that were never saved.
 */
package com.zentarel.backup.restore.all.data.contactbackup.share;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings: a String reads "" and an int reads 0 until it is saved.
 */
public class SharedPrefs {

    private static final String PREFS_NAME = "contact_backup_prefs";

    /**
     * Each call looks the file up by name, and MODE_PRIVATE keeps it to this app.
     */
    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return get(context).getString(key, "");
    }

    public static int getInt(Context context, String key) {
        return get(context).getInt(key, 0);
    }

    /**
     * apply() updates the in-memory values at once and writes to disk in the background, so a read
     * right after a save sees the new value.
     */
    public static void save(Context context, String key, String value) {
        get(context).edit().putString(key, value).apply();
    }

    public static void save(Context context, String key, int value) {
        get(context).edit().putInt(key, value).apply();
    }
}
