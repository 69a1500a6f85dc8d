/*
 * Decides, from the carrier reported by OperatorUtil.getOperatorType and from static QyContext
 * fields, whether a mobile-data item should be shown and whether mobile data is usable, and builds
 * an order page URL from the same fields. Every method only reads this shared static state and
 * writes none of it. An entry flag counts as on only when it equals "1"; null or any other value
 * means off. getCurrentOperatorFlowAvailable builds on isMobileFlowAvailable.
 */
package org.velreren.context.utils.openudid;

import android.text.TextUtils;

import org.velreren.context.QyContext;
import org.velreren.context.utils.OperatorUtil;

public class FlowUtils {
    /**
     * Leans toward showing the item: true with no context, for UNKNOWN and for any other operator
     * value. Each named carrier shows it only when its entry flag is "1".
     */
    public static boolean isShowMobileFlowItem() {
        if (QyContext.sAppContext == null) {
            return true;
        }
        OperatorUtil.OPERATOR operator = OperatorUtil.getOperatorType(QyContext.sAppContext);
        switch (operator) {
            case China_Mobile:
                if ("1".equals(QyContext.CMCC_ORDER_ENTER)) {
                    return true;
                }
                return false;
            case China_Telecom:
                if ("1".equals(QyContext.CTCC_ORDER_ENTRY)) {
                    return true;
                }
                return false;
            case China_Unicom:
                // Either Unicom flag is enough, e.g. ORDER "0" and DATA "1" gives true.
                if (!"1".equals(QyContext.WO_UNICOM_ORDER_ENTRY) && !"1".equals(QyContext.WO_UNICOM_DATA_ENTRY)) {
                    return false;
                }
                return true;
            case UNKNOWN:
                return true;
            default:
                return true;
        }
    }

    /**
     * Leans the other way from isShowMobileFlowItem: false with no context and for unknown
     * operators.
     */
    public static boolean isMobileFlowAvailable() {
        if (QyContext.sAppContext == null) {
            return false;
        }
        OperatorUtil.OPERATOR operator = OperatorUtil.getOperatorType(QyContext.sAppContext);
        switch (operator) {
            case China_Mobile:
                // An unsubscribed status still counts as available, as long as a non-empty user id
                // is present.
                if (QyContext.CMCC_FLOW_STATUS == QyContext.CMCC_FLOW_BOOKING_SUCCESS
                        || QyContext.CMCC_FLOW_STATUS == QyContext.CMCC_FLOW_UNSUBSCRIBE) {
                    if (!TextUtils.isEmpty(QyContext.CMCC_FLOW_USER_ID)) {
                        return true;
                    }
                    return false;
                }
                return false;
            case China_Telecom:
                if (QyContext.CTCC_AIXIANGKA_STATUS == QyContext.CTCC_AIXIANGKA_BOOKING_SUCCESS) {
                    return true;
                }
                return false;
            case China_Unicom:
                // A Sheng order status of 1 succeeds before WO_STATUS and WO_USER_ID are checked.
                // Otherwise WO_STATUS must be 1 or 2 and the id non-empty, e.g. status 2 with an
                // empty id gives false.
                if (QyContext.WO_UNICOM_SHENG_ORDER_STATUS == 1) {
                    return true;
                }
                if (!(QyContext.WO_STATUS == 1 || QyContext.WO_STATUS == 2)) {
                    return false;
                }
                if (!TextUtils.isEmpty(QyContext.WO_USER_ID)) {
                    return true;
                }
                return false;
            case UNKNOWN:
                return false;
            default:
                return false;
        }
    }

    public static boolean isCUCCShengCard() {
        if (QyContext.sAppContext == null) {
            return false;
        }
        switch (OperatorUtil.getOperatorType(QyContext.sAppContext)) {
            case China_Unicom:
                // Any Sheng status other than -1 counts here, including values that
                // isMobileFlowAvailable would reject because it accepts only 1.
                if (QyContext.WO_UNICOM_SHENG_ORDER_STATUS != -1) {
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    public static boolean isFlowAvailablePlayer() {
        // These two flags return true for every operator, before the operator is even looked up.
        if ("1".equals(QyContext.CTCC_ORDER_ENTRY) || "1".equals(QyContext.WO_UNICOM_DATA_ENTRY)) {
            return true;
        }
        boolean cuccOrderEntry = "1".equals(QyContext.WO_UNICOM_ORDER_ENTRY);
        boolean cmccOrderEntry = "1".equals(QyContext.CMCC_ORDER_ENTER);
        if (!cuccOrderEntry && !cmccOrderEntry) {
            return false;
        }
        // Only the order entry matching the current operator counts; an unknown operator accepts either
        OperatorUtil.OPERATOR operator = OperatorUtil.getOperatorType(QyContext.sAppContext);
        if (operator == OperatorUtil.OPERATOR.UNKNOWN) {
            return true;
        }
        if (operator == OperatorUtil.OPERATOR.China_Unicom && cuccOrderEntry) {
            return true;
        }
        if (operator == OperatorUtil.OPERATOR.China_Mobile && cmccOrderEntry) {
            return true;
        }
        return false;
    }

    /**
     * Returns the detected operator only when isMobileFlowAvailable passes; otherwise it returns
     * UNKNOWN.
     */
    public static OperatorUtil.OPERATOR getCurrentOperatorFlowAvailable() {
        if (isMobileFlowAvailable()) {
            return OperatorUtil.getOperatorType(QyContext.sAppContext);
        }
        return OperatorUtil.OPERATOR.UNKNOWN;
    }

    /**
     * Appends one parameter per entry flag that is on, in a fixed order. Empty or null ids are
     * written as the text "null". Because the base already ends in "?", the first parameter begins
     * with "&". For example, with the Unicom order flag on, an empty WO_USER_ID, and the mobile
     * flag on with an id of 42, the result ends "?&cuccPackage=null&cmccPackage=42".
     */
    public static String buildFlowOrderPageUrl() {
        StringBuilder stringBuilder = new StringBuilder("http://www.videoportal.example/common/flow_select.html?");
        if ("1".equals(QyContext.WO_UNICOM_ORDER_ENTRY)) {
            stringBuilder.append("&cuccPackage=");
            if (TextUtils.isEmpty(QyContext.WO_USER_ID)) {
                stringBuilder.append("null");
            } else {
                stringBuilder.append(QyContext.WO_USER_ID);
            }
        }
        if ("1".equals(QyContext.WO_UNICOM_DATA_ENTRY)) {
            stringBuilder.append("&cuccSCard=");
            if (TextUtils.isEmpty(QyContext.WO_USER_ID)) {
                stringBuilder.append("null");
            } else {
                stringBuilder.append(QyContext.WO_USER_ID);
            }
        }
        if ("1".equals(QyContext.CTCC_ORDER_ENTRY)) {
            // The telecom parameter carries no id and is always the text "null".
            stringBuilder.append("&ctccCard=null");
        }
        if ("1".equals(QyContext.CMCC_ORDER_ENTER)) {
            stringBuilder.append("&cmccPackage=");
            if (TextUtils.isEmpty(QyContext.CMCC_FLOW_USER_ID)) {
                stringBuilder.append("null");
            } else {
                stringBuilder.append(QyContext.CMCC_FLOW_USER_ID);
            }
        }
        return stringBuilder.toString();
    }
}
