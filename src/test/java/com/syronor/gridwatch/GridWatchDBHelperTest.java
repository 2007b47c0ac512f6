/*
 * Exercises GridWatchDBHelper against a fresh Robolectric database in each test. Rows go into the
 * reports, server reports and current display tables. They are read back through row counts, first
 * and last row, lookups by type and by id, list views and a time window, and the tests also cover
 * updates and deletes. Row ids start at 1 in each table, which the getDataID and deleteID checks
 * rely on.
 */
package com.syronor.gridwatch;

import static com.syronor.gridwatch.DB.GridWatchDBHelper.CURRENT_DISPLAY_TABLE_NAME;
import static com.syronor.gridwatch.DB.GridWatchDBHelper.REPORTS_TABLE_NAME;
import static com.syronor.gridwatch.DB.GridWatchDBHelper.SERVER_REPORTS_TABLE_NAME;
import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.syronor.gridwatch.DB.GridWatchDBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GridWatchDBHelperTest {
    private final GridWatchDBHelper db = new GridWatchDBHelper(Phone.app());

    private static String column(Cursor row, String name) {
        // getColumnIndex returns -1 for an unknown column, so a misspelled name fails in getString
        // rather than here.
        return row.getString(row.getColumnIndex(name));
    }

    @Test
    public void storesAndReadsRowsOfTheThreeTables() {
        db.insertReport("wifi_change", "1000", "42.2", "-83.7", "5");
        db.insertReport("cell_change", "2000", "42.3", "-83.8", "3");
        db.insertServerReport("GCM_WD", "3000", "1.0", "2.0", "usr1");
        db.insertCurrentDisplay("GCM_WD", "4000", "1");

        assertEquals(2, db.numberOfRows(REPORTS_TABLE_NAME));
        Cursor last = db.getLastRow(REPORTS_TABLE_NAME);
        // A cursor starts before the first row, so moveToFirst must come before reading a column.
        last.moveToFirst();
        assertEquals("cell_change", column(last, "type"));
        assertEquals("3", column(last, "post"));
        Cursor first = db.getFirstRow(REPORTS_TABLE_NAME);
        first.moveToFirst();
        assertEquals("42.2", column(first, "lat"));
        Cursor server = db.getDataType(SERVER_REPORTS_TABLE_NAME, "GCM_WD");
        server.moveToFirst();
        assertEquals("usr1", column(server, "usr"));
        // Id 1 is the only current display row. Its server_report_id holds the "1" given as the
        // third argument.
        Cursor shown = db.getDataID(CURRENT_DISPLAY_TABLE_NAME, 1);
        shown.moveToFirst();
        assertEquals("1", column(shown, "server_report_id"));
        assertEquals(Arrays.asList("wifi_change", "cell_change"), db.getAllReportNames());
        // getAllReports lists each report as [timestamp, type], in insertion order.
        assertEquals(Arrays.asList("2000", "cell_change"), db.getAllReports().get(1));
    }

    /** The timeout is in seconds: 5 s after the epoch is within 10 s of it, 100 s is not. */
    @Test
    public void dataBetweenKeepsRowsWithinTheTimeout() {
        db.insertServerReport("GCM_WD", "5", "1.0", "2.0", "usr1");
        db.insertServerReport("GCM_WD", "100", "3.0", "4.0", "usr2");
        // Rows come back as timestamp, type, lat, lng and usr, the column order checked below.
        ArrayList<ArrayList<String>> within = db.getDataBetween(SERVER_REPORTS_TABLE_NAME, "timestamp", "0", "10");
        assertEquals(1, within.size());
        assertEquals(Arrays.asList("5", "GCM_WD", "1.0", "2.0", "usr1"), within.get(0));
    }

    @Test
    public void updatesDeletesAndSelectsByType() {
        db.insertReport("wifi_change", "1000", "42.2", "-83.7", "5");
        db.insertReport("cell_change", "2000", "42.3", "-83.8", "3");
        // Null lat and lng are stored as SQL NULL and read back as a null string.
        db.updateReport(1, "usr_plugged", "1500", null, null, "0");
        Cursor updated = db.getDataID(REPORTS_TABLE_NAME, 1);
        updated.moveToFirst();
        assertEquals("usr_plugged", column(updated, "type"));
        assertEquals(null, column(updated, "lat"));

        assertEquals(Arrays.asList(Arrays.asList("1500", "usr_plugged")), db.getAllType(REPORTS_TABLE_NAME, "usr_plugged"));
        // deleteID returns how many rows it removed, so deleting id 2 twice gives 1 and then 0.
        assertEquals(1, (int) db.deleteID(REPORTS_TABLE_NAME, 2));
        assertEquals(0, (int) db.deleteID(REPORTS_TABLE_NAME, 2));
        assertEquals(1, db.numberOfRows(REPORTS_TABLE_NAME));
    }
}
