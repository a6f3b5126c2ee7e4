/*
 * Orders UploadRecord objects by the natural compareTo order of their id field. The raw compare
 * casts both arguments, so any other type throws ClassCastException.
 */
package ca.galdanex.camera;

import ca.galdanex.sync.UploadRecord;

import java.util.Comparator;

class ContactComparator
        implements Comparator
{
    final ContactMessageActivity2 activity;

    ContactComparator(ContactMessageActivity2 activity)
    {
        this.activity = activity;
    }

    public int compareContacts(UploadRecord paramUploadRecord1, UploadRecord paramUploadRecord2)
    {

        // A null id on the first record throws NullPointerException.
        return paramUploadRecord1.id.compareTo(paramUploadRecord2.id);
    }

    @Override
    public int compare(Object paramObject1, Object paramObject2)
    {
        return compareContacts((UploadRecord) paramObject1, (UploadRecord) paramObject2);
    }
}
