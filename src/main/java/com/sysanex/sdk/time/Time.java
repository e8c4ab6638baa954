package com.sysanex.sdk.time;

/**
 * Time of day on the beacon's clock, hour 0~23 and minute 0~59.
 */
public class Time {
    private final int hour;
    private final int minute;

    public Time(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }
}
