package org.velreren.basecore.properties;

import org.velreren.context.QyContext;
import org.velreren.context.utils.ApkInfoUtil;

public class QYProperties {

    /**
     * True when the app is the pad build; false while QyContext.sAppContext is unset.
     */
    public static boolean isClientPad() {
        return QyContext.sAppContext != null && ApkInfoUtil.isQiyiHdPackage(QyContext.sAppContext);
    }
}
