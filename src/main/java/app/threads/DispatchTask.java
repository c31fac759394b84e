/*
 * Runs on the target queue and does one of two things. With no pre-task, it runs the wrapped work
 * at once. With a pre-task, it hands itself to a pre-task runner on either the caller's Looper or
 * the main thread.
 */
package app.threads;

import android.os.Handler;
import android.os.Looper;

/**
 * 先在投递方的Looper（或主线程）执行前置任务，再把异步任务投递到目标handler执行
 */

public final class DispatchTask implements Runnable {
    /**
     * 投递异步任务之前先执行的前置任务，并不是执行的真正任务
     */
    public final Runnable taskInfo;
    /**
     * 为true时前置任务在主线程执行，否则在handlerLooper执行
     */
    public final boolean runOnCurrent;
    /**
     * 投递方所在线程的Looper
     */
    public final Looper handlerLooper;
    /**
     * runnable被投递的handler
     */
    public final Handler handler;
    /**
     * 异步任务真正执行的地方
     */
    public final Runnable runnable;

    public DispatchTask(Runnable taskInfo, boolean runOnCurrent, Looper handlerLooper, Handler handler, Runnable runnable) {
        this.taskInfo = taskInfo;
        this.runOnCurrent = runOnCurrent;
        this.handlerLooper = handlerLooper;
        this.handler = handler;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        if (taskInfo != null) {
            // runOnCurrent is tested first, so a null handlerLooper (what postTask passes when
            // runOnCurrent is true) never reaches the Looper comparison. A caller Looper equal to
            // the main one also takes the main-thread path.
            if (!runOnCurrent && (handlerLooper != ThreadDispatcher.sUiHandler.getLooper())){
                new Handler(handlerLooper).post(new CallerLooperPreTaskRunner(this));
            } else {
                ThreadDispatcher.sUiHandler.post(new MainThreadPreTaskRunner(this));
            }
        } else {
            runnable.run();
        }
    }
}
