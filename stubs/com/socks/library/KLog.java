// Stand-in for KLog (com.socks.library), a logging library no registry here serves.
// Only the members the app calls; each call goes to android.util.Log.
package com.socks.library;

import android.util.Log;

public final class KLog {

    private static final int DEBUG = 0;
    private static final int ERROR = 1;
    private static final int INFO = 2;
    private static final int WARN = 3;

    private KLog() {
    }

    public static void d(String tag, Object... msg) {
        print(DEBUG, tag, msg);
    }

    public static void e(Object msg) {
        print(ERROR, callerTag(), new Object[]{msg});
    }

    public static void e(String tag, Object... msg) {
        print(ERROR, tag, msg);
    }

    public static void i(Object msg) {
        print(INFO, callerTag(), new Object[]{msg});
    }

    public static void i(String tag, Object... msg) {
        print(INFO, tag, msg);
    }

    public static void w(String tag, Object... msg) {
        print(WARN, tag, msg);
    }

    /** The simple name of the class that called KLog, as KLog tags one-argument calls. */
    private static String callerTag() {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        String name = trace.length > 2 ? trace[2].getClassName() : "KLog";
        name = name.substring(name.lastIndexOf('.') + 1);
        int inner = name.indexOf('$');
        return inner > 0 ? name.substring(0, inner) : name;
    }

    /** Joins the objects with spaces; a Throwable among them is logged with its stack trace. */
    private static void print(int level, String tag, Object[] msg) {
        StringBuilder text = new StringBuilder();
        Throwable error = null;
        if (msg != null) {
            for (Object part : msg) {
                if (part instanceof Throwable && error == null) {
                    error = (Throwable) part;
                    continue;
                }
                if (text.length() > 0) {
                    text.append(' ');
                }
                text.append(String.valueOf(part));
            }
        } else {
            text.append("null");
        }
        if (error != null) {
            text.append('\n').append(Log.getStackTraceString(error));
        }
        String message = text.toString();
        switch (level) {
            case DEBUG:
                Log.d(tag, message);
                break;
            case ERROR:
                Log.e(tag, message);
                break;
            case INFO:
                Log.i(tag, message);
                break;
            default:
                Log.w(tag, message);
                break;
        }
    }
}
