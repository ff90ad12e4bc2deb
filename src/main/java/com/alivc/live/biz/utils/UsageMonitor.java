/*
 * Measures this process's CPU share from two Linux proc files. The process's own user and system
 * ticks come from /proc/self/stat, and the system uptime from /proc/uptime is converted to the
 * same ticks. Each refresh divides the ticks used since the last baseline by the elapsed ticks
 * times the core count, then makes both readings the new baseline. The first call takes the
 * process start time as its baseline. Each instance holds its own baseline, so separate instances
 * each measure from process start on their first refresh.
 */
package com.alivc.live.biz.utils;

import android.content.Context;

import java.io.File;

/**
 * 当前应用cpu占比监控
 * <p>
 * 每次refresh读取/proc/self/stat中本进程的cpu时间，与上一次refresh（首次为进程启动）之间的占比，
 * 以整机（所有核）的百分比表示。
 * </p>
 */
public class UsageMonitor {

    /** /proc中的时间单位：每秒100个时钟周期 */
    private static final double TICKS_PER_SECOND = 100.0;

    private double lastCpuTicks = 0;
    private double lastUptimeTicks = -1;
    private double usage = -1;

    /**
     * 刷新cpu占比
     *
     * @param context 上下文
     */
    public void refresh(Context context) {
        try {
            String stat = FileUtils.readFile(new File("/proc/self/stat"));
            // Fields after the command name, which is in parentheses and may hold spaces: index 0
            // is field 3 (state), so utime, stime and starttime are at 11, 12 and 19.
            String[] fields = stat.substring(stat.lastIndexOf(')') + 2).trim().split("\\s+");
            double cpuTicks = Double.parseDouble(fields[11]) + Double.parseDouble(fields[12]);
            String uptime = FileUtils.readFile(new File("/proc/uptime"));
            // Uptime is in seconds with a fraction, so 5000.25 s becomes 500025 ticks, the same
            // unit as the stat fields.
            double uptimeTicks = Double.parseDouble(uptime.trim().split("\\s+")[0]) * TICKS_PER_SECOND;
            if (lastUptimeTicks < 0) {
                // 首次从进程启动时算起
                lastUptimeTicks = Double.parseDouble(fields[19]);
            }
            double elapsedTicks = uptimeTicks - lastUptimeTicks;
            // Two refreshes within one tick give zero elapsed ticks. The old usage and baseline
            // are then kept. As an example, 50 ticks used over 100 elapsed ticks on 4 cores gives
            // 50 * 100 / 400 = 12.5 %.
            if (elapsedTicks > 0) {
                int cores = Runtime.getRuntime().availableProcessors();
                usage = (cpuTicks - lastCpuTicks) * 100.0 / (elapsedTicks * cores);
                lastCpuTicks = cpuTicks;
                lastUptimeTicks = uptimeTicks;
            }
        } catch (RuntimeException e) {
            // An unreadable /proc gives empty text, which fails to parse here.
            e.printStackTrace();
            // The baseline is left as it was, so the next good refresh measures from the last good
            // reading.
            usage = -1;
        }
    }

    /**
     * 获取cpu占比
     *
     * @return 整机cpu的百分比，无法读取时为-1
     */
    public double getUsage() {
        return usage;
    }
}
