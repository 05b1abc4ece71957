/*
 * Checks MainActivity's favourite-lines and recent-lines tabs against the line_collection and
 * line_searched tables. Lines are searched with StartTest.search, which returns the intent for the
 * line screen, and a line is made a favourite by clicking that screen's collection button. Rows
 * are taken straight from the adapters with getView and clicked by hand. count reads the tables to
 * show what each click really changed.
 */
package com.zaltavio.real;

import static com.zaltavio.real.StartTest.search;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FavouritesAndRecentTest extends AppTestBase {

    /**
     * Each call builds a new MainActivity, so its tabs load the lists as saved so far.
     */
    static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static String name(View row) {
        return ((TextView) row.findViewById(R.id.tv_line_name)).getText().toString();
    }

    /** Searches line 52 and makes the given suggestion (0: 北京西站-光华路) a favourite on its line screen. */
    static void makeFavourite(int suggestion) throws Exception {
        Intent line = search(main(), "52", suggestion);
        Robolectric.buildActivity(LineDetailActivity.class, line).setup().get()
                .findViewById(R.id.collection_btn).performClick();
    }

    @Test
    public void favouriteIsListedOpensAsFavouriteAndItsIconRemovesIt() throws Exception {
        makeFavourite(0);
        ListView list = (ListView) tab(main(), FavoriteLinesFragment.class).findViewById(R.id.lv_recent_inquire);
        assertEquals(1, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("52(北京西站-光华路)", name(row));

        list.performItemClick(row, 0, 0);
        Intent opened = nextStarted();
        assertEquals(LineDetailActivity.class.getName(), opened.getComponent().getClassName());
        // A favourite opens its line screen with collectiontag 1 next to the line's id.
        assertEquals("3", opened.getStringExtra("line_id"));
        assertEquals("1", opened.getStringExtra("collectiontag"));

        row.findViewById(R.id.iv_collection_cancel).performClick();
        // The cancel icon deletes the row from line_collection, not only from the list.
        assertEquals(0, count("select count(*) from line_collection"));
    }

    @Test
    public void aReusedFavouriteRowShowsAndActsForItsOwnLine() throws Exception {
        makeFavourite(0);
        makeFavourite(1);
        ListView list = (ListView) tab(main(), FavoriteLinesFragment.class).findViewById(R.id.lv_recent_inquire);
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.iv_collection_cancel).performClick();
        assertEquals(1, count("select count(*) from line_collection"));
        // the same view bound to the second line, still a favourite, removes it too
        list.getAdapter().getView(1, row, list).findViewById(R.id.iv_collection_cancel).performClick();
        // A count of 0 shows that the reused row deleted the second favourite rather than the
        // first one again.
        assertEquals(0, count("select count(*) from line_collection"));
    }

    @Test
    public void aSavedLineMissingFromBuslinesOpensNothingAfterAnotherLine() throws Exception {
        makeFavourite(0);
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(DB, null, SQLiteDatabase.OPEN_READWRITE)) {
            for (String table : new String[]{"line_collection", "line_searched"}) {
                db.execSQL("insert into " + table + " (id, line_number, line_time, direction_id, direction_name,"
                        + " stationid, station_name) values ('9999', '999', '', '', '', '0', '')");
            }
        }
        MainActivity main = main();
        ListView[] lists = {(ListView) tab(main, FavoriteLinesFragment.class).findViewById(R.id.lv_recent_inquire),
                (ListView) tab(main, RecentLinesFragment.class).findViewById(R.id.lv_my_collection)};
        for (ListView list : lists) {
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            assertEquals("3", nextStarted().getStringExtra("line_id"));
            list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
            assertNull(nextStarted());
        }
    }

    @Test
    public void searchingAFavouriteAgainOpensItAsFavourite() throws Exception {
        makeFavourite(0);
        // Searching for a line that is already a favourite also opens it with collectiontag 1.
        assertEquals("1", search(main(), "52", 0).getStringExtra("collectiontag"));
    }

    @Test
    public void searchedLinesAreListedAndDeletedOneByOneOrAll() throws Exception {
        MainActivity main = main();
        search(main, "52", 0);
        search(main, "52", 1);
        // A fresh MainActivity is built, so the recent tab lists both searches.
        View tab = tab(main(), RecentLinesFragment.class);
        ListView list = (ListView) tab.findViewById(R.id.lv_my_collection);
        assertEquals(2, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("52(北京西站-光华路)", name(row));

        // Deleting one row refreshes the list at once and leaves the other direction, and the
        // clear-all bar stays while rows remain.
        row.findViewById(R.id.iv_singleline_delete).performClick();
        assertEquals(1, list.getCount());
        assertEquals("52(光华路-北京西站)", name(list.getAdapter().getView(0, null, list)));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.ll_clear_all).getVisibility());

        // Clear all empties the list and the table and hides the bar.
        tab.findViewById(R.id.tv_my_collection_clear).performClick();
        assertEquals(0, list.getCount());
        assertEquals(View.GONE, tab.findViewById(R.id.ll_clear_all).getVisibility());
        assertEquals(0, count("select count(*) from line_searched"));
    }
}
