/*
 * Stores call records in the SQLite table lognumber, with each row tagged by a uid string, through
 * one shared helper obtained from getInstance. insertCall turns a CallLogEntry into a row and maps
 * its CallType to an integer code. getCallLog reads a uid's rows newest first back into entries
 * and adds a date separator entry where the day changes, and trimCallLog keeps only that uid's
 * newest rows. countUnseenMissedCalls counts unseen missed rows across every uid. onCreate also
 * creates an smstable, and onUpgrade drops both tables and creates them again.
 */
package com.valtetro.voip;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * <p>Helper class to manage the call log database</p>
 * 
 *         <p> Stores the call log entries in the database</p>
 * 
 */

public class CallLogDbHelper extends SQLiteOpenHelper
{
    public final String tableName = "lognumber";
    private final String idColumn = "_id";
    private final String uidColumn = "uid";
    private final String deviceIdColumn = "did";
    private final String nameColumn = "name";
    private final String numberColumn = "number";
    /**
     * date holds the call start in epoch milliseconds. The varchar type gives the column text
     * affinity, so SQLite stores the value as text, and getCallLog parses it back with
     * Long.parseLong.
     */
    private final String dateColumn = "date";
    /**
     * time holds the duration string, such as 00:01:05, not a clock time.
     */
    private final String timeColumn = "time";
    private final String typeColumn = "type";
    private final String createTableSql = "CREATE TABLE IF NOT EXISTS " + tableName + "(" + idColumn +
                                          " integer primary key autoincrement ," +
                                          " " + uidColumn + " varchar (255) , " +
                                          nameColumn + " number varchar (255), " +
                                          numberColumn + " number varchar (255), " +
                                          typeColumn + " integer, " +
                                          dateColumn + " varchar (30), " +
                                          deviceIdColumn + " varchar (30), " +
                                          timeColumn + " varchar (30))";
    /**
     * Integer codes stored in the type column; existing rows keep their old codes.
     */
    private final int TYPE_DIALLED = 0;
    private final int TYPE_RECEIVED = 1;
    private final int TYPE_MISSED = 2;
    private final int TYPE_MISSED_UNSEEN = 3;
    private static CallLogDbHelper instance;
    Context context;
    private String logTag = "AudVoipDbHelper";
    /**
     * Holds the previous row's date label while getCallLog reads the rows.
     */
    private String lastDateLabel = "";

    private CallLogDbHelper(Context oContext, String databaseName, int schemaVersion)
    {
        super(oContext, databaseName, null, schemaVersion);
        context = oContext;
    }

    /**
     * The first call fixes the context, database name and schema version. Later calls return that
     * same helper and ignore their arguments.
     */
    public static synchronized CallLogDbHelper getInstance(Context context, final String databaseName, final int schemaVersion)
    {
        if (instance == null)
        {
            instance = new CallLogDbHelper(context, databaseName, schemaVersion);
        }
        return instance;
    }

    /**
     * CallType.date has no code, so it and any unmatched type are stored as 0, which reads back as
     * dialledCall.
     */
    private int typeToInt(final CallType type)
    {
        int result = TYPE_DIALLED;
        // typeFromInt reverses this mapping for codes 0 to 3.
        if (type.equals(CallType.dialledCall))
        {
            result = TYPE_DIALLED;
        }
        else if (type.equals(CallType.receivedCall))
        {
            result = TYPE_RECEIVED;
        }
        else if (type.equals(CallType.missedCall))
        {
            result = TYPE_MISSED;
        }
        else if (type.equals(CallType.missedCallUnseen))
        {
            result = TYPE_MISSED_UNSEEN;
        }
        return result;
    }

    /**
     * Unknown codes read back as dialledCall.
     */
    private CallType typeFromInt(final int type)
    {
        CallType result = CallType.dialledCall;
        if (type == TYPE_DIALLED)
        {
            result = CallType.dialledCall;
        }
        else if (type == TYPE_RECEIVED)
        {
            result = CallType.receivedCall;
        }
        else if (type == TYPE_MISSED)
        {
            result = CallType.missedCall;
        }
        else if (type == TYPE_MISSED_UNSEEN)
        {
            result = CallType.missedCallUnseen;
        }

        return result;
    }

    /**
     * Formats the epoch milliseconds with the default locale's default date style, so two times on
     * the same calendar day give the same label. Text that is not a number yields a single space.
     */
    private String formatDate(final String epochString)
    {
        String result = " ";
        try
        {
            long date = Long.parseLong(epochString);
            result = SimpleDateFormat.getDateInstance().format(date);
        }
        catch (Exception e)
        {
            //NO-OP
        }
        return result;
    }

    /** Returns the number of missed Unseen Calls
     * @return
     */
    public int countUnseenMissedCalls()
    {
        int missedCount = 0;
        // Counts rows of every uid, because the query has no uid filter.
        final String selectQuery = "SELECT  type FROM " + tableName + " WHERE type=" + TYPE_MISSED_UNSEEN;
        final SQLiteDatabase db = this.getWritableDatabase();
        final Cursor cursor = db.rawQuery(selectQuery, null);
        // getCount gives the number of matching rows without reading their values.
        missedCount = cursor.getCount();
        cursor.close();
        return missedCount;
    }

    /** Insert Call Entry into DB
     * @param item
     * @param selectedTab
     * @return
     */


    public long insertCall(final CallLogEntry item, final String selectedTab)
    {
        final SQLiteDatabase db = this.getWritableDatabase();
        final ContentValues oCallDetails = new ContentValues();
        oCallDetails.put(nameColumn, item.getName());
        // The uid column is filled from selectedTab, and getCallLog and trimCallLog filter on that
        // same value.
        oCallDetails.put(uidColumn, selectedTab);
        oCallDetails.put(deviceIdColumn, item.getDeviceId());
        oCallDetails.put(numberColumn, item.getNumber());
        oCallDetails.put(typeColumn, typeToInt(item.getType()));
        oCallDetails.put(dateColumn, item.getCallTime());
        oCallDetails.put(timeColumn, item.getDuration());

        //Inserting Row
        final long insertid = db.insert(tableName, null, oCallDetails);
        db.close(); // Closing database connection
        // insert returns the new row id, or -1 when the insert fails.
        return insertid;
    }

    public void debugLog(final String message)
    {
        // Any non-empty message is logged at debug level whatever the debug resource holds. A null
        // message throws inside the try and is dropped.
        final String debug = context.getResources().getString(R.string.debug);
        if (debug.equalsIgnoreCase("1"))
        {

        }

        try
        {
            if (!(message.length() == 0))
            {
                Log.d(logTag, message);
            }
        }
        catch (Exception e)
        {
            //NO-OP
        }
    }

    /** Returns the contents of the Call Log DB as a List of {@link CallLogEntry}
     * @param uniqueIdentifier : the user for whom we want the Call history
     * @return
     */


    public ArrayList<CallLogEntry> getCallLog(final String uniqueIdentifier)
    {
        final ArrayList<CallLogEntry> oEntries = new ArrayList<CallLogEntry>();
        // Reset on every call because the helper is shared, and the field would otherwise carry
        // the last label of an earlier read.
        lastDateLabel = "";
        final String selectQuery = "SELECT  * FROM " + tableName + " WHERE " + uidColumn + "=? ORDER BY " + idColumn +
                                   " DESC";
        final SQLiteDatabase db = this.getWritableDatabase();
        final Cursor cursor = db.rawQuery(selectQuery, new String[] {String.valueOf(uniqueIdentifier)});
        // looping through all rows and adding to list
        if (cursor.moveToFirst())
        {
            do
            {
                // getColumnIndexOrThrow throws when a column is absent, so every column of the
                // table layout must exist.
                final int rowId = cursor.getInt(cursor.getColumnIndexOrThrow(idColumn));
                final String name = cursor.getString(cursor.getColumnIndexOrThrow(nameColumn));
                final String number = cursor.getString(cursor.getColumnIndexOrThrow(numberColumn));
                final int type = cursor.getInt(cursor.getColumnIndexOrThrow(typeColumn));
                final String date = cursor.getString(cursor.getColumnIndexOrThrow(dateColumn));
                final String time = cursor.getString(cursor.getColumnIndexOrThrow(timeColumn));
                final String deviceId = cursor.getString(cursor.getColumnIndexOrThrow(deviceIdColumn));
                final CallLogEntry item = new CallLogEntry(rowId, name, number, Long.parseLong(date), typeFromInt(type), time, deviceId);

                final String formattedString = formatDate(date);
                // Rows run newest first, so a separator is inserted before the first row of each
                // older day and carries that day's label. None precedes the newest day because the
                // label is still empty at that point. Rows dated A, A, B give A, A, separator B,
                // B.
                if (!TextUtils.isEmpty(lastDateLabel) && !(lastDateLabel.equals(formatDate(date))))
                {
                    // The separator has row id -1, type date, and a null number and duration, so
                    // its constructor sets the duration to 00:00:00.
                    oEntries.add(new CallLogEntry(-1, formattedString, null, Long.parseLong(date), CallType.date, null, null));
                }
                lastDateLabel = formattedString;
                oEntries.add(item);
            }
            while (cursor.moveToNext());
        }
        // This closes the shared helper's database, and the next getWritableDatabase call opens it
        // again.
        db.close();
        return oEntries;
    }

    /** Deletes the given user's rows whose id is not newer than its 50th most recent entry
     * @param uniqueId
     */


    public void trimCallLog(final String uniqueId)
    {
        // OFFSET 49 picks this uid's 50th newest id, and every row of this uid at or below it is
        // deleted. With ids 1 to 60 for one uid, ids 1 to 11 go and 49 remain. With fewer than 50
        // rows the subquery is NULL, so nothing matches.
        final String trimQuery = "DELETE FROM " + tableName + " " +
                                 " WHERE " + uidColumn + "=? AND " + idColumn + " <= (" +
                                 "    SELECT " + idColumn +
                                 "    FROM (" +
                                 "      SELECT " + idColumn +
                                 "      FROM " + tableName +
                                 "      WHERE " + uidColumn + "=?" +
                                 "      ORDER BY " + idColumn +
                                 " DESC" +
                                 "      LIMIT 1 OFFSET 49" +
                                 "     ) " +
                                 "  )";
        final SQLiteDatabase db = this.getWritableDatabase();
        // The uid is bound twice, once for the outer WHERE and once inside the subquery.
        db.execSQL(trimQuery, new Object[] {String.valueOf(uniqueId), String.valueOf(uniqueId)});
        db.close();
    }


    /** Creates the necessary DB tables
     * @param db
     */


    @Override
    public void onCreate(final SQLiteDatabase db)
    {

        final String CREATE_LOGNUMBERKEY_TABLE = "CREATE TABLE IF NOT EXISTS lognumber" + "(" +
                                                 "_id integer primary key autoincrement" + " , " +
                                                 "uid varchar (255)" + " , " + "name number varchar (255)" + ", " + "number number varchar (255)" +
                                                 ", " +
                                                 "type integer" + ", " + "date varchar (30)" + ", " + "did varchar (30)" + ", " +
                                                 "time varchar (30)" +
                                                 ")";

        final String CREATE_SMSTABLE_KEY_TABLE = "CREATE TABLE IF NOT EXISTS smstable" + "(" + "id integer primary key" + " , " +
                                                 "smsid text" + ", " + "sender text" + ", " + "name text" + ", " + "extension text" + ", " +
                                                 "sent text" + ", " + "body text" + ", " +
                                                 "receiveCall text" + ", " + "unread text" + ", " + "receivedat text" + ")";


        db.execSQL(CREATE_LOGNUMBERKEY_TABLE);
        db.execSQL(CREATE_SMSTABLE_KEY_TABLE);
        debugLog("Database Created Successfully");


        try
        {
            // type is already part of the CREATE statement above, so on a table made there this
            // ALTER raises SQLiteException. The exception is caught and ignored, and the success
            // log is skipped.
            String ALTER_TABLE = "ALTER TABLE " + tableName + " ADD COLUMN " + typeColumn + " integer default 0";
            db.execSQL(ALTER_TABLE);
            debugLog("Table altered Successfully");
        }
        catch (SQLiteException e)
        {
            //NO-OP
        }
    }


    /** Called when an existing DB is upgraded to a newer version
     * @param db
     * @param oldVersion
     * @param newVersion
     */


    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion)
    {
        debugLog("Upgrading database");
        // Every upgrade drops both tables with all their rows before onCreate rebuilds them empty.
        db.execSQL("DROP TABLE IF EXISTS lognumber");
        db.execSQL("DROP TABLE IF EXISTS smstable");
        onCreate(db);
    }
}
