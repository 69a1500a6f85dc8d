/*
 * Keeps a per-device id plus the three values it can be built from: IMEI, MAC-address hash and
 * OpenUDID. Each is cached in three layers: a static field, a phone-id store reached through
 * CommonUtils, and a text file in a hidden folder under the public Downloads directory. A read
 * tries memory, then the store, then the file, and copies a file hit back into the store; only
 * when all three miss is the system asked, and a non-empty answer is written to all layers.
 * getQiyiId also checks a legacy preference key, and when nothing is found it derives an id from
 * IMEI, else the MAC hash, else OpenUDID, first from caches and then from fresh system values.
 */
package org.velreren.context.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.algorithm.MD5Algorithm;
import org.velreren.basecore.storage.StorageCheckor;
import org.velreren.basecore.utils.CommonUtils;
import org.velreren.basecore.utils.FileUtils;
import org.velreren.basecore.utils.SharedPreferencesFactory;
import org.velreren.basecore.utils.StringUtils;
import org.velreren.context.QyContext;

/**
 * Utils to manage qiyi id. Functions are also included for id acquisition
 */
public class QyIdUtils {
    /**
     * "0" marks an unavailable value: convert turns empty strings into it, and every id check
     * treats it the same as empty.
     */
    private static final String DEFAULT_VALUE = "0";
    /**
     * Shared by the IMEI and MAC lookups. Their public getters set it to true, so a failed system
     * query caches "0"; generateQyIdBySelf sets it to false, so its failed lookups cache nothing.
     * The flag keeps whatever value the last caller set.
     */
    private static boolean shouldCacheEmpty = false;
    private static final String TAG = "QyIdUtils";
    /**
     * hidden dir name under the download directory
     */
    private static final String HIDEDIR = ".ids";
    /**
     * file names of the ids saved in the download directory
     */
    private static final String IMEIFILE = "imei_v1.txt";
    private static final String MACFILE = "md5_mac_v1x.txt";
    private static final String OPENUDIDFILE = "openudid_v1.txt";
    private static final String QYIDFILE = "qyid_v1.txt";

    /**
     * Memory layer, where empty means not loaded yet; values last for the life of the process.
     */
    private static String mIMEI = "";
    private static String mMacAddrMD5 = "";
    private static String mOpenUDID = "";
    private static String mQyid = "";

    /**
     * Save given qiyiId to multiple locations.
     *
     * @param qyId Id to save
     */
    public static void saveQiyiId(Context mContext, String qyId) {
        // Empty ids and the "0" placeholder are ignored, so a stored id is never overwritten with
        // a non-value.
        if (StringUtils.isEmpty(qyId) || TextUtils.equals(DEFAULT_VALUE, qyId)) {
            return;
        }
        mQyid = qyId;

        // save to new sp structure
        CommonUtils.savePhoneId(mContext, "qyid_v1", qyId);
        // save to sdcard
        saveStringToFile(mContext, qyId, QYIDFILE);

        DebugLog.v(TAG, "saveQiyiId: ", qyId);
    }


    /**
     * Get the qiyiId for this device.
     * Will generate one if not presented
     *
     * @return Persistent id for this device
     */
    public static String getQiyiId(Context mContext) {
        // A real (non-"0") hit from the new store or the legacy key is kept in memory; a file hit
        // is also copied into the new store. The legacy "QIYI_QIYIID" key is only read here, never
        // written.
        String qyId = mQyid;
        if (!TextUtils.isEmpty(qyId)) {
            DebugLog.v(TAG, "getQiyiId:from memory: ", qyId);
            return qyId;
        }
        // get from new sp structure
        qyId = CommonUtils.getPhoneId(mContext, "qyid_v1");
        if (!TextUtils.isEmpty(qyId) && !TextUtils.equals(DEFAULT_VALUE, qyId)) {
            DebugLog.v(TAG, "getQiyiId:from new sp file: ", qyId);
            mQyid = qyId;
            return qyId;
        }
        // get from old sp structure
        qyId = SharedPreferencesFactory.get(mContext, "QIYI_QIYIID", "");
        if (!TextUtils.isEmpty(qyId) && !TextUtils.equals(DEFAULT_VALUE, qyId)) {
            DebugLog.v(TAG, "getQiyiId:from old sp file: ", qyId);
            mQyid = qyId;
            return qyId;
        }

        // get from sdcard
        qyId = getStringFromFile(mContext, QYIDFILE);
        if (!TextUtils.isEmpty(qyId) && !TextUtils.equals(DEFAULT_VALUE, qyId)) {
            DebugLog.v(TAG, "getQiyiId:from sdcard file: ", qyId);
            CommonUtils.savePhoneId(mContext, "qyid_v1", qyId);
            mQyid = qyId;
            return qyId;
        }

        // When every layer misses, the generated value is returned even if it is empty or "0";
        // generateQyIdBySelf saves it only when it is usable.
        qyId = generateQyIdBySelf(mContext);
        DebugLog.v(TAG, "getQiyiId: generateQyIdBySelf: ", qyId);
        return qyId;
    }

    // v1: refresh IMEI if empty
    // read from cache -> read from api -> write cache
    public static String getImeiV1(Context mContext) {
        // Setting the flag here means an empty system IMEI is cached as "0", so later cached calls
        // stop asking the system.
        shouldCacheEmpty = true;
        return getImeiV1(mContext, true);
    }

    private static String getImeiV1(Context mContext, boolean fromCache) {
        String imei = "";
        if (fromCache) {
            if (!TextUtils.isEmpty(mIMEI)) {
                DebugLog.v(TAG, "getImeiV1 from memory:", mIMEI);
                // Cached values go through convert, so a cached "0" keeps coming back as "0" until
                // a call with fromCache false refreshes it.
                return convert(mIMEI);
            }

            imei = CommonUtils.getPhoneId(mContext, "imei_v1");
            if (!TextUtils.isEmpty(imei)) {
                mIMEI = imei;
                DebugLog.v(TAG, "getImeiV1 from sp:", imei);
                return convert(mIMEI);
            }

            imei = getStringFromFile(mContext, IMEIFILE);
            if (!TextUtils.isEmpty(imei)) {
                CommonUtils.savePhoneId(mContext, "imei_v1", imei);
                mIMEI = imei;
                DebugLog.v(TAG, "getImeiV1 from sdcard: ", imei);
                return convert(mIMEI);
            }
        }

        // Reached when every cache misses or when fromCache is false; a non-empty result
        // overwrites all three layers.
        imei = QyContext.getIMEI(mContext);
        DebugLog.v(TAG, "getImeiV1 from system api: ", imei);

        // Example: the system returns "" while the flag is true, so imei becomes "0", is stored in
        // every layer and returned; with the flag false nothing is stored, but convert still
        // returns "0".
        if (TextUtils.isEmpty(imei) && shouldCacheEmpty) {
            imei = DEFAULT_VALUE;
        }

        if (!TextUtils.isEmpty(imei)) {
            mIMEI = imei;
            CommonUtils.savePhoneId(mContext, "imei_v1", imei);
            saveStringToFile(mContext, imei, IMEIFILE);
        }

        return convert(imei);
    }

    public static String getMacAddrMd5V1(Context mContext) {
        shouldCacheEmpty = true;
        return getMacAddrMd5V1(mContext, true);
    }

    private static String getMacAddrMd5V1(Context mContext, boolean fromCache) {
        String macMd5 = "";
        if (fromCache) {
            if (!TextUtils.isEmpty(mMacAddrMD5)) {
                DebugLog.v(TAG, "getMacAddrMd5V1 from memory:", mMacAddrMD5);
                return convert(mMacAddrMD5);
            }

            macMd5 = CommonUtils.getPhoneId(mContext, "md5_mac_v1x");
            if (!TextUtils.isEmpty(macMd5)) {
                mMacAddrMD5 = macMd5;
                DebugLog.v(TAG, "getMacAddrMd5V1 from sp:", macMd5);
                return convert(mMacAddrMD5);
            }

            macMd5 = getStringFromFile(mContext, MACFILE);
            if (!TextUtils.isEmpty(macMd5)) {
                CommonUtils.savePhoneId(mContext, "md5_mac_v1x", macMd5);
                mMacAddrMD5 = macMd5;
                DebugLog.v(TAG, "getMacAddrMd5V1 from sdcard: ", macMd5);
                return convert(mMacAddrMD5);
            }
        }

        String macAddr = QyContext.getMacAddress(mContext);
        // Dashes, colons and spaces are removed and the rest is upper-cased before hashing, so
        // "aa:bb-cc" and "AA BB CC" both hash "AABBCC".
        String temp = macAddr.replaceAll("-", "")
            .replaceAll(":", "").replaceAll(" ", "")
            .toUpperCase();
        // An empty MAC string is not hashed and leaves macMd5 empty.
        if (!TextUtils.isEmpty(temp)) {
            macMd5 = MD5Algorithm.md5(temp);
        }
        DebugLog.v(TAG, "getMacAddrMd5V1 from api: macAddr=", macAddr, ", md5 value=", macMd5);

        if (TextUtils.isEmpty(macMd5) && shouldCacheEmpty) {
            macMd5 = DEFAULT_VALUE;
        }

        if (!TextUtils.isEmpty(macMd5)) {
            mMacAddrMD5 = macMd5;
            CommonUtils.savePhoneId(mContext, "md5_mac_v1x", macMd5);
            saveStringToFile(mContext, macMd5, MACFILE);
        }

        return convert(macMd5);
    }

    // v1: refresh openudid if empty
    // read from cache -> read from api -> write cache
    public static String getOpenUDIDV1(Context mContext) {
        // Unlike the IMEI and MAC getters, this one leaves shouldCacheEmpty alone and never caches
        // "0" itself.
        return getOpenUDIDV1(mContext, true);
    }

    private static String getOpenUDIDV1(Context mContext, boolean fromCache) {
        String openUdid = "";
        if (fromCache) {
            if (!TextUtils.isEmpty(mOpenUDID)) {
                DebugLog.v(TAG, "getOpenUDIDV1 from memory:", mOpenUDID);
                return convert(mOpenUDID);
            }

            openUdid = CommonUtils.getPhoneId(mContext, "openudid_v1");
            if (!TextUtils.isEmpty(openUdid)) {
                mOpenUDID = openUdid;
                DebugLog.v(TAG, "getOpenUDIDV1 from sp:", openUdid);
                return convert(mOpenUDID);
            }

            openUdid = getStringFromFile(mContext, OPENUDIDFILE);
            if (!TextUtils.isEmpty(openUdid)) {
                CommonUtils.savePhoneId(mContext, "openudid_v1", openUdid);
                mOpenUDID = openUdid;
                DebugLog.v(TAG, "getOpenUDIDV1 from sdcard: ", openUdid);
                return convert(mOpenUDID);
            }
        }

        openUdid = QyContext.getOpenUDID(mContext);
        DebugLog.v(TAG, "getOpenUDIDV1 from api: ", openUdid);
        if (!TextUtils.isEmpty(openUdid)) {
            mOpenUDID = openUdid;
            CommonUtils.savePhoneId(mContext, "openudid_v1", mOpenUDID);
            saveStringToFile(mContext, mOpenUDID, OPENUDIDFILE);
        } else {
            openUdid = "";
        }

        // Returned without convert, so a failed system query gives "" here, not "0".
        return openUdid;
    }

    private static String generateQyIdBySelf(Context mContext) {
        String qyId = "";
        // Clearing the flag stops failed lookups during generation from caching "0"; the flag
        // stays false afterwards.
        shouldCacheEmpty = false;

        // First pass, from caches: the IMEI run through StringUtils.encoding, else the MAC hash,
        // else OpenUDID.
        String imei = getImeiV1(mContext, true);
        if (!TextUtils.isEmpty(imei) && !TextUtils.equals(DEFAULT_VALUE, imei)) {
            qyId = StringUtils.encoding(imei);
            DebugLog.v(TAG, "generateQyIdBySelf: imei=", imei);
        } else {
            String macAddrMd5 = getMacAddrMd5V1(mContext, true);
            if (!TextUtils.isEmpty(macAddrMd5) && !TextUtils.equals(DEFAULT_VALUE, macAddrMd5)) {
                qyId = macAddrMd5;
                DebugLog.v(TAG, "genearateQyIdBySelf: mac address=", macAddrMd5);
            } else {
                qyId = getOpenUDIDV1(mContext, true);
                DebugLog.v(TAG, "genearateQyIdBySelf: openudid=", qyId);
            }
        }

        if (!TextUtils.isEmpty(qyId) && !TextUtils.equals(DEFAULT_VALUE, qyId)) {
            // saveQiyiId also sets mQyid, so later getQiyiId calls return from memory.
            saveQiyiId(mContext, qyId);
            return qyId;
        }

        // Second pass keeps the same order but uses fromCache false, so each source asks the
        // system directly and refreshes its caches on success.
        imei = getImeiV1(mContext, false);
        if (!TextUtils.isEmpty(imei) && !TextUtils.equals(DEFAULT_VALUE, imei)) {
            qyId = StringUtils.encoding(imei);
            DebugLog.v(TAG, "generateQyIdBySelf from api: imei=", imei);
        } else {
            String macAddrMd5 = getMacAddrMd5V1(mContext, false);
            if (!TextUtils.isEmpty(macAddrMd5) && !TextUtils.equals(DEFAULT_VALUE, macAddrMd5)) {
                qyId = macAddrMd5;
                DebugLog.v(TAG, "genearateQyIdBySelf from api: mac address=", macAddrMd5);
            } else {
                qyId = getOpenUDIDV1(mContext, false);
                DebugLog.v(TAG, "genearateQyIdBySelf from api: openudid=", qyId);
            }
        }

        if (!TextUtils.isEmpty(qyId) && !TextUtils.equals(DEFAULT_VALUE, qyId)) {
            saveQiyiId(mContext, qyId);
            return qyId;
        }
        // Both passes failed; the empty or "0" value is returned unsaved, so the next getQiyiId
        // call tries generation again.
        return qyId;
    }

    private static String convert(String value) {
        // Empty values and the placeholder both come out as "0", so the IMEI and MAC getters never
        // return an empty string.
        if (StringUtils.isEmpty(value) || DEFAULT_VALUE.equals(value)) {
            return DEFAULT_VALUE;
        }

        return value;
    }

    /**
     * 保存string到sdcard
     */
    private static void saveStringToFile(Context context, String str, String fileName) {
        try {
            // 数据存放在公共下载目录的隐藏目录下,文件名由调用方指定
            File root_dir = StorageCheckor.getStoragePublicDir(context,
                Environment.DIRECTORY_DOWNLOADS);
            // With no usable public directory, nothing is written and no error is reported.
            if (root_dir == null) {
                return;
            }
            File file_dir = new File(root_dir, HIDEDIR);
            // The hidden folder is created on the first write, and the result of mkdirs is not
            // checked.
            if (!file_dir.exists()) {
                file_dir.mkdirs();
            }

            File desFile = new File(file_dir, fileName);

            DebugLog.v(TAG, "saveStringToFile:", desFile.toString());

            FileUtils.string2File(str, desFile.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从指定sdcard的文件里获取信息
     *
     * @param context  context
     * @param fileName file name which saves id
     * @return id
     */
    private static String getStringFromFile(Context context, String fileName) {
        String id = "";
        try {
            File root_dir = StorageCheckor.getStoragePublicDir(context,
                Environment.DIRECTORY_DOWNLOADS);

            if (root_dir == null) {
                return "";
            }

            File file_dir = new File(root_dir, HIDEDIR);
            // A missing folder or file gives "", which callers treat as a cache miss.
            if (!file_dir.exists()) {
                return id;
            }

            File destFile = new File(file_dir, fileName);
            if (destFile.exists()) {
                id = fileToString(destFile.getAbsolutePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return id;
    }

    /**
     * read file to string
     */
    private static String fileToString(String strFilePath) {

        StringBuffer content = new StringBuffer();
        InputStream instream = null;
        InputStreamReader inputreader = null;
        BufferedReader buffreader = null;
        try {

            // check if file exists
            File file = new File(strFilePath);
            if (!file.exists()) {
                return "";
            }

            instream = new FileInputStream(file);

            inputreader = new InputStreamReader(instream);
            buffreader = new BufferedReader(inputreader);

            // read string from file
            String line = "";
            // Lines are joined without separators, so a multi-line file reads back as one string;
            // if reading fails partway, whatever was read so far is returned.
            while ((line = buffreader.readLine()) != null) {
                content.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // All three are closed even after a failure; an error while closing is printed, not
            // thrown.
            try {
                if (buffreader != null) {
                    buffreader.close();
                }
                if (inputreader != null) {
                    inputreader.close();
                }
                if (instream != null) {
                    instream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return content.toString();
    }
}
