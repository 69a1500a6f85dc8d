/*
 * Pulls the ftype and subtype query parameters from a launch Intent whose data string starts with
 * IQIYI_SCHEMA, and returns them as a two-element array.
 */
package org.velreren.context.utils;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import org.velreren.android.corejar.debug.DebugLog;

/**
 * 深链（外链）方法工具类
 */
public class DeepLinkUtil {
    private static final String TAG = "DeepLinkUtil";

    private static final String IQIYI_SCHEMA = "iqiyi://mobile";

    public static final String THIRD_PART_FTYPE = "27";

    /**
     * 获取第三方渠道广告的ftype和subtype值
     *
     * @param intent
     * @return 第一个元素是ftype，第二个是subtype
     */

    public static String[] getThirdPartLaunchSource(Intent intent) {
        // A null intent, or a URI outside the schema, gives two empty strings and never nulls.
        if (intent == null) {
            return new String[]{"", ""};
        }
        Uri data = intent.getData();

        String dataStr = intent.getDataString();

        String ftype = "", subtype = "";
        if (data != null && !TextUtils.isEmpty(dataStr)
            && dataStr.startsWith(IQIYI_SCHEMA)) {

            ftype = data.getQueryParameter("ftype");
            subtype = data.getQueryParameter("subtype");
            DebugLog.v(TAG, "data=", data, ", ftype=",
                ftype, ", subtype=", subtype);

            /** 只要带有ftype或subtype参数的iqiyi://mobile深链都修改成ftype=27 */
            if (TextUtils.isEmpty(ftype) && TextUtils.isEmpty(subtype)) {
                ftype = "";
            } else {
                ftype = THIRD_PART_FTYPE;
            }
            // getQueryParameter returns null for a missing key, and this keeps the returned
            // subtype non-null.
            if (subtype == null) {
                subtype = "";
            }

        }

        return new String[]{ftype, subtype};
    }

}
