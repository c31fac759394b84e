/*
 * Offers a main-thread handler, one background HandlerThread queue and a cached thread pool, plus
 * tag-based bookkeeping for CancellableTask. postDelayed waits on the main thread, then wraps the
 * runnable, registers it under its tag and in allTasks, and hands it to the pool. The task
 * unregisters itself when it runs, and cancelTag flags every task still listed under a tag. Each
 * of the two collections is guarded by a lock on itself.
 */
package app.threads;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 已废弃
 */
@Deprecated
public final class ThreadManager {
    /**
     * 按分组保存当前的任务
     */
    public static final HashMap<String, List<CancellableTask>> tagTasks = new HashMap<>();
    /**
     * Flat list of the registered tasks across all tags, without duplicates.
     */
    public static final List<CancellableTask> allTasks = new ArrayList<>();
    /**
     * 全局线程池
     */
    public static final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * 在主线程执行
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static final HandlerThread backgroundThread = new HandlerThread("back_queue_thread");
    public static final Handler backgroundHandler;

    static {
        // 启动后台队列
        backgroundThread.start();
        // getLooper() blocks until the started thread has prepared its Looper, so the handler is
        // usable once class initialisation ends.
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    public static ExecutorService getExecutor() {
        return executor;
    }

    /**
     * 获取后台队列的Handler
     */
    public static Handler getBackgroundHandler() {
        return backgroundHandler;
    }

    /**
     * 投递到主线程执行
     */
    public static void postToMain(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * 添加到后台队列执行
     */
    public static void postToBackground(Runnable runnable) {
        backgroundHandler.post(runnable);
    }

    /**
     * 添加到线程池执行
     */
    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    /**
     * 添加到某个组
     */
    public static void addTask(String tag, CancellableTask task) {
        synchronized (allTasks) {
            if (!allTasks.contains(task)) {
                allTasks.add(task);
            }
        }
        synchronized (tagTasks) {
            // A key present with a null list is treated like a missing key and gets a fresh list.
            if (tagTasks.containsKey(tag)) {
                List<CancellableTask> tasks = tagTasks.get(tag);
                if (tasks != null) {
                    if (!tasks.contains(task)) {
                        tasks.add(task);
                    }
                } else {
                    tasks = new ArrayList<>();
                    tasks.add(task);
                    tagTasks.put(tag, tasks);
                }
            } else {
                List<CancellableTask> tasks = new ArrayList<>();
                tasks.add(task);
                tagTasks.put(tag, tasks);
            }

        }
    }


    /**
     * 删除一个task
     */
    public static void removeTask(CancellableTask task) {
        synchronized (allTasks) {
            if (allTasks.contains(task)) {
                allTasks.remove(task);
            }
        }
        synchronized (tagTasks) {
            // Only the first matching tag list is edited. Returning right after tagTasks.remove
            // also keeps the entry-set loop from continuing over a map it has just changed.
            for (Map.Entry<String, List<CancellableTask>> entry : tagTasks.entrySet()) {
                List<CancellableTask> tasks = entry.getValue();
                if (tasks != null && !tasks.isEmpty()) {
                    int len = tasks.size();
                    for (int i = 0; i < len; i++) {
                        CancellableTask t = tasks.get(i);
                        if (t != null && t.equals(task)) {
                            tasks.remove(i);
                            if (tasks.isEmpty()) {
                                tagTasks.remove(entry.getKey());
                            }
                            return;
                        }
                    }
                }
            }

        }
    }

    /**
     * 取消某个组的所有任务
     */
    public static void cancelTag(String tag) {
        List<CancellableTask> tasks = null;
        synchronized (tagTasks) {
            if (tagTasks.containsKey(tag)) {
                // The list is detached under the lock, so tasks added to this tag afterwards start
                // a new list and are not cancelled by this call.
                tasks = tagTasks.remove(tag);
            } else {
                return;
            }
            if (tasks == null || tasks.size() == 0) {
                return;
            }
        }
        synchronized (allTasks) {
            for (CancellableTask task : tasks) {
                // cancel() only sets the flag: a task already running finishes, and a queued one
                // still removes itself when it runs.
                task.cancel();
                mainHandler.removeCallbacks(task);
            }
        }

    }

    /**
     * 延迟ms毫秒后把任务加入tag分组并放入线程池执行
     */
    public static void postDelayed(final String tag, final Runnable runnable, long ms) {
        // The CancellableTask is built only when the delay expires, so a cancelTag made before
        // then does not see it.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CancellableTask task = new CancellableTask(tag, runnable);
                addTask(tag, task);
                getExecutor().execute(task);
            }
        }, ms);
    }


}
