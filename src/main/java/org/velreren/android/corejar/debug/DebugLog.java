/*
 * Gates Android logging on the build's debug flag: each of the four level methods checks isDebug
 * first, so in a release build the message parts are never joined and Log is never called.
 */
package org.velreren.android.corejar.debug;

import android.util.Log;

import org.velreren.constant.BuildConfig;

/**
 * Logging that writes only in debug builds. The parts of a message are joined without separators.
 */
public class DebugLog {

    public static boolean isDebug() {
        return BuildConfig.DEBUG;
    }

    public static void v(String tag, Object... parts) {
        if (isDebug()) {
            Log.v(tag, join(parts));
        }
    }

    public static void d(String tag, Object... parts) {
        if (isDebug()) {
            Log.d(tag, join(parts));
        }
    }

    public static void e(String tag, Object... parts) {
        if (isDebug()) {
            Log.e(tag, join(parts));
        }
    }

    public static void log(String tag, Object... parts) {
        if (isDebug()) {
            Log.i(tag, join(parts));
        }
    }

    /**
     * A null parts array gives an empty message, and a null element is appended as "null"; for
     * example ("id=", 7, null) gives "id=7null".
     */
    private static String join(Object... parts) {
        StringBuilder sb = new StringBuilder();
        if (parts != null) {
            for (Object part : parts) {
                sb.append(part);
            }
        }
        return sb.toString();
    }
}
