package org.velreren.basecore.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Arrays;
import java.util.List;

public class DeviceUtil {

    /**
     * MAC strings that mean the device gave no real address; Android 6 and later report the first
     * one to apps.
     */
    public static final List<String> FAILMAC = Arrays.asList("02:00:00:00:00:00", "00:00:00:00:00:00");

    public static String getIMEI(Context context) {
        return readPhoneState(context, true);
    }

    public static String getIMSI(Context context) {
        return readPhoneState(context, false);
    }

    /**
     * The IMEI, or else the IMSI; "" without READ_PHONE_STATE or on any failure.
     */
    private static String readPhoneState(Context context, boolean imei) {
        try {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
            TelephonyManager tm = telephony(context);
            String value = imei ? tm.getImei() : tm.getSubscriberId();
            return value == null ? "" : value;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The Wi-Fi MAC address, "" on failure.
     */
    public static String getMacAddress(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wifi.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getOSVersionInfo() {
        return Build.VERSION.RELEASE;
    }

    public static String getMobileModel() {
        return Build.MODEL;
    }

    /**
     * Available memory in bytes, 0 when /proc/meminfo cannot be read.
     */
    public static long getAvailMemorySize() {
        return readMemInfoKb("MemAvailable") * 1024;
    }

    /**
     * The figure, in kB, of one field of /proc/meminfo; 0 when it cannot be read.
     */
    static long readMemInfoKb(String field) {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith(field + ":")) {
                    return Long.parseLong(line.replaceAll("\\D", ""));
                }
            }
        } catch (Exception e) {
            // unreadable
        }
        return 0;
    }

    /**
     * The GSM cell id, -1 when there is none.
     */
    public static int getMobileCellId(Context context) {
        try {
            Object location = telephony(context).getCellLocation();
            if (location instanceof GsmCellLocation) {
                return ((GsmCellLocation) location).getCid();
            }
        } catch (Exception e) {
            // no permission or no telephony
        }
        return -1;
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
