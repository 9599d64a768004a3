/*
 * Reads one contact's details out of the Android contacts provider, with one static helper per
 * kind of data. Each helper queries by the contact id string and turns rows into plain strings,
 * pairs or string arrays that callers can store. Phones, e-mails and postal addresses collect
 * every matching row, while the organisation, IM, note, website, relation and event helpers keep
 * only the first row. Only getPhoneNumbers reads the passed contact cursor, for its has-phone
 * flag; the others run their own queries and close that cursor before returning. Photos are loaded
 * through getPhoto and come back as JPEG bytes.
 */
package com.zentarel.backup.restore.all.data.contactbackup.utils;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Pair;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ContactUtils {

    /**
     * Looks up the photo by the id parsed as a base-10 long, so a non-numeric id throws
     * NumberFormatException. It returns null when getPhoto finds no decodable photo; otherwise it
     * re-encodes the decoded bitmap as JPEG at quality 100. The resolver and cursor parameters are
     * not used.
     */
    @SuppressLint("Range")
    public static byte[] getContactPictureByte(Context context, ContentResolver contentResolver, Cursor cursor, String id) throws IOException {
        Bitmap bitmap = getPhoto(context, Long.parseLong(id, 10));
        if (bitmap == null)
            return null;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * Returns one (type label, number) pair per phone row of the contact, in the order the
     * provider returns them. The phone query only runs when the contact cursor's HAS_PHONE_NUMBER
     * value is above zero, so a flag of 0 yields an empty list without touching the phone table; c
     * must already sit on the contact's row.
     */
    public static ArrayList<Pair<String, String>> getPhoneNumbers(Context context, ContentResolver contentResolver, Cursor c,
                                                                  String id) {
        ArrayList<Pair<String, String>> phoneNumberList = new ArrayList<Pair<String, String>>();
        @SuppressLint("Range") 
		int hasPhone = Integer.parseInt(c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)));
        if (hasPhone > 0) { // Query phone details. If phones isn't empty iterate over it...
            Cursor phones = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
            if (phones != null && phones.getCount() > 0) {
                // A fresh query cursor sits before the first row, so moveToNext visits every row,
                // starting with the first.
                while (phones.moveToNext()) {
                    int type = phones
                            .getInt(phones
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                    String label = phones
                            .getString(phones
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));
                    String number = phones
                            .getString(phones
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    // getTypeLabel turns the numeric type into a localized name from the app
                    // resources and returns the stored label for the custom type, so a custom
                    // "Gym" phone keeps that text.
                    phoneNumberList.add(new Pair<String, String>(ContactsContract.CommonDataKinds.Phone
                            .getTypeLabel(context.getResources(), type, label).toString(), number));
                }
            }
            phones.close();
        }
        return phoneNumberList;
    }

    /**
     * Collects every e-mail row for the contact as a (type label, address) pair, with the address
     * taken from the DATA column; no rows gives an empty list.
     */
    public static ArrayList<Pair<String, String>> getEmails(Context context, ContentResolver contentResolver, Cursor c, String id) {
        ArrayList<Pair<String, String>> emailList = new ArrayList<Pair<String, String>>();
        Cursor emails = contentResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{id}, null);

        if (emails != null && emails.getCount() > 0) {
            while (emails.moveToNext()) { // This would allow you get
                // several email addresses
                int type = emails.getInt(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
                String label = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.LABEL));
                String email = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                emailList.add(new Pair<String, String>(ContactsContract.CommonDataKinds.Email.getTypeLabel(context.getResources(), type, label).toString(),
                        email));
            }
        }
        emails.close();
        return emailList;
    }

    /**
     * Returns either an empty list or exactly two entries, company name then job title, taken from
     * the first organisation row only. Further rows are ignored, and either entry is null when its
     * column holds no value.
     */
    public static ArrayList<String> getOrganisation(Context context, ContentResolver contentResolver, Cursor c, String id) {
        ArrayList<String> organizationList = new ArrayList<String>();
        Cursor organization_cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, null,
                ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
                new String[]{id, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE}, null);

        if (organization_cursor != null && organization_cursor.getCount() > 0 && organization_cursor.moveToFirst()) {
            @SuppressLint("Range") 
            String orgName = organization_cursor.getString(organization_cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DATA));
            @SuppressLint("Range") 
			String title = organization_cursor.getString(organization_cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));
            organizationList.add(orgName);
            organizationList.add(title);
        }
        organization_cursor.close();
        return organizationList;
    }

    /**
     * Returns at most one pair, built from the first IM row as (DATA5 column, DATA column), both
     * read as text.
     */
    public static ArrayList<Pair<String, String>> getIMs(Context context, ContentResolver contentResolver, Cursor c, String id) {

        ArrayList<Pair<String, String>> IMList = new ArrayList<Pair<String, String>>();
        Cursor im_cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, null,
                ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
                new String[]{id, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE}, null);

        if (im_cursor != null && im_cursor.getCount() > 0 && im_cursor.moveToFirst()) {
            @SuppressLint("Range") 
            String imName = im_cursor.getString(im_cursor.getColumnIndex(ContactsContract.Data.DATA5));
            @SuppressLint("Range") 
			String data = im_cursor.getString(im_cursor.getColumnIndex(ContactsContract.CommonDataKinds.Im.DATA));
            IMList.add(new Pair<String, String>(imName, data));
        }

        im_cursor.close();
        return IMList;
    }

    /**
     * Flattens every postal row into seven consecutive strings: type label, PO box, street, city,
     * region, postcode and country. Two addresses therefore give fourteen entries, with the second
     * label at index 7; the capacity of 10 is only an initial size, and the list grows as needed.
     */
    public static ArrayList<String> getAddress(Context context, ContentResolver contentResolver, Cursor c, String id) {

        ArrayList<String> addressArray = new ArrayList<String>(10);

        Cursor postal_cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, null,
                ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
                new String[]{id, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE}, null);

        if (postal_cursor != null && postal_cursor.getCount() > 0) {
            while (postal_cursor.moveToNext()) {
                try {
                    @SuppressLint("Range") 
                    String poBox = postal_cursor.getString(postal_cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POBOX));
                    @SuppressLint("Range") 
					String street = postal_cursor.getString(postal_cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
                    @SuppressLint("Range") 
                    String city = postal_cursor.getString(postal_cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
                    @SuppressLint("Range") 
					String state = postal_cursor.getString(postal_cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
                    @SuppressLint("Range") 
					String pCode = postal_cursor.getString(postal_cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
                    @SuppressLint("Range") 
					String country = postal_cursor.getString(postal_cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));

                    @SuppressLint("Range") 
					int type = postal_cursor.getInt(postal_cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE));
                    @SuppressLint("Range") 
					String label = postal_cursor.getString(postal_cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.LABEL));
                    addressArray.add(ContactsContract.CommonDataKinds.StructuredPostal.getTypeLabel(context.getResources(), type, label).toString());
                    addressArray.add(poBox);
                    addressArray.add(street);
                    addressArray.add(city);
                    addressArray.add(state);
                    addressArray.add(pCode);
                    addressArray.add(country);
                } catch (Exception sipAddress) {
                    // If reading any postal column throws, the same row is read again through the
                    // SIP address column names. Only two strings, the address and then its label,
                    // are appended, so that row adds two entries instead of seven.
                    @SuppressLint("Range") 
                    String data = postal_cursor.getString(postal_cursor.getColumnIndex(ContactsContract.CommonDataKinds.SipAddress.SIP_ADDRESS));
                    @SuppressLint("Range") 
					int type = postal_cursor.getInt(postal_cursor.getColumnIndex(ContactsContract.CommonDataKinds.SipAddress.TYPE));
                    @SuppressLint("Range") 
					String label = postal_cursor.getString(postal_cursor.getColumnIndex(ContactsContract.CommonDataKinds.SipAddress.LABEL));
                    String newLabel = ContactsContract.CommonDataKinds.SipAddress.getTypeLabel(context.getResources(), type, label).toString();

                    addressArray.add(data);
                    addressArray.add(newLabel);
                }

            }
        }
        postal_cursor.close();
        return addressArray;

    }

    /**
     * Returns a list holding zero or one note, read from the first note row only.
     */
    public static ArrayList<String> getNotes(Context context, ContentResolver contentResolver, Cursor c, String id) {
        ArrayList<String> noteArray = new ArrayList<String>();
        Cursor note_cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, null,
                ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
                new String[]{id, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE}, null);
        if (note_cursor != null && note_cursor.getCount() > 0 && note_cursor.moveToFirst()) {
            @SuppressLint("Range")
            String note = note_cursor.getString(note_cursor.getColumnIndex(ContactsContract.CommonDataKinds.Note.DATA1));
            noteArray.add(note);
        }
        note_cursor.close();
        return noteArray;
    }

    /**
     * Works the same way as getNotes: only the first website row's DATA value is kept, so a
     * contact with several websites yields just one.
     */
    public static ArrayList<String> getWebsites(Context context, ContentResolver contentResolver, Cursor c, String id) {
        ArrayList<String> websiteArray = new ArrayList<String>();

        Cursor website_cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, null,
                ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
                new String[]{id, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE}, null);

        if (website_cursor != null && website_cursor.getCount() > 0 && website_cursor.moveToFirst()) {

            @SuppressLint("Range")
            String website = website_cursor
                    .getString(website_cursor.getColumnIndex(ContactsContract.CommonDataKinds.Website.DATA));

            websiteArray.add(website);

        }
        website_cursor.close();
        return websiteArray;
    }

    /**
     * Returns at most one pair from the first relation row: the DATA2 column and then the DATA
     * column, both read as text.
     */
    public static ArrayList<Pair<String, String>> getRelations(Context context, ContentResolver contentResolver, Cursor c, String id) {
        ArrayList<Pair<String, String>> relationArray = new ArrayList<Pair<String, String>>();
        Cursor relations_cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, null,
                ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
                new String[]{id, ContactsContract.CommonDataKinds.Relation.CONTENT_ITEM_TYPE}, null);

        if (relations_cursor != null && relations_cursor.getCount() > 0 && relations_cursor.moveToFirst()) {

            @SuppressLint("Range")
            String dataName = relations_cursor.getString(relations_cursor.getColumnIndex(ContactsContract.Data.DATA2));
            @SuppressLint("Range") 
			String data = relations_cursor.getString(relations_cursor.getColumnIndex(ContactsContract.CommonDataKinds.Relation.DATA));
            relationArray.add(new Pair<String, String>(dataName, data));
        }
        relations_cursor.close();
        return relationArray;
    }

    /**
     * Returns at most one three-element array from the first event row: the type column read as
     * text, the start date string as stored, then the label, which may be null.
     */
    public static ArrayList<String[]> getEvents(Context context, ContentResolver contentResolver, Cursor c, String id) {
        ArrayList<String[]> eventsList = new ArrayList<String[]>();
        Cursor event_cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, null,
                ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
                new String[]{id, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE}, null);

        if (event_cursor != null && event_cursor.getCount() > 0 && event_cursor.moveToFirst()) {
            @SuppressLint("Range")
            String type = event_cursor.getString(event_cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.TYPE));
            @SuppressLint("Range")
            String data = event_cursor.getString(event_cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE));
            @SuppressLint("Range")
            String label = event_cursor.getString(event_cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.LABEL));
            eventsList.add(new String[]{type, data, label});

        }
        event_cursor.close();
        return eventsList;
    }

    /**
     * Builds the contacts/<id>/photo URI, reads the PHOTO blob of its first row and decodes it. It
     * returns null when the query gives no cursor, no row, a null blob, or bytes BitmapFactory
     * cannot decode. The finally block closes the cursor on every path, including the return
     * inside the try.
     */
    public static Bitmap getPhoto(Context context, long contactId) {

        ContentResolver contentResolver = context.getContentResolver();
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        Uri photoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        Cursor cursor = contentResolver.query(photoUri,
                new String[]{ContactsContract.Contacts.Photo.PHOTO}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                byte[] data = cursor.getBlob(0);
                if (data != null) {
                    return BitmapFactory.decodeStream(new ByteArrayInputStream(data));
                }
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    /**
     * Maps a numeric type string to a name: "1" gives HOME, "2" OTHER, "3" WORK, "4" MOBILE, and
     * any other number gives null. A null or non-numeric value throws NumberFormatException from
     * Integer.parseInt.
     */
    public static String getTypeNameFromValue(String value) {
        int valFlag = Integer.parseInt(value);
        if (valFlag == 1) {
            return "HOME";
        } else if (valFlag == 3) {
            return "WORK";
        } else if (valFlag == 2) {
            return "OTHER";
        } else if (valFlag == 4) {
            return "MOBILE";
        } else {
            return null;
        }
    }


}
