/*
 * Thin front for ThreadDispatcher.postTask, plus a numeric-code variant that posts with no
 * pre-task, no callback, no delay and runOnCurrent false.
 */
package app.threads;

import app.common.util.DeviceIdUtils;

import java.util.concurrent.Executors;

/**
 * 使用ThreadDispatcher封装的切换线程的工具类
 */
public final class ThreadUtil {

    /**
     * At least 5: with 2 cores this is max(4, 5) = 5, and with 8 cores it is max(10, 5) = 10.
     */
    public final static int poolSize = Math.max(DeviceIdUtils.getCpuCoreCount() + 2, 5);

    static {
        Executors.newFixedThreadPool(poolSize);
    }

    public static void post(ThreadMode mode, Runnable taskInfo, final Runnable runnable, final Runnable callback, final boolean runOnCurrent, long delayMillis) {
        ThreadDispatcher.postTask(mode, taskInfo, runnable, callback, runOnCurrent, delayMillis);
    }

    public static void postByTypeCode(int type, final Runnable runnable){
        // Codes 0 to 3 map to the background, work, UI and normal queues, and 1024 maps to
        // THREAD_IDLE_INTERNAL, which ends up on the main thread. Any other code posts nothing.
        switch (type){
            case 0:
                ThreadUtil.post(ThreadMode.THREAD_BACKGROUND,null,runnable,null,false,0);
                break;
            case 1:
                ThreadUtil.post(ThreadMode.THREAD_WORK,null,runnable,null,false,0);
                break;
            case 2:
                ThreadUtil.post(ThreadMode.THREAD_UI,null,runnable,null,false,0);
                break;
            case 3:
                ThreadUtil.post(ThreadMode.THREAD_NORMAL,null,runnable,null,false,0);
                break;
            case 1024:
                ThreadUtil.post(ThreadMode.THREAD_IDLE_INTERNAL,null,runnable,null,false,0);
                break;
        }
    }

}
