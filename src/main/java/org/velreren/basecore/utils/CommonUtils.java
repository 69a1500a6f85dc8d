/*
 * Saves and reads phone ids as strings by key in a private preferences file used only for them.
 */
package org.velreren.basecore.utils;

import android.content.Context;

public class CommonUtils {
    /**
     * The phone ids live in a preferences file of their own.
     */
    private static final String PHONE_ID_SP_NAME = "phone_id_sp";

    public static void savePhoneId(Context context, String key, String value) {
        // apply writes to disk in the background, but later reads in this process already see the
        // new value.
        context.getSharedPreferences(PHONE_ID_SP_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getPhoneId(Context context, String key) {
        // A key that was never saved reads as "".
        return context.getSharedPreferences(PHONE_ID_SP_NAME, Context.MODE_PRIVATE).getString(key, "");
    }
}
