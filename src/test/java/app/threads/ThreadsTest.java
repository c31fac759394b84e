/*
 * Checks ThreadManager's queues and tag cancellation, ThreadUtil's type codes, ThreadDispatcher's
 * step order and lazy queue creation, and HandlerEx's listener. Under Robolectric, main-looper
 * posts run only when the test idles the looper, so await mixes idling with short waits. Several
 * tests read or reset the classes' static fields directly, so state left by one test can be seen
 * by the next.
 */
package app.threads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThreadsTest {

    /**
     * Polls up to 200 times, idling the main looper and then waiting 20 ms, so it waits about 4 s
     * at most before failing.
     */
    private static void await(CountDownLatch latch) throws InterruptedException {
        for (int i = 0; i < 200 && latch.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            latch.await(20, TimeUnit.MILLISECONDS);
        }
        assertEquals(0, latch.getCount());
    }

    @Test
    public void threadManagerPostsToEachQueueAndCancelsByTag() throws Exception {
        CountDownLatch ran = new CountDownLatch(3);
        ThreadManager.postToMain(ran::countDown);
        ThreadManager.postToBackground(ran::countDown);
        // Each of the three entry points must run its task once before the count reaches zero.
        ThreadManager.execute(ran::countDown);
        await(ran);

        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        ThreadManager.postDelayed("t", () -> {
            started.countDown();
            try { release.await(5, TimeUnit.SECONDS); } catch (InterruptedException ignored) { }
        }, 500);
        // Before the 500 ms delay passes, the task is not filed under its tag.
        assertFalse(ThreadManager.tagTasks.containsKey("t"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        await(started);
        // While the body runs, blocked on release, it is the only entry under "t".
        assertEquals(1, ThreadManager.tagTasks.get("t").size());
        CancellableTask filed = ThreadManager.tagTasks.get("t").get(0);
        // cancelTag flags every task under the tag and drops the tag; release then lets the
        // running body end.
        ThreadManager.cancelTag("t");
        assertTrue(filed.cancelled);
        assertFalse(ThreadManager.tagTasks.containsKey("t"));
        release.countDown();
    }

    @Test
    public void addAndRemoveKeepListsInStep() {
        CancellableTask a = new CancellableTask("g", () -> { });
        CancellableTask b = new CancellableTask("g", () -> { });
        ThreadManager.addTask("g", a);
        ThreadManager.addTask("g", a);
        ThreadManager.addTask("g", b);
        // Adding a twice files it only once, so the tag lists just a and b.
        assertEquals(2, ThreadManager.tagTasks.get("g").size());
        assertTrue(ThreadManager.allTasks.contains(a));
        ThreadManager.removeTask(a);
        ThreadManager.removeTask(b);
        assertFalse(ThreadManager.allTasks.contains(a) || ThreadManager.allTasks.contains(b));
        // Removing the last task under a tag removes the tag entry as well.
        assertFalse(ThreadManager.tagTasks.containsKey("g"));
        // a cancelled task leaves its lists when its turn comes, without running
        boolean[] ran = {false};
        CancellableTask c = new CancellableTask("h", () -> ran[0] = true);
        ThreadManager.addTask("h", c);
        c.cancel();
        c.run();
        assertFalse(ran[0]);
        assertFalse(ThreadManager.allTasks.contains(c));
    }

    @Test
    public void postByTypeCodeRunsOnNamedQueues() throws Exception {
        // Pairs each type code with the thread name at the same index: 0 BackgroundHandler, 1
        // WorkHandler, 2 main, 3 sNormalHandler, 1024 main.
        int[] codes = {0, 1, 2, 3, 1024};
        String main = Looper.getMainLooper().getThread().getName();
        String[] threads = {"BackgroundHandler", "WorkHandler", main, "sNormalHandler", main};
        for (int i = 0; i < codes.length; i++) {
            CountDownLatch ran = new CountDownLatch(1);
            String[] name = new String[1];
            ThreadUtil.postByTypeCode(codes[i], () -> {
                name[0] = Thread.currentThread().getName();
                ran.countDown();
            });
            await(ran);
            assertEquals(threads[i], name[0]);
        }
        boolean[] ran = {false};
        // Code 7 has not run by the time the main looper is idle.
        ThreadUtil.postByTypeCode(7, () -> ran[0] = true);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ran[0]);
    }

    @Test
    public void postTaskRunsTaskInfoThenTaskThenCallback() throws Exception {
        // Synchronized because the three steps may run on threads other than the test's.
        List<String> order = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch done = new CountDownLatch(1);
        ThreadDispatcher.postTask(ThreadMode.THREAD_BACKGROUND, () -> order.add("info"),
                () -> order.add("task"), () -> { order.add("callback"); done.countDown(); }, false, 0);
        await(done);
        assertEquals(List.of("info", "task", "callback"), order);
    }

    /**
     * Maps a mode to the dispatcher's static thread field, which that queue's set-up fills.
     */
    private static Object queueThread(ThreadMode mode) {
        return mode == ThreadMode.THREAD_BACKGROUND ? ThreadDispatcher.sBackgroundThread
                : mode == ThreadMode.THREAD_NORMAL ? ThreadDispatcher.sNormalThread : ThreadDispatcher.sWorkThread;
    }

    @Test
    public void concurrentFirstPostsToAQueueAllRun() throws Exception {
        // Nulls every static thread and handler, so each mode's first post has to create its queue
        // again.
        ThreadDispatcher.sBackgroundThread = null;
        ThreadDispatcher.sNormalThread = null;
        ThreadDispatcher.sWorkThread = null;
        ThreadDispatcher.sBackgroundHandler = null;
        ThreadDispatcher.sNormalHandler = null;
        ThreadDispatcher.sWorkHandler = null;
        for (ThreadMode mode : new ThreadMode[] {ThreadMode.THREAD_BACKGROUND, ThreadMode.THREAD_NORMAL, ThreadMode.THREAD_WORK}) {
            CountDownLatch ran = new CountDownLatch(2);
            CountDownLatch waiting = new CountDownLatch(1);
            // posts as soon as the first post has published the queue's thread
            Thread second = new Thread(() -> {
                waiting.countDown();
                while (queueThread(mode) == null) { }
                ThreadDispatcher.postTask(mode, null, ran::countDown, null, true, 0);
            });
            second.start();
            // Waits until the second thread is running, so its post races the first.
            waiting.await();
            ThreadDispatcher.postTask(mode, null, ran::countDown, null, true, 0);
            second.join();
            // Both posts must run even though one arrived while the queue was being created.
            await(ran);
        }
    }

    @Test
    public void handlerExTellsItsListener() {
        List<String> seen = new ArrayList<>();
        // The listener is static, so it is cleared in finally to leave other tests unaffected.
        HandlerEx.listener = new HandlerEx.MessageListener() {
            @Override public void onMessageDispatched(Message msg) { seen.add("dispatched " + msg.what); }
            @Override public void onMessageSent(boolean res, Message msg, long uptimeMillis) { seen.add("sent " + msg.what + " " + res); }
        };
        try {
            HandlerEx handler = new HandlerEx("test", Looper.getMainLooper());
            handler.sendEmptyMessage(5);
            shadowOf(Looper.getMainLooper()).idle();
            // The send is reported with true at once, and dispatch follows only after the looper
            // is idled.
            assertEquals(List.of("sent 5 true", "dispatched 5"), seen);
        } finally {
            HandlerEx.listener = null;
        }
    }
}
