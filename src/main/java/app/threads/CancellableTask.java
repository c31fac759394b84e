/*
 * Wraps a Runnable with a volatile cancel flag: run() skips the wrapped work once cancel() has
 * been called, and in both cases unregisters itself from ThreadManager's task lists.
 */
package app.threads;

/**
 *  已废弃
 */
@Deprecated
public class CancellableTask implements Runnable{
    public volatile boolean cancelled = false;
    public Runnable task;
    public CancellableTask(String tag,Runnable task){
        this.task = task;
    }

    /**
     * 取消这个任务
     */
    public void cancel(){
        cancelled = true;
    }
    @Override
    public void run() {
        if (!cancelled && task != null){
            task.run();
            //执行完毕后从任务列表中移除这个task
            ThreadManager.removeTask(this);
        } else {
            ThreadManager.removeTask(this);
        }

    }
}
