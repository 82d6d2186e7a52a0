/*
 * Static logging front end over android.util.Log that takes two tags on every call. All output is
 * gated by showLogs, which is false, so no call writes anything until that constant is changed.
 * The varargs overloads join their messages through formatLog. The Exception overloads log the
 * exception text plus its first two stack frames, with the exception attached.
 */
package com.tordaro.SmartQuickSettings.util;

import android.util.Log;

/**
 * Logger
 * <p>
 * 디버그 로그를 위하여 사용한다.
 */
public final class Logger {
    /**
     * A compile-time constant, so with false every guarded body is dead code and the arguments are
     * still evaluated but never logged.
     */
    private static final boolean showLogs = false;
    public static void v(String tag, String tag2, Object... msg) { if (showLogs) { Log.v(tag, formatLog(tag2, tag, msg)); } }
    public static void d(String tag, String tag2, Object... msg) { if (showLogs) { Log.d(tag, formatLog(tag2, tag, msg)); } }
    public static void i(String tag, String tag2, Object... msg) { if (showLogs) { Log.i(tag, formatLog(tag2, tag, msg)); } }
    public static void w(String tag, String tag2, Object... msg) { if (showLogs) { Log.w(tag, formatLog(tag2, tag, msg)); } }
    /**
     * e(tag, tag2, exception) selects the Exception overload, but e(tag, tag2, "text", exception)
     * selects this varargs one, which prints the exception via String.valueOf without a stack
     * trace.
     */
    public static void e(String tag, String tag2, Object... msg) { if (showLogs) { Log.e(tag, formatLog(tag2, tag, msg)); } }
    public static void v(String tag, String tag2, Exception exception) {
        if (showLogs) {
            // Reads stack frames 0 and 1, so an exception with fewer than two frames would throw
            // here once logging is on; tag2 is unused in these overloads.
            Log.v(tag, exception + " class/method : (" + exception.getStackTrace()[0] + ") " + exception.getStackTrace()[1], exception);
            // Only the verbose overload also prints the stack trace to standard error.
            exception.printStackTrace();
        }
    }
    public static void i(String tag, String tag2, Exception exception) {
        if (showLogs) {
            Log.i(tag, exception + " class/method : (" + exception.getStackTrace()[0] + ") " + exception.getStackTrace()[1], exception);
        }
    }
    public static void d(String tag, String tag2, Exception exception) {
        if (showLogs) {
            Log.d(tag, exception + " class/method : (" + exception.getStackTrace()[0] + ") " + exception.getStackTrace()[1], exception);
        }
    }
    public static void w(String tag, String tag2, Exception exception) {
        if (showLogs) {
            Log.w(tag, exception + " class/method : (" + exception.getStackTrace()[0] + ") " + exception.getStackTrace()[1], exception);
        }
    }
    public static void e(String tag, String tag2, Exception exception) {
        if (showLogs) {
            Log.e(tag, exception + " class/method : (" + exception.getStackTrace()[0] + ") " + exception.getStackTrace()[1], exception);
        }
    }
    /**
     * The callers pass their second tag first. Null messages print as "null".
     */
    private static String formatLog(String tag2, String tag, Object... messages) {
        StringBuilder stringBuilder = new StringBuilder();
        // Example: d("A", "B", "x", 1) produces "A > B  >>  x | 1 | ", with the first tag printed
        // first despite the parameter order.
        stringBuilder.append(tag).append(" > ").append(tag2).append("  >>  ");
        for (Object message : messages) {
            stringBuilder.append(String.valueOf(message)).append(" | ");
        }
        return stringBuilder.toString();
    }
}
