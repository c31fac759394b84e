/*
 * Handler that reports every enqueued and dispatched message to one static MessageListener shared
 * by all instances, then behaves as a plain Handler; the name only feeds toString().
 */
package app.threads;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 具备监控能力的Handler
 */

public class HandlerEx extends Handler {
    public String name;
    public static MessageListener listener;

    public HandlerEx(String name, Looper looper) {
        super(looper);
        setName(name);
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void dispatchMessage(Message msg) {
        // Read the shared listener once into a local so it cannot turn null between the check and
        // the call if another thread clears it.
        MessageListener current = listener;
        if (current != null) {
            current.onMessageDispatched(msg);
        }
        super.dispatchMessage(msg);
    }

    @Override
    public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
        // post and postDelayed both end up here, so the listener also sees posted runnables; it is
        // told after enqueueing so it receives the real success result.
        boolean res = super.sendMessageAtTime(msg, uptimeMillis);
        MessageListener current = listener;
        if (current != null){
            current.onMessageSent(res,msg,uptimeMillis);
        }
        return res;
    }

    @Override
    public String toString() {
        return "HandlerEx (" +
                name +
                ") {" +
                "}";
    }

    public interface MessageListener {
        /**
         * 消息被分发了
         * @param msg 消息
         */
        void onMessageDispatched(Message msg);

        /**
         * 消息被加入消息队列
         * @param res 消息是否加入成功
         * @param msg 消息
         * @param uptimeMillis 消息的执行时间
         */
        void onMessageSent(boolean res, Message msg, long uptimeMillis);
    }
}
