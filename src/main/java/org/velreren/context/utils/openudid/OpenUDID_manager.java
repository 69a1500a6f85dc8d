package org.velreren.context.utils.openudid;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.security.SecureRandom;

import org.velreren.context.QyContext;

/**
 * Keeps one id for this install: ANDROID_ID where the device has one, else a random 64-bit hex.
 */
public class OpenUDID_manager {
    private static final String PREFS_NAME = "openudid_prefs";
    private static final String PREF_KEY = "openudid";

    private static String sOpenUDID = null;
    private static boolean sInitialized = false;

    /**
     * Loads the kept id, or makes and keeps one. A null context does nothing.
     */
    public static void sync(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String id = prefs.getString(PREF_KEY, null);
        if (TextUtils.isEmpty(id)) {
            id = QyContext.getAndroidId(context);
            if (TextUtils.isEmpty(id)) {
                id = Long.toHexString(new SecureRandom().nextLong());
            }
            prefs.edit().putString(PREF_KEY, id).apply();
        }
        sOpenUDID = id;
        sInitialized = true;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    /**
     * null before sync.
     */
    public static String getOpenUDID() {
        return sOpenUDID;
    }
}
