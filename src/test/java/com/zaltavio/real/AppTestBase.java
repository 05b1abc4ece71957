package com.zaltavio.real;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * What the tests share: the stand-in servers reached through the JVM proxy settings (set before
 * SdkApplication starts its check), a fresh bundled database, the permissions granted as a user
 * would, and following the activities that a screen starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * The same file as BusDatabaseHelper's DB_PATH + DB_NAME. Deleting it makes the next check
     * copy it again from the assets.
     */
    static final String DB = "/data/data/com.zaltavio.real/databases/gongjiao_bj.db";

    @BeforeClass
    public static void startServers() {
        int port = StandInServer.start();
        // Only the http.* properties are set, so only plain http requests are routed to the local
        // server; both callme addresses are http.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    @Before
    public void freshState() {
        // Clears the server's state so that recorded requests and answers do not carry over
        // between tests.
        StandInServer.clear();
        new File(DB).delete();
        // The journal is removed as well, so a leftover rollback journal cannot be applied to the
        // fresh copy.
        new File(DB + "-journal").delete();
        grantPermissions();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void grantPermissions() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Sets the launch counter that Splash keeps, as after that many launches. */
    static void setLaunches(int count) {
        // commit() writes synchronously, so the activity built next reads the new value.
        app().getSharedPreferences("first_pref", Application.MODE_PRIVATE).edit().putInt("iTag", count).commit();
    }

    static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Starts, as the system would, the activity that the app asked for last, checking its class. */
    static <T extends Activity> T follow(Class<T> type) {
        Intent intent = nextStarted();
        // When no activity was started, intent is null and this line throws.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The first number that the query gives, read from the app's database file. */
    static int count(String sql) {
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(DB, null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery(sql, null)) {
            // Relies on the query returning at least one row, which count(*) always does.
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** The view of the tab's fragment in MainActivity's pager. */
    static View tab(MainActivity main, Class<? extends Fragment> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /** Runs the main looper until the condition holds, while background threads do their work. */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        // 15 s limit. The condition is polled every 20 ms, and the main looper is idled between
        // polls so that posted callbacks run.
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            idle();
        }
    }
}
