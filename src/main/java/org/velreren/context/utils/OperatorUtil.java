/*
 * Works out the mobile operator as an OPERATOR value. A stored "operator_id" preference wins: 1, 2
 * and 3 map straight to operators. When no preference is stored (-1), the code instead matches the
 * prefix of the SIM subscriber ID, which needs READ_PHONE_STATE. Any other stored value, an
 * unmatched prefix, a missing permission or an exception gives UNKNOWN.
 */
package org.velreren.context.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.utils.SharedPreferencesFactory;
import org.velreren.context.QyContext;

public class OperatorUtil {

    public enum OPERATOR {
        UNKNOWN, China_Mobile, China_Telecom, China_Unicom,
    }

    public static OPERATOR getOperatorType(Context mContext) {
        try {
            // The preference is read through QyContext.sAppContext, not the context passed in; the
            // default of -1 means no stored choice.
            int operator_id = SharedPreferencesFactory.get(QyContext.sAppContext, "operator_id", -1);
            DebugLog.log("OperatorUtil", "operator_id:", operator_id);
            switch (operator_id) {
                case -1:
                    // The permission is checked against the context passed in, while the
                    // TelephonyManager comes from the application context.
                    if (ContextCompat.checkSelfPermission(
                        mContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        return OPERATOR.UNKNOWN;
                    }
                    TelephonyManager tm = (TelephonyManager) QyContext.sAppContext
                        .getSystemService(Context.TELEPHONY_SERVICE);
                    String imsi = tm.getSubscriberId();
                    // Only a non-empty subscriber ID is matched, and each branch tests three
                    // prefixes; an ID that matches none of them breaks out to UNKNOWN.
                    if (!TextUtils.isEmpty(imsi)) {
                        if (imsi.startsWith("46001") || imsi.startsWith("46006")
                            || imsi.startsWith("46009")) {
                            DebugLog.log("Setting_Flow", "get operator from imsi.(unicom)");
                            return OPERATOR.China_Unicom;
                        } else if (imsi.startsWith("46000") || imsi.startsWith("46002")
                            || imsi.startsWith("46007")) {
                            DebugLog.log("Setting_Flow", "get operator from imsi.(mobile)");
                            return OPERATOR.China_Mobile;
                        } else if (imsi.startsWith("46003") || imsi.startsWith("46011")
                            || imsi.startsWith("46005")) {
                            DebugLog.log("Setting_Flow", "get operator from imsi.(telecom)");
                            return OPERATOR.China_Telecom;
                        }
                    }
                    break;
                case 1:
                    return OPERATOR.China_Unicom;
                case 2:
                    return OPERATOR.China_Mobile;
                case 3:
                    return OPERATOR.China_Telecom;
                default:
                    break;
            }
        } catch (Exception e) {
            // Any exception, for example a SecurityException from getSubscriberId, becomes UNKNOWN
            // instead of being thrown to the caller.
            e.printStackTrace();
            return OPERATOR.UNKNOWN;
        }
        return OPERATOR.UNKNOWN;
    }
}
