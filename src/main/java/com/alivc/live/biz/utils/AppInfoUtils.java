/*
 * Static helpers that report facts about the running app and the device. They cover the app label,
 * package name, build type, version name and code, a persistent device id, memory and CPU usage,
 * and network type. Most methods accept a null Context and return a default such as "", 0, -1,
 * "UNKNOWN" or "0" instead of throwing, and several swallow exceptions the same way. Two pieces of
 * static state live for the whole process: the cached device id and a lazily created UsageMonitor,
 * both shared by all callers.
 */
package com.alivc.live.biz.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

/**
 * app相关信息
 */
public class AppInfoUtils {

    /**
     * Cache for getDeviceUuid. Empty means not loaded yet; once it is set, it is returned without
     * touching storage again.
     */
    private static String deviceUuid = "";
    /**
     * 获取 应用名称
     *
     * @param context 上下文
     * @return 应用名称
     */
    public static String getAppName(Context context) {
        String appName = "";
        if (context == null) {
            return appName;
        }

        try {
            PackageManager packageManager = context.getPackageManager();
            // Any exception while loading the label leaves the empty default in place.
            appName = context.getApplicationInfo().loadLabel(packageManager).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return appName;
    }

    /**
     * 获取 包名
     *
     * @param context 上下文
     * @return 包名
     */
    public static String getPackageName(Context context) {
        String packageName = "";
        if (context == null) {
            return packageName;
        }

        packageName = context.getPackageName();
        // Normalizes a null package name to "", so callers always get a non-null string.
        if (packageName == null) {
            packageName = "";
        }

        return packageName;
    }

    /**
     * 获取 构建版本 包括 DEBUG | RELEASE
     *
     * @param context 上下文
     * @return 构建版本
     */
    public static String getBuildType(Context context) {
        String appBuildType = "";
        if (context == null) {
            return appBuildType;
        }

        boolean isDebug = false;
        try {
            ApplicationInfo info = context.getApplicationInfo();
            // The FLAG_DEBUGGABLE bit alone decides the result. If reading it throws, isDebug
            // stays false and the result reads "RELEASE".
            isDebug = (0 != (info.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Exception e) {
            e.printStackTrace();
        }

        appBuildType = isDebug ? "DEBUG" : "RELEASE";

        return appBuildType;
    }

    /**
     * 获取 版本名 例如：1.3.2
     *
     * @param context 上下文
     * @return 版本名
     */
    public static String getVersionName(Context context) {
        String version = "";
        if (context == null) {
            return version;
        }

        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            // A NameNotFoundException leaves the empty default. versionName can itself be null,
            // which is normalized to "" below.
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (version == null) {
            version = "";
        }
        return version;
    }

    /**
     * 获取 版本号 例如：7
     *
     * @param context 上下文
     * @return 版本号
     */
    public static int getVersionCode(Context context) {
        int version = 0;
        if (context == null) {
            return version;
        }

        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            // Uses the same package lookup as getVersionName and returns 0 if that lookup fails.
            version = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }

    /**
     * 比较版本号
     *
     * @param version1 版本1
     * @param version2 版本2
     * @return int 0 版本一样，负数 version1小于version2，正数 version1大于version2
     */
    public static int compareVersion(String version1, String version2) {
        int resultCode = 0;
        // A null on either side returns 0, which is the same result as for equal versions.
        if (version1 == null || version2 == null) {
            return resultCode;
        }

        // 注意此处为正则匹配，不能用"."；
        String[] versionArr1 = version1.split("\\.");
        String[] versionArr2 = version2.split("\\.");
        int idx = 0;
        int minLength = Math.min(versionArr1.length, versionArr2.length);
        // 取较小的长度
        int diff = 0;
        // 先比较长度
        while (idx < minLength
                && (diff = versionArr1[idx].length() - versionArr2[idx].length()) == 0
                // 再比较字符
                && (diff = versionArr1[idx].compareTo(versionArr2[idx])) == 0) {
            ++idx;
        }
        // 如果已经分出大小，则直接返回，如果未分出大小，则再比较位数，有子版本的为大；
        diff = (diff != 0) ? diff : versionArr1.length - versionArr2.length;
        return diff;
    }


    /**
     * 获取本设备的唯一标识符
     *
     * @return 设备唯一标识符
     */
    public static String getDeviceUuid(Context context) {
        // After the first successful call, the cached id is returned directly.
        if (!TextUtils.isEmpty(deviceUuid)) {
            return deviceUuid;
        } else {
            // The id is stored in duuid.txt under FileUtils.getStorageDir, so it survives process
            // restarts. Its content is trimmed on reading.
            String name = "duuid.txt";
            String filePath = FileUtils.joinPath(FileUtils.getStorageDir(context), name);
            File f = new File(filePath);
            if (FileUtils.exists(filePath)) {
                // 读取uuid信息
                deviceUuid = FileUtils.readFile(f).trim();
            }

            // 如果当前uuid信息为空，则新建
            if (TextUtils.isEmpty(deviceUuid)) {
                // A random UUID without hyphens gives 32 lowercase hex characters. It is written
                // back so that the next cold start reads the same id.
                deviceUuid = UUID.randomUUID().toString().replace("-", "").toLowerCase();
                FileUtils.writeFile(f, deviceUuid, false);
            }
            return deviceUuid;
        }
    }

    /**
     * 把total pss内存单位转换为Mb *
     */
    public static float getMemoryUsageMb(Context context) {
        if (context == null) {
            return -1;
        }

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return -1;
        }
        int pid = android.os.Process.myPid();
        // Queries memory for this process only, by its own pid.
        android.os.Debug.MemoryInfo[] memInfo = am.getProcessMemoryInfo(new int[]{pid});
        if (memInfo.length == 0) {
            return -1;
        }
        android.os.Debug.MemoryInfo memoryInfo = memInfo[0];
        if (memoryInfo == null) {
            return -1;
        }
        // getTotalPss reports kilobytes, so dividing by 1024 gives megabytes: 51200 becomes 50.0.
        // A result of -1 means the value was unavailable.
        return memoryInfo.getTotalPss() / 1024.0F;
    }

    private static UsageMonitor cpuMonitor;

    /**
     * 获取当前应用的cpu占比数据
     */
    public static double getCpuUsage(Context context) {
        if (context == null) {
            return -1;
        }

        // The monitor is created on the first call, and the same instance is refreshed and read on
        // every later call.
        if (cpuMonitor == null) {
            cpuMonitor = new UsageMonitor();
        }

        cpuMonitor.refresh(context);
        return cpuMonitor.getUsage();
    }

    /**
     * 获取内存使用百分比
     */
    public static String getMemoryUsagePercent(Context context) {
        try {
            // A null context throws here and is caught below, so it yields "0".
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am == null) return "0";
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(memoryInfo);
            long total = memoryInfo.totalMem;
            if (total <= 0) return "0";
            // Percentage of device memory in use, not this app's share. With totalMem 8 GB and
            // availMem 2 GB, the result is (1-0.25)*100 = 75. The int cast truncates, so 74.9
            // becomes 74.
            return String.valueOf((int) ((1 - (memoryInfo.availMem * 1.0f / total)) * 100));
        } catch (Throwable e) {
            return "0";
        }
    }

    private static final ArrayList<String> entries = new ArrayList<String>();

    /**
     * 获取网络类型
     *
     * @param context 上下文
     * @return 网络类型  WiFi | 2G | 3G | 4G | UNKNOWN | NoActive
     */
    public static String getNetworkType(Context context) {
        String network = "UNKNOWN";
        if (context == null) {
            return network;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return network;
        }
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // Only a connected active network is classified. WiFi gives "WiFi" and mobile delegates to
        // getMobileNetworkType. Other types, or no connection, keep "UNKNOWN".
        if (info != null && info.isConnected()) {
            int type = info.getType();
            if (type == ConnectivityManager.TYPE_WIFI) {
                network = "WiFi";
            } else if (type == ConnectivityManager.TYPE_MOBILE) {
                network = getMobileNetworkType(context);
            }
        }

        return network;
    }

    /**
     * 获取活跃网络
     *
     * @param context 上下文
     * @return 网络类型
     */
    public static String getMobileNetworkType(Context context) {
        String networkType;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Looks up the active network again on its own, so the method also works when called
            // directly. No active network gives "NoActive".
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetInfo == null) {
                networkType = "NoActive";
                return networkType;
            }
            final String subTypeName = activeNetInfo.getSubtypeName();
            if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                networkType = "WIFI";
            } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                // Known telephony subtypes are grouped into generation labels.
                switch (activeNetInfo.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        networkType = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        networkType = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        networkType = "4G";
                        break;
                    default:
                        // Subtypes not listed above fall back to matching the subtype name. An
                        // unmatched name is returned with a "Mobile:" prefix.
                        if (subTypeName.equalsIgnoreCase("TD-SCDMA")
                                || subTypeName.equalsIgnoreCase("WCDMA")) {
                            networkType = "3G";
                        } else if (subTypeName.equalsIgnoreCase("CDMA2000")) {
                            networkType = "3G";
                        } else {
                            networkType = "Mobile:" + subTypeName;
                        }
                        break;
                }
            } else {
                // A network that is neither WiFi nor mobile returns its raw subtype name.
                networkType = subTypeName;
            }
        } catch (Exception e) {
            // Any exception, such as a null context or a null subtype name, yields "Unknow".
            e.printStackTrace();
            networkType = "Unknow";
        }
        return networkType;
    }

}
