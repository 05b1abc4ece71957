/*
 * Drives Splash and MainActivity through Robolectric and checks where an ad text shows, depending
 * on the launch counter set by setLaunches. The places checked are a counting splash ad, the
 * banners in the favourite-lines tab and on the line screen, and the exit dialog. The main looper
 * is advanced by hand, with idleFor for the one-second countdown and idle for posted work, so each
 * check sees the screen at a known moment. The private text helper detects each ad by finding the
 * first text under its container.
 */
package com.zaltavio.real;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** The splash ad, the banners and the exit dialog, as Splash and MainActivity show them. */
public class AdsTest extends AppTestBase {

    /**
     * One back key-down event, reused for every press.
     */
    private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

    @Test
    public void fourthLaunchShowsSplashAdCountingDownThenMain() {
        // A counter of 3 is read as three earlier launches, so this launch is the fourth.
        setLaunches(3);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertEquals("广告", text(splash.findViewById(R.id.splash_container)));
        TextView skip = splash.findViewById(R.id.skip_view);
        // Each second the skip label must show the remaining count, from 5 down to 1, with no
        // activity started yet; MainActivity is started only after the fifth second.
        for (int left = 5; left >= 1; left--) {
            assertEquals("点击跳过 " + left, skip.getText().toString());
            assertNull(nextStarted());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        follow(MainActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void deniedPermissionOpensSettingsAndFinishesSplash() {
        shadowOf(app()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // Only READ_PHONE_STATE is requested, because the other permissions were granted in
        // freshState.
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE), Arrays.asList(request.requestedPermissions));
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Answers every requested permission as denied, as the system dialog would.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);

        assertEquals("应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", ShadowToast.getTextOfLatestToast());
        Intent settings = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen is opened for this app's own package.
        assertEquals("package:com.zaltavio.real", settings.getDataString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void firstLaunchHasNoBannerAndBackTwiceExits() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertEquals(0, ((ViewGroup) tab(main, FavoriteLinesFragment.class).findViewById(R.id.bannerContainer)).getChildCount());
        // The first back press is consumed and only shows the toast; the second press finishes the
        // activity.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
        assertEquals("再次点击返回键退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        assertTrue(main.isFinishing());
    }

    @Test
    public void afterThreeLaunchesBannersAndExitDialogShowAds() {
        setLaunches(4);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // With a counter of 4, the banner container holds an ad.
        assertEquals("广告", text(tab(main, FavoriteLinesFragment.class).findViewById(R.id.bannerContainer)));

        main.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof ExitDialog && exit.isShowing());
        assertEquals("广告", text(exit.findViewById(R.id.container)));
        // Cancel closes the dialog without finishing MainActivity.
        exit.findViewById(R.id.btn_cancel).performClick();
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());

        LineDetailActivity detail = Robolectric.buildActivity(LineDetailActivity.class, LineDetailTest.lineOne()).setup().get();
        assertEquals("广告", text(detail.findViewById(R.id.bannerContainer)));
    }

    /** The text of the first TextView inside the view, or null when it holds none. */
    private static String text(Object view) {
        // Searches depth-first in child order, so the first TextView found wins, even if its text
        // is empty.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (!(view instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            String found = text(group.getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
