/*
 * Sends debug and error messages to Android's log, always under the tag quariro; the Throwable
 * forms also log its stack trace.
 */
package com.quariro;

import android.util.Log;

/**
 * 日志工具，输出到 android.util.Log
 */
public class LogUtil {

    public static final String TAG = "quariro";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(Throwable tr) {
        Log.d(TAG, tr.getMessage(), tr);
    }

    public static void e(Throwable tr) {
        Log.e(TAG, tr.getMessage(), tr);
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
    }
}
