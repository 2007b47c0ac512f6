/*
 * Keeps the app's reports in a local SQLite database with three tables: raw reports that carry a
 * post field, reports copied from a server that carry a usr field, and the set shown to the user,
 * which refers to server reports by id. The insert, update and delete methods open the writable
 * database on each call. The read methods either return a raw Cursor, which the caller must move
 * through and close, or copy rows into lists of strings and close the cursor themselves. Many
 * methods take the table name as an argument, so one helper serves all three tables.
 */
package com.syronor.gridwatch.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class GridWatchDBHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "Reports.db";

    // raw reports
    public static final String REPORTS_TABLE_NAME = "reports";

    // copy of reports from server
    public static final String SERVER_REPORTS_TABLE_NAME = "server_reports";

    // reports currently being shown to the user
    public static final String CURRENT_DISPLAY_TABLE_NAME = "current_display";

    // columns
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_SERVER_REPORT_ID = "server_report_id";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_TIME = "timestamp";
    public static final String COLUMN_LAT = "lat";
    public static final String COLUMN_LNG = "lng";
    public static final String COLUMN_USR = "usr";
    public static final String COLUMN_POST = "post";




    public GridWatchDBHelper(Context context)
    {
        // The 1 is the schema version, and raising it makes the next database open call onUpgrade.
        // The constructor does not open or create the file; that happens on the first
        // getReadableDatabase or getWritableDatabase call.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet. This table spells its column names
        // as literals that match the constants, and it has a post column but no usr column, unlike
        // server_reports.
        db.execSQL(
                "create table " + REPORTS_TABLE_NAME +
                        " (id integer primary key autoincrement, type text, timestamp text," +"lat text, lng text, post text)"
        );
        db.execSQL(
                "create table " + SERVER_REPORTS_TABLE_NAME +
                        " (" + COLUMN_ID + " integer primary key autoincrement, " + COLUMN_TYPE + " text, " + COLUMN_TIME + " text, " + COLUMN_LAT + " text, " + COLUMN_LNG + " text, " + COLUMN_USR + " text)"
        );
        // Holds only a type, a server report id stored as text, and a timestamp; it has no
        // location columns.
        db.execSQL(
                "create table " + CURRENT_DISPLAY_TABLE_NAME +
                        " (" + COLUMN_ID + " integer primary key autoincrement, " + COLUMN_TYPE + " text, " + COLUMN_SERVER_REPORT_ID + " text, " + COLUMN_TIME + " text)"
        );
        Log.e("dbHelperOnCreateTag", "CREATED TABLES");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops all three tables and rebuilds them empty, so stored reports are
        // discarded rather than carried over.
        db.execSQL("DROP TABLE IF EXISTS " + REPORTS_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + SERVER_REPORTS_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + CURRENT_DISPLAY_TABLE_NAME);
        onCreate(db);
    }
    /*
    insert into REPORTS Table
    return true
    */
    public boolean insertReport (String type, String timestamp, String lat, String lng, String post)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("type", type);
        contentValues.put("timestamp", timestamp);
        contentValues.put("lat", lat);
        contentValues.put("lng", lng);
        contentValues.put("post", post);
        // The row id that db.insert returns, which is -1 on failure, is not kept, so the method
        // returns true either way.
        db.insert(REPORTS_TABLE_NAME, null, contentValues);
        return true;
    }

    /*
    insert into SERVER_REPORT Table
    return true
     */
    public boolean insertServerReport (String type, String timestamp, String lat, String lng, String usr)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("type", type);
        contentValues.put("timestamp", timestamp);
        contentValues.put("lat", lat);
        contentValues.put("lng", lng);
        contentValues.put("usr", usr);
        db.insert(SERVER_REPORTS_TABLE_NAME, null, contentValues);
        return true;
    }

    /*
    insert into CURRENT_DISPLAY Table
    return true
     */
    public boolean insertCurrentDisplay (String type, String timestamp, String server_report_id)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("type", type);
        contentValues.put("timestamp", timestamp);
        contentValues.put("server_report_id", server_report_id);
        db.insert(CURRENT_DISPLAY_TABLE_NAME, null, contentValues);
        return true;
    }

    /*
    get the last row inserted into databases
    */
    public Cursor getLastRow (String table_name)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        // Because the ids are autoincrement, ROWID is the id column and the largest one is the
        // newest row. An empty table gives a cursor with no rows. The cursor starts before its
        // row, so the caller must move to it and then close it.
        Cursor res =  db.rawQuery( "SELECT * FROM " + table_name + " ORDER BY ROWID DESC LIMIT 1", null );
        return res;
    }

    /*
    get the first row inserted into databases
    */
    public Cursor getFirstRow (String table_name)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        // Works like getLastRow but sorts ascending, so it returns the row with the smallest id,
        // the oldest one still present.
        Cursor res =  db.rawQuery( "SELECT * FROM " + table_name + " ORDER BY ROWID ASC LIMIT 1", null );
        return res;
    }

    /*
    get cursor by ID number
    */
    public Cursor getDataID(String table_name, int id){
        SQLiteDatabase db = this.getReadableDatabase();
        // The cursor holds at most one row, because id is the primary key in all three tables.
        Cursor res =  db.rawQuery( "select * from " + table_name + " where id="+id+"", null );
        return res;
    }

    /*
    get cursor by type
    */
    public Cursor getDataType(String table_name, String type){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from " + table_name + " where type = ?", new String[] { String.valueOf(type) } );
        return res;
    }

    /*
    get reports whose time difference between before and after is below timeout
    input (String TABLE_NAME, String A.TIME, String B.TIME, String seconds)
    output list of reports (timestamp, type, lat, lng, usr)

    NOTE: DONT CHANGE DATE FORMAT STRING IN SQL QUERY!!!!!!!!!!
    */
    public ArrayList<ArrayList<String>> getDataBetween (String table_name, String before, String after, String timeout)
    {
        ArrayList<ArrayList<String>> array_list = new ArrayList<ArrayList<String>>();
        SQLiteDatabase db = this.getReadableDatabase();
        // before and after are placed into the SQL as written, so they act as column names or
        // expressions, not values. strftime with 'unixepoch' reads each one as Unix seconds and
        // returns it as seconds, so the test compares a plain difference. For example, before 1700
        // and after 1000 give 700, which passes for a timeout of 900 but not for 600. The
        // difference is signed, so a row whose after is later than its before passes for any
        // positive timeout.
        String query = "SELECT * from " + table_name + " where strftime('%s', " + before + ", 'unixepoch') -  strftime('%s', " + after + ", 'unixepoch')  <  " + timeout;

        Log.e("query",query);
        Cursor res =  db.rawQuery( query, null );
        // On an empty result, moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        res.moveToFirst();
        while (!res.isAfterLast()) {
            ArrayList<String> report = new ArrayList<String>();
            report.add(res.getString(res.getColumnIndex(COLUMN_TIME)));
            report.add(res.getString(res.getColumnIndex(COLUMN_TYPE)));
            report.add(res.getString(res.getColumnIndex(COLUMN_LAT)));
            report.add(res.getString(res.getColumnIndex(COLUMN_LNG)));
            // usr exists only in server_reports, so the table passed in must have all five of
            // these columns. Each inner list keeps the order timestamp, type, lat, lng, usr.
            report.add(res.getString(res.getColumnIndex(COLUMN_USR)));

            array_list.add(report);
            res.moveToNext();
        }
        res.close();
        return array_list;
    }

    /*
    find number of rows in table
    */
    public int numberOfRows(String table_name){
        SQLiteDatabase db = this.getReadableDatabase();
        // queryNumEntries counts the rows with a COUNT query and returns a long, which is narrowed
        // to int here.
        int numRows = (int) DatabaseUtils.queryNumEntries(db, table_name);
        return numRows;
    }


    /*
    update a specific report in REPORT table
    return true
    */
    public boolean updateReport (Integer id, String type, String timestamp, String lat, String lng, String post)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("type", type);
        contentValues.put("timestamp", timestamp);
        contentValues.put("post", post);
        contentValues.put("lat", lat);
        contentValues.put("lng", lng);
        // Every column is overwritten, so callers must pass the current values of any fields they
        // want to keep. If no row has the id, nothing changes and true is still returned.
        db.update(REPORTS_TABLE_NAME, contentValues, "id = ? ", new String[] { Integer.toString(id) } );
        return true;
    }

    /*
    delete specific ID from table
    return integer of how many rows were deleted
    */
    public Integer deleteID (String table_name, Integer id)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns how many rows were deleted: 1 when the id exists and 0 when it does not.
        return db.delete(table_name, "id = ? ", new String[] { Integer.toString(id) });
    }

    public ArrayList<String> getAllReportNames()
    {
        ArrayList<String> array_list = new ArrayList<String>();

        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select * from " + REPORTS_TABLE_NAME;

        Cursor res =  db.rawQuery( query, null );
        res.moveToFirst();
        while (!res.isAfterLast()) {
            // Only the type is read, one entry per row in the order the query returns them, with
            // duplicates kept.
            array_list.add(res.getString(res.getColumnIndex(COLUMN_TYPE)));
            res.moveToNext();
        }
        res.close();
        return array_list;
    }

    public ArrayList<ArrayList<String>> getAllReports()
    {
        ArrayList<ArrayList<String>> array_list = new ArrayList<ArrayList<String>>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from " + REPORTS_TABLE_NAME, null );
        res.moveToFirst();
        while (!res.isAfterLast()) {
            ArrayList<String> report = new ArrayList<String>();
            // Each inner list is the pair timestamp, type; the location and post columns are left
            // out.
            report.add(res.getString(res.getColumnIndex(COLUMN_TIME)));
            report.add(res.getString(res.getColumnIndex(COLUMN_TYPE)));

            array_list.add(report);
            res.moveToNext();
        }
        res.close();
        return array_list;
    }

    public ArrayList<ArrayList<String>> getAllType(String table_name, String type)
    {
        ArrayList<ArrayList<String>> array_list = new ArrayList<ArrayList<String>>();
        SQLiteDatabase db = this.getReadableDatabase();
        // type is bound as an argument so it cannot alter the query
        Cursor res =  db.rawQuery( "select * from " + table_name + " where type = ?", new String[] { String.valueOf(type) } );
        res.moveToFirst();
        while (!res.isAfterLast()) {
            ArrayList<String> report = new ArrayList<String>();
            // Returns the same pair shape as getAllReports, limited to rows whose type exactly
            // equals the given one.
            report.add(res.getString(res.getColumnIndex(COLUMN_TIME)));
            report.add(res.getString(res.getColumnIndex(COLUMN_TYPE)));

            array_list.add(report);
            res.moveToNext();
        }
        res.close();
        return array_list;
    }


}
