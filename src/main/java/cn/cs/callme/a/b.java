package cn.cs.callme.a;

import android.content.Context;

import cn.cs.callme.task.TaskManager;

import java.util.concurrent.Future;

/**
 * Entry point the app calls: holds one TaskManager, starts the show-ad check and reports its
 * answer without ever waiting for it.
 */
public class b {

    private static b instance;

    private final TaskManager taskManager;

    private b() {
        taskManager = new TaskManager();
    }

    /**
     * The one instance, created on first use.
     */
    public static synchronized b a() {
        if (instance == null) {
            instance = new b();
        }
        return instance;
    }

    /**
     * Hands the app's context to the TaskManager, with the app's package name as the key.
     */
    public void a(Context context) {
        taskManager.setContext(context);
        taskManager.setKey(context.getPackageName());
    }

    /**
     * Starts the check in the background; a(Context) must have been called first.
     */
    public void c() {
        taskManager.startCheck();
    }

    /**
     * True only when the check has finished with true. Never blocks: false before c(), while
     * the answer is still out, and on any failure.
     */
    public boolean b() {
        try {
            Future<Boolean> future = taskManager.getCheckFuture();
            return future != null && future.isDone() && Boolean.TRUE.equals(future.get());
        } catch (Exception e) {
            return false;
        }
    }
}
