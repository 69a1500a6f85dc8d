/*
 * Static forwarding layer over com.qiyi.Protect: each public method passes its arguments unchanged
 * to the Protect method of the same name and returns that result. Callers can depend on this class
 * instead of on Protect directly. The class holds no state, so call order matters only as far as
 * Protect itself requires.
 */
package org.velreren.context;

import com.qiyi.Protect;

public class ProtectWrapper {

    /**
     * The private constructor blocks instantiation, so the class is used only through its static
     * members.
     */
    private ProtectWrapper() {
    }

    public static final int GPHONE = 0;
    public static final int GPAD = 2;

    public static String getContent(Object context, int platform, String key, String version) {
        return Protect.getContent(context, platform, key, version);
    }

    public static String getContent2(Object context, String safeKey1, String safeKey2, String key, String version) {
        return Protect.getContent2(context, safeKey1, safeKey2, key, version);
    }

    public static String getQdsc(Object context, String url) {
        return Protect.getQdsc(context, url);
    }

    public static byte[] getQddc(Object context, byte[] value) {
        return Protect.getQddc(context, value);
    }

    public static String getQdtm(Object context, String tm, String tvid, String srcName) {
        return Protect.getQdtm(context, tm, tvid, srcName);
    }

    public static String getQdvf(Object context, String ss, String srcName) {
        return Protect.getQdvf(context, ss, srcName);
    }

    public static int getEmud(Object context) {
        return Protect.getEmud(context);
    }
}
