/*
 * Builds a device id from three ids of QyIdUtils. getQyIdV2 hashes the joined string, so any
 * change to the join order or the separator changes every derived id.
 */
package org.velreren.context.utils;

import android.content.Context;

import org.velreren.basecore.algorithm.MD5Algorithm;

public class DeviceUtils {

    /**
     * The IMEI, MAC hash and OpenUDID of QyIdUtils, joined with "_".
     */
    public static String getOriginIds(Context context) {
        return QyIdUtils.getImeiV1(context) + "_" + QyIdUtils.getMacAddrMd5V1(context) + "_"
                + QyIdUtils.getOpenUDIDV1(context);
    }

    public static String getQyIdV2(Context context) {
        // Gives 32 lower-case hex digits of the MD5 of the joined ids.
        return MD5Algorithm.md5(getOriginIds(context));
    }
}
