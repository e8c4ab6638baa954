package com.sysanex.sdk.time;

/**
 * Decodes the characteristic values written by BLEConnection.writeCurrentTime and writeSleepTime.
 */
public class TimeFactory {

    /**
     * {hour, minute}: {14, 5} gives 14:05.
     */
    public static Time getTime(byte[] value) {
        return new Time(value[0] & 0xFF, value[1] & 0xFF);
    }

    /**
     * {enabled 1/0, start hour, start minute, end hour, end minute}.
     */
    public static SleepTime getSleepTime(byte[] value) {
        return new SleepTime(value[0] != 0, value[1] & 0xFF, value[2] & 0xFF, value[3] & 0xFF, value[4] & 0xFF);
    }
}
