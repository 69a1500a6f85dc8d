/*
 * Classifies request URLs: the card version checks compare the card_v query parameter against
 * exact version strings, and the plugin-list check is a substring test. Null or empty input always
 * gives false.
 */
package org.velreren.context.utils;

import android.net.Uri;
import android.text.TextUtils;

import org.velreren.basecore.utils.StringUtils;

public class UriHelper {
    /**
     * 判断是否是求卡片3.0接口串
     */
    public static boolean isCardV3Url(Uri pageUri) {
        if (pageUri == null) {
            return false;
        }
        String card_v = pageUri.getQueryParameter("card_v");
        return "3.0".equals(card_v);
    }
    /**
     * 判断是否是求卡片3.0接口串
     */
    public static boolean isCardV3Url(String pageUrl) {
        // Any exception from parsing is printed and turned into false instead of propagating.
        if (StringUtils.isEmpty(pageUrl)) {
            return false;
        }
        try{
            return isCardV3Url(Uri.parse(pageUrl));
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 判断是否是求卡片2.0接口串
     */
    public static boolean isCardV2Url(Uri pageUri) {
        if (pageUri == null) {
            return false;
        }
        String card_v = pageUri.getQueryParameter("card_v");
        return "2.0".equals(card_v);
    }
    /**
     * 判断是否是获取插件列表url
     */
    public static boolean isGetPluginListUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // A plain substring test, so a match anywhere in the URL, including the query string,
        // counts.
        return url.contains("/fusion/3.0/plugin");
    }

}
