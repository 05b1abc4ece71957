/*
 * Runs the route tab of MainActivity end to end. pick() taps a station field, types into
 * BusStationSelectActivity, checks the suggestions and taps one, then returns to a MainActivity
 * that must again show the route tab. Station and route results come from h and t, which post them
 * to the main looper, so idle() must run before lists are read. The planned route is then checked
 * as the result screen formats it.
 */
package com.zaltavio.real;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The route tab, its station picker and the route found by the map search stand-in. */
public class RoutePlanningTest extends AppTestBase {

    @Before
    public void bundledDatabase() throws Exception {
        new BusDatabaseHelper(app()).checkDatabase();
    }

    /** MainActivity as started with the route tab's tag, checked to be on that tab. */
    static MainActivity routeTab(Intent intent) {
        // The "ddd" tag is expected to select page 2, the route tab.
        return onRouteTab(Robolectric.buildActivity(MainActivity.class, intent.putExtra("tag", "ddd")).setup().get());
    }

    static MainActivity onRouteTab(MainActivity main) {
        assertEquals(2, ((ViewPager) main.findViewById(R.id.main_vp)).getCurrentItem());
        return main;
    }

    /**
     * Taps the field, types in the picker one character at a time, each starting a search before
     * any answer arrives, checks the stations listed and taps one.
     */
    static MainActivity pick(MainActivity main, int field, String typed, int tapped, String... listed) {
        main.findViewById(field).performClick();
        BusStationSelectActivity select = follow(BusStationSelectActivity.class);
        for (int n = 1; n <= typed.length(); n++) {
            ((TextView) select.findViewById(R.id.et_enter_station_name)).setText(typed.substring(0, n));
        }
        // Lets the posted search results run so the list holds the rows for the last keyword.
        idle();
        ListView list = (ListView) select.findViewById(R.id.lv_station_history);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        assertEquals(Arrays.asList(listed), rows);
        list.getChildAt(tapped).performClick();
        return onRouteTab(follow(MainActivity.class));
    }

    @Test
    public void picksBothStationsSwapsThemAndListsTheRoute() throws Exception {
        MainActivity main = routeTab(new Intent(app(), MainActivity.class));
        // The rows follow e.TABLE's order, because h.a() scans the table and keeps each name that
        // contains the keyword.
        main = pick(main, R.id.et_from, "北京", 1, "北京站", "北京西站", "北京南站", "北京大学东门");
        assertEquals("北京西站", text(main, R.id.et_from));
        main = pick(main, R.id.et_to, "国贸", 0, "国贸");
        assertEquals("北京西站", text(main, R.id.et_from));
        assertEquals("国贸", text(main, R.id.et_to));

        main.findViewById(R.id.imgv_exchange).performClick();
        assertEquals("国贸", text(main, R.id.et_from));
        assertEquals("北京西站", text(main, R.id.et_to));

        main.findViewById(R.id.imgv_search).performClick();
        BusRouteActivity route = follow(BusRouteActivity.class);
        idle();
        ListView list = (ListView) route.findViewById(R.id.bus_result_list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // Both ends sit on table stations, so each walk is 0 metres and t.plan() rides straight
        // from 国贸 to 北京西站. By the haversine formula that is close to 12,000 metres, shown as 11公里.
        assertEquals("0(起点 - 国贸) > 11公里 > 0(北京西站 - 终点)", ((TextView) row.findViewById(R.id.detail)).getText().toString());
        // The ride takes about 2,000 seconds at 6 metres a second, shown as 33分钟; the 0 metres of
        // walking are expected as 步行10米.
        assertEquals("33分钟 | 11公里 | 步行10米", ((TextView) row.findViewById(R.id.remark)).getText().toString());
    }

    @Test
    public void searchWithAnEmptyFieldOnlyAsksForStations() {
        // With only a startPoint extra given, the search is expected to stop at a toast and start
        // no screen.
        MainActivity main = routeTab(new Intent(app(), MainActivity.class).putExtra("startPoint", "西单"));
        main.findViewById(R.id.imgv_search).performClick();
        assertEquals("请先输入站点...", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }
}
