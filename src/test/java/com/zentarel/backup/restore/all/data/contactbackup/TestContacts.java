package com.zentarel.backup.restore.all.data.contactbackup;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import host.contacts.ContactsProviderStandIn;

/**
 * For the tests: an empty address book (the contacts stand-in), contacts put into it as a phone
 * holds them, and the app's AsyncTasks queued and run to their end on demand.
 */
public final class TestContacts {

    private static final List<Runnable> TASKS = new ArrayList<Runnable>();

    /**
     * Also empties FileProvider's static cache of roots, which would otherwise point at an earlier
     * test's files folder.
     */
    public static Context register() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
        TASKS.clear();
        ShadowPausedAsyncTask.overrideExecutor(TASKS::add);
        return RuntimeEnvironment.getApplication();
    }

    /** Adds a contact with this name and these mobile numbers; returns its raw contact id. */
    public static long add(String name, String... phones) throws Exception {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).build());
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.DISPLAY_NAME, name).build());
        for (String phone : phones) {
            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                    .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                    .withValue(Phone.NUMBER, phone).withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
        }
        Uri rawContact = RuntimeEnvironment.getApplication().getContentResolver()
                .applyBatch(ContactsContract.AUTHORITY, ops)[0].uri;
        return Long.parseLong(rawContact.getLastPathSegment());
    }

    /** Adds a data row of this mimetype to a contact: column names and values in turn. */
    public static void addRow(long rawContactId, String mimetype, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, rawContactId);
        values.put(Data.MIMETYPE, mimetype);
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            Object value = columnsAndValues[i + 1];
            if (value instanceof byte[]) {
                values.put((String) columnsAndValues[i], (byte[]) value);
            } else {
                values.put((String) columnsAndValues[i], value == null ? null : value.toString());
            }
        }
        RuntimeEnvironment.getApplication().getContentResolver().insert(Data.CONTENT_URI, values);
    }

    /** Runs the queued background work and the main looper until both are done. */
    public static void runTasks() {
        ShadowLooper.idleMainLooper();
        while (!TASKS.isEmpty()) {
            TASKS.remove(0).run();
            ShadowLooper.idleMainLooper();
        }
    }
}
