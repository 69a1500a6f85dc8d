/*
 * Exposes one process-wide AreaMode through static getters and turns its values into strings for
 * languages, pingback codes and url parameters. It also reads and writes a list-or-grid display
 * setting in shared preferences under a single key, with a default that depends on the package.
 * Callers change the region state by taking the shared object from obtainAreaMode and calling its
 * setters, and every getter here reads that same object.
 */
package org.velreren.context.mode;

import android.content.Context;
import android.text.TextUtils;

import java.util.LinkedHashMap;

import org.velreren.basecore.utils.SharedPreferencesFactory;
import org.velreren.basecore.utils.StringUtils;
import org.velreren.context.QyContext;
import org.velreren.context.mode.AreaMode.Lang;
import org.velreren.context.mode.AreaMode.Mode;
import org.velreren.context.utils.ApkInfoUtil;

public class ModeContext
{
    public static final String KEY_SETTING_MODE = "KEY_SETTING_MODE";
    public static final String VALUE_SETTING_MODE_LIST = "1";
    public static final String VALUE_SETTING_MODE_GRID = "2";
    /**
     * All static methods share this object, and the provider reports this same object to other
     * callers.
     */
    private static AreaMode areaMode = new AreaMode();

    public static boolean isTaiwanMode()
    {
        return areaMode.isTaiwanMode();
    }

    public static Lang getSysLang()
    {
        return areaMode.getSysLang();
    }

    public static String getSysLangString()
    {
        // TW and HK map to zh_TW, while CN and, through the default branch, MO map to zh_CN.
        switch (getSysLang())
        {
            case CN:
                return "zh_CN";
            case TW:
            case HK:
                return "zh_TW";
            default:
                return "zh_CN";
        }
    }

    public static Mode getAreaMode()
    {
        return areaMode.getMode();
    }

    public static String getAreaModeString()
    {
        return (getAreaMode() == Mode.ZH) ? "zh" : "tw";
    }

    public static String getAreaModeString4CN()
    {
        return (getAreaMode() == Mode.ZH) ? "cn" : "tw";
    }

    public static boolean isTraditional()
    {
        return areaMode.isTraditional();
    }

    public static AreaMode obtainAreaMode()
    {
        return areaMode;
    }

    public static boolean isListMode(Context mContext)
    {
        if (mContext != null)
        {
            // List mode is possible only outside Taiwan mode and for packages that
            // ApkInfoUtil.isPpsPackage accepts; every other case returns false.
            if (!isTaiwanMode() && ApkInfoUtil.isPpsPackage(mContext))
            {
                boolean isListMode = false;
                String pkgName = mContext.getPackageName();
                if (TextUtils.isEmpty(pkgName))
                {
                    return false;
                }
                String currentSettingMode;
                // For the package equal to PPS_PACKAGE_NAME an unset preference counts as list
                // mode. For other accepted packages it defaults to grid, so only an explicitly
                // stored "1" gives list mode.
                if (ApkInfoUtil.PPS_PACKAGE_NAME.equals(pkgName))
                { //pps
                    currentSettingMode = SharedPreferencesFactory.get(mContext, KEY_SETTING_MODE, VALUE_SETTING_MODE_LIST);
                    if (VALUE_SETTING_MODE_LIST.equals(currentSettingMode))
                    {
                        isListMode = true;
                    }
                }
                else
                {
                    currentSettingMode = SharedPreferencesFactory.get(mContext, KEY_SETTING_MODE, VALUE_SETTING_MODE_GRID);
                    if (VALUE_SETTING_MODE_LIST.equals(currentSettingMode))
                    {
                        isListMode = true;
                    }
                }
                return isListMode;
            }
        }
        return false;
    }

    public static void setModeToListMode(Context context)
    {
        SharedPreferencesFactory.set(context, KEY_SETTING_MODE, VALUE_SETTING_MODE_LIST);
    }

    public static void setModeToPosterMode(Context context)
    {
        SharedPreferencesFactory.set(context, KEY_SETTING_MODE, VALUE_SETTING_MODE_GRID);
    }

    public static void setModeToCache(Context context, String mode)
    {
        SharedPreferencesFactory.set(context, KEY_SETTING_MODE, mode);
    }

    public static boolean isModeSettingEmpty(Context context)
    {
        // The empty default lets an absent value be told apart from a stored one.
        return TextUtils.isEmpty(SharedPreferencesFactory.get(context, KEY_SETTING_MODE, ""));
    }

    public static String getModeFromCache()
    {
		// Reads through the application context held in QyContext.sAppContext. It defaults to list
		// for packages that isPpsPackage accepts and to grid otherwise, without the
		// PPS_PACKAGE_NAME distinction that isListMode makes.
		if (ApkInfoUtil.isPpsPackage(QyContext.sAppContext))
		{
			return SharedPreferencesFactory.get(QyContext.sAppContext, KEY_SETTING_MODE, VALUE_SETTING_MODE_LIST);
		}
		else
		{
			return SharedPreferencesFactory.get(QyContext.sAppContext, KEY_SETTING_MODE, VALUE_SETTING_MODE_GRID);
		}
    }

    public static String getPingbackMode()
    {
        String mod;
        // Combines the region mode with the language. For example, Taiwan mode with CN gives tw_s
        // and Taiwan mode with HK gives tw_t; any language other than CN takes the t variant.
        if (ModeContext.isTaiwanMode())
        {
            if (ModeContext.getSysLang() == Lang.CN)
            {
                mod = "tw_s";
            }
            else
            {
                mod = "tw_t";
            }
        }
        else
        {
            if (ModeContext.getSysLang() == Lang.CN)
            {
                mod = "cn_s";
            }
            else
            {
                mod = "cn_t";
            }
        }
        return mod;
    }

    public static String appendLocalParams(String url)
    {
        LinkedHashMap<String, String> parameterMap = new LinkedHashMap<>();
        // Unlike getSysLangString, HK maps to zh_HK here, and MO falls back to zh_CN.
        String lang = getSysLang() == Lang.TW ? "zh_TW" : (getSysLang() == Lang.HK ? "zh_HK" : "zh_CN");
        parameterMap.put("lang", lang);
        parameterMap.put("app_lm", isTaiwanMode() ? "tw" : "cn");
        // Both parameters are added to or replaced in the url. For example, TW language outside
        // Taiwan mode gives lang=zh_TW and app_lm=cn.
        return StringUtils.appendOrReplaceUrlParameter(url, parameterMap);
    }
}
