/*
 * Produces random version 4 UUID strings in 36-character hyphenated form.
 */
package kd.ssc.task.util;

import java.util.UUID;

/**
 * UUID工具类
 */
public class UUIDUtil {

    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }
}
