/*
 * Keeps lazily created queues, three HandlerThreads plus a main-thread handler, and routes tasks
 * to them. postTask wraps the caller's runnable in an outer task that arms a 30-second watchdog,
 * runs the work, then sends the optional callback back to the caller's Looper or the main thread.
 * A DispatchTask around that outer task lets a pre-task run first. Each runnable is recorded in
 * sPendingTasks from posting until it starts. postTask calls initUiHandler first because its
 * callbacks, watchdog and error reports all go through sUiHandler.
 */
package app.threads;

import android.os.Debug;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import java.util.HashMap;

public final class ThreadDispatcher {
    /**
     * 默认的子线程队列
     */
    public static volatile HandlerThread sNormalThread;
    public static HandlerEx sNormalHandler;

    /**
     * 默认的主线程队列
     */
    public static volatile HandlerEx sUiHandler;
    /**
     * 后台子线程队列
     */
    public static volatile HandlerThread sBackgroundThread;
    public static HandlerEx sBackgroundHandler;
    /**
     * 工作线程
     */
    public static volatile HandlerThread sWorkThread;
    public static HandlerEx sWorkHandler;
    /**
     * 待执行的任务，key:Runnable value:TaskHolder
     */
    public static HashMap<Object, TaskHolder> sPendingTasks = new HashMap<>();
    /**
     * 超时检测，如果任务执行超过30s，在主线程抛异常
     */
    public static volatile HandlerEx sHandlerForTimeout;
    /**
     * 是否启动了debug模式
     */
    public static volatile boolean isDebug = false;

    /**
     * Returns the same object as sPendingTasks, so locking on the result uses the same monitor
     * postTask locks on.
     */
    public static HashMap getPendingTasks() {
        return sPendingTasks;
    }

    public static boolean isDebugMode() {
        return isDebug;
    }

    /**
     * Lazy double-checked start, so at most one thread is created for this queue. getLooper()
     * waits until the new thread has its Looper. The volatile thread field is set last, so a caller
     * that sees it also sees the handler.
     */
    public static void initBackgroundThread() {
        if (sBackgroundThread == null) {
            synchronized (HandlerThread.class) {
                if (sBackgroundThread == null) {
                    HandlerThread handlerThread =
                            new HandlerThread("BackgroundHandler", Process.THREAD_PRIORITY_BACKGROUND);
                    handlerThread.start();
                    sBackgroundHandler = new HandlerEx("BackgroundHandler", handlerThread.getLooper());
                    sBackgroundThread = handlerThread;
                }
            }
        }
    }


    /**
     * Same double-checked pattern as initBackgroundThread; the main Looper already exists, so no
     * thread is started here.
     */
    public static void initUiHandler() {
        if (sUiHandler == null) {
            synchronized (ThreadDispatcher.class) {
                if (sUiHandler == null) {
                    sUiHandler = new HandlerEx("BackgroundHandler.MainThreadHandler + 38", Looper.getMainLooper());
                }
            }
        }
    }

    public static void initNormalThread() {
        if (sNormalThread == null) {
            synchronized (ThreadDispatcher.class) {
                if (sNormalThread == null) {
                    HandlerThread normalThread = new HandlerThread("sNormalHandler",
                            Process.THREAD_PRIORITY_DEFAULT);
                    normalThread.start();
                    sNormalHandler = new HandlerEx("sNormalHandler",
                            normalThread.getLooper());
                    sNormalThread = normalThread;
                }
            }
        }
    }

    public static void initWorkThread() {
        if (sWorkThread == null) {
            synchronized (ThreadDispatcher.class) {
                if (sWorkThread == null) {
                    HandlerThread workThread = new HandlerThread("WorkHandler",
                            5);
                    workThread.start();
                    sWorkHandler = new HandlerEx("WorkHandler",
                            workThread.getLooper());
                    sWorkThread = workThread;
                }
            }
        }
    }

    /**
     * Each getter creates its thread on first call, so no thread is started for a queue until
     * something asks for it.
     */
    public static HandlerEx getBackgroundHandler() {
        initBackgroundThread();
        return sBackgroundHandler;
    }

    public static HandlerEx getNormalHandler() {
        initNormalThread();
        return sNormalHandler;
    }


    public static HandlerEx getWorkHandler() {
        initWorkThread();
        return sWorkHandler;
    }

    /**
     * 投递一个异步任务
     *
     * @param mode         在哪个线程队列执行该异步任务
     * @param taskInfo     投递异步任务之前先执行的前置任务
     * @param runnable     异步任务
     * @param callback     异步任务执行完之后执行的回调
     * @param runOnCurrent 为false时taskInfo和callback在投递方的Looper执行，为true时在主线程执行
     * @param delayMillis  投递到对应队列的延迟毫秒数
     */
    public static void postTask(ThreadMode mode, Runnable taskInfo, final Runnable runnable, final Runnable callback, final boolean runOnCurrent, long delayMillis) {
        // A null runnable is dropped silently: no pending entry, no pre-task, no callback.
        if (runnable == null) {
            return;
        }
        initUiHandler();
        final HandlerEx threadHandler;
        // THREAD_IDLE_INTERNAL has no case of its own and lands on the main-thread handler through
        // default.
        switch (mode) {
            case THREAD_BACKGROUND:
                threadHandler = getBackgroundHandler();
                break;
            case THREAD_WORK:
                threadHandler = getWorkHandler();
                break;
            case THREAD_UI:
                threadHandler = sUiHandler;
                break;
            case THREAD_NORMAL:
                threadHandler = getNormalHandler();
                break;
            default:
                threadHandler = sUiHandler;
                break;
        }
        if (threadHandler == null) {
            return;
        }
        Looper looper = null;
        // The caller's Looper is only needed when callbacks go back to it. With runOnCurrent true,
        // targetLooper stays null, and each later check tests runOnCurrent before touching it.
        if (!runOnCurrent) {
            looper = Looper.myLooper();
            if (looper == null) {
                // 当前线程没有Looper时使用主线程的Looper
                looper = sUiHandler.getLooper();
            }
        }
        final Looper targetLooper = looper;
        // One-element array so the anonymous task can store the watchdog it creates and later
        // cancel that same instance.
        final Runnable[] timeoutCallback = new Runnable[1];
        final Runnable outerTask = new Runnable() {
            @Override
            public void run() {
                if (sHandlerForTimeout != null) {
                    timeoutCallback[0] = new Runnable() {
                        @Override
                        public void run() {
                            sUiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!Debug.isDebuggerConnected()) {
                                        Throwable throwable = new Throwable(runnable.toString());
                                        throw new RuntimeException("这里使用了ThreadManager.post函数运行了一个超过30s的任务，请查看这个任务是否是非常耗时的任务，或者存在死循环，或者存在死锁，或者存在一直卡住线程的情况，如果存在上述情况请解决或者使用ThreadManager.execute函数放入线程池执行该任务。", throwable);
                                    }
                                }
                            });
                        }
                    };
                    // 30 * 1000 = 30000 ms. If the work is still running then, the watchdog posts
                    // a RuntimeException to the main thread, carrying the runnable's toString() as
                    // its cause, unless a debugger is attached.
                    sHandlerForTimeout.postDelayed(timeoutCallback[0], 30 * 1000);
                } else {
                    timeoutCallback[0] = null;
                }
                // The entry is removed before the work runs, so the map holds only tasks that have
                // not started yet.
                synchronized (getPendingTasks()) {
                    getPendingTasks().remove(runnable);
                }
                try {
                    //执行真实的任务逻辑
                    runnable.run();
                } catch (final Throwable throwable) {
                    // Exceptions from the work are caught so they do not escape the queue thread's
                    // loop; in debug mode they are re-thrown on the main thread, otherwise they
                    // are dropped.
                    if (isDebugMode()) {
                        sUiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                throw new RuntimeException(Log.getStackTraceString(throwable), throwable);
                            }
                        });
                    }
                }
                // Removing the watchdog after the run, whether it succeeded or threw, means tasks
                // finishing within 30 s never trigger it.
                if (sHandlerForTimeout != null){
                    sHandlerForTimeout.removeCallbacks(timeoutCallback[0]);
                }
                if (callback != null) {
                    //真实的任务执行完毕，将回调投递到之前的Looper或主线程执行
                    if (!runOnCurrent && (targetLooper != sUiHandler.getLooper())){
                        new Handler(targetLooper).post(callback);
                    } else {
                        sUiHandler.post(callback);
                    }
                }
            }
        };
        // The pending entry is written before the post, so the outer task, which removes it,
        // cannot run ahead of the insert even with a zero delay.
        DispatchTask task = new DispatchTask(taskInfo, runOnCurrent, targetLooper, threadHandler, outerTask);
        synchronized (sPendingTasks) {
            sPendingTasks.put(runnable, new TaskHolder(task, mode));
        }
        threadHandler.postDelayed(task, delayMillis);
    }

    public static class TaskHolder {
        public TaskHolder(Runnable runnable, ThreadMode mode) {
            // 暂未使用
        }
    }

}
