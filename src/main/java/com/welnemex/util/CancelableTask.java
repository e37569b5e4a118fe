package com.welnemex.util;

/**
 * Work under way that can be stopped.
 */
public interface CancelableTask {
    void cancel();

    boolean isRunning();
}
