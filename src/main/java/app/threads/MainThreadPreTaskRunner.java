/*
 * Same steps as the caller-looper runner: taskInfo runs on the executing thread, then
 * task.runnable is posted to task.handler.
 */
package app.threads;

/**
 * 在主线程执行前置任务，再把异步任务投递到目标handler
 */
public class MainThreadPreTaskRunner implements Runnable {
    public final DispatchTask task;

    public MainThreadPreTaskRunner(DispatchTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // If taskInfo throws, the task body is never posted.
        task.taskInfo.run();
        task.handler.post(task.runnable);
    }
}
