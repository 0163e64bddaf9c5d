/*
 * Static logger passing debug and error messages to the platform log under the caller's tag;
 * String.valueOf turns a null message into the text "null".
 */
package com.alledex.common;

/**
 * The app's logger: forwards to android.util.Log.
 */
public class Log {

    public static void d(String tag, String message) {
        android.util.Log.d(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, String.valueOf(message));
    }
}
