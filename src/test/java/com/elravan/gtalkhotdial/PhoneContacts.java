/*
 * Serves the fixed ROWS to the queries the app makes. The phone table and the lookup table are
 * filtered by a name "like" argument, a contact_id argument or the looked-up number's digits. A
 * query on the contacts table lists each contact id once, even where a contact has several
 * numbers. The photo columns are always null, and the _ID column repeats the contact id. install()
 * registers the provider under the contacts authority.
 */
package com.elravan.gtalkhotdial;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;

/**
 * The phone's contacts, as the contacts provider answers the app's queries: the phone rows and the
 * look-up of a number. Robolectric has no contacts provider; the tests register this one.
 */
public class PhoneContacts extends ContentProvider {
    /** id, name, number, type */
    static final String[][] ROWS = {
            {"1", "Alice Brown", "+447700900001", String.valueOf(Phone.TYPE_MOBILE)},
            {"1", "Alice Brown", "+442071230001", String.valueOf(Phone.TYPE_WORK)},
            {"2", "Carl Dunn", "+15551230077", String.valueOf(Phone.TYPE_HOME)},
    };

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A lookup is recognised by its URI prefix. The number being looked up is the URI's last
        // path segment.
        boolean lookup = uri.toString().startsWith(PhoneLookup.CONTENT_FILTER_URI.toString());
        MatrixCursor cursor = new MatrixCursor(new String[]{Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE,
                Phone.PHOTO_THUMBNAIL_URI, PhoneLookup.PHOTO_URI, PhoneLookup._ID});
        // the older screens' selections: a name "like ?" and a "contact_id = ?"; the contacts table has one row a contact
        String like = selection != null && selection.contains(" like ?") ? selectionArgs[0].replace("%", "").toLowerCase() : "";
        String id = selection != null && selection.contains(Phone.CONTACT_ID + " = ?") ? selectionArgs[0] : null;
        // Alice Brown has two phone rows with id 1. On the contacts table, HashSet.add returns
        // false for the second of them, so she is listed once.
        boolean contacts = uri.equals(ContactsContract.Contacts.CONTENT_URI);
        java.util.Set<String> listed = new java.util.HashSet<>();
        for (String[] row : ROWS) {
            // An empty like-string matches every name. A row is skipped on a name mismatch, on a
            // contact_id mismatch, or, on the contacts table, when its id was already listed.
            if (!row[1].toLowerCase().contains(like) || id != null && !id.equals(row[0]) || contacts && !listed.add(row[0])) continue;
            // Compares digits only and by suffix. Looking up "07700900001" gives the digits
            // "07700900001", which "447700900001" does not end with. Looking up "7700900001"
            // matches Alice Brown's mobile number.
            if (!lookup || row[2].replaceAll("[^0-9]", "").endsWith(uri.getLastPathSegment().replaceAll("[^0-9]", ""))) {
                cursor.addRow(new Object[]{row[0], row[1], row[2], row[3], null, null, row[0]});
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Must be called before an activity queries contacts. Robolectric has no contacts provider of
     * its own to answer them.
     */
    static void install() {
        org.robolectric.Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
    }
}
