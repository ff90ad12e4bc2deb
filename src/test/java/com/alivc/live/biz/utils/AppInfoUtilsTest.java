/*
 * Robolectric tests for AppInfoUtils. They cover the app label, build type and versions from the
 * shadow package manager, segment-wise version comparison, and a device id cached in a static
 * field and kept in duuid.txt. They also check process memory and CPU use against the host's real
 * /proc, device memory percent from a shadow ActivityManager, and network type from a shadow
 * ConnectivityManager. The memory and CPU tests need a Linux host.
 */
package com.alivc.live.biz.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class AppInfoUtilsTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void reportsAppIdentity() {
        ApplicationInfo appInfo = context.getApplicationInfo();
        // The label is set as plain text, so no string resource is needed to read it back.
        appInfo.nonLocalizedLabel = "Live Demo";
        appInfo.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        // This edits the shadow package manager's own record, so AppInfoUtils sees the new version
        // name and code.
        PackageInfo packageInfo = shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo(context.getPackageName());
        packageInfo.versionName = "1.3.2";
        packageInfo.versionCode = 7;

        assertEquals("Live Demo", AppInfoUtils.getAppName(context));
        assertEquals(context.getPackageName(), AppInfoUtils.getPackageName(context));
        assertEquals("DEBUG", AppInfoUtils.getBuildType(context));
        assertEquals("1.3.2", AppInfoUtils.getVersionName(context));
        assertEquals(7, AppInfoUtils.getVersionCode(context));

        // The same ApplicationInfo object is changed in place. RELEASE only follows if
        // getBuildType reads the flags on every call.
        appInfo.flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        assertEquals("RELEASE", AppInfoUtils.getBuildType(context));
        assertEquals("", AppInfoUtils.getAppName(null));
        assertEquals("", AppInfoUtils.getVersionName(null));
    }

    @Test
    public void comparesVersionsBySegment() {
        assertEquals(0, AppInfoUtils.compareVersion("1.2.3", "1.2.3"));
        // Segments compare as numbers: 10 beats 9, although "1.10" sorts before "1.9" as text.
        assertTrue(AppInfoUtils.compareVersion("1.10", "1.9") > 0);
        assertTrue(AppInfoUtils.compareVersion("1.2.3", "1.2.4") < 0);
        // With equal leading segments, the version with the extra segment is the greater one.
        assertTrue(AppInfoUtils.compareVersion("1.2.1", "1.2") > 0);
        // A null version is expected to compare as equal rather than throw.
        assertEquals(0, AppInfoUtils.compareVersion(null, "1.0"));
    }

    /**
     * Clears the private static deviceUuid cache so that the next call acts as in a new process.
     * An empty string is taken to mean not cached.
     */
    private static void forgetCachedDeviceUuid() throws ReflectiveOperationException {
        Field cached = AppInfoUtils.class.getDeclaredField("deviceUuid");
        cached.setAccessible(true);
        cached.set(null, "");
    }

    @Test
    public void keepsDeviceUuidInStorage() throws Exception {
        forgetCachedDeviceUuid();
        File file = new File(context.getFilesDir(), "duuid.txt");
        file.delete();
        String uuid = AppInfoUtils.getDeviceUuid(context);
        assertTrue(uuid.matches("[0-9a-f]{32}"));
        // The id is written without a newline, so the file holds exactly the 32 hex characters.
        assertEquals(uuid, FileUtils.readFile(file));

        // A new process reads the id back from the file.
        FileUtils.writeFile(file, "0123456789abcdef0123456789abcdef\n", false);
        forgetCachedDeviceUuid();
        // The trailing newline in the file is trimmed off when the id is read back.
        assertEquals("0123456789abcdef0123456789abcdef", AppInfoUtils.getDeviceUuid(context));

        // A blank file gets a new id written back.
        FileUtils.writeFile(file, "  \n", false);
        forgetCachedDeviceUuid();
        // A file of only whitespace counts as no id, so a new one is made and overwrites the file.
        String renewed = AppInfoUtils.getDeviceUuid(context);
        assertTrue(renewed.matches("[0-9a-f]{32}"));
        assertEquals(renewed, FileUtils.readFile(file));
    }

    @Test
    public void reportsProcessMemoryInMb() throws IOException {
        float pssMb = 0;
        // Reads the host's real rollup. The last "Pss:" line wins.
        for (String line : Files.readAllLines(Paths.get("/proc/self/smaps_rollup"))) {
            if (line.startsWith("Pss:")) {
                // Stripping non-digits leaves the kB number, so "Pss: 122880 kB" gives 122880 /
                // 1024 = 120 MB.
                pssMb = Integer.parseInt(line.replaceAll("\\D", "")) / 1024f;
            }
        }
        // The 16 MB allowance covers memory change between this read and the one made by
        // ShadowProcessMemoryActivityManager.
        assertEquals(pssMb, AppInfoUtils.getMemoryUsageMb(context), 16f);
        assertEquals(-1f, AppInfoUtils.getMemoryUsageMb(null), 0f);
    }

    @Test
    public void measuresCpuUsageOfThisApp() throws InterruptedException {
        double first = AppInfoUtils.getCpuUsage(context);
        assertTrue(first >= 0 && first <= 100);

        // Keeps this thread busy for one second of wall time.
        long end = System.nanoTime() + 1_000_000_000L;
        double spin = 0;
        while (System.nanoTime() < end) {
            spin += Math.sqrt(spin + 1);
        }
        double busy = AppInfoUtils.getCpuUsage(context);
        Thread.sleep(1000);
        double idle = AppInfoUtils.getCpuUsage(context);
        // A busy reading above an idle one holds only if each call measures from the previous call
        // rather than from process start.
        assertTrue(busy + " after a busy second, " + idle + " after a sleep", busy > idle);
        // Using spin keeps the loop from being dead code.
        assertNotEquals(0, spin, 0);
    }

    @Test
    public void reportsDeviceMemoryPercent() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // 8 GiB total with 2 GiB available means (8 - 2) / 8 = 75 % in use, returned as the text
        // "75".
        memoryInfo.totalMem = 8L << 30;
        memoryInfo.availMem = 2L << 30;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
        assertEquals("75", AppInfoUtils.getMemoryUsagePercent(context));
        assertEquals("0", AppInfoUtils.getMemoryUsagePercent(null));
    }

    @Test
    public void reportsNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("WiFi", AppInfoUtils.getNetworkType(context));

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        assertEquals("4G", AppInfoUtils.getNetworkType(context));

        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("UNKNOWN", AppInfoUtils.getNetworkType(context));
        // With no active network the two methods give different texts. A null context gives
        // "Unknow" from getMobileNetworkType.
        assertEquals("NoActive", AppInfoUtils.getMobileNetworkType(context));
        assertEquals("Unknow", AppInfoUtils.getMobileNetworkType(null));
    }
}
