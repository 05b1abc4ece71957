/*
 * Covers launch and line search in MainActivity: the splash must lead to a main screen with three
 * tabs and a full suggestion list. Typing a line must narrow the suggestions to its directions.
 * search() runs the path from typed text to the LineDetailActivity intent: it waits for
 * suggestions, opens the drop-down, idles so the list is laid out, then clicks a row.
 */
package com.zaltavio.real;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowListPopupWindow;

public class StartTest extends AppTestBase {

    /** Types the line into MainActivity's search box and taps its suggestion at position. */
    static Intent search(MainActivity main, String line, int position) throws Exception {
        AutoCompleteTextView input = (AutoCompleteTextView) main.findViewById(R.id.act_searchInputBox);
        input.setText(line);
        // The adapter fills only after the typed text is handled, so this waits until the first
        // suggestion belongs to the typed line. The trailing newline stops 520 from matching a
        // search for 52.
        waitUntil(() -> input.getAdapter().getItem(0).toString().startsWith(line + "\n"));
        input.showDropDown();
        idle();
        ListView list = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        // The popup's children exist only after idle() has laid the list out; position serves as
        // both position and id.
        list.performItemClick(list.getChildAt(position), position, position);
        Intent started = nextStarted();
        assertEquals(LineDetailActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }


    @Test
    public void firstLaunchGoesFromSplashToMainWithTabsAndSuggestions() {
        Robolectric.buildActivity(Splash.class).setup();
        MainActivity main = follow(MainActivity.class);
        TabLayout tabs = (TabLayout) main.findViewById(R.id.main_tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("收藏线路", tabs.getTabAt(0).getText());
        assertEquals("最近使用", tabs.getTabAt(1).getText());
        assertEquals("路线规划", tabs.getTabAt(2).getText());
        AutoCompleteTextView input = (AutoCompleteTextView) main.findViewById(R.id.act_searchInputBox);
        // Before any typing, the adapter is expected to hold 2286 suggestions.
        assertEquals(2286, input.getAdapter().getCount());
    }

    @Test
    public void typedLineSuggestsItsDirectionsAndPickingOneOpensIt() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AutoCompleteTextView input = (AutoCompleteTextView) main.findViewById(R.id.act_searchInputBox);
        input.setText("5 2");
        // The box is expected to drop the space, so "5 2" searches for 52.
        assertEquals("52", input.getText().toString());
        waitUntil(() -> input.getAdapter().getItem(0).toString().startsWith("52\n"));
        assertTrue(input.getAdapter().getItem(0).toString().startsWith("52\n北京西站-光华路\n"));
        assertTrue(input.getAdapter().getItem(1).toString().startsWith("52\n光华路-北京西站\n"));
        for (int i = 2; i < input.getAdapter().getCount(); i++) {
            // After the two directions of 52 come only lines made of 52 plus one more digit.
            assertTrue(input.getAdapter().getItem(i).toString().matches("52[0-9]\n(?s).*"));
        }

        Intent started = search(main, "52", 0);
        assertEquals("1.北京西站,2.军事博物馆,3.木樨地西,4.复兴门,5.西单路口东,6.天安门东,7.东单路口西,8.北京站口东,9.光华路",
                started.getStringExtra("station_list"));
        assertEquals("北京西站-光华路", started.getStringExtra("direction_name"));
        assertEquals("5:30-22:30", started.getStringExtra("line_time"));
        assertEquals("5223501", started.getStringExtra("direction_id"));
        assertEquals("52", started.getStringExtra("line_number"));
        assertEquals("3", started.getStringExtra("line_id"));
        assertEquals("0", started.getStringExtra("collectiontag"));
        assertEquals("9", started.getStringExtra("station"));
        // Picking the suggestion also records line id 3 once in line_searched.
        assertEquals(1, count("select count(*) from line_searched where id = '3'"));
    }
}
