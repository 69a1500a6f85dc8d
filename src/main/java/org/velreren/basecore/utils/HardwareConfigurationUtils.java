/*
 * Reads hardware figures for reporting: the CPU's maximum frequency and the GPU's maximum clock
 * from fixed system files, gyroscope support, the processor count and total memory. The file
 * readers turn any failure into 0 or "" instead of throwing.
 */
package org.velreren.basecore.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.io.BufferedReader;
import java.io.FileReader;

public class HardwareConfigurationUtils {
    private static final String CPU_MAX_FREQ = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
    private static final String GPU_MAX_CLOCK = "/sys/class/kgsl/kgsl-3d0/max_gpuclk";

    /**
     * The maximum CPU frequency in kHz, 0 when it cannot be read.
     */
    public static long getCPUFreq() {
        try {
            // readFirstLine already drops the line break, and trim removes stray spaces; an empty
            // file gives "", which fails parseLong and so returns 0.
            return Long.parseLong(readFirstLine(CPU_MAX_FREQ).trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean isSupportGyro(Context context) {
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // A missing sensor service counts the same as a missing gyroscope.
        return sensors != null && sensors.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null;
    }

    public static int getCpuNum() {
        // This counts the processors available to the VM, which can be fewer than the physical
        // cores.
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * MemTotal of /proc/meminfo in kB.
     */
    public static long getTotalMemo() {
        // Gives 0 when /proc/meminfo is unreadable or has no MemTotal line.
        return DeviceUtil.readMemInfoKb("MemTotal");
    }

    /**
     * The GPU's maximum clock, "" when it cannot be read.
     */
    public static String getPhoneGpuFreq() {
        try {
            return readFirstLine(GPU_MAX_CLOCK).trim();
        } catch (Exception e) {
            return "";
        }
    }

    private static String readFirstLine(String path) throws Exception {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line = reader.readLine();
            // An empty file gives "" rather than null, so callers can trim without a check.
            return line == null ? "" : line;
        }
    }
}
