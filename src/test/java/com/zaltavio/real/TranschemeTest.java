/*
 * Feeds TranschemeActivity a result JSON built from small step helpers and checks that each route
 * becomes one numbered row listing its vehicles in order. walk() builds a type 5 step with no
 * vehicle, and ride() builds a type 3 step that names its vehicle. route() wraps the given steps
 * into a single scheme.
 */
package com.zaltavio.real;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TranschemeTest extends AppTestBase {

    static String walk() {
        return "[{\"stepInstruction\":\"步行200米\",\"type\":\"5\"}]";
    }

    static String ride(String name) {
        return "[{\"stepInstruction\":\"乘坐" + name + "\",\"type\":\"3\",\"vehicle\":{\"name\":\"" + name + "\"}}]";
    }

    static String route(String... steps) {
        return "{\"scheme\":[{\"steps\":[" + String.join(",", steps) + "]}]}";
    }

    @Test
    public void listsEachRouteWithItsVehicleChain() {
        String result = "{\"result\":{\"routes\":[" + route(walk(), ride("52路"), walk()) + ","
                + route(ride("1路"), walk(), ride("地铁1号线"), ride("300快内")) + "]}}";
        Intent intent = new Intent(app(), TranschemeActivity.class).putExtra("result", result);
        TranschemeActivity screen = Robolectric.buildActivity(TranschemeActivity.class, intent).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.scheme_list);
        assertEquals(2, list.getCount());
        // Walk steps add nothing to a row, and several vehicles are joined with →.
        String[][] rows = {{"①", "52路"}, {"②", "1路→地铁1号线→300快内"}};
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(rows[i][0], ((TextView) row.findViewById(R.id.seq)).getText().toString());
            assertEquals(rows[i][1], ((TextView) row.findViewById(R.id.detail)).getText().toString());
        }
    }
}
