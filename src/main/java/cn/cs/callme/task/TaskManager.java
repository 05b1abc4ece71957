/*
 * Runs an installed-app check and a fetch by id as background tasks, and holds each task's Future
 * for callers to poll or block on. setContext and setKey have to be called before startCheck,
 * which reads both fields. Both tasks share one single-thread executor, so they run one at a time,
 * in the order they were submitted.
 */
package cn.cs.callme.task;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs the check and fetch tasks on a single background thread.
 */
public class TaskManager {

    /**
     * Single worker thread, so a fetch submitted after a check waits for the check to finish.
     */
    private ExecutorService executor;
    private Future<Boolean> checkFuture;
    private Future<TaskResult> fetchFuture;
    private String key;
    private Context context;


    /**
     * The field is always null at this point, so every instance creates its own executor.
     */
    public TaskManager() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
    }


    /**
     * Returns false when the package manager throws NameNotFoundException. Flags of 0 request no
     * extra package details.
     */
    private boolean isAppInstalled(Context context, String packagename) {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
            e.printStackTrace();
        }
        return packageInfo != null;
    }

    /**
     * A null context throws a NullPointerException here. A null key is passed on to CheckTask
     * unchanged.
     */
    public void startCheck() {

        // "Y" or "N" depending on whether the Taobao app is installed
        String installed = isAppInstalled(context, "com.taobao.taobao") ? "Y" : "N";

        CheckTask commonTask = new CheckTask(key, installed);

        // Overwrites any earlier check Future; the earlier task still stays queued.
        checkFuture = executor.submit(commonTask);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void startFetch(String csid) {
        FetchTask myTask = new FetchTask(csid);
        fetchFuture = executor.submit(myTask);
    }

    /**
     * Null until startCheck has been called.
     */
    public Future<Boolean> getCheckFuture() {
        return checkFuture;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Null until startFetch has been called.
     */
    public Future<TaskResult> getFetchFuture() {
        return fetchFuture;
    }
}
