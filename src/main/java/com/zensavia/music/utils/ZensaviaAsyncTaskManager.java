package com.zensavia.music.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Keeps the running ZensaviaAsyncTasks by key (callers use their own hashCode), so a page can
 * cancel its tasks when it goes away. A task leaves the registry when it finishes or is cancelled.
 */
public class ZensaviaAsyncTaskManager {

    private static final Map<Integer, List<ZensaviaAsyncTask<?, ?, ?>>> mTaskMap =
            new HashMap<Integer, List<ZensaviaAsyncTask<?, ?, ?>>>();

    public static void executeAsyncTask(int key, ZensaviaAsyncTask<?, ?, ?> task) {
        addAsyncTask(key, task);
        task.executeOnPool(null);
    }

    public static <P> void executeAsyncTask(int key, ZensaviaAsyncTask<P, ?, ?> task, P param) {
        addAsyncTask(key, task);
        task.executeOnPool(param);
    }

    /**
     * Cancels every task under the key. Their callbacks are not called; a page's loading
     * indicator is left as it is, the overlay of the activity a task was started from goes when
     * the task ends.
     */
    public static void cancelAsyncTask(int key) {
        for (ZensaviaAsyncTask<?, ?, ?> task : takeAsyncTasks(key)) {
            task.cancel(false);
        }
    }

    /**
     * Cancels every task under the key and hides the loading indicator they show at once.
     */
    public static void cancelAsyncTaskWithLoadingHandle(int key) {
        for (ZensaviaAsyncTask<?, ?, ?> task : takeAsyncTasks(key)) {
            task.cancel(false);
            task.releaseTaskLoading();
        }
    }

    static synchronized void removeAsyncTask(ZensaviaAsyncTask<?, ?, ?> task) {
        Iterator<List<ZensaviaAsyncTask<?, ?, ?>>> iterator = mTaskMap.values().iterator();
        while (iterator.hasNext()) {
            List<ZensaviaAsyncTask<?, ?, ?>> tasks = iterator.next();
            if (tasks.remove(task) && tasks.isEmpty()) {
                iterator.remove();
            }
        }
    }

    private static synchronized void addAsyncTask(int key, ZensaviaAsyncTask<?, ?, ?> task) {
        List<ZensaviaAsyncTask<?, ?, ?>> tasks = mTaskMap.get(key);
        if (tasks == null) {
            tasks = new ArrayList<ZensaviaAsyncTask<?, ?, ?>>();
            mTaskMap.put(key, tasks);
        }
        tasks.add(task);
    }

    private static synchronized List<ZensaviaAsyncTask<?, ?, ?>> takeAsyncTasks(int key) {
        List<ZensaviaAsyncTask<?, ?, ?>> tasks = mTaskMap.remove(key);
        return tasks != null ? tasks : new ArrayList<ZensaviaAsyncTask<?, ?, ?>>();
    }
}
