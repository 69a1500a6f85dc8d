/*
 * Process-wide static holder for device and app identifiers and for carrier data-plan status
 * values. Most identifier getters use a lazy lookup chain. The chain checks a static field first,
 * then a SharedPreferences entry, then a platform or utility call, and stores non-empty results so
 * later calls stop early. The null-context fallbacks and the no-argument overloads read
 * sAppContext, so it must be assigned before they can do any work. getIDFV and getNewDeviceId
 * build on the IMEI, Android ID and MAC getters, so those caches decide what the combined
 * identifiers contain.
 */
package org.velreren.context;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.Map;
import java.util.Random;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.algorithm.MD5Algorithm;
import org.velreren.basecore.utils.ApkUtil;
import org.velreren.basecore.utils.DeviceUtil;
import org.velreren.basecore.utils.ScreenTool;
import org.velreren.basecore.utils.SharedPreferencesFactory;
import org.velreren.basecore.utils.StringUtils;
import org.velreren.context.utils.DeviceUtils;
import org.velreren.context.utils.QyIdUtils;
import org.velreren.context.utils.UrlAppendCommonParamTool;
import org.velreren.context.utils.openudid.OpenUDID_manager;

public class QyContext {
    private static final String TAG = "QyContext";

    /**
     * This is the application context assigned from outside. Calls given a null context use it,
     * and so do the no-argument overloads. While it is null, getResolution(null) and getQiyiId()
     * return empty strings.
     */
    @SuppressLint("StaticFieldLeak")
    public static Context sAppContext = null;
    private static String mResolution = "";
    private static String mIDFV = "";
    private static final String SP_IDFV_KEY = "VALUE_IDFV_INFO";
    private static String mAndroidId = "";
    private static String mIMEI = "";
    private static final String SP_IMEI_KEY = "VALUE_IMEI_INFO";
    private static String mMacAddress = "";
    private static final String SP_MAC_ADDRESS_KEY = "VALUE_MAC_ADDRESS_INFO";
    private static String mSid = null;
    private static String sOpenUDID = null;

    private QyContext() {
    }

    /**
     * Get the screen resolution, cached after the first call.
     * @param mContext Context, falls back to the application context when null
     * @return String
     */
    public static String getResolution(@Nullable Context mContext) {
        // The empty string doubles as the not-yet-computed marker. If ScreenTool yields an empty
        // value, the lookup runs again on the next call.
        if (!StringUtils.isEmpty(mResolution)) {
            return mResolution;
        }
        if (mContext != null) {
            mResolution = ScreenTool.getResolution(mContext, "*");
        } else {
            if (sAppContext != null) {
                mResolution = ScreenTool.getResolution(sAppContext, "*");
            }
        }
        return mResolution;
    }

    private static String mClient_version = "";

    public static String getClientVersion(Context mContext) {

        // A value set through setClientVersion overrides the package version name. The looked-up
        // name is never cached, so without an override every call queries ApkUtil again.
        if (!StringUtils.isEmpty(mClient_version)) {
            return mClient_version;
        }
        return ApkUtil.getVersionName(mContext == null ? sAppContext : mContext);
    }

    public static void setClientVersion(String mClient_version) {
        QyContext.mClient_version = mClient_version;
    }

    /**
     * public for use: Get IDFV
     *
     * @param context mContext
     * @return idfv string
     */
    public static String getIDFV(@NonNull Context context) {
        // The lookup checks memory, then the preference under SP_IDFV_KEY, then generateIDFV. A
        // generated value is persisted, so the same IDFV is returned after a restart even if the
        // underlying identifiers later change.
        if (!StringUtils.isEmpty(mIDFV)) {
            return mIDFV;
        }
        String idfv = SharedPreferencesFactory.get(context, SP_IDFV_KEY, "");
        if (!StringUtils.isEmpty(idfv)) {
            mIDFV = idfv;
            return idfv;
        }
        idfv = generateIDFV(context);
        mIDFV = idfv;
        SharedPreferencesFactory.set(context, SP_IDFV_KEY, idfv);
        return idfv;
    }

    /**
     * generate IDFV with box of some properties.
     *
     * @param context Context
     * @return IDFV string value
     */
    private static String generateIDFV(@NonNull Context context) {
        String imei = getIMEI(context);
        String androidId = getAndroidId(context);
        String mac = getMacAddress(context);
        String model = Build.MODEL;
        String manufacturer = Build.MANUFACTURER;
        // Empty parts simply drop out of the joined string. For example, IMEI "", Android ID
        // "abc", MAC "", model "X" and manufacturer "Y" join to "abcXY" before hashing.
        String idfv = imei + androidId + mac + model + manufacturer;
        idfv = idfv.trim();
        // The random fallback is used only when every part is empty or whitespace. Such an IDFV
        // stays stable only because getIDFV persists it.
        if (StringUtils.isEmpty(idfv)) {
            idfv = getRandomString(16);
        }
        return MD5Algorithm.md5(idfv, false);
    }

    /**
     * Each of the length characters is drawn uniformly from the 62 digits and ASCII letters, so a
     * length of 16 gives 62^16 possible strings.
     */
    private static String getRandomString(int length) {
        StringBuilder buffer = new StringBuilder("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
        StringBuilder sb = new StringBuilder();
        Random r = new Random();
        int range = buffer.length();
        for (int i = 0; i < length; i++) {
            sb.append(buffer.charAt(r.nextInt(range)));
        }
        return sb.toString();
    }

    /**
     * public for use. get Android ID
     */
    public static String getAndroidId(@NonNull Context context) {
        if (!StringUtils.isEmpty(mAndroidId)) {
            return mAndroidId;
        }
        try {
            // An exception and a null result are both normalized to "". Because "" is not treated
            // as cached, a failed lookup is retried on the next call.
            mAndroidId = Settings.Secure.getString(
                    context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ignore) {
            mAndroidId = "";
        }
        if (mAndroidId == null)
            mAndroidId = "";
        return mAndroidId;
    }

    /**
     * public for use. Get device ID.
     */
    public static String getDeviceId(@NonNull Context context) {
        // This delegates to getIMEI, so it shares the IMEI cache and the IMEI preference entry.
        return getIMEI(context);
    }

    /**
     * public for use. Get IMEI.
     */
    public static String getIMEI(@NonNull Context context) {
        if (!StringUtils.isEmpty(mIMEI)) {
            return mIMEI;
        }
        String imei = SharedPreferencesFactory.get(context, SP_IMEI_KEY, "");
        if (!StringUtils.isEmpty(imei)) {
            mIMEI = imei;
            return imei;
        }
        // An empty hardware result is neither cached nor stored, so the lookup repeats on each
        // call. The raw DeviceUtil value is still returned as is.
        imei = DeviceUtil.getIMEI(context);
        if (!StringUtils.isEmpty(imei)) {
            mIMEI = imei;
            SharedPreferencesFactory.set(context, SP_IMEI_KEY, imei);
        }
        return imei;
    }

    /**
     * Get mac address
     */
    public static String getMacAddress(Context context) {
        if (!StringUtils.isEmpty(mMacAddress)) {
            return mMacAddress;
        }
        String macAddr = SharedPreferencesFactory.get(context, SP_MAC_ADDRESS_KEY, "");
        if (!StringUtils.isEmpty(macAddr)) {
            // A stored MAC matched by DeviceUtil.FAILMAC.contains is bypassed in favour of a fresh
            // lookup, so a saved value of that kind can be replaced.
            if ( !DeviceUtil.FAILMAC.contains(macAddr) ) {
                mMacAddress = macAddr;
                return macAddr;
            }
        }
        macAddr = DeviceUtil.getMacAddress(context);
        if (!StringUtils.isEmpty(macAddr)) {
            mMacAddress = macAddr;
            SharedPreferencesFactory.set(context, SP_MAC_ADDRESS_KEY, macAddr);
        }
        return macAddr;
    }

    /**
     * Get encoded mac address (MD5).
     */
    public static String getEncodedMacAddress(Context context) {
        return getEncodedMacAddress(context, false);
    }

    /**
     * Get encoded mac address: UTF-8 encoded when needOriginal, otherwise MD5.
     */
    public static String getEncodedMacAddress(Context context, boolean needOriginal) {
        String macAddr = getMacAddress(context);
        String result = "";
        // An empty MAC yields "" in both modes rather than an encoding or a hash of the empty
        // string.
        if (!StringUtils.isEmpty(macAddr)) {
            if (needOriginal) {
                result = StringUtils.encodingUTF8(macAddr);
            } else {
                result = MD5Algorithm.md5(macAddr);
            }
        }
        return result;
    }

    /**
     * get whether currentProcessName is plugin process
     */
    public static boolean isPluginProcess(String currentProcessName, String pkgName) {

        // pkgName becomes part of the regex unescaped, so its dots match any character. matches()
        // must cover the whole name. For pkgName "a.b" this accepts "a.b:plugin" and "a.b:plugin3"
        // but rejects "a.b:plugin12", because \d? allows at most one digit.
        if (!TextUtils.isEmpty(currentProcessName) && currentProcessName.matches(pkgName + ":plugin\\d?$")) {
            return true;
        }
        return false;
    }
    /**
     * This joins the IMEI, the Android ID and the MD5-hashed MAC with underscores, each passed
     * through getHexString. For example, an empty IMEI, Android ID "9f2a" and MAC hash "ab12" give
     * "0_9f2a_ab12".
     */
    public static String getNewDeviceId(Context context){
        String imei = getIMEI(context);
        String androidid = getAndroidId(context);
        String macAddress = getEncodedMacAddress(context,false);
        String newDeviceId = getHexString(imei) +"_" +
                getHexString(androidid) +"_" + getHexString(macAddress);
        return newDeviceId;
    }
    // Replaces every non-hex character with 'Z'; empty input becomes "0".
    private static String getHexString(String str){
        // Null is treated like empty here, so every segment of getNewDeviceId has at least one
        // character.
        if(TextUtils.isEmpty(str)){
            str = "0";
        }
        StringBuilder sb = new StringBuilder();
        for(int i = 0;i<str.length(); i ++)
        {
            char c = str.charAt(i);
            // The nested range checks keep 0-9, A-F and a-f and turn everything else into 'Z'. For
            // example, "3G-f" becomes "3ZZf".
            if(c<'0' || c>'9') {if(c<'A' || c >'F'){if(c<'a' || c>'f'){ c='Z';}}}
            sb.append(c);
        }
        return sb.toString();
    }
    /**
     * Get the sid, generated once from a random number and the current time.
     */
    public static String getSid() {
        // The sid is generated once per process. After the first call mSid is non-null, even when
        // the catch block set it to "", so it is never regenerated.
        if (mSid == null) {
            try {
                // randPart falls between 100000000000 and 999999999999, which lies between 36^7
                // and 36^8. h8 is therefore always 8 base-36 digits, and it is appended after the
                // time-shifted part h9.
                long randPart = (long) (100000000000l + 899999999999l * Math.random());

                long currentTime = System.currentTimeMillis();
                String h8 = Long.toString(randPart, 36);
                String h9 = Long.toString(currentTime + randPart, 36);
                String result = h9 + h8;
                mSid = result.toLowerCase();
            } catch (Throwable e) {
                DebugLog.e(TAG, "exception in getSid ", e.getMessage());
                mSid = "";
            }
        }
        return mSid;
    }
    /********************************* QiyiId START*********************************/

    /**
     * public for use. Save Qiyi ID.
     *
     * @param context Context
     * @param qyId    String
     */
    public static void saveQiyiId(Context context, String qyId) {
        // Empty IDs are ignored. A non-empty ID is written both through QyIdUtils and to the
        // "QIYI_QIYIID" preference, while getQiyiId reads only through QyIdUtils.
        if (!StringUtils.isEmpty(qyId)) {
            QyIdUtils.saveQiyiId(context, qyId);
            SharedPreferencesFactory.set(context, "QIYI_QIYIID", qyId);
        }
    }

    /**
     * public for use. get qiyi ID
     * @param context Context
     * @return String
     */
    public static String getQiyiId(Context context) {
        // A null context falls back to sAppContext. If both are null the method returns "" without
        // reaching QyIdUtils.
        if (context == null && sAppContext != null) {
            context = sAppContext;
        }
        if (context == null) {
            return "";
        }
        String qyId = QyIdUtils.getQiyiId(context);
        DebugLog.v(TAG, "getQiyiId: ", qyId);
        return qyId;
    }
    /**
     * public for use. get qiyi ID
     * @return String
     */
    public static String getQiyiId() {
        Context context = sAppContext;
        return getQiyiId(context);
    }

    /**
     * public for use. get qiyi ID V2
     */
    public static String getQiyiIdV2(Context context) {
    
        if (context == null && sAppContext != null) {
            context = sAppContext;
        }
        if (context == null) {
            return "";
        }
        
        String qyIdV2 = DeviceUtils.getQyIdV2(context);
        DebugLog.v(TAG, "getQiyiIdV2: ", qyIdV2);
        return qyIdV2;
    }
    
    /**
     * Unlike getQiyiIdV2, this method has no sAppContext fallback, so the given context goes
     * straight to DeviceUtils.
     */
    public static String getAQyId(@NonNull Context context) {
        String aqyId = DeviceUtils.getOriginIds(context);
        DebugLog.v(TAG, "getAQyId: ", aqyId);
        return aqyId;
    }
    
    /**
     * public for use. get network security params
     */
    public static Map<String, String> getNetworkSecurityParams(Context context) {
        return UrlAppendCommonParamTool.getNetworkSecurityParams(context);
    }

    /********************************* QiyiId END*********************************/

    /********************************* OpenUDID START*********************************/
    public static void initOpenUDID(Context context) {
        // OpenUDID_manager is synced only when it reports itself uninitialized, and then its id is
        // copied. If the copied id is empty, the next getOpenUDID call tries again.
        if (StringUtils.isEmpty(sOpenUDID)) {
            if (!OpenUDID_manager.isInitialized()) {
                OpenUDID_manager.sync(context);
            }
            sOpenUDID = OpenUDID_manager.getOpenUDID();
        }
    }

    public static String getOpenUDID(Context context) {
        if (StringUtils.isEmpty(sOpenUDID)) {
            initOpenUDID(context);
        }
        return sOpenUDID;
    }

    public static String getOpenUDID() {
        if (StringUtils.isEmpty(sOpenUDID)) {
            // This overload relies on sAppContext, so it must be assigned before the first call
            // that leads to a sync.
            initOpenUDID(sAppContext);
        }
        return sOpenUDID;
    }
    /********************************* OpenUDID END*********************************/

    /***************************************** 联通流量 START *******************************************/
    public static String WO_USER_ID = "";
    /**
     * Carrier data-plan state is held in mutable public statics that other code writes. Their
     * starting values are -1 or "-1", apart from the empty phone number.
     */
    public static int WO_STATUS = -1;
    public static String WO_UNICOM_ORDER_ENTRY = "-1";
    public static String WO_UNICOM_DATA_ENTRY = "-1";
    public static int WO_UNICOM_SHENG_ORDER_STATUS = -1;
    public static String WO_UNICOM_SHENG_PHONE_NUMBER = "";
    public static String WO_ORDER_TYPE = "-1";

    /**********************************  电信流量   **********************************/
    public static int CTCC_AIXIANGKA_STATUS = -1;  // 爱享卡注册状态（是否注册成功）注册成功返回固定值： 1
    public static final int CTCC_AIXIANGKA_BOOKING_SUCCESS = 1;
    public static String CTCC_ORDER_ENTRY = "-1"; // 爱享卡购买入口

    /**********************************  移动流量   **********************************/
    public static int CMCC_FLOW_STATUS = -1;
    public static final int CMCC_FLOW_BOOKING_SUCCESS = 1;
    public static final int CMCC_FLOW_BOOKING_GET_STATUS_FAILED = -1;
    public static final int CMCC_FLOW_UNSUBSCRIBE = 2;             // 退订完成
    public static final int CMCC_FLOW_NO_SUBSCRIBE = 0;            // 未注册/未退订
    public static String CMCC_FLOW_USER_ID = "";
    public static String CMCC_ORDER_ENTER = "-1"; // 订购入口
    public static final String CMCC_FLOW_PHONE_NUM_DEV = "";
    /**
     * The DAS key strings come in DEV and PROD pairs. The code here only holds them and never
     * reads them.
     */
    public static final String CMCC_FLOW_DAS_PRIVATE_KEY_DEV = "YOUR_CMCC_FLOW_DAS_PRIVATE_KEY_DEV";
    public static final String CMCC_FLOW_DAS_PUBLIC_KEY_DEV = "MIIBtjCCASsGByqGSM44BAEwggEeAoGBANa5XE5gn+s+ih8sBFVdAnB3RAddRtuVYeVKM21oiXWsA/1cDPGKrpU3/q/5GS6reqC4htC6XtdmopwaLtMOqt8J0Wk3kG4PB8Pjn0/TlmtB7GUfASyT7IIpLdst1y+SE44rUQJK5y9XN+cA4qjpFfBCtXlWgfhd3Eo7h0woYlvVAhUA6S8MiyO5RsIFJ8eWOCENUEYg0bsCgYAT/dNx65JCA1GtlKrhTs1JnYsNnI8H3kotWSf+dzp1iHFkYWi5faK8ru//lJRXVF1UFf+9U3xGJzcHHASKNpU7E/1u+mEW8PUji607iSRjXAEe4X3jggEFEyPzvXeJCcNCHftUMdyGfJ1Vq2w9NGBsMI38wEb4teQVD6JX7JDrOwOBhAACgYBnRKUcpMfZALijORkvP3nwfvrdpQZ0kBzCtuL3cbx/on7/Uqrfgjl+RnHALEzEII952DSOY2YSlXOm5+A2RdoW47Af0POtoZdxVm7m7ZuBXJMeLj3ymjWRn0j4OC5XkDoSVKixCfFSc8I7ALeVHgq+1b1S51eXpnAPiM0UxWnkuA==";
    public static final String CMCC_FLOW_DAS_PRIVATE_KEY_PROD = "YOUR_CMCC_FLOW_DAS_PRIVATE_KEY_PROD";
    public static final String CMCC_FLOW_DAS_PUBLIC_KEY_PROD = "MIIBtzCCASwGByqGSM44BAEwggEfAoGBAJibY4oqK086IGkXuAsQQPMtMUPtnXHmYrySsaFszGpl7uMKULmBj61ADf0p3nm/RcaoMrE6phUjoDvz1CVy5ry5xrcCCS4oeqJHfVps+nX0F5N4NxwD45GiGh86R9d8oEbdA8v4JrKFIRWjCOVzs5n0Wh7CCYXEMBT2GjBwSrldAhUAyKeXh9eQmNFsOmcovMb0ThA0LwECgYEAh5YsEmYOBxtvf0kjdtgCSMpmc84D0nuWCk5K6wIzRQZkUoUo0S7EoVbK6M+XJq4Sn2QWs21rlm/psXkjCX/a+EKmEdPflhf9o6bbmuR2YatEcf3vWeB1FZOKw2c/W1IwOZPdA/dgA1qDSfZJAvEMDMcT4ucZ8XLOJVM9xqEdcY8DgYQAAoGAaEELBciPK4RKyudkTuYx3SBXJDKc2TuEZ6XGowIwU7/MtzOpf1YtDthI6DDuABNIriVLi3g3elUCaTqIy3sdlmfxdHH776OjrgoZgFZvuaIcdMIlNtgpFLrVTr2LM76dECHui2duu+dQJ0udhqi7LnSV8tVA/ajB8oiAIv+ykdM=";

    private static String mDid = "";

    public static void setDid(String did) {
        mDid = did;
    }

    public static String getDid() {
        // Returns "" when the did is unset. setDid stores any value as given, including null, and
        // an empty or null did is also reported here as "".
        if (!StringUtils.isEmpty(mDid)) {
            return mDid;
        }
        return "";
    }
}
