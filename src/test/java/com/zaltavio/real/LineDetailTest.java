package com.zaltavio.real;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.zaltavio.busline.widget.BusLineView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.StandInServer;

/** A line's stations with the live buses from the stand-in www.bjbus.com. */
public class LineDetailTest extends AppTestBase {

    /**
     * Runs before each test so the bundled bus database is in place before any screen reads it.
     */
    @Before
    public void bundledDatabaseAndBuses() throws Exception {
        new BusDatabaseHelper(app()).checkDatabase();
        StandInServer.setBuses("1", "4693501", "3", "5m");
    }

    /** Line 1 towards 四惠枢纽站 (id 1), with the extras MainActivity.sendMessage puts. */
    static Intent lineOne() {
        // The station extra is 1-based: "10" selects 四惠枢纽站, the tenth station, which loaded() then
        // expects highlighted at index 9.
        return new Intent(app(), LineDetailActivity.class)
                .putExtra("station_list", "1.老山公交场站,2.五棵松桥东,3.公主坟,4.木樨地西,5.复兴门,"
                        + "6.西单路口东,7.天安门东,8.东单路口西,9.北京站口东,10.四惠枢纽站")
                .putExtra("direction_name", "老山公交场站-四惠枢纽站")
                .putExtra("line_time", "5:00-23:00")
                .putExtra("direction_id", "4693501")
                .putExtra("line_number", "1")
                .putExtra("line_id", "1")
                .putExtra("collectiontag", "0")
                .putExtra("station", "10");
    }

    static LineDetailActivity open() throws Exception {
        LineDetailActivity activity = Robolectric.buildActivity(LineDetailActivity.class, lineOne()).setup().get();
        loaded(activity, "最近一辆车距离此站还有6站", 9);
        return activity;
    }

    /** Waits for the tip and the redrawn stations with the given one highlighted. */
    static void loaded(LineDetailActivity activity, String tip, int highlighted) throws Exception {
        // Polls instead of checking once, because the tip and busLineItems fill only after the
        // server answers; the size check runs first, so get(highlighted) is never called on a list
        // still being built.
        waitUntil(() -> tip.equals(text(activity, R.id.zan_dian_tip)) && activity.busLineItems != null
                && activity.busLineItems.size() == 10 && activity.busLineItems.get(highlighted).visible);
    }

    @Test
    public void showsTheLineWithItsBusesAndATappedStationAsks() throws Exception {
        LineDetailActivity activity = open();
        assertEquals("1路", text(activity, R.id.top_text_title));
        assertEquals("老山公交场站-四惠枢纽站", text(activity, R.id.direction_name));
        assertEquals("5:00-23:00", text(activity, R.id.line_time));
        assertEquals(Arrays.asList("137", "229"), activity.busLineItems.get(0).stops);
        assertEquals("木樨地西", activity.busLineItems.get(3).lineName);

        BusLineView view = activity.busLineView;
        // Drawing sets each station's bounds, as on screen.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        // Taps the middle of the view at the vertical centre of the fourth station's bounds, which
        // hold real values only after the draw above.
        tap(view, view.getWidth() / 2f, activity.busLineItems.get(3).bounds.centerY());
        // Choosing index 3 should query the server again with selBStop=4, the 1-based station
        // number, and highlight that station.
        loaded(activity, "最近一辆车距离此站还有1站", 3);
        assertTrue(StandInServer.requests().toString(), StandInServer.requests().stream()
                .anyMatch(uri -> uri.contains("selBLine=1&selBDir=4693501&selBStop=4")));
    }

    static void tap(BusLineView view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up share the same coordinates and come 50 ms apart, so the pair reads as a tap
        // with no movement.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void exchangeOpensTheOtherDirection() throws Exception {
        open().findViewById(R.id.radio_exchange).performClick();
        // Exchange is expected to start a new LineDetailActivity for the reverse row, line id 2,
        // and not to change this one.
        LineDetailActivity other = follow(LineDetailActivity.class);
        assertEquals("2", other.lineId);
        assertEquals("4693502", other.directionId);
        assertEquals("四惠枢纽站-老山公交场站", text(other, R.id.direction_name));
        assertEquals("四惠枢纽站", other.stationNames.get(0));
        // Buses were set only for direction 4693501, so the reverse direction is expected to show
        // the not-departed tip.
        waitUntil(() -> "车辆未发车".equals(text(other, R.id.zan_dian_tip)));
    }

    @Test
    public void exchangeWithNoOtherDirectionStaysOnTheLine() throws Exception {
        LineDetailActivity activity = open();
        // Deletes the reverse direction's row straight from the database file; try-with-resources
        // closes the handle before the click, so the activity reads the changed table.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(DB, null, SQLiteDatabase.OPEN_READWRITE)) {
            db.execSQL("delete from buslines where id = 2");
        }
        activity.findViewById(R.id.radio_exchange).performClick();
        assertEquals("当前线路没有有反向线路", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    @Test
    public void favouriteButtonAddsThenRemovesTheLine() throws Exception {
        LineDetailActivity activity = open();
        activity.findViewById(R.id.collection_btn).performClick();
        assertEquals(1, count("select count(*) from line_collection where id = '1' and direction_id = '4693501'"));
        activity.findViewById(R.id.collection_btn).performClick();
        assertEquals(0, count("select count(*) from line_collection where id = '1' and direction_id = '4693501'"));
    }

}
