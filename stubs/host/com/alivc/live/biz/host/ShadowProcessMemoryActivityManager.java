// Stand-in for Android's process-memory service under Robolectric, which answers
// ActivityManager.getProcessMemoryInfo with null: each pid gets this JVM's real PSS, read from
// /proc/self/smaps_rollup. Registered in src/test/resources/robolectric.properties.
package com.alivc.live.biz.host;

import android.app.ActivityManager;
import android.os.Debug;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

@Implements(ActivityManager.class)
public class ShadowProcessMemoryActivityManager extends ShadowActivityManager {

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) throws IOException {
        int pssKb = 0;
        for (String line : Files.readAllLines(Paths.get("/proc/self/smaps_rollup"))) {
            if (line.startsWith("Pss:")) {
                pssKb = Integer.parseInt(line.replaceAll("\\D", ""));
            }
        }
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            // Every pid gets this JVM's PSS, all placed in otherPss. Android instead reports each
            // pid's own memory, split into Dalvik, native and other.
            infos[i].otherPss = pssKb;
        }
        return infos;
    }
}
