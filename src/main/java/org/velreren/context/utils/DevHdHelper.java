/*
 * Builds JSON descriptions of the device hardware, passes them through StringUtils.encoding, and
 * returns "" if building fails. The no-argument variant reports the CPU clock that a caller stored
 * earlier with setCpuClock, or 0 if none was set. The Context variant queries
 * HardwareConfigurationUtils directly. The stored values are static and shared by the whole
 * process.
 */
package org.velreren.context.utils;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.basecore.utils.DeviceUtil;
import org.velreren.basecore.utils.HardwareConfigurationUtils;
import org.velreren.basecore.utils.ScreenTool;
import org.velreren.basecore.utils.StringUtils;

public class DevHdHelper {
    /**
     * These stay 0 until the setters run, and they are read back only through the getters.
     */
    private static int mCpuClock = 0;
    private static int mRam = 0;
    private static String tsTypeFormatFromHF;

    public static void setCpuClock(int cpuClock) {
        mCpuClock = cpuClock;
    }

    public static int getCpuClock() {
        return mCpuClock;
    }

    public static void setRam(int ram) {
        mRam = ram;
    }

    public static int getRam() {
        return mRam;
    }

    public static String getTSTypeFormatHF() {
        return tsTypeFormatFromHF;
    }

    public static void setTSTypeFormatHF(String input) {
        tsTypeFormatFromHF = input;
    }

    public static String getDevHdInfo() {
        try {
            JSONObject object = new JSONObject();
            object.put("cpu", getCpuClock());
            object.put("gpu", "");
            // The 1.0f factor forces float division, so fractions survive being divided by
            // 1024*1024 before StringUtils.calXB formats the value and "MB" is appended.
            object.put("mem", StringUtils.calXB(1.0f * DeviceUtil.getAvailMemorySize()
                / (1024F * 1024F)) + "MB");
            return StringUtils.encoding(object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getDevHdInfo(Context context) {
        // A null context returns "" before any hardware query runs.
        if (null == context) {
            return "";
        }
        try {
            JSONObject object = new JSONObject();
            object.put("scrn_size", ScreenTool.getScreenRealSize(context));
            object.put("cpu", HardwareConfigurationUtils.getCPUFreq());
            object.put("gyro", HardwareConfigurationUtils.isSupportGyro(context) ? 1
                : 0);
            object.put("cpu_core", HardwareConfigurationUtils.getCpuNum());
            object.put("mem", HardwareConfigurationUtils.getTotalMemo());
            object.put("gpu", HardwareConfigurationUtils.getPhoneGpuFreq());
            object.put("display_mem", "");
            // The platform version is the numeric SDK level, not a release name.
            object.put("platform_ver", Build.VERSION.SDK_INT);

            return StringUtils.encoding(object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
