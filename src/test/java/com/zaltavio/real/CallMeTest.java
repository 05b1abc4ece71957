/*
 * Runs TaskManager's check and fetch, and CallMeConfig's check, against StandInServer, which
 * records each request and answers the show-ad check as setShowAd decides. Future.get() blocks the
 * test thread until a task finishes. CallMeConfig.isEnabled never blocks, so it has to be polled
 * with waitUntil.
 */
package com.zaltavio.real;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import cn.cs.callme.config.CallMeConfig;
import cn.cs.callme.task.TaskManager;
import standin.StandInServer;

/** The callme show-ad check and code fetch, against the stand-in service. */
public class CallMeTest extends AppTestBase {

    /**
     * The tb value, Y or N, is appended for each case.
     */
    private static final String CHECK = "http://sc.cs.cn/showad.php?appId=com.zaltavio.real&tb=";

    /**
     * CallMeConfig's instance outlives the test: leave the service off for the next
     * SdkApplication's check.
     */
    @After
    public void serviceOff() {
        StandInServer.setShowAd(false);
    }

    @Test
    public void checkFollowsTheServiceAndTellsIfTaobaoIsInstalled() throws Exception {
        TaskManager manager = new TaskManager();
        manager.setContext(app());
        manager.setKey(app().getPackageName());
        manager.startCheck();
        // With the service not switched on the answer is false, and tb=N is sent while Taobao is
        // not installed.
        assertFalse(manager.getCheckFuture().get());
        assertTrue(StandInServer.requests().contains(CHECK + "N"));

        StandInServer.setShowAd(true);
        PackageInfo taobao = new PackageInfo();
        taobao.packageName = "com.taobao.taobao";
        // Installing this package is what turns tb into Y for the next check.
        shadowOf(app().getPackageManager()).installPackage(taobao);
        manager.startCheck();
        assertTrue(manager.getCheckFuture().get());
        assertTrue(StandInServer.requests().contains(CHECK + "Y"));

        manager.startFetch("abc");
        assertEquals("abc", manager.getFetchFuture().get().getValue());
        manager.startFetch("a-b");
        // '-' is not a word character, so FetchTask's pattern cannot match this code and the value
        // is null.
        assertNull(manager.getFetchFuture().get().getValue());
    }

    @Test
    public void serviceOnShowsSplashAdOnFirstLaunch() throws Exception {
        StandInServer.setShowAd(true);
        CallMeConfig.getInstance().startCheck();
        waitUntil(() -> CallMeConfig.getInstance().isEnabled());
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        ViewGroup container = splash.findViewById(R.id.splash_container);
        assertEquals("广告", ((TextView) container.getChildAt(0)).getText().toString());
        assertNull(nextStarted());
        // The launch counter reads 4 after this launch.
        assertEquals(4, app().getSharedPreferences("first_pref", Application.MODE_PRIVATE).getInt("iTag", 0));
    }
}
