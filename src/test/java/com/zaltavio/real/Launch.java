package com.zaltavio.real;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start (README): does the host's part. It starts the stand-in servers (AppTestBase), grants
 * the permissions as a user would, starts the launcher activity of the manifest, follows the
 * activities it starts until MainActivity is in front, and prints each screen's texts and saves a
 * PNG of it under target/. Not a test: surefire's default patterns skip it; run it with
 * mvn -B test -Dtest=Launch.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch extends AppTestBase {

    /**
     * Not a test of behaviour: it walks the app from its launcher activity to MainActivity and
     * records each screen on the way.
     */
    @Test
    public void start() throws Exception {
        // The walk starts from the manifest's launcher intent. The loop ends once MainActivity is
        // shown, or once an activity starts nothing within ten seconds.
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        while (intent != null) {
            // The intent must name its component, and that class must extend Activity; otherwise
            // this line throws.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Cleared so that the loop below runs until this activity starts another one.
            intent = null;
            // Each pass shows the screen, then moves the clock on one second, for at most ten
            // passes. A screen that starts nothing in ten seconds therefore ends the walk.
            // MainActivity skips this loop.
            for (int second = 0; intent == null && second < 10 && !(activity instanceof MainActivity); second++) {
                show(activity, second);
                shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));
                intent = nextStarted();
            }
            // MainActivity is shown once here, without a suffix. The intent is still null at this
            // point, so the outer loop ends.
            if (activity instanceof MainActivity) {
                show(activity, 0);
            }
        }
    }

    private static void show(Activity activity, int second) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Second 0 gives the plain class name, and later seconds add a suffix: Splash at second 3
        // is saved as Splash-3.png.
        String name = activity.getClass().getSimpleName() + (second > 0 ? "-" + second : "");
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("== " + name + ":" + texts);
        // Uses the laid-out size of the decor view; a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the folder must already exist, as
        // target/ does under Maven.
        File png = new File("target/" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + png.getAbsolutePath());
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // Hidden and gone views are left out, along with all of their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text falls back to the hint, so empty fields still print what they ask for.
            // A null hint prints as "null".
            texts.append(" [").append(text.getText().length() > 0 ? text.getText() : text.getHint()).append("]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
