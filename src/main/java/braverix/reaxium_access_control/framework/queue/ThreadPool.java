/*
 * Runs submitted tasks on a fixed number of worker threads, which all start as soon as the pool is
 * built. Callers append Runnables to a shared FIFO queue. Each worker takes the head under the
 * queue's lock and runs it outside the lock. This repeats until stop sets the shared flag.
 */
package braverix.reaxium_access_control.framework.queue;

import android.util.Log;

import braverix.reaxium_access_control.framework.global.GGGlobalValues;

import java.util.LinkedList;
import java.util.Queue;

public class ThreadPool {

    private static final String TAG = GGGlobalValues.TRACE_ID;

    private final Queue<Runnable> queue;
    private boolean stopped = false;
    private String threadPoolName;

    public ThreadPool(final int size, String threadPoolName) {
        this.queue = new LinkedList<>();
        this.threadPoolName = threadPoolName;
        // With a size of zero no worker starts, so submitted tasks never run.
        for (int i = 0; i < size; i++) {
            new WorkerThread().start();
        }
    }

    public void submit(Runnable runnable) {
        synchronized (queue) {
            queue.add(runnable);
        }
    }

    /**
     * Only sets the flag: each worker exits after finishing its current task, and tasks still
     * queued are left unrun.
     */
    public void stop() {

        Log.d(TAG, "[THREAD POOL] Stopping thread. " + threadPoolName);

        stopped = true;
    }

    public class WorkerThread extends Thread {
        @Override
        public void run() {
            super.run();

            Log.d(TAG, "[THREAD POOL] Started. " + threadPoolName);

            // Keeps polling the queue until the pool is stopped
            while (!stopped) {
                Runnable runnable;
                synchronized (queue) {
                    runnable = queue.poll();
                }
                // poll returns null on an empty queue, so the loop simply tries again. An
                // exception thrown by a task ends this worker's run method.
                if(runnable != null)
                    runnable.run();
            }
            Log.d(TAG, "[THREAD POOL] Stopped. " + threadPoolName);
        }
    }
}
