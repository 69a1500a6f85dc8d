/*
 * Holds string helpers: empty checks, UTF-8 URL encoding, short number formatting, editing and
 * reading URL query parameters, and comparing dotted version strings. The parameter editing builds
 * on encoding, and the version comparison builds on versionPart.
 */
package org.velreren.basecore.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isEmptyArray(Object[] array) {
        return array == null || array.length == 0;
    }

    /**
     * URL-encodes the text with UTF-8; null gives "".
     */
    public static String encoding(String str) {
        if (str == null) {
            return "";
        }
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so the text would be returned unencoded only if that
            // failed.
            return str;
        }
    }

    public static String encodingUTF8(String str) {
        return encoding(str);
    }

    /**
     * Formats a figure with at most two decimals, e.g. 2047.5 gives "2047.5" and 3.14159 "3.14".
     */
    public static String calXB(float value) {
        // Locale.US keeps "." as the decimal mark on any device locale; the pattern drops trailing
        // zeros, and DecimalFormat rounds half-even by default.
        return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    /**
     * Sets each key in the URL's query: the value of a key already there is replaced, other keys
     * are appended. Values are URL-encoded.
     */
    public static String appendOrReplaceUrlParameter(String url, Map<String, String> params) {
        if (isEmpty(url) || params == null || params.isEmpty()) {
            return url;
        }
        int queryStart = url.indexOf('?');
        List<String> pairs = new ArrayList<>();
        if (queryStart >= 0) {
            // Everything after the first "?" is split into pairs; empty pieces such as the one in
            // "a=1&&b=2" are dropped, so they do not come back as "&&".
            for (String pair : url.substring(queryStart + 1).split("&")) {
                if (!pair.isEmpty()) {
                    pairs.add(pair);
                }
            }
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Only the value is encoded; the key is used as given.
            String pair = entry.getKey() + "=" + encoding(entry.getValue());
            boolean replaced = false;
            for (int i = 0; i < pairs.size(); i++) {
                String old = pairs.get(i);
                // A pair matches on the bare key or on "key=", so "id" does not match "idx=3";
                // every duplicate of the key is replaced. For example, "h/p?a=1&b=2" with b="x y"
                // and c="3" gives "h/p?a=1&b=x+y&c=3".
                if (old.equals(entry.getKey()) || old.startsWith(entry.getKey() + "=")) {
                    pairs.set(i, pair);
                    replaced = true;
                }
            }
            if (!replaced) {
                pairs.add(pair);
            }
        }
        // Without a "?", the whole URL is the base, and a "?" is added before the new pairs.
        String base = queryStart >= 0 ? url.substring(0, queryStart) : url;
        return base + "?" + TextUtils.join("&", pairs);
    }

    /**
     * The decoded value of the key in the URL's query, or "".
     */
    public static String getQueryParams(String url, String key) {
        // Uri decodes the value it finds, and it returns null for a missing key, which becomes "".
        String value = isEmpty(url) ? null : Uri.parse(url).getQueryParameter(key);
        return value == null ? "" : value;
    }

    /**
     * Compares dotted numbers part by part; a missing or empty part counts as 0.
     */
    public static int compareVersion(String first, String second) {
        String[] a = first == null ? new String[0] : first.split("\\.");
        String[] b = second == null ? new String[0] : second.split("\\.");
        // Runs to the longer length so that "1.0" equals "1"; "10.2" against "10.10" compares 2
        // with 10 and gives a negative result.
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int diff = Integer.compare(versionPart(a, i), versionPart(b, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int versionPart(String[] parts, int index) {
        // A part that is not a number makes parseInt throw NumberFormatException.
        return index < parts.length && !parts[index].isEmpty() ? Integer.parseInt(parts[index]) : 0;
    }
}
