/*
 * Tells which app build is running by comparing Context.getPackageName() with three package-name
 * constants, and maps that to an app id string, a numeric app id and an agent type code. Every
 * check reads the package name again and keeps no state. The install and version helpers ask
 * ApkUtil about the package in QIYI_PACKAGE_NAME.
 */
package org.velreren.context.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import org.velreren.basecore.utils.ApkUtil;
import org.velreren.basecore.utils.StringUtils;
import org.velreren.context.constants.AppConstants;

public class ApkInfoUtil {
    /**
     * The '|' separators are replaced with dots when the class loads, so the constant equals an
     * ordinary dotted package name.
     */
    public static final String QIYI_PACKAGE_NAME = "com|qiyi|video".replace('|', '.');
    public static final String PPS_PACKAGE_NAME = "tv|pps|mobile".replace('|', '.');
    public static final String QIYI_PAD_PACKAGE_NAME = "com|qiyi|video|pad".replace('|', '.');

    /**
     * 判断是否不是PPS版本
     *
     * @param context
     * @return
     */
    public static boolean isQiyiPackage(@NonNull Context context) {
        String pkg = context.getPackageName();
        // True for every package except PPS_PACKAGE_NAME, including the pad package and any
        // unrelated name.
        return !PPS_PACKAGE_NAME.equals(pkg);
    }

    /**
     * 判断是否是PPS版本
     *
     * @param context
     * @return
     */
    public static boolean isPpsPackage(@NonNull Context context) {
        String pkg = context.getPackageName();
        return PPS_PACKAGE_NAME.equals(pkg);
    }

    /**
     * 判断是否是HD版本
     *
     * @param context
     * @return
     */
    public static boolean isQiyiHdPackage(@NonNull Context context) {
        String pkg = context.getPackageName();
        return QIYI_PAD_PACKAGE_NAME.equals(pkg);
    }

    public static String getAppId(@NonNull Context mContext) {
        String packageName = mContext.getPackageName();

        // Only PPS_PACKAGE_NAME maps to itself; any other package, the pad one included, falls
        // back to QIYI_PACKAGE_NAME.
        if (PPS_PACKAGE_NAME.equals(packageName)) {
            return PPS_PACKAGE_NAME;
        } else if (QIYI_PACKAGE_NAME.equals(packageName)) {
            return QIYI_PACKAGE_NAME;
        } else {
            return QIYI_PACKAGE_NAME;
        }
    }

    public static int getAppid(@NonNull Context mContext) {
        String packageName = mContext.getPackageName();

        // Same split as getAppId, but as a number: 65 for PPS_PACKAGE_NAME and 42 for everything
        // else.
        if (PPS_PACKAGE_NAME.equals(packageName)) {
            return 65;
        } else if (QIYI_PACKAGE_NAME.equals(packageName)) {
            return 42;
        } else {
            return 42;
        }
    }

    public static String getAppkey() {
        return "YOUR_APP_KEY";
    }

    public static String getBunldId() {
        return "com.qiyi.video";
    }

    public static String getAgentType(Context context) {
        // Order matters: the pad package also passes isQiyiPackage, so it must be tested first to
        // get "24" rather than "21". Since isQiyiPackage is false only for PPS_PACKAGE_NAME, only
        // that package reaches "35".
        if (isQiyiHdPackage(context)) {
            return "24";
        } else if (isQiyiPackage(context)) {
            return "21";
        }
        return "35";
    }

    /**
     * 通过包名判断iqiyiApp是否已安装
     *
     * @param context
     * @return
     */
    public static boolean hasQiyiAppInstalled(@NonNull Context context) {

        return ApkUtil.isAppInstalled(context, QIYI_PACKAGE_NAME);
    }

    /**
     * 获取安装的iqiyi客户端的版本号
     *
     * @return
     */
    public static int getQiyiAppVersionCode(@NonNull Context context) {
        return ApkUtil.getAppVersionCode(context, QIYI_PACKAGE_NAME);
    }

    public static boolean isTianyidaPkg() {
        // True only when AppConstants.param_mkey_phone equals the marker string.
        if (!StringUtils.isEmpty(AppConstants.param_mkey_phone)
            && "YOUR_TIANYIDA_MKEY".equals(AppConstants.param_mkey_phone)) {
            return true;
        }
        return false;
    }
}
