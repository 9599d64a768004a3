/*
 * Address-book look-ups used while restoring. isExistsinContacts and isNameExists query by exact
 * display name, isExistsinContacts also by number, and updateContact replaces a contact's phone
 * rows in one batch. All three close their cursors before returning.
 */
package com.zentarel.backup.restore.all.data.contactbackup.contactrestore;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.util.Log;

import java.util.ArrayList;

/**
 * Look-ups and the replace step of a restore, by name and number.
 */
public class ContactOp {

    /**
     * True when a contact of exactly this name has exactly this number.
     */
    public static boolean isExistsinContacts(Context context, String number, String name) {
        // Both comparisons are exact string equality. A number stored with different spacing or
        // prefix counts as a different number.
        Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI, new String[]{Phone._ID},
                Phone.DISPLAY_NAME + " = ? AND " + Phone.NUMBER + " = ?", new String[]{name, number}, null);
        // A null cursor is treated as no match.
        if (cursor == null) {
            return false;
        }
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    /**
     * The id of a contact of exactly this name, or -1 when there is none.
     */
    public static int isNameExists(Context context, String name) {
        Cursor cursor = context.getContentResolver().query(Contacts.CONTENT_URI, new String[]{Contacts._ID},
                Contacts.DISPLAY_NAME + " = ?", new String[]{name}, null);
        // -1 is the not-found result. When several contacts share the name, only the first row's
        // id is returned.
        int id = -1;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                id = cursor.getInt(0);
            }
            cursor.close();
        }
        return id;
    }

    /**
     * Replaces the numbers of contact id with this number.
     */
    public static void updateContact(Context context, String name, String number, String id) {
        Cursor cursor = context.getContentResolver().query(Data.CONTENT_URI,
                new String[]{Data._ID, Data.RAW_CONTACT_ID, Data.MIMETYPE},
                Data.CONTACT_ID + " = ?", new String[]{id}, null);
        // A contact with no data rows is left unchanged, and the new number is not added either.
        if (cursor == null || !cursor.moveToFirst()) {
            return;
        }
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // The new phone row is attached to the raw contact of the first data row, even when the
        // contact joins several raw contacts.
        long rawContactId = cursor.getLong(1);
        do {
            // Only phone rows are deleted; name, email and other rows stay. For example, a contact
            // with two numbers and an email gives two deletes and one insert.
            if (Phone.CONTENT_ITEM_TYPE.equals(cursor.getString(2))) {
                ops.add(ContentProviderOperation.newDelete(Data.CONTENT_URI)
                        .withSelection(Data._ID + " = ?", new String[]{cursor.getString(0)}).build());
            }
        } while (cursor.moveToNext());
        cursor.close();
        // The insert comes after the deletes in the same batch, so the contact ends with exactly
        // this one mobile number.
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValue(Data.RAW_CONTACT_ID, rawContactId)
                .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                .withValue(Phone.NUMBER, number)
                .withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
        try {
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (Exception e) {
            Log.e("ContactOp", "updateContact " + name + ": " + e);
        }
    }
}
