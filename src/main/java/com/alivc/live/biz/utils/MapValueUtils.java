/*
 * Reads numeric values from a String-to-String map. A null map, a null name, a missing key, a null
 * value or unparsable text all give 0.
 */
package com.alivc.live.biz.utils;

import java.util.Map;

/**
 * map工具类
 */
public class MapValueUtils {

    /**
     * 根据字段名，获取 int 值
     *
     * @param info map
     * @param name 字段名
     * @return 整数值
     */
    public static int getIntValue(Map<String, String> info, String name) {
        int value = 0;
        if (info == null || name == null) {
            return value;
        }

        if (info.containsKey(name)) {
            String cValue = info.get(name);
            if (cValue == null) {
                return value;
            }

            try {
                // A parse failure is printed and leaves 0: "12" gives 12, while "abc" or "1.5"
                // gives 0. So 0 cannot tell absent from zero.
                value = Integer.parseInt(cValue);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return value;
    }

    /**
     * 根据字段名，获取 long 值
     *
     * @param info map
     * @param name 字段名
     * @return 长整数值
     */
    public static long getLongValue(Map<String, String> info, String name) {
        long value = 0;
        if (info == null || name == null) {
            return value;
        }

        if (info.containsKey(name)) {
            String cValue = info.get(name);
            if (cValue == null) {
                return value;
            }

            try {
                // Same rules as getIntValue, but over the long range: "3000000000" parses here,
                // whereas getIntValue would return 0 for it.
                value = Long.parseLong(cValue);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return value;
    }
}
