package org.velreren.context.constants;

import org.velreren.context.utils.ApkInfoUtil;

public class AppConstants {
    /**
     * The app key sent as app_k; not final, so a build with another key can set it.
     */
    public static String param_mkey_phone = ApkInfoUtil.getAppkey();
}
