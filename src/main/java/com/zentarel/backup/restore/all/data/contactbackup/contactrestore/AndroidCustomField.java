package com.zentarel.backup.restore.all.data.contactbackup.contactrestore;

import ezvcard.property.VCardProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * The X-ANDROID-CUSTOM property of Android's own vCard export: a data row given as its mimetype
 * followed by its column values, e.g. "vnd.android.cursor.item/nickname;Nick;1;;...".
 */
public class AndroidCustomField extends VCardProperty {
    private String mimetype;
    private final List<String> values = new ArrayList<String>();

    public String getMimetype() {
        return mimetype;
    }

    public void setMimetype(String mimetype) {
        this.mimetype = mimetype;
    }

    public List<String> getValues() {
        return values;
    }
}
