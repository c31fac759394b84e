package app.threads;

/**
 * 异步任务执行的队列
 */
public enum ThreadMode {
    /**
     * 后台串行队列
     */
    THREAD_BACKGROUND,
    /**
     * 专门的工作线程
     */
    THREAD_WORK,
    /**
     * Ui线程
     */
    THREAD_UI,
    /**
     * 普通后台线程
     */
    THREAD_NORMAL,
    /**
     * 内部使用，任务投递到主线程队列执行
     */
    THREAD_IDLE_INTERNAL,


}
