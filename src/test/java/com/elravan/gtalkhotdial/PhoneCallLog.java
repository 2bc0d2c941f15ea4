/*
 * Answers every call-log query with a single row for the first selection argument: 65 seconds
 * long, dated at the time of the query. The other provider operations change nothing.
 */
package com.elravan.gtalkhotdial;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;

/**
 * The phone's call log, as the call log provider answers a query for calls to one number: one
 * call of 65 s. Robolectric has no call log provider; the tests register this one.
 */
public class PhoneCallLog extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.DURATION, CallLog.Calls.DATE});
        // The queried number is echoed back as the call's number, so any number matches. The query
        // must pass at least one selection argument.
        cursor.addRow(new Object[]{"1", selectionArgs[0], "65", String.valueOf(System.currentTimeMillis())});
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
}
