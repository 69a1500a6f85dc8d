/*
 * Keeps a per-activity count of keep-screen-on requests in a static map keyed by the activity's
 * hashCode, with every map access under one shared lock. addFlag sets the window flag only when
 * the key is new, and clearFlag clears it only when the count is one or missing, so nested callers
 * can each add and clear without cancelling one another. forceClearFlag drops a count but leaves
 * the window flag as it is.
 */
package org.velreren.context.utils;

import android.app.Activity;
import android.view.WindowManager;

import java.util.HashMap;

import org.velreren.android.corejar.debug.DebugLog;

public class ScreenLockHelper {
    /**
     * Maps an activity hashCode to its outstanding add count; any key present holds a count of at
     * least 1.
     */
    private static HashMap<Integer, Integer> sHashMap = new HashMap<Integer, Integer>();
    private static Object mLock  = new Object();
    public static void addOrClearFlag(Activity activity, boolean isKeepScreenOn) {
        if (isKeepScreenOn) {
            addFlag(activity);
        } else {
            clearFlag(activity);
        }
    }

    /**
     * Removes only the count, so the next addFlag for this key sees it as new and adds the window
     * flag again.
     */
    public static void forceClearFlag(int key) {
        synchronized (mLock) {
            sHashMap.remove(key);
        }
    }

    /**
     * Example: the first call stores 1 and sets the flag; a second call finds 1 and stores 2
     * without adding the flag again.
     */
    private static void addFlag(Activity activity) {
        synchronized (mLock) {
            if (null != activity) {
                int value = 0;
                int key = activity.hashCode();
                if(sHashMap.containsKey(key)) {
                    value = sHashMap.get(key);
                } else {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                if (DebugLog.isDebug()) {
                    DebugLog.d("qiyippsplay", "ScreenLockHelper addFlag:", activity.getClass(), " value:", value);
                }
                sHashMap.put(key, value + 1);
            }
        }
    }

    /**
     * Example: a count of 2 becomes 1 and the flag stays; a count of 1, or a missing key read as
     * 0, clears the flag and removes the key, so an unmatched clear still clears.
     */
    private static void clearFlag(Activity activity) {
        synchronized (mLock) {
            if (null != activity) {
                int value = 0;
                int key = activity.hashCode();
                if(sHashMap.containsKey(key)) {
                    value = sHashMap.get(key);
                }
                if (DebugLog.isDebug()) {
                    DebugLog.d("qiyippsplay", "ScreenLockHelper clearFlag", activity.getClass(), " value:", value);
                }
                if(value > 1) {
                    sHashMap.put(key, value - 1);
                } else {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    sHashMap.remove(key);
                }
            }
        }
    }
}
