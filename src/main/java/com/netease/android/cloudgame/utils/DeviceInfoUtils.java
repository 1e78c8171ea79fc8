/*
 * Collects device and app identifiers into a map and builds a hardware description from build
 * constants and two kernel files. getDeviceInfoMap fills the map once and keeps it in a static
 * field. getDeviceDescription joins the manufacturer, the model, the CPU name from /proc/cpuinfo,
 * the processor count and the cpu0 maximum frequency with '#'. Both CPU readers return a fixed
 * fallback instead of throwing.
 */
package com.netease.android.cloudgame.utils;

import android.app.Application;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;

import com.netease.android.cloudgame.application.CGApp;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;

import logging.Logger;

public class DeviceInfoUtils {


    /**
     * Built on the first getDeviceInfoMap call. The same mutable map instance is then returned to
     * every later caller.
     */
    private static Map<String, Object> cachedDeviceInfo;

    public static Map<String, Object> getDeviceInfoMap() {
        if (cachedDeviceInfo != null) {
            return cachedDeviceInfo;
        }
        Application context = CGApp.INSTANCE.getApplication();
        cachedDeviceInfo = new HashMap<>();
        cachedDeviceInfo.put("app_channel", ApkChannelUtil.getChannel());
        cachedDeviceInfo.put("udid", DevicesUtils.getDeviceId(context));
        cachedDeviceInfo.put("imei", DevicesUtils.getImei(context));
        cachedDeviceInfo.put("oaid", DevicesUtils.getOaid());
        cachedDeviceInfo.put("msa_oaid", DevicesUtils.getMsaOaid());
        cachedDeviceInfo.put("os_name", "android");
        cachedDeviceInfo.put("os_ver", Build.VERSION.RELEASE);
        cachedDeviceInfo.put("device_model", getDeviceDescription());
        Point size = ScreenUtils.getScreenSize(context);
        cachedDeviceInfo.put("device_width", size.x);
        cachedDeviceInfo.put("device_height", size.y);
        cachedDeviceInfo.put("mac_addr", DevicesUtils.getMacAddress(context));
        cachedDeviceInfo.put("app_ver", VersionUtils.getVersionName());
        return cachedDeviceInfo;
    }

    public static String getCpuName() {

        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        try {
            fileReader = new FileReader("/proc/cpuinfo");
            bufferedReader = new BufferedReader(fileReader);
            String row;
            while ((row = bufferedReader.readLine()) != null) {
                // Splits once, on the first colon followed by whitespace. "Hardware\t: Foo SoC"
                // gives the key "Hardware\t", which passes startsWith, and the value "Foo SoC".
                // Only the first matching row is used; "unknown" is returned if none matches or
                // reading fails.
                String[] array = row.split(":\\s+", 2);
                String key;
                if (array.length >= 2 && (key = array[0]) != null && key.startsWith("Hardware")) {
                    return array[1];
                }
            }
        } catch (Exception e) {
            Logger.error("AdLogUtils", e, "getCpuName");
        } finally {
            ExtFunctionsKt.closeQuietly(bufferedReader);
            ExtFunctionsKt.closeQuietly(fileReader);
        }
        return "unknown";
    }

    public static String getCpuMaxFreqMhz() {
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        String filePath = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
        try {
            fileReader = new FileReader(filePath);
            bufferedReader = new BufferedReader(fileReader);
            String string = bufferedReader.readLine();
            if (TextUtils.isEmpty(string)) {
                return "0";
            }
            // The file holds kHz, and integer division truncates to MHz, so "2841600" gives
            // "2841". Non-numeric text throws into the catch and yields "0", just as an empty
            // first line does.
            int freq = Integer.parseInt(string.trim()) / 1000;
            return String.valueOf(freq);
        } catch (Exception e) {
            Logger.error("AdLogUtils", e, "getCpuMhz");
        } finally {
            ExtFunctionsKt.closeQuietly(bufferedReader);
            ExtFunctionsKt.closeQuietly(fileReader);
        }
        return "0";
    }

    public static String getDeviceDescription() {
        // A result looks like MANUFACTURER#MODEL#Foo SoC#8#2841. Each call rereads both CPU files.
        return Build.MANUFACTURER + '#' + Build.MODEL + '#' + getCpuName() + '#' + Runtime.getRuntime().availableProcessors() + '#' + getCpuMaxFreqMhz();
    }

}
