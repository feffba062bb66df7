/*
 * Stand-in for the device platform's log class, which no registry serves: it hands on to
 * android.util.Log.
 */
package com.mediatek.xlog;

import android.util.Log;

public final class Xlog {
    private Xlog() {
    }

    public static int d(String tag, String msg) {
        return Log.d(tag, msg);
    }

    public static int i(String tag, String msg) {
        return Log.i(tag, msg);
    }
}
