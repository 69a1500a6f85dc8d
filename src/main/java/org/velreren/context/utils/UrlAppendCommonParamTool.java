/*
 * Builds the shared query parameters that go with network requests: device, network, screen,
 * account, player, locale and location values appended to a URL. Account and player data come from
 * a static ICommonParamGetter, and service filter strings from an optional IGetServiceFilter; each
 * is registered through its setter, and before that the getter reads fall back to empty strings or
 * fixed defaults. The two appendCommonParams overloads write raw "&key=value" pairs straight into
 * the caller's StringBuffer. appendCommonParamsToUrl and appendNetworkSecurityParams build a
 * LinkedHashMap and pass it to StringUtils.appendOrReplaceUrlParameter, and appendEncryptionParams
 * adds a qd_sg/qd_sc signature. paras stores the "all" flag from a JSON response in
 * mPassCopyright, which later appendCommonParamsToUrl calls read.
 */
package org.velreren.context.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.android.corejar.thread.IParamName;
import org.velreren.android.gps.SystemLocationManager;
import org.velreren.basecore.algorithm.MD5Algorithm;
import org.velreren.basecore.properties.QYProperties;
import org.velreren.basecore.utils.DeviceUtil;
import org.velreren.basecore.utils.JsonUtil;
import org.velreren.basecore.utils.NetWorkTypeUtils;
import org.velreren.basecore.utils.ScreenTool;
import org.velreren.basecore.utils.SharedPreferencesFactory;
import org.velreren.basecore.utils.StringUtils;
import org.velreren.context.ProtectWrapper;
import org.velreren.context.QyContext;
import org.velreren.context.constants.AppConstants;
import org.velreren.context.constants.URLConstants;
import org.velreren.context.constants.player.PlayerConstants;
import org.velreren.context.mode.AreaMode;
import org.velreren.context.mode.ModeContext;

public class UrlAppendCommonParamTool implements IParamName
{
	public static final String LANG = "lang";
	public static final String LANG_CN = "zh_CN";
	public static final String LANG_TW = "zh_TW";

	public static final String APP_LM = "app_lm";
	public static final String APP_LM_CN = "cn";
	public static final String APP_LM_TW = "tw";

	public final static String API_V_KAY = "api_v";
	public final static String API_V_VALUE = "5.6";
	
	/**
	 * Stays null until setGetServiceFilter is called; while null, the versioned appendCommonParams
	 * leaves out service_filter and service_sort.
	 */
	private static IGetServiceFilter sIGetServiceFilter;
	/**
	 * Stays null until setCommonParamGetter is called; each read is guarded, so without a getter
	 * uid, cookie, versions and platform type are empty and the VIP fields keep their "0"/"1"
	 * defaults.
	 */
	private static ICommonParamGetter commonParamGetter;

	/**
	 * Set by paras from the "all" field of a response; appendCommonParamsToUrl sends acp only when
	 * this equals 1.
	 */
	public static int mPassCopyright = 0;
	/**
	 * When not null, appendCommonParamsToUrl adds it as mbd.
	 */
	public static String mCommonMBD = null;

	/**
	 * Appends a fixed list of pairs in a fixed order. Values are written as given except those
	 * passed through StringUtils.encoding (dev_ua, dev_hw, cupid_v).
	 */
	public static void appendCommonParams(StringBuffer uri, Context mContext)
	{
		String uid = "";
		String cookie = "";
		if (commonParamGetter != null) {
			PassportCommonBean passportInfo = commonParamGetter.getPassportInfo();
			uid = passportInfo.uid;
			cookie = passportInfo.cookie;
		}
		// The CPU clock goes into a one-key JSON object whose encoded text becomes dev_hw; if put
		// throws, the object stays empty and "{}" is encoded instead.
		JSONObject json = new JSONObject();
		try
		{
			json.put("cpu", DevHdHelper.getCpuClock());
		}
		catch (JSONException e)
		{
		}
		String dev_hw = StringUtils.encoding(json.toString());
		if (!uri.toString().contains("?"))
		{
			uri.append("?");
		}
		//参数
		String clientVersion = commonParamGetter != null ? commonParamGetter.getClientVersion(mContext) : "";
		uri.append("&").append("app_k").append("=").append(AppConstants.param_mkey_phone);
		uri.append("&").append("dev_os").append("=").append(DeviceUtil.getOSVersionInfo());
		uri.append("&").append("dev_ua").append("=").append(StringUtils.encoding(DeviceUtil.getMobileModel()));
		uri.append("&").append("dev_hw").append("=").append(dev_hw);
		uri.append("&").append("net_sts").append("=").append(NetWorkTypeUtils.getNetWorkType(mContext));
		uri.append("&").append("app_v").append("=").append(clientVersion);
		uri.append("&").append("net_ip").append("=")
             .append(SharedPreferencesFactory.get(mContext, "PPS_IP_MESSAGE", ""));
		uri.append("&").append("scrn_sts").append("=").append("1");
		// The resolution text has '*' replaced by ','; for example, "1080*1920" is sent as
		// "1080,1920".
		uri.append("&").append("scrn_res").append("=").append(QyContext.getResolution(null).replace("*", ","));
		uri.append("&").append("scrn_dpi").append("=").append(ScreenTool.getScreenDpi(mContext));
		uri.append("&").append("scrn_scale").append("=").append(ScreenTool.getScreenScale(mContext));
		uri.append("&").append("qyid").append("=").append(QyContext.getQiyiId(mContext));
		String cupid = SharedPreferencesFactory.get(mContext, "CUP_ID", "");
		String cupidVersion = commonParamGetter != null ? commonParamGetter.getPlayerInfo().cupidVersion : "";
		uri.append("&").append("cupid_id").append("=").append(cupid);
		uri.append("&").append("cupid_v").append("=").append(StringUtils.encoding(cupidVersion));
		uri.append("&").append("psp_uid").append("=").append(uid);
		uri.append("&").append("psp_cki").append("=").append(cookie);
		uri.append("&").append("secure_v").append("=").append("1");
        // req_sn is always sent with an empty value.
        uri.append("&").append("req_sn").append("=").append("");

        String coreParams = commonParamGetter != null ? commonParamGetter.getPlayerInfo().coreParams : "";
        // TextUtils.isEmpty is true for both null and "", so core is sent only when there is real
        // content.
        if (!TextUtils.isEmpty(coreParams))
        	uri.append("&").append("core").append("=").append(coreParams);
	}

	/**
	 * Mutates the given buffer and returns that same buffer. A null context is replaced with
	 * QyContext.sAppContext before any read that needs one.
	 */
	public static StringBuffer appendCommonParams(StringBuffer uri, Context mContext, int version)
	{
		String uid = "";
		String cookie = "";
		String isVip = "0";
		String vipLevel = "1";
		if (mContext == null) {
			mContext = QyContext.sAppContext;
		}
		if (commonParamGetter != null)
		{
			PassportCommonBean passportInfo = commonParamGetter.getPassportInfo();
			uid = passportInfo.uid;
			cookie = passportInfo.cookie;
			isVip = passportInfo.isVip;
			vipLevel = passportInfo.vipLevel;
		}
		
		// Unlike the other overload, app_k attaches directly to a new '?', so no empty pair comes
		// first.
		if (!uri.toString().contains("?"))
        {
            uri.append("?").append("app_k").append("=").append(AppConstants.param_mkey_phone);
        }
		else {
            uri.append("&").append("app_k").append("=").append(AppConstants.param_mkey_phone);
        }
		
		//参数
		String clientVersion = commonParamGetter != null ? commonParamGetter.getClientVersion(mContext) : "";
		uri.append("&").append("app_v").append("=").append(clientVersion);
		// Without a getter, the device is treated as not a third partner.
		boolean isThirdPartner = commonParamGetter != null ? commonParamGetter.getPlayerInfo().isThirdPartner : false;
        // 分端
        if (!isThirdPartner)
        {
            // The pad check comes first in both branches. The value "5" is reachable only for a
            // non-third-partner whose app id equals ApkInfoUtil.PPS_PACKAGE_NAME; third partners
            // get only "11" or "10".
            if (QYProperties.isClientPad())
            {
                uri.append("&").append("platform_id").append("=").append("11");
            }
            else if (ApkInfoUtil.PPS_PACKAGE_NAME.equals(ApkInfoUtil.getAppId(mContext)))
            {
                uri.append("&").append("platform_id").append("=").append("5");
            }
            else
            {
                uri.append("&").append("platform_id").append("=").append("10");
            }
        }
        else
        {
            if (QYProperties.isClientPad())
            {
                uri.append("&").append("platform_id").append("=").append("11");
            }
            else
            {
                uri.append("&").append("platform_id").append("=").append("10");
            }
        }

		String imei = QyContext.getDeviceId(mContext);
		String cupidVersion = commonParamGetter != null ? commonParamGetter.getPlayerInfo().cupidVersion : "";	
		uri.append("&").append("dev_os").append("=").append(DeviceUtil.getOSVersionInfo());
		uri.append("&").append("dev_ua").append("=").append(StringUtils.encoding(DeviceUtil.getMobileModel()));
        uri.append("&").append("net_sts").append("=").append(NetWorkTypeUtils.getNetWorkType(mContext));
		uri.append("&").append("qyid").append("=").append(QyContext.getQiyiId(mContext));
		uri.append("&").append("cupid_v").append("=").append(StringUtils.encoding(cupidVersion));
		uri.append("&").append("psp_uid").append("=").append(uid);
		uri.append("&").append("psp_cki").append("=").append(cookie);
		// The device id is sent only as its MD5 hash, while aid and mac are sent as returned.
		uri.append("&imei=").append(MD5Algorithm.md5(imei));
        uri.append("&aid=").append(QyContext.getAndroidId(mContext));
		uri.append("&mac=").append(QyContext.getMacAddress(mContext));
		uri.append("&").append("scrn_scale").append("=").append(ScreenTool.getScreenScale(mContext));
		// This is a substring test on the whole URL, so "secure_p" appearing anywhere, even inside
		// another key or a value, stops this pair from being added.
		if(!uri.toString().contains("secure_p"))
		{
			String platformType = commonParamGetter != null ? commonParamGetter.getPlatFormType() : "";
			uri.append("&").append("secure_p").append("=").append(platformType);
		}
		uri.append("&").append("secure_v").append("=").append("1");
		
		String coreParams = commonParamGetter != null ? commonParamGetter.getPlayerInfo().coreParams : "";
        if (!TextUtils.isEmpty(coreParams)) { //coreParams可能为null
            uri.append("&").append("core").append("=").append(coreParams);
        }
        // api_v depends on version: 31 gives "3.1" and 34 gives "3.4"; 3 gives API_V_VALUE only in
        // non-debug builds. Any other version adds no api_v.
        if (version == 3 || version == 31 || version == 34)
        {
            if (version == 31)
            {
            	uri.append("&").append(API_V_KAY).append("=").append("3.1");
            }
            else if(version == 34)
            {
                uri.append("&").append(API_V_KAY).append("=").append("3.4");
            }
            else
            {
                if (!DebugLog.isDebug()) {
                    uri.append("&").append(API_V_KAY).append("=").append(API_V_VALUE);
                }
            }
        }
        uri.append("&").append("profile").append("=").append(SharedPreferencesFactory.get(mContext, "profile", ""));
        
        // Everything in this block applies only to URLs that UriHelper.isCardV3Url does not match;
        // card v3 URLs skip from unlog_sub through used_skinid.
        if (!UriHelper.isCardV3Url(uri.toString())) {
        	uri.append("&").append("unlog_sub").append("=").append(SharedPreferencesFactory.get(mContext, "KEY_MERGE", false) ? "1" : "0");

            uri.append("&").append("cust_count").append("=")
               .append(SharedPreferencesFactory.get(mContext, "cust_count", ""));
            
            // Plugin list URLs use the context-taking DevHdHelper variant for dev_hw; all other
            // URLs use the no-argument one.
            if (UriHelper.isGetPluginListUrl(uri.toString())) {
            	uri.append("&").append("dev_hw").append("=").append(DevHdHelper.getDevHdInfo(mContext));
            } else {
                uri.append("&").append("dev_hw").append("=").append(DevHdHelper.getDevHdInfo());
            }
            
            String cupId = commonParamGetter != null ? commonParamGetter.getCupId() : "";
            uri.append("&").append("net_ip").append("=")
                .append(SharedPreferencesFactory.get(mContext, "PPS_IP_MESSAGE", ""));
            // Sends the ordinal of SCREEN_DEFAULT, so reordering that enum changes the number
            // sent.
            uri.append("&").append("scrn_sts").append("=").append(PlayerConstants.SCREEN_STATUS.SCREEN_DEFAULT.ordinal());
            uri.append("&").append("scrn_res").append("=").append(ScreenTool.getResolution(mContext, ","));
            uri.append("&").append("scrn_dpi").append("=").append(ScreenTool.getScreenDpi(mContext));
            uri.append("&").append("cupid_id").append("=").append(cupId);
            uri.append("&").append("psp_vip").append("=").append(isVip);
            uri.append("&").append("psp_status").append("=").append(vipLevel); 
            
            // app_t is "2" for third partners; otherwise it is "1" when the app id equals
            // PPS_PACKAGE_NAME and "0" for any other app id.
            if (!isThirdPartner)
            {
                if (ApkInfoUtil.PPS_PACKAGE_NAME.equals(ApkInfoUtil.getAppId(mContext)))
                {
                    uri.append("&").append("app_t").append("=").append("1");
                }
                else
                {
                    uri.append("&").append("app_t").append("=").append("0");
                }
            }
            else
            {
                uri.append("&").append("app_t").append("=").append("2");
            }
            
            String skinId = commonParamGetter != null? commonParamGetter.getSkinId(): "";
            // The skin id is left out when it is null, empty or "0".
            if (!TextUtils.isEmpty(skinId) && !"0".equals(skinId)) {
                uri.append("&").append("used_skinid").append("=").append(skinId);
            }
        }
        
        // This is a substring check, so any existing "province_id" text keeps this block from
        // running.
        if (!uri.toString().contains("province_id"))
        {
            // 1023 is the default for a missing key. If current_local_site is missing or 1023,
            // local_site is tried next, and if that is also 1023, 2007 is sent. For example,
            // current_local_site 1023 and local_site 12 give province_id=12.
            int provinceId = SharedPreferencesFactory.get(mContext, "current_local_site", 1023);
            
            if (provinceId == 1023)
            {
                provinceId = SharedPreferencesFactory.get(mContext, "local_site", 1023);
            }
            
            if (provinceId != 1023)
            {
                uri.append("&").append("province_id").append("=").append(String.valueOf(provinceId));
            }
            else
            {
                uri.append("&").append("province_id").append("=").append(String.valueOf(2007));
            }
        }
        
        if (sIGetServiceFilter != null)
        {
            uri.append("&").append("service_filter").append("=").append(sIGetServiceFilter.getServiceFilterStr());
            uri.append("&").append("service_sort").append("=").append(sIGetServiceFilter.getServiceSortStr());
        }
        
        return uri;
	}

    /**
     * 增加...传输加密签名接口用公参
     * 
     * @param mContext
     * @param url
     * @return
     */
	public static String appendCommonParamsToUrl(Context mContext, String url, int method)
    {
        // LinkedHashMap keeps insertion order, so the parameters reach appendOrReplaceUrlParameter
        // in the order they are put below.
        LinkedHashMap<String, String> parameterMap = new LinkedHashMap<String, String>();
		String uid = "";
		String vipLevel = "1";
		if (commonParamGetter != null)
		{
			PassportCommonBean passportInfo = commonParamGetter.getPassportInfo();
			uid = passportInfo.uid;
			vipLevel = passportInfo.vipLevel;
		}
		// Card v3 URLs skip aqyid, pps and pu but can still receive api_v and psp_status further
		// down.
		boolean isCardV3Url = UriHelper.isCardV3Url(url);
        if (!isCardV3Url)
        {

            /**
             * 增加传输加密公参
             */
            parameterMap.put("aqyid", DeviceUtils.getOriginIds(mContext));
            // pps is "0" when ApkInfoUtil.isQiyiPackage returns true, otherwise "1".
            parameterMap.put("pps", ApkInfoUtil.isQiyiPackage(mContext) ? "0" : "1");
            parameterMap.put("pu", uid);
        }
                
        String cupId = "";
        String platformType = "";
        if (commonParamGetter != null)
        {
        	cupId = commonParamGetter.getCupId();
        	platformType = commonParamGetter.getPlatFormType();
        }
        parameterMap.put("cupid_uid", cupId);
        parameterMap.put("secure_p", platformType);


        // acp is added only when paras has stored 1 and method is not 4098.
        if (mPassCopyright == 1 && method != 4098)
        {
            parameterMap.put("acp", String.valueOf(mPassCopyright));
        }
        
        if (null != mCommonMBD)
        {
            parameterMap.put("mbd", mCommonMBD);
        }
        
        if (null != url && (url.contains(URLConstants.getIface2Host()) || isCardV3Url))
        {
            // In debug builds api_v is set only when the URL's own api_v compares at or below
            // API_V_VALUE. For example, a URL carrying api_v=6.0 compares above 5.6, so no entry
            // is put. Release builds always put 5.6.
            if (DebugLog.isDebug())
            {
                if (StringUtils.compareVersion(StringUtils.getQueryParams(url, "api_v"),
                            API_V_VALUE) <= 0
                    )
                {
                    parameterMap.put(API_V_KAY, API_V_VALUE);
                }
            }
            else {
                parameterMap.put(API_V_KAY, API_V_VALUE);
            }
            // 为多vip等级传入用户vip等级号
            parameterMap.put("psp_status", vipLevel);
        }
        
        // app_gv is sent with an empty value for either iface host.
        if (null != url && (url.contains(URLConstants.getIface2Host()) || url.contains(URLConstants.getIfaceHost())))
        {
            parameterMap.put("app_gv", "");
        }
        
        /**
         * gps, 地理位置信息
         */
        if (null != url)
        {
            // The location array is read as index 1 then index 0, so gps becomes
            // "location[1],location[0]"; any array that is missing or not exactly two elements
            // long gives an empty gps. A null URL skips gps but still gets lang and app_lm.
            String[] location = SystemLocationManager.getInstance().getLocation(mContext);
            if (null != location && location.length == 2)
            {
                parameterMap.put("gps", location[1] + "," + location[0]);
            }
            else
            {
                parameterMap.put("gps", "");
            }
        }

        /**
         * 语言
         */
        parameterMap.put(LANG, (ModeContext.getSysLang() == AreaMode.Lang.TW || ModeContext
                .getSysLang() == AreaMode.Lang.HK) ? LANG_TW : LANG_CN);

        /**
         * 本地模式
         */
        parameterMap.put(APP_LM, ModeContext.isTaiwanMode() ? APP_LM_TW : APP_LM_CN);
        
        return StringUtils.appendOrReplaceUrlParameter(url, parameterMap);
    }
    
    /**
     * 加密签名的参数添加
     * @param context
     * @param url
     * @return
     */
    public static String appendEncryptionParams(Context context, String url)
    {
        String qdsc = null;
        String longlinkUrl = null;
        // 机型中的非ASCII字符需要编码
        if(url.contains("ua="+DeviceUtil.getMobileModel())){  
            url =url.replace("ua="+DeviceUtil.getMobileModel(), "ua="+StringUtils.encoding(DeviceUtil.getMobileModel()));
        }
        String qd_sg = commonParamGetter != null ? commonParamGetter.getQdSg(context) : "";
        int qiyicomPot = url.indexOf(".com") + 4; // 要加4使指针指向com后面的字符
        // The signed input is the URL tail with "&qd_sg=" and qd_sg appended; qd_sc below is
        // computed by ProtectWrapper.getQdsc over exactly this string.
        String signurl = url.substring(qiyicomPot) + "&qd_sg=" + qd_sg;
        qdsc = ProtectWrapper.getQdsc(context, signurl);
        String parameterString = "qd_sg=" + qd_sg + "&qd_sc=" + qdsc;           
        
        // The join character depends on the URL's end: nothing after a trailing '?' or '&', '&'
        // when a query already exists, and '?' when there is none.
        if (url.contains("?"))
        {
            if (url.endsWith("?") || url.endsWith("&"))
            {
                longlinkUrl = url + parameterString;
            }
            else{
                longlinkUrl = url + "&" + parameterString;
            }
        }                  
        else {
            longlinkUrl = url + "?" + parameterString;
        }
        
        return longlinkUrl;
    }        
    
	/**
	 * 网络安全公参
	 * @param url
	 * @return
	 */
	public static String appendNetworkSecurityParams(Context mContext, String url)
    {
        // Uses the same map that getNetworkSecurityParams returns, so both paths send identical
        // wsc_* values.
        LinkedHashMap<String, String> parameterMap = getNetworkSecurityParams(mContext);
		return StringUtils.appendOrReplaceUrlParameter(url, parameterMap);
	}
	
	/**
	 * Every key is always present; fields with no data, such as wsc_sp, wsc_iip and wsc_cc, are
	 * put as empty strings so the key set stays fixed. The initial capacity of 10 is below the
	 * number of keys, so the map grows once while filling.
	 */
	public static LinkedHashMap<String, String> getNetworkSecurityParams(Context mContext)
    {
        LinkedHashMap<String, String> parameterMap = new LinkedHashMap<String, String>(10);
		/**
		 * 经纬度信息
		 */
		String[] location = SystemLocationManager.getInstance().getLocation(mContext);
		// Uses the same index order as gps in appendCommonParamsToUrl: wsc_lgt takes index 1 and
		// wsc_ltt takes index 0, and both are empty unless exactly two values come back.
		if (null != location && location.length == 2)
        {
            parameterMap.put("wsc_lgt", location[1]);
            parameterMap.put("wsc_ltt", location[0]);
		}
        else
        {
            parameterMap.put("wsc_lgt", "");
            parameterMap.put("wsc_ltt", "");
		}
        /**
         * 设备类型
         */
        parameterMap.put("wsc_tt", QYProperties.isClientPad() ? "03" : "02");

        /**
         * 操作类型
         */
        parameterMap.put("wsc_ost", "14");

        /**
         * 操作系统语言
         */
        parameterMap.put("wsc_osl", Locale.getDefault().getLanguage());

        /**
         * 产品版本
         */
        parameterMap.put("wsc_st", QyContext.getClientVersion(mContext));

        /**
         * mac地址,用-分隔
         */
        String secMac = QyContext.getMacAddress(mContext).replace(':', '-').toUpperCase();
        // The MAC has ':' replaced by '-' and is upper-cased, so "aa:bb:cc" is sent as "AA-BB-CC".
        parameterMap.put("wsc_sm", secMac);

        /**
         * 设备id
         */
        parameterMap.put("wsc_istr", QyContext.getQiyiId(mContext));

        /**
         * 运营商
         */
        parameterMap.put("wsc_sp", "");

        /**
         * ip地址
         */
        parameterMap.put("wsc_iip", "");

        /**
         * 基站
         */
        parameterMap.put("wsc_sid", String.valueOf(DeviceUtil.getMobileCellId(mContext)));

        /**
         * 国家
         */
        parameterMap.put("wsc_cc", "");

        /**
         * IMSI
         */
        parameterMap.put("wsc_isc", DeviceUtil.getIMSI(mContext));

        /**
         * 设备型号
         */
        parameterMap.put("wsc_ldt", Build.MODEL);

        /**
         * imei信息
         */
        parameterMap.put("wsc_imei", QyContext.getIMEI(mContext));

        return parameterMap;
	} 
	
    public static void paras(final Context mContext, Object obj)
    {
        // A null result or an Integer result is ignored, leaving mPassCopyright as it was.
        if (null == obj || obj instanceof Integer)
        {
            return;
        }
        final String result = (String) obj;
        if (StringUtils.isEmpty(result))
        {
            return;
        }
        JSONObject resObj = null;
        try
        {
            // A missing "all" field reads as 0. The parse and the timestamp write share one try
            // block, so if the text is not valid JSON, neither mPassCopyright nor KEY_QIYI_COM is
            // written.
            resObj = new JSONObject(result);
            mPassCopyright = JsonUtil.readInt(resObj, "all", 0);
            SharedPreferencesFactory.set(mContext, "KEY_QIYI_COM", System.currentTimeMillis());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Replaces any earlier filter; passing null removes the service pairs from later URLs.
     */
    public static void setGetServiceFilter(IGetServiceFilter filter)
    {
        sIGetServiceFilter = filter;
    }

    /**
     * Supplies the service_filter and service_sort values; both are read on each call to the
     * versioned appendCommonParams.
     */
    public interface IGetServiceFilter
    {
        String getServiceFilterStr();

        String getServiceSortStr();
    }
    
    public static void setCommonParamGetter(ICommonParamGetter getter)
    {
    	// Replaces any earlier getter; every method here reads it fresh on each call.
    	commonParamGetter = getter;
    }
    
    public interface ICommonParamGetter
    {
    	PassportCommonBean getPassportInfo();
    	PlayerCommonBean getPlayerInfo();
    	String getClientVersion(Context context);
    	String getCupId();
    	String getQdSg(Context context);
    	String getPlatFormType();
    	String getSkinId();
    }
    
    /**
     * The field defaults match the fallbacks used when no getter is registered.
     */
    public static class PassportCommonBean
    {
    	public String uid = "";
    	public String cookie = "";
    	public String isVip = "0";
    	public String vipLevel = "1";
    }
    
    /**
     * coreParams and cupidVersion default to empty, and isThirdPartner defaults to false, the same
     * fallback used when no getter is set.
     */
    public static class PlayerCommonBean
    {
    	public String coreParams = "";
		public String cupidVersion = "";
		public boolean isThirdPartner = false;
    }

    /**
     * 为URI的query部分添加参数
     *
     * @param uriString 请求的url
     * @param params key-value键值对
     * @return 处理后的url
     */
    public static String appendUrlQueryParams(String uriString, Map<String, String> params) {
        // Returns the input unchanged for an empty URL or a null or empty map.
        if (TextUtils.isEmpty(uriString) || params == null || params.size() == 0) {
            return uriString;
        }

        String returnUri = uriString;
        try {
            // Uri.Builder.appendQueryParameter encodes each key and value and adds a new pair even
            // if the key already exists, so existing keys are not replaced. Entries with an empty
            // key are skipped.
            Uri.Builder builder = Uri.parse(uriString).buildUpon();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (!TextUtils.isEmpty(entry.getKey())) {
                    builder.appendQueryParameter(entry.getKey(), entry.getValue());
                }
            }

            final Uri uri = builder.build();
            returnUri = uri.toString();
        } catch (Exception ex) {
            // 出错时返回原url
        }

        return returnUri;
    }

    /**
     * 为URI的query部分添加参数
     *
     * @param uri 请求的url
     * @param key key
     * @param value value值
     * @return 处理后的url
     */
    public static String appendUrlQueryParam(String uri, String key, String value) {
        // An empty URL or key returns the input as is; a null or empty value is still appended.
        if (TextUtils.isEmpty(uri) || TextUtils.isEmpty(key)) {
            return uri;
        }

        String returnUri = uri;
        try {
            Uri.Builder builder = Uri.parse(uri).buildUpon();
            // The value is encoded by the builder, and an existing pair with the same key is kept
            // alongside the new one.
            builder.appendQueryParameter(key, value);

            final Uri resultUri = builder.build();
            returnUri = resultUri.toString();
        } catch (Exception ex) {
            // 出错时返回原url
        }

        return returnUri;
    }

}
