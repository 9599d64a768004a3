/*
 * Tells the ez-vcard reader and writer how to turn X-ANDROID-CUSTOM lines into AndroidCustomField
 * objects and back. Writing puts the mimetype first and the values after it as one structured
 * value. Parsing reads the first component as the mimetype and every later one as a value, so a
 * round trip keeps their order.
 */
package com.zentarel.backup.restore.all.data.contactbackup.contactrestore;

import ezvcard.VCardDataType;
import ezvcard.VCardVersion;
import ezvcard.io.scribe.VCardPropertyScribe;
import ezvcard.parameter.VCardParameters;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes X-ANDROID-CUSTOM as a structured value: the mimetype, then the values.
 */
public class AndroidCustomFieldScribe extends VCardPropertyScribe<AndroidCustomField> {

    public AndroidCustomFieldScribe() {
        // Registers the scribe under the exact property name that Android's export uses.
        super(AndroidCustomField.class, "X-ANDROID-CUSTOM");
    }

    @Override
    protected VCardDataType _defaultDataType(VCardVersion version) {
        return VCardDataType.TEXT;
    }

    @Override
    protected String _writeText(AndroidCustomField property, VCardVersion version) {
        List<Object> parts = new ArrayList<Object>();
        parts.add(property.getMimetype());
        parts.addAll(property.getValues());
        // structured() joins the parts with semicols escaped inside each part. For example, a
        // nickname row becomes the mimetype;Nick;1.
        return structured(parts.toArray());
    }

    @Override
    protected AndroidCustomField _parseText(String value, VCardDataType dataType, VCardVersion version,
                                            VCardParameters parameters, List<String> warnings) {
        StructuredIterator it = structured(value);
        AndroidCustomField property = new AndroidCustomField();
        // The first component is always taken as the mimetype. Every component after it, empty
        // ones included, is kept in order as data1, data2 and so on.
        property.setMimetype(it.nextString());
        while (it.hasNext()) {
            property.getValues().add(it.nextString());
        }
        return property;
    }
}
