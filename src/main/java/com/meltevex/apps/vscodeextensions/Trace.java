/*
 * Wraps android.util.Log so that each message is logged as "func: msg" under the given tag, with
 * one method for each of the info, error, debug, verbose and warning levels.
 */
package com.meltevex.apps.vscodeextensions;

import android.util.Log;

public class Trace {

    public static void i(String TAG, String func, String msg) {
        Log.i(TAG, func+": "+msg);
    }

    public static void e(String TAG, String func, String msg) {
        Log.e(TAG, func+": "+msg);
    }

    public static void d(String TAG, String func, String msg) {
        Log.d(TAG, func+": "+msg);
    }

    public static void v(String TAG, String func, String msg) {
        Log.v(TAG, func+": "+msg);
    }

    public static void w(String TAG, String func, String msg) {
        Log.w(TAG, func+": "+msg);
    }
}
