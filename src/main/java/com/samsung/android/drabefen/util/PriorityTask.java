/*
 * Abstract Runnable carrying a fixed priority, where HIGH is 0, MED 1 and LOW 2; getPriority boxes
 * it, and onComplete does nothing unless overridden.
 */
package com.samsung.android.drabefen.util;

public abstract class PriorityTask implements Runnable {
    public static final int HIGH = 0;
    public static final int LOW = 2;
    public static final int MED = 1;
    public static final String TAG = "PriorityTask";
    public final int priority;

    public PriorityTask(int priority) {
        this.priority = priority;
    }

    public Integer getPriority() {
        return Integer.valueOf(this.priority);
    }

    public void onComplete() {
    }
}
