/*
 * Provides a process-wide thread pool whose waiting tasks are ordered by priority, plus delayed
 * and repeating scheduling through a main-looper Handler. The static block builds the
 * comparator-backed PriorityBlockingQueue and the single sInstance, which all static entry points
 * use. Delayed and repeating tasks wait as Handler messages on the main thread and are handed to
 * the pool when they fire. After each task, afterExecute calls its onComplete.
 */
package com.samsung.android.drabefen.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadTaskManager extends ThreadPoolExecutor {

    public static final String TAG = ThreadTaskManager.class.getSimpleName();

    public static ThreadTaskManager sInstance;

    public static PriorityBlockingQueue<Runnable> mPriorityQueue;

    public static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;

    public static final int KEEP_ALIVE_TIME = 5; // 5 seconds

    public static final int CORE_POOL_SIZE = 4;

    /**
     * Set in the static block to the core count, with a minimum of 4. For example, 8 cores give 8
     * and 2 cores give 4.
     */
    public static final int MAX_POOL_SIZE;

    public static final int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();

    public static final int TASK_ONE_SHOT_WITH_DELAY = 1;

    public static final int TASK_REPEAT_WITH_INTERVAL = 2;

    /**
     * Incremented for each scheduled message and stored only in arg1, where handleMessage logs it.
     */
    public int mTaskId;

    /**
     * Runs on the main looper, so delayed and repeated tasks are timed there but executed on pool
     * threads.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handling task:" + msg.arg1);
            switch (msg.what) {
                case TASK_ONE_SHOT_WITH_DELAY: {
                    executePriorityTask((PriorityTask) msg.obj);
                    break;
                }
                case TASK_REPEAT_WITH_INTERVAL: {
                    TaskWithInterval taskWithInterval = (TaskWithInterval) msg.obj;
                    // The repeat reposts itself with the same arg1 after each run. It stops only
                    // when clearPendingTasks removes the pending message.
                    executePriorityTask(taskWithInterval.task);
                    sendMessageDelayed(obtainMessage(TASK_REPEAT_WITH_INTERVAL, msg.arg1, -1, taskWithInterval),
                            taskWithInterval.repeatIntervalInMilli);
                }
            }

        }
    };

    static {
        // at least CORE_POOL_SIZE threads, otherwise one per core
        MAX_POOL_SIZE = NUMBER_OF_CORES <= 4 ? 4 : NUMBER_OF_CORES;
        // Initial capacity 3; the queue grows as needed. Every queued element must be a
        // PriorityTask, or ComparePriority and beforeExecute throw ClassCastException.
        mPriorityQueue = new PriorityBlockingQueue(3, new
                ComparePriority());
        // create the instance of the thread manager
        sInstance = new ThreadTaskManager(ThreadTaskManager.mPriorityQueue);
    }

    /**
     * Constructs a ThreadPoolExecutor backed by the given priority queue.
     *
     * @param workQueue the queue to use for holding tasks before they are executed. This queue will
     *                  hold only the {@code Runnable} tasks submitted by the execute method.
     */
    public ThreadTaskManager(final PriorityBlockingQueue<Runnable> workQueue) {
        super(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, workQueue);
        Log.d(TAG, "Number of Cores:" + NUMBER_OF_CORES);
    }

    /**
     * Orders tasks by ascending getPriority. PriorityBlockingQueue hands out the least element
     * first, so the task whose priority compares lowest runs next.
     */
    private static class ComparePriority<T extends PriorityTask> implements Comparator<T> {

        @Override
        public int compare(final T t1, final T t2) {
            Log.d(TAG, "compare priority:" + t1.getPriority() + " , " + t2.getPriority()
                    + " queueSize:" + mPriorityQueue.size() + " ,compareTo:" + t1.getPriority()
                    .compareTo(t2.getPriority()));
            return t1.getPriority().compareTo(t2.getPriority());
        }
    }

    /**
     * Removes only Handler messages that have not fired yet. Tasks already passed to the pool
     * still run.
     */
    public static void clearPendingTasks() {
        sInstance.mHandler.removeMessages(TASK_REPEAT_WITH_INTERVAL);
        sInstance.mHandler.removeMessages(TASK_ONE_SHOT_WITH_DELAY);
    }

    /**
     * Wraps a plain Runnable in a PriorityTask built from role, so it can be ordered in the queue.
     */
    public static void executeRunnable(final Runnable run, final int role) {
        executePriorityTask(new PriorityTask(role) {
            @Override public void run() {
                run.run();
            }
        });
    }

    public static void executePriorityTask(final PriorityTask priorityTask) {
        sInstance.execute(priorityTask);
    }

    public static void executeWithDelay(final PriorityTask runnable, long delayInMillis) {
        Message msg = sInstance.mHandler.obtainMessage();
        msg.what = TASK_ONE_SHOT_WITH_DELAY;
        msg.obj = runnable;
        msg.arg1 = sInstance.mTaskId++;
        Log.d(TAG, "executeWithDelay:" + msg.arg1);
        sInstance.mHandler.sendMessageDelayed(msg, delayInMillis);
    }

    /**
     * The first run is posted with no delay; each later run follows repeatInMillis after the
     * previous one fired.
     */
    public static void executeWithRepeat(final PriorityTask runnable, long repeatInMillis) {
        Message msg = sInstance.mHandler.obtainMessage();
        msg.what = TASK_REPEAT_WITH_INTERVAL;
        msg.obj = new TaskWithInterval(runnable, repeatInMillis);
        msg.arg1 = sInstance.mTaskId++;
        Log.d(TAG, "executeWithRepeat:" + msg.arg1);
        sInstance.mHandler.sendMessage(msg);
    }

    @Override
    public void beforeExecute(final Thread t, final Runnable r) {
        super.beforeExecute(t, r);
        PriorityTask priorityTask = (PriorityTask) r;
        Log.d(TAG, "beforeExecute: executing " + priorityTask.getPriority());
    }

    /**
     * ThreadPoolExecutor calls this even when the task threw, with t set, so onComplete runs in
     * both cases.
     */
    @Override
    public void afterExecute(final Runnable r, final Throwable t) {
        super.afterExecute(r, t);
        PriorityTask priorityTask = (PriorityTask) r;
        priorityTask.onComplete();
        Log.d(TAG, "afterExecute: Done " + priorityTask.getPriority());
    }

    private static class TaskWithInterval {
        public PriorityTask task;

        public long repeatIntervalInMilli;

        public TaskWithInterval(final PriorityTask runnable, long repeatInMillis) {
            task = runnable;
            repeatIntervalInMilli = repeatInMillis;
        }
    }
}
