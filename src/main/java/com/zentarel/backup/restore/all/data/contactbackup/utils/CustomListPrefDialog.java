/*
 * A multi-choice list preference whose checked states live as separate boolean preferences, one
 * per name in the advanced_backup string array, matched to entries by index. Setting the entries
 * or the value, and preparing the dialog, each rebuild the checked array from those booleans. The
 * dialog listener flips that array as the user taps, and a positive close writes each boolean back
 * and stores the checked entry values, joined with "|", as the value. The field array needs at
 * least as many names as there are entry values.
 */
package com.zentarel.backup.restore.all.data.contactbackup.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import com.zentarel.backup.restore.all.data.contactbackup.R;

import java.util.ArrayList;

public class CustomListPrefDialog extends ListPreference {

    private SharedPreferences prefs;
    private static final String SEP = "|";

    private boolean[] checkedEntryIndexes;
    String[] fields;


    public CustomListPrefDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        fields = context.getResources().getStringArray(R.array.advanced_backup);
    }

    public CustomListPrefDialog(Context context) {
        this(context, null);
    }


    /**
     * An empty string gives a zero-length array rather than split's one empty element. The pipe is
     * escaped because split takes a regex, so "a|b" gives ["a", "b"].
     */
    public static String[] fromPersistedPreferenceValue(String persistedPreferenceValue) {
        if (persistedPreferenceValue.equals("")) return new String[0];
        return persistedPreferenceValue.split("\\|");
    }

    /**
     * Puts SEP between items with none trailing, so ("a", "b", "c") gives "a|b|c" and no arguments
     * give "".
     */
    public static String toPersistedPreferenceValue(CharSequence... entryValues) {
        StringBuilder encodedEntryValues = new StringBuilder();
        for (int i = 0; i < entryValues.length; ++i) {
            encodedEntryValues.append(entryValues[i]);
            if (i < entryValues.length - 1) encodedEntryValues.append(SEP);
        }
        return encodedEntryValues.toString();
    }

    /**
     * Returns the display labels of the checked entries, in order. It relies on
     * checkedEntryIndexes being at least as long as the entries.
     */
    public CharSequence[] getCheckedEntries() {
        CharSequence[] entries = getEntries();
        ArrayList<CharSequence> checkEntries = new ArrayList<CharSequence>();
        for (int i = 0; i < entries.length; ++i) {
            if (checkedEntryIndexes[i]) {
                checkEntries.add(entries[i]);
            }
        }
        return checkEntries.toArray(new String[checkEntries.size()]);
    }

    @Override
    public void setEntries(CharSequence[] entries) {
        super.setEntries(entries);
        updateCheckedEntryIndexes();
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);
        updateCheckedEntryIndexes();
    }

    @Override
    public void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        updateCheckedEntryIndexes();
        builder.setMultiChoiceItems(getEntries(), checkedEntryIndexes, new CheckedEntryListener());
    }

    /**
     * Each field's boolean is committed on its own before the joined value reaches
     * callChangeListener, so those booleans stay written even if the listener rejects the new
     * value.
     */
    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            CharSequence[] entryValues = getEntryValues();
            ArrayList<CharSequence> newPersistedPreference = new ArrayList<CharSequence>();
            for (int i = 0; i < entryValues.length; ++i) {
                // Store each entry's checked state under its field key.
                if (checkedEntryIndexes[i]) {
                    newPersistedPreference.add(entryValues[i]);

                    System.out.println("put true");
                    prefs.edit().putBoolean(fields[i], true).commit();
                } else {
                    System.out.println("put false");
                    prefs.edit().putBoolean(fields[i], false).commit();
                }
            }

            String newPersistedPreferenceString = CustomListPrefDialog.toPersistedPreferenceValue(newPersistedPreference
                    .toArray(new CharSequence[newPersistedPreference.size()]));
            if (callChangeListener(newPersistedPreferenceString)) {
                setValue(newPersistedPreferenceString);
            }
        }
    }

    /**
     * Rebuilds the array from the per-field booleans rather than from the stored joined value. A
     * field that was never saved defaults to true and shows as checked.
     */
    private void updateCheckedEntryIndexes() {
        CharSequence[] entryValues = getEntryValues();
        checkedEntryIndexes = new boolean[entryValues.length];
        getValue();
        for (int i = 0; i < entryValues.length; ++i) {
            checkedEntryIndexes[i] = prefs.getBoolean(fields[i], true);
        }
    }

    /**
     * Changes only the in-memory array that was handed to the builder; nothing is saved until
     * onDialogClosed gets a positive result.
     */
    class CheckedEntryListener implements DialogInterface.OnMultiChoiceClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
            checkedEntryIndexes[which] = isChecked;
        }
    }
}
