/*
 * Builds the content-provider batch that adds one contact from a vCard. insertContact first queues
 * a local raw contact, then one data row per supported property via row(). Each data row
 * back-references that first operation for its raw contact id. typeOf turns Android's exported
 * type labels back into type codes, and addEvent and imProtocol convert dates and IM schemes. The
 * whole list is applied in one applyBatch call whose exceptions go to the caller.
 */
package com.zentarel.backup.restore.all.data.contactbackup.contactrestore;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.res.Resources;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.BaseTypes;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.Relation;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import ezvcard.VCard;
import ezvcard.parameter.VCardParameter;
import ezvcard.property.Address;
import ezvcard.property.DateOrTimeProperty;
import ezvcard.property.Impp;
import ezvcard.property.Related;
import ezvcard.property.Telephone;
import ezvcard.property.Url;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Adds a contact to the address book from one vCard: a raw contact and one data row per property
 * that the app's own export writes (name, photo, phones, emails, organisation, IM, address, notes,
 * website, birthday, relations), plus each X-ANDROID-CUSTOM row of Android's own export, all in
 * one batch.
 */
public class ContactOperations {

    /**
     * Kind codes that only select which type-label table typeOf searches.
     */
    private static final int PHONE = 0, EMAIL = 1, POSTAL = 2, RELATION = 3;

    private final Context context;

    public ContactOperations(Context context) {
        this.context = context;
    }

    public void insertContact(VCard vcard) throws RemoteException, OperationApplicationException {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // A null account type and name make the raw contact local to the device. It must stay
        // operation 0, because row() back-references index 0.
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, null)
                .withValue(RawContacts.ACCOUNT_NAME, null)
                .build());

        // The display name comes only from the FN property. A card without one gets no name row.
        if (vcard.getFormattedName() != null) {
            ops.add(row(StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(StructuredName.DISPLAY_NAME, vcard.getFormattedName().getValue()).build());
        }
        for (ezvcard.property.Photo photo : vcard.getPhotos()) {
            // Photos with no embedded bytes, such as an empty array, are skipped.
            if (photo.getData() != null && photo.getData().length > 0) {
                ops.add(row(Photo.CONTENT_ITEM_TYPE).withValue(Photo.PHOTO, photo.getData()).build());
            }
        }
        for (Telephone telephone : vcard.getTelephoneNumbers()) {
            String label = firstType(telephone.getTypes());
            // "cell" is vCard's own word for a mobile number, so it maps directly. Any other label
            // is matched against the phone type labels 1 to 20.
            int type = "cell".equalsIgnoreCase(label) ? Phone.TYPE_MOBILE : typeOf(label, PHONE, 20);
            ops.add(row(Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, telephone.getText())
                    .withValue(Phone.TYPE, type).withValue(Phone.LABEL, label).build());
        }
        for (ezvcard.property.Email email : vcard.getEmails()) {
            String label = firstType(email.getTypes());
            ops.add(row(Email.CONTENT_ITEM_TYPE).withValue(Email.DATA, email.getValue())
                    .withValue(Email.TYPE, typeOf(label, EMAIL, 4)).withValue(Email.LABEL, label).build());
        }
        if (vcard.getOrganization() != null) {
            // The first ORG component becomes the company and the second the title. Missing
            // components are stored as null.
            List<String> values = vcard.getOrganization().getValues();
            ops.add(row(Organization.CONTENT_ITEM_TYPE)
                    .withValue(Organization.COMPANY, values.size() > 0 ? values.get(0) : null)
                    .withValue(Organization.TITLE, values.size() > 1 ? values.get(1) : null).build());
        }
        for (Impp impp : vcard.getImpps()) {
            ops.add(row(Im.CONTENT_ITEM_TYPE).withValue(Im.DATA, impp.getHandle())
                    .withValue(Im.PROTOCOL, imProtocol(impp.getProtocol())).build());
        }
        for (Address address : vcard.getAddresses()) {
            String label = firstType(address.getTypes());
            // Concatenating null fields yields the text "null", so stripping that text leaves an
            // empty string only when every field is null. For example, an address with all seven
            // parts null becomes "nullnullnullnullnullnullnull", then "", and is skipped.
            String joined = "" + address.getPoBox() + address.getStreetAddress() + address.getLocality()
                    + address.getRegion() + address.getPostalCode() + address.getCountry() + address.getLabel();
            if (joined.replace("null", "").isEmpty()) {
                continue;
            }
            ops.add(row(StructuredPostal.CONTENT_ITEM_TYPE)
                    .withValue(StructuredPostal.TYPE, typeOf(label, POSTAL, 3))
                    .withValue(StructuredPostal.LABEL, label)
                    .withValue(StructuredPostal.POBOX, address.getPoBox())
                    .withValue(StructuredPostal.STREET, address.getStreetAddress())
                    .withValue(StructuredPostal.CITY, address.getLocality())
                    .withValue(StructuredPostal.REGION, address.getRegion())
                    .withValue(StructuredPostal.POSTCODE, address.getPostalCode())
                    .withValue(StructuredPostal.COUNTRY, address.getCountry())
                    .withValue(StructuredPostal.FORMATTED_ADDRESS, address.getLabel()).build());
        }
        for (ezvcard.property.Note note : vcard.getNotes()) {
            ops.add(row(Note.CONTENT_ITEM_TYPE).withValue(Note.NOTE, note.getValue()).build());
        }
        for (Url url : vcard.getUrls()) {
            ops.add(row(Website.CONTENT_ITEM_TYPE).withValue(Website.URL, url.getValue())
                    .withValue(Website.TYPE, Website.TYPE_OTHER).build());
        }
        addEvent(ops, vcard.getBirthday(), Event.TYPE_BIRTHDAY);
        addEvent(ops, vcard.getAnniversary(), Event.TYPE_ANNIVERSARY);
        for (Related related : vcard.getRelations()) {
            String label = firstType(related.getTypes());
            // A purely numeric label is taken as the relation type itself, so "5" becomes 5. Other
            // labels are searched among the relation types 1 to 14.
            int type = label != null && label.matches("\\d+") ? Integer.parseInt(label) : typeOf(label, RELATION, 14);
            ops.add(row(Relation.CONTENT_ITEM_TYPE).withValue(Relation.NAME, related.getText())
                    .withValue(Relation.TYPE, type).withValue(Relation.LABEL, label).build());
        }
        for (AndroidCustomField field : vcard.getProperties(AndroidCustomField.class)) {
            ContentProviderOperation.Builder builder = row(field.getMimetype());
            // Values go into data1 up to data15 in order. Values past the fifteenth are dropped,
            // so a mimetype with three values fills data1 to data3.
            for (int i = 0; i < field.getValues().size() && i < 15; i++) {
                builder.withValue("data" + (i + 1), field.getValues().get(i));
            }
            ops.add(builder.build());
        }
        // The exceptions of applyBatch are thrown to the caller, not caught here.
        context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
    }

    private void addEvent(ArrayList<ContentProviderOperation> ops, DateOrTimeProperty event, int type) {
        // An event with neither a date nor text adds no row.
        if (event != null && (event.getDate() != null || event.getText() != null)) {
            String date = event.getDate() != null
                    ? new SimpleDateFormat("yyyy-MM-dd").format(event.getDate()) : event.getText();
            ops.add(row(Event.CONTENT_ITEM_TYPE).withValue(Event.START_DATE, date)
                    .withValue(Event.TYPE, type).build());
        }
    }

    private ContentProviderOperation.Builder row(String mimetype) {
        // Every data row points at the raw contact inserted as operation 0 of the same batch. Rows
        // built this way only work in a batch that begins with that insert.
        return ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, mimetype);
    }

    private String firstType(Set<? extends VCardParameter> types) {
        // The first type the set's iterator yields is the only one used. A property without types
        // gets a null label.
        return types.isEmpty() ? null : types.iterator().next().getValue();
    }

    /**
     * The export writes Android's own type labels ("Mobile", "Home", ...): the type whose label
     * matches, else a custom type that keeps the label.
     */
    private int typeOf(String label, int kind, int maxType) {
        Resources res = context.getResources();
        // A null label skips the search. Otherwise types 1 to maxType are compared with their
        // localized labels, ignoring case, so a phone labelled "Home" matches type 1.
        for (int type = 1; label != null && type <= maxType; type++) {
            CharSequence typeLabel;
            if (kind == PHONE) {
                typeLabel = Phone.getTypeLabel(res, type, null);
            } else if (kind == EMAIL) {
                typeLabel = Email.getTypeLabel(res, type, null);
            } else if (kind == POSTAL) {
                typeLabel = StructuredPostal.getTypeLabel(res, type, null);
            } else {
                typeLabel = Relation.getTypeLabel(res, type, null);
            }
            if (typeLabel.toString().equalsIgnoreCase(label)) {
                return type;
            }
        }
        if (label == null) {
            // A property with no label falls back to Phone.TYPE_OTHER for phones and TYPE_CUSTOM
            // for relations. Email and postal rows get Email.TYPE_OTHER, which has the same value
            // 3 as StructuredPostal.TYPE_OTHER.
            return kind == PHONE ? Phone.TYPE_OTHER : kind == RELATION ? BaseTypes.TYPE_CUSTOM : Email.TYPE_OTHER;
        }
        // An unmatched label becomes the custom type. The caller also stores the label, so the
        // text is kept.
        return BaseTypes.TYPE_CUSTOM;
    }

    private int imProtocol(String protocol) {
        // Maps the IMPP URI scheme to Android's protocol code. Any other scheme, or null, becomes
        // PROTOCOL_CUSTOM.
        if ("aim".equals(protocol)) {
            return Im.PROTOCOL_AIM;
        } else if ("msnim".equals(protocol)) {
            return Im.PROTOCOL_MSN;
        } else if ("ymsgr".equals(protocol)) {
            return Im.PROTOCOL_YAHOO;
        } else if ("skype".equals(protocol)) {
            return Im.PROTOCOL_SKYPE;
        } else if ("xmpp".equals(protocol)) {
            return Im.PROTOCOL_GOOGLE_TALK;
        } else if ("icq".equals(protocol)) {
            return Im.PROTOCOL_ICQ;
        }
        return Im.PROTOCOL_CUSTOM;
    }
}
