/*
 * Stand-in for the device's contacts provider (authority com.android.contacts): a small working
 * replacement backed by an in-memory SQLite database, so each new instance starts empty. The start
 * runner and the tests register it with
 * Robolectric.setupContentProvider(ContactsProviderStandIn.class, "com.android.contacts").
 * It serves only the URIs, columns and calls that the app uses; what it returns is what was put in.
 * One contact per raw contact: a contact's _id is its raw contact's _id.
 */
package host.contacts;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.Relation;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.parameter.AddressType;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.ImageType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Address;
import ezvcard.property.Birthday;
import ezvcard.property.Impp;

/**
 * Serves the app's contacts queries, inserts, data-row updates and deletes, and vCard exports from
 * an in-memory SQLite database. Unlike a device's contacts provider, it keeps nothing beyond the
 * instance and does no aggregation: each raw contact is its own contact, with the same _id. The
 * display name, has_phone_number and photo_id are stored on raw_contacts and recomputed by refresh
 * after each data write. Only the URIs in MATCHER are served. Querying raw_contacts, or updating
 * or deleting anything but data rows, throws IllegalArgumentException, although a device provider
 * supports these.
 */
public class ContactsProviderStandIn extends ContentProvider {

    private static final String TAG = "ContactsStandIn";

    private static final int CONTACTS = 1, CONTACT_PHOTO = 2, CONTACT_VCARD = 3, DATA = 4,
            PHONES = 5, EMAILS = 6, RAW_CONTACTS = 7;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String a = ContactsContract.AUTHORITY;
        MATCHER.addURI(a, "contacts", CONTACTS);
        MATCHER.addURI(a, "contacts/#/" + Contacts.Photo.CONTENT_DIRECTORY, CONTACT_PHOTO);
        MATCHER.addURI(a, "contacts/as_vcard/*", CONTACT_VCARD);
        MATCHER.addURI(a, "data", DATA);
        MATCHER.addURI(a, "data/phones", PHONES);
        MATCHER.addURI(a, "data/emails", EMAILS);
        MATCHER.addURI(a, "raw_contacts", RAW_CONTACTS);
    }

    private static final String DATA_COLUMNS = "data1, data2, data3, data4, data5, data6, data7,"
            + " data8, data9, data10, data11, data12, data13, data14, data15";
    private static final Set<String> RAW_CONTACT_KEYS = new HashSet<>(Arrays.asList(
            RawContacts.ACCOUNT_TYPE, RawContacts.ACCOUNT_NAME));
    private static final Set<String> DATA_KEYS = new HashSet<>(Arrays.asList(
            (Data.RAW_CONTACT_ID + ", " + Data.MIMETYPE + ", " + Data.IS_PRIMARY + ", "
                    + Data.IS_SUPER_PRIMARY + ", " + DATA_COLUMNS).split(", ")));

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " lookup TEXT UNIQUE, account_type TEXT, account_name TEXT, display_name TEXT,"
                + " has_phone_number INTEGER NOT NULL DEFAULT 0, photo_id INTEGER)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " raw_contact_id INTEGER NOT NULL, mimetype TEXT NOT NULL,"
                + " is_primary INTEGER NOT NULL DEFAULT 0, is_super_primary INTEGER NOT NULL DEFAULT 0,"
                + " data1, data2, data3, data4, data5, data6, data7, data8, data9, data10, data11,"
                + " data12, data13, data14, data15 BLOB)");
        db.execSQL("CREATE VIEW contacts_view AS SELECT _id, lookup, display_name,"
                + " display_name AS display_name_primary, has_phone_number, photo_id FROM raw_contacts");
        db.execSQL("CREATE VIEW data_view AS SELECT d._id AS _id, d.raw_contact_id AS raw_contact_id,"
                + " d.raw_contact_id AS contact_id, d.mimetype AS mimetype, d.is_primary AS is_primary,"
                + " d.is_super_primary AS is_super_primary, " + DATA_COLUMNS + ", r.lookup AS lookup,"
                + " r.display_name AS display_name, r.display_name AS display_name_primary"
                + " FROM data d JOIN raw_contacts r ON r._id = d.raw_contact_id");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                return db.query("contacts_view", projection, selection, selectionArgs, null, null, sortOrder);
            case DATA:
                return db.query("data_view", projection, selection, selectionArgs, null, null, sortOrder);
            case PHONES:
                return queryKind(Phone.CONTENT_ITEM_TYPE, projection, selection, selectionArgs, sortOrder);
            case EMAILS:
                return queryKind(Email.CONTENT_ITEM_TYPE, projection, selection, selectionArgs, sortOrder);
            case CONTACT_PHOTO:
                return db.query("data_view", projection, "contact_id = ? AND mimetype = ?",
                        new String[]{uri.getPathSegments().get(1), Photo.CONTENT_ITEM_TYPE},
                        null, null, "_id", "1");
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /** Data rows of one mimetype, narrowed further by the caller's selection. */
    private Cursor queryKind(String mimetype, String[] projection, String selection,
                             String[] selectionArgs, String sortOrder) {
        String where = "mimetype = ?" + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
        ArrayList<String> args = new ArrayList<>();
        args.add(mimetype);
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return db.query("data_view", projection, where, args.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS: {
                ContentValues row = keep(values, RAW_CONTACT_KEYS);
                long id = db.insertOrThrow("raw_contacts", RawContacts.ACCOUNT_TYPE, row);
                ContentValues key = new ContentValues();
                key.put(Contacts.LOOKUP_KEY, "0r" + id + "-"
                        + UUID.randomUUID().toString().replace("-", "").substring(0, 12));
                db.update("raw_contacts", key, "_id = ?", new String[]{String.valueOf(id)});
                return ContentUris.withAppendedId(RawContacts.CONTENT_URI, id);
            }
            case DATA: {
                // Photo bytes in data15 are stored as given, while a device provider scales a
                // photo down to its own thumbnail before storing it.
                ContentValues row = keep(values, DATA_KEYS);
                long id = db.insertOrThrow("data", null, row);
                refresh(row.getAsString(Data.RAW_CONTACT_ID));
                return ContentUris.withAppendedId(Data.CONTENT_URI, id);
            }
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (MATCHER.match(uri) != DATA) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        int count = db.update("data", keep(values, DATA_KEYS), inView("data_view", selection), selectionArgs);
        refresh(null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (MATCHER.match(uri) != DATA) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        int count = db.delete("data", inView("data_view", selection), selectionArgs);
        refresh(null);
        return count;
    }

    /** The ids that the caller's selection picks from a view, so that base tables can be changed. */
    private static String inView(String view, String selection) {
        return "_id IN (SELECT _id FROM " + view
                + (TextUtils.isEmpty(selection) ? "" : " WHERE " + selection) + ")";
    }

    /** One transaction for the whole batch; back references work because insert returns the row URI. */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        db.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Recomputes the contact columns derived from data rows: the display name (structured name,
     * else nickname, organization, phone number, email, as on a device), has_phone_number, photo_id.
     */
    private void refresh(String rawContactId) {
        String sql = "UPDATE raw_contacts SET display_name = (SELECT data1 FROM data"
                + " WHERE raw_contact_id = raw_contacts._id AND data1 IS NOT NULL AND mimetype IN (?, ?, ?, ?, ?)"
                + " ORDER BY CASE mimetype WHEN ? THEN 0 WHEN ? THEN 1 WHEN ? THEN 2 WHEN ? THEN 3 ELSE 4 END,"
                + " _id LIMIT 1), has_phone_number = EXISTS (SELECT 1 FROM data"
                + " WHERE raw_contact_id = raw_contacts._id AND mimetype = ?), photo_id = (SELECT _id FROM data"
                + " WHERE raw_contact_id = raw_contacts._id AND mimetype = ? AND data15 IS NOT NULL"
                + " ORDER BY _id LIMIT 1)";
        ArrayList<Object> args = new ArrayList<>();
        String[] kinds = {StructuredName.CONTENT_ITEM_TYPE, Nickname.CONTENT_ITEM_TYPE,
                Organization.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE};
        args.addAll(Arrays.asList(kinds));
        args.addAll(Arrays.asList(kinds).subList(0, 4));
        args.add(Phone.CONTENT_ITEM_TYPE);
        args.add(Photo.CONTENT_ITEM_TYPE);
        if (rawContactId != null) {
            sql += " WHERE _id = ?";
            args.add(rawContactId);
        }
        db.execSQL(sql, args.toArray());
    }

    /**
     * Any other column, such as RawContacts.SOURCE_ID or the sync columns that a device provider
     * stores, is dropped with only a debug log.
     */
    private static ContentValues keep(ContentValues values, Set<String> columns) {
        ContentValues row = new ContentValues();
        if (values != null) {
            for (String key : values.keySet()) {
                if (columns.contains(key)) {
                    row.putObject(key, values.get(key));
                } else {
                    Log.d(TAG, "column not stored: " + key);
                }
            }
        }
        return row;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        if (MATCHER.match(uri) != CONTACT_VCARD) {
            throw new FileNotFoundException("No files supported at " + uri);
        }
        byte[] bytes = vcardOf(uri.getLastPathSegment()).getBytes(StandardCharsets.UTF_8);
        try {
            File file = File.createTempFile("vcard", ".vcf", getContext().getCacheDir());
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            }
            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            file.delete(); // the open descriptor still reads it
            return new AssetFileDescriptor(pfd, 0, bytes.length);
        } catch (IOException e) {
            throw new FileNotFoundException("Cannot write vCard: " + e.getMessage());
        }
    }

    /** The vCard 3.0 text of the contact with this lookup key, built from its data rows. */
    private String vcardOf(String lookupKey) throws FileNotFoundException {
        String[] key = {lookupKey};
        if (DatabaseUtils.queryNumEntries(db, "raw_contacts", "lookup = ?", key) == 0) {
            throw new FileNotFoundException("No contact with lookup key " + lookupKey);
        }
        VCard vcard = new VCard();
        ArrayList<String> nicknames = new ArrayList<>();
        try (Cursor c = db.query("data_view", null, "lookup = ?", key, null, null, "_id")) {
            while (c.moveToNext()) {
                if (vcard.getFormattedName() == null) {
                    vcard.setFormattedName(c.getString(c.getColumnIndexOrThrow("display_name")));
                }
                String mimetype = c.getString(c.getColumnIndexOrThrow("mimetype"));
                String d1 = text(c, 1);
                int type = number(c, 2, 0);
                if (StructuredName.CONTENT_ITEM_TYPE.equals(mimetype)) {
                    ezvcard.property.StructuredName n = new ezvcard.property.StructuredName();
                    n.setGiven(text(c, 2));
                    n.setFamily(text(c, 3));
                    if (text(c, 4) != null) n.addPrefix(text(c, 4));
                    if (text(c, 5) != null) n.addAdditional(text(c, 5));
                    if (text(c, 6) != null) n.addSuffix(text(c, 6));
                    vcard.setStructuredName(n);
                } else if (Phone.CONTENT_ITEM_TYPE.equals(mimetype)) {
                    vcard.addTelephoneNumber(d1, phoneTypes(type, text(c, 3)));
                } else if (Email.CONTENT_ITEM_TYPE.equals(mimetype)) {
                    vcard.addEmail(d1, type == Email.TYPE_HOME ? EmailType.HOME : type == Email.TYPE_WORK
                            ? EmailType.WORK : type == Email.TYPE_CUSTOM && text(c, 3) != null
                            ? EmailType.get(text(c, 3)) : EmailType.INTERNET);
                } else if (Organization.CONTENT_ITEM_TYPE.equals(mimetype)) {
                    ezvcard.property.Organization org = new ezvcard.property.Organization();
                    if (d1 != null) org.addValue(d1);
                    if (text(c, 5) != null) org.addValue(text(c, 5));
                    vcard.addOrganization(org);
                    if (text(c, 4) != null) vcard.addTitle(text(c, 4));
                } else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mimetype)) {
                    Address address = new Address();
                    address.setStreetAddress(text(c, 4));
                    address.setPoBox(text(c, 5));
                    address.setExtendedAddress(text(c, 6));
                    address.setLocality(text(c, 7));
                    address.setRegion(text(c, 8));
                    address.setPostalCode(text(c, 9));
                    address.setCountry(text(c, 10));
                    if (type == StructuredPostal.TYPE_HOME) address.addType(AddressType.HOME);
                    if (type == StructuredPostal.TYPE_WORK) address.addType(AddressType.WORK);
                    vcard.addAddress(address);
                } else if (Note.CONTENT_ITEM_TYPE.equals(mimetype) && d1 != null) {
                    vcard.addNote(d1);
                } else if (Website.CONTENT_ITEM_TYPE.equals(mimetype) && d1 != null) {
                    vcard.addUrl(d1);
                } else if (Nickname.CONTENT_ITEM_TYPE.equals(mimetype) && d1 != null) {
                    nicknames.add(d1);
                } else if (Event.CONTENT_ITEM_TYPE.equals(mimetype) && d1 != null) {
                    if (type == Event.TYPE_BIRTHDAY) {
                        addBirthday(vcard, d1);
                    } else {
                        addCustom(vcard, mimetype, d1, text(c, 2), text(c, 3));
                    }
                } else if (Relation.CONTENT_ITEM_TYPE.equals(mimetype) && d1 != null) {
                    addCustom(vcard, mimetype, d1, text(c, 2), text(c, 3));
                } else if (Im.CONTENT_ITEM_TYPE.equals(mimetype) && d1 != null) {
                    Impp impp = impp(number(c, 5, Im.PROTOCOL_CUSTOM), d1);
                    if (impp != null) vcard.addImpp(impp);
                } else if (Photo.CONTENT_ITEM_TYPE.equals(mimetype)) {
                    byte[] photo = c.getBlob(c.getColumnIndexOrThrow(Photo.PHOTO));
                    if (photo != null && photo.length > 0) {
                        vcard.addPhoto(new ezvcard.property.Photo(photo,
                                (photo[0] & 0xff) == 0x89 ? ImageType.PNG : ImageType.JPEG));
                    }
                }
            }
        }
        if (!nicknames.isEmpty()) {
            vcard.setNickname(nicknames.toArray(new String[0]));
        }
        return Ezvcard.write(vcard).version(VCardVersion.V3_0).prodId(false).go();
    }

    /** Rows that vCard 3.0 has no property for go out as X-ANDROID-CUSTOM:mimetype;data1;data2;data3. */
    private static void addCustom(VCard vcard, String mimetype, String... values) {
        StringBuilder value = new StringBuilder(mimetype);
        for (String v : values) {
            value.append(';').append(v == null ? ""
                    : v.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,"));
        }
        vcard.addExtendedProperty("X-ANDROID-CUSTOM", value.toString());
    }

    private static String text(Cursor c, int n) {
        int i = c.getColumnIndexOrThrow("data" + n);
        return c.isNull(i) ? null : c.getString(i);
    }

    private static int number(Cursor c, int n, int fallback) {
        try {
            return Integer.parseInt(text(c, n));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static TelephoneType[] phoneTypes(int type, String label) {
        switch (type) {
            case Phone.TYPE_HOME: return new TelephoneType[]{TelephoneType.HOME};
            case Phone.TYPE_MOBILE: return new TelephoneType[]{TelephoneType.CELL};
            case Phone.TYPE_WORK: return new TelephoneType[]{TelephoneType.WORK};
            case Phone.TYPE_FAX_WORK: return new TelephoneType[]{TelephoneType.WORK, TelephoneType.FAX};
            case Phone.TYPE_FAX_HOME: return new TelephoneType[]{TelephoneType.HOME, TelephoneType.FAX};
            case Phone.TYPE_PAGER: return new TelephoneType[]{TelephoneType.PAGER};
            case Phone.TYPE_CAR: return new TelephoneType[]{TelephoneType.CAR};
            case Phone.TYPE_CUSTOM:
                return label == null ? new TelephoneType[0] : new TelephoneType[]{TelephoneType.get(label)};
            default: return new TelephoneType[]{TelephoneType.VOICE};
        }
    }

    /** IM protocol (data5) to an IMPP URI; null for a protocol it has no URI scheme for. */
    private static Impp impp(int protocol, String handle) {
        switch (protocol) {
            case Im.PROTOCOL_AIM: return Impp.aim(handle);
            case Im.PROTOCOL_MSN: return Impp.msn(handle);
            case Im.PROTOCOL_YAHOO: return Impp.yahoo(handle);
            case Im.PROTOCOL_SKYPE: return Impp.skype(handle);
            case Im.PROTOCOL_ICQ: return Impp.icq(handle);
            case Im.PROTOCOL_GOOGLE_TALK:
            case Im.PROTOCOL_JABBER: return Impp.xmpp(handle);
            default: return null;
        }
    }

    /** Event dates are yyyy-MM-dd, or --MM-dd without a year, which ez-vcard 0.9.9 cannot write in 3.0. */
    private static void addBirthday(VCard vcard, String date) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            format.setLenient(false);
            vcard.setBirthday(new Birthday(format.parse(date), false));
        } catch (ParseException e) {
            vcard.addExtendedProperty("BDAY", date);
        }
    }

    @Override
    public String getType(Uri uri) {
        // Every URI except the vCard one gives null here, while a device provider returns the MIME
        // types of contacts, raw contacts and data rows.
        return MATCHER.match(uri) == CONTACT_VCARD ? Contacts.CONTENT_VCARD_TYPE : null;
    }
}
