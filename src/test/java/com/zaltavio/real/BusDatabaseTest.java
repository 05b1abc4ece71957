/*
 * Checks that BusDatabaseHelper.checkDatabase puts the bundled database with 2286 lines in place
 * in three cases: on first use, over a file holding fewer lines, and again once
 * SdkApplication.appLaunchTag is above 2. count reads the database file directly, not through the
 * helper.
 */
package com.zaltavio.real;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;

import java.io.File;

public class BusDatabaseTest extends AppTestBase {

    @Test
    public void firstUseCopiesTheBundledDatabaseWhichGainsIsShowOnOpening() throws Exception {
        BusDatabaseHelper helper = new BusDatabaseHelper(app());
        helper.checkDatabase();
        assertEquals(2286, count("select count(*) from buslines"));
        // Opening through the helper is what adds is_show, which holds a single row with the text
        // false.
        try (Cursor c = helper.getReadableDatabase().rawQuery("select show from is_show", null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("false", c.getString(0));
        } finally {
            helper.close();
        }
    }

    @Test
    public void fileWithFewerLinesIsReplacedByTheBundledOne() throws Exception {
        new File(DB).getParentFile().mkdirs();
        // A one-line buslines table takes the place of the bundled file.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(DB, null);
        old.execSQL("create table buslines (id integer primary key, line_number text)");
        old.execSQL("insert into buslines values (1, '1')");
        old.close();
        BusDatabaseHelper helper = new BusDatabaseHelper(app());
        helper.checkDatabase();
        assertEquals(2286, count("select count(*) from buslines"));
        // the helper itself reads the new file, not the one it opened to count
        try (Cursor c = helper.getReadableDatabase().rawQuery("select * from buslines", null)) {
            assertEquals(2286, c.getCount());
        } finally {
            helper.close();
        }
    }

    @Test
    public void launchTagAboveTwoCopiesTheBundledDatabaseAgain() throws Exception {
        new BusDatabaseHelper(app()).checkDatabase();
        // Set between the two checks, so the second checkDatabase runs with a tag of 3.
        SdkApplication.appLaunchTag = 3;
        new BusDatabaseHelper(app()).checkDatabase();
        assertEquals(2286, count("select count(*) from buslines"));
    }
}
