/*
 * Stand-in for the native security library behind ProtectWrapper, which can't be had here. Each
 * member computes its answer from its arguments: the MD5 hex of them joined, getQddc the digest's
 * bytes of the value, getEmud 0. Not the real signatures' algorithm.
 */
package com.qiyi;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.velreren.basecore.algorithm.MD5Algorithm;

public class Protect {

    public static String getContent(Object context, int platform, String key, String version) {
        return MD5Algorithm.md5(platform + "|" + key + "|" + version);
    }

    public static String getContent2(Object context, String safeKey1, String safeKey2, String key, String version) {
        return MD5Algorithm.md5(safeKey1 + "|" + safeKey2 + "|" + key + "|" + version);
    }

    public static String getQdsc(Object context, String url) {
        return MD5Algorithm.md5(url);
    }

    public static byte[] getQddc(Object context, byte[] value) {
        try {
            return MessageDigest.getInstance("MD5").digest(value);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getQdtm(Object context, String tm, String tvid, String srcName) {
        return MD5Algorithm.md5(tm + "|" + tvid + "|" + srcName);
    }

    public static String getQdvf(Object context, String ss, String srcName) {
        return MD5Algorithm.md5(ss + "|" + srcName);
    }

    public static int getEmud(Object context) {
        return 0;
    }
}
