/*
 * Pins the texts RouteFormatter builds from distances, durations and bus paths, using the
 * com.a.a.a.k path classes directly. It also pins the flags VisibilityFlags reads from a c. Each
 * case pairs an input with the exact expected string.
 */
package com.zaltavio.real;

import static org.junit.Assert.assertEquals;

import com.a.a.a.b.e;
import com.a.a.a.k.a;
import com.a.a.a.k.c;
import com.a.a.a.k.p;
import com.a.a.a.k.r;

import org.junit.Test;

import java.util.Arrays;

/** The rules behind the route rows' texts. */
public class RouteFormatterTest extends AppTestBase {

    @Test
    public void distanceBands() {
        int[] metres = {0, 99, 100, 990, 1000, 1089, 10000, 10435};
        String[] shown = {"10米", "90米", "100米", "950米", "1000米", "1.1公里", "10.0公里", "10公里"};
        for (int i = 0; i < metres.length; i++) {
            assertEquals(shown[i], RouteFormatter.formatDistance(metres[i]));
        }
    }

    @Test
    public void durationBands() {
        int[] seconds = {33, 60, 3600, 3725};
        String[] shown = {"33秒", "1分钟", "60分钟", "1小时2分钟"};
        for (int i = 0; i < seconds.length; i++) {
            assertEquals(shown[i], RouteFormatter.formatDuration(seconds[i]));
        }
    }

    @Test
    public void routeJoinsItsStepsAndBuses() {
        e from = new e("起点", new com.a.a.a.d.b(116.40, 39.90));
        e xidan = new e("西单", new com.a.a.a.d.b(116.37, 39.91));
        c walk = new c(Arrays.<p>asList(), new r(120, from, xidan));
        // The ride step's bus items are 2500 and 990 metres with a null between them. The expected
        // text joins the two with " / " and leaves the null out.
        c ride = new c(Arrays.asList(new p(2500), null, new p(990)), null);
        a path = new a(120, Arrays.asList(walk, ride), 3610, 725);
        assertEquals("120(起点 - 西单) > 2.5公里 / 950米", RouteFormatter.formatRoute(path));
        assertEquals("", RouteFormatter.formatRoute(null));
        // A null path, null steps and an empty step list all give an empty string.
        assertEquals("", RouteFormatter.formatRoute(new a(0, null, 0, 0)));
        assertEquals("", RouteFormatter.formatRoute(new a(0, Arrays.<c>asList(), 0, 0)));
    }

    @Test
    public void visibilityFlagsKeepEachValueInItsOwnSwitch() {
        // Only a() is overridden to true and b() keeps c's false, so only the favourites flag is
        // expected true.
        VisibilityFlags flags = new VisibilityFlags(new c() {
            @Override
            public boolean a() {
                return true;
            }
        });
        assertEquals(true, flags.isFavorites());
        assertEquals(false, flags.isHistory());
    }
}
