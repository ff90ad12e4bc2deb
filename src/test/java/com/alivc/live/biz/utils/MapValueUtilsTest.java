/*
 * Plain JUnit checks that MapValueUtils parses int and long values from a string map. Every
 * unusable case must give 0 rather than throw. No Android class is used, so no Robolectric runner
 * is needed.
 */
package com.alivc.live.biz.utils;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class MapValueUtilsTest {

    @Test
    public void readsNumbersAndFallsBackToZero() {
        Map<String, String> info = new HashMap<>();
        info.put("bitrate", "1500");
        // 9876543210 is above Integer.MAX_VALUE, 2147483647, so only the long reader can return
        // it.
        info.put("pts", "9876543210");
        info.put("fps", "fast");
        info.put("gop", null);

        assertEquals(1500, MapValueUtils.getIntValue(info, "bitrate"));
        assertEquals(9876543210L, MapValueUtils.getLongValue(info, "pts"));
        // Out of int range, not a number, a null value, a missing key, no map: all 0.
        assertEquals(0, MapValueUtils.getIntValue(info, "pts"));
        assertEquals(0, MapValueUtils.getIntValue(info, "fps"));
        assertEquals(0L, MapValueUtils.getLongValue(info, "gop"));
        assertEquals(0, MapValueUtils.getIntValue(info, "missing"));
        assertEquals(0L, MapValueUtils.getLongValue(null, "pts"));
    }
}
