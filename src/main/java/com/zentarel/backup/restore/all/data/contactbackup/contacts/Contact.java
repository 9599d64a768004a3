/*
 * Row model of the contact list. It holds the display name, lookup key and id, plus the mutable
 * checked flag that the list toggles.
 */
package com.zentarel.backup.restore.all.data.contactbackup.contacts;

/**
 * One row of the contact list, with its checked state.
 */
public class Contact {
    String displayName;
    String lookUpKey;
    String id;
    /**
     * Starts false, so no contact is selected until the list sets it.
     */
    boolean isChecked;

    public Contact(String displayName, String lookUpKey, String id) {
        this.displayName = displayName;
        this.lookUpKey = lookUpKey;
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getLookUpKey() {
        return lookUpKey;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
