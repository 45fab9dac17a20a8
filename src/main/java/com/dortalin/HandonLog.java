package com.dortalin;

import android.util.Log;

/**
 * The SDK's log, written through android.util.Log under each class's LOG_TAG.
 */
public class HandonLog {
    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
