// Plain stand-in for the usage-statistics SDK (not served): it sends nothing and only logs the
// pause and resume of each screen.
package com.b.a;

import android.content.Context;
import android.util.Log;

public class b {
    private static final String TAG = "Stats";

    /** Called from onPause. */
    public static void a(Context context) {
        Log.i(TAG, "pause " + context.getClass().getSimpleName());
    }

    /** Called from onResume. */
    public static void b(Context context) {
        Log.i(TAG, "resume " + context.getClass().getSimpleName());
    }
}
