/*
 * Runs task.taskInfo on whichever thread executes this runnable, then posts task.runnable to
 * task.handler, so the pre-step always finishes before the body is queued.
 */
package app.threads;

/**
 * 在投递方的Looper执行前置任务，再把异步任务投递到目标handler
 */
public class CallerLooperPreTaskRunner implements Runnable {
    public final DispatchTask task;

    public CallerLooperPreTaskRunner(DispatchTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // If taskInfo throws, the task body is never posted.
        task.taskInfo.run();
        task.handler.post(task.runnable);
    }
}
