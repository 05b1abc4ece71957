package cn.cs.callme.config;

import android.content.Context;

import cn.cs.callme.task.TaskManager;

import java.util.concurrent.Future;

/**
 * Entry point the app calls: holds one TaskManager, starts the show-ad check and reports its
 * answer without ever waiting for it.
 */
public class CallMeConfig {

    /**
     * Assigned once, under the class lock in getInstance(), and never replaced afterwards.
     */
    private static CallMeConfig instance;

    private final TaskManager taskManager;

    private CallMeConfig() {
        taskManager = new TaskManager();
    }

    /**
     * The one instance, created on first use.
     */
    public static synchronized CallMeConfig getInstance() {
        if (instance == null) {
            instance = new CallMeConfig();
        }
        return instance;
    }

    /**
     * Hands the app's context to the TaskManager, with the app's package name as the key.
     */
    public void init(Context context) {
        taskManager.setContext(context);
        taskManager.setKey(context.getPackageName());
    }

    /**
     * Starts the check in the background; init(Context) must have been called first.
     */
    public void startCheck() {
        taskManager.startCheck();
    }

    /**
     * True only when the check has finished with true. Never blocks: false before startCheck(),
     * while the answer is still out, and on any failure.
     */
    public boolean isEnabled() {
        try {
            Future<Boolean> future = taskManager.getCheckFuture();
            // isDone() is tested before get(), so get() returns at once and never blocks the
            // caller. A cancelled or failed future falls into the catch and gives false.
            return future != null && future.isDone() && Boolean.TRUE.equals(future.get());
        } catch (Exception e) {
            return false;
        }
    }
}
