/*
 * Reads device, network, screen, build and package details that requests can send. Each getter is
 * stateless and stands on its own. The int getters fall back to 0, so a caller cannot tell a
 * failed read from a real zero. getAId and getPId share one meta-data reader that differs only by
 * key.
 */
package com.obdelix.game.lib.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Device and app details for the requests. Every getter catches its own exceptions, so callers
 * get null (or 0) instead of a throw.
 */
public class TelephoneUtils {

    // 获取设备id（ANDROID_ID）
    public static String getDeviceId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 获取IMEI
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Without the permission this call needs, the platform throws, and the catch below
            // turns that into null.
            return tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 获取IMSI
    public static String getIMSI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getSubscriberId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 获取MAC地址
    public static String getMacAddress(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            // A missing Wi-Fi service leaves wm null, and the resulting NullPointerException is
            // caught like any other failure.
            return wm.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 获取机型
    public static String getMachineName() {
        return Build.MODEL;
    }

    // 获取当前网络类型名称，无网络时为 null
    public static String getNetWorkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network, getActiveNetworkInfo returns null and the call on it throws,
            // which is how the null result arises.
            return cm.getActiveNetworkInfo().getTypeName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static int getScreenWidth(Context context) {
        try {
            return context.getResources().getDisplayMetrics().widthPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static int getScreenHeight(Context context) {
        try {
            return context.getResources().getDisplayMetrics().heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static int getApiLevel() {
        return Build.VERSION.SDK_INT;
    }

    // 获取第一个非回环的IPv4地址
    public static String getPhoneIp() {
        try {
            // Interfaces and their addresses are walked in the order the system lists them. The
            // first IPv4 address that is not loopback wins, so an IPv6 address is never returned.
            // With none found, or if enumeration itself fails, the result is null.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static int getVersionCode(Context context) {
        try {
            // Flags 0 asks for no extra package data; only the calling app's own versionCode is
            // read.
            return context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static int getAId(Context context) {
        return getIntMetaData(context, "aId");
    }

    public static int getPId(Context context) {
        return getIntMetaData(context, "pId");
    }

    // Stays 0 when the key is absent, not an int, or the lookup fails, like Util.getChannelId.
    private static int getIntMetaData(Context context, String key) {
        try {
            // A manifest with no meta-data leaves metaData null, and that exception also lands in
            // the catch below.
            return context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA).metaData.getInt(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
