package com.welnemex.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Hands work to the main thread.
 */
public final class ThreadMarshaller {

    private ThreadMarshaller() {
    }

    public static void dispatch(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
