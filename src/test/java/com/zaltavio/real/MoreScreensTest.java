/*
 * Starts the More screen and the screens it leads to, and checks what each button does, what the
 * notice list and the metro WebView show, and how feedback validates its two fields. start()
 * builds an activity through setup(), so it has been created, started and resumed before any view
 * is read. Button taps are checked through the intents they queue, read one at a time with
 * nextStarted(), or through the latest toast.
 */
package com.zaltavio.real;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MoreScreensTest extends AppTestBase {

    static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    @Test
    public void moreFromMainOpensEachScreen() {
        start(MainActivity.class).findViewById(R.id.tv_inhome_more).performClick();
        MoreActivity more = follow(MoreActivity.class);
        // Each click queues one intent, and it is read back before the next click, so each
        // assertion sees its own button's intent.
        more.findViewById(R.id.btn_notice).performClick();
        assertEquals(Notice.class.getName(), nextStarted().getComponent().getClassName());
        more.findViewById(R.id.btn_feedback).performClick();
        assertEquals(Feedback.class.getName(), nextStarted().getComponent().getClassName());
        more.findViewById(R.id.btn_metro).performClick();
        assertEquals(Metro.class.getName(), nextStarted().getComponent().getClassName());
        more.findViewById(R.id.btn_qq).performClick();
        // The QQ button starts a URI intent, not a screen, so only its scheme is checked.
        assertEquals("mqqopensdkapi", nextStarted().getData().getScheme());
        more.findViewById(R.id.btn_apk_update).performClick();
        assertEquals("当前已经为最新版本", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noticeListsItsThreeNoticesWithDates() {
        ListView list = (ListView) start(Notice.class).findViewById(R.id.ls_notice);
        String[][] notices = {{"iOS版新增出行路径规划功能,地图是离线数据", "2015-03-25"},
                {"新增24条巴士公交实时公交查询线路", "2014-12-29"}, {"新增54条浦东公交实时公交查询线路", "2014-12-29"}};
        assertEquals(3, list.getCount());
        for (int i = 0; i < 3; i++) {
            // A null convertView makes the adapter build a fresh row for each position.
            View row = list.getAdapter().getView(i, null, list);
            // Only the start is compared, so the notice text may carry more after this prefix.
            assertTrue(text(row, R.id.notic_context).startsWith(notices[i][0]));
            assertEquals(notices[i][1], text(row, R.id.notic_date));
        }
    }

    @Test
    public void metroLoadsTheBundledMap() {
        WebView web = (WebView) start(Metro.class).findViewById(R.id.metro_webv);
        assertEquals("file:///android_asset/ditie.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void feedbackNeedsBothFieldsAndClearsThemWhenSent() {
        Feedback feedback = start(Feedback.class);
        EditText content = (EditText) feedback.findViewById(R.id.feedback_context);
        EditText contact = (EditText) feedback.findViewById(R.id.feedback_contact);
        content.setText("到站时间不准");
        feedback.findViewById(R.id.btn_submit).performClick();
        // With the contact still empty, the submit is refused with a toast.
        assertEquals("别忘了,还有信息没有输入完成喔", ShadowToast.getTextOfLatestToast());

        contact.setText("13800000000");
        feedback.findViewById(R.id.btn_submit).performClick();
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals("", content.getText().toString());
        assertEquals("", contact.getText().toString());
    }
}
