/*
 * Value holder for one card of a restore file whose name is already in the address book. It keeps
 * the card, the matching contact's id and name, the number and a duplication type, all set through
 * plain setters.
 */
package com.zentarel.backup.restore.all.data.contactbackup.contactrestore;

import ezvcard.VCard;

/**
 * A card of the restored file whose name is already in the address book with another number.
 */
public class DuplicateVCardInfo {
    /**
     * Written through its setter only; no getter reads it back.
     */
    private int duplicationType;
    private VCard vcard;
    /**
     * Address-book id of the contact the card collides with.
     */
    private int id;
    private String existingName;
    /**
     * The phone number the duplicate concerns.
     */
    private String contactNumber;

    public void setDuplicationType(int duplicationType) {
        this.duplicationType = duplicationType;
    }

    public VCard getVcard() {
        return vcard;
    }

    public void setVcard(VCard vcard) {
        this.vcard = vcard;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getExistingName() {
        return existingName;
    }

    public void setExistingName(String existingName) {
        this.existingName = existingName;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }
}
