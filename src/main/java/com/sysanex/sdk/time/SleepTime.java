/*
 * Immutable daily sleep window for a beacon: an on/off flag plus start and end hour and minute.
 * TimeFactory.getSleepTime builds it from a five-byte value, reading the flag as nonzero and the
 * four times as unsigned bytes. No range or ordering checks are made, so an end before the start,
 * such as 22:00 to 06:30, spans midnight.
 */
package com.sysanex.sdk.time;

/**
 * Daily window in which the beacon stops advertising, e.g. 22:00 to 06:30.
 */
public class SleepTime {
    /**
     * True when the first byte is nonzero; the four times are kept even when this is false.
     */
    private final boolean enabled;
    private final int startTimeHour;
    private final int startTimeMinute;
    private final int endTimeHour;
    private final int endTimeMinute;

    public SleepTime(boolean enabled, int startTimeHour, int startTimeMinute, int endTimeHour, int endTimeMinute) {
        this.enabled = enabled;
        this.startTimeHour = startTimeHour;
        this.startTimeMinute = startTimeMinute;
        this.endTimeHour = endTimeHour;
        this.endTimeMinute = endTimeMinute;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getStartTimeHour() {
        return startTimeHour;
    }

    public int getStartTimeMinute() {
        return startTimeMinute;
    }

    public int getEndTimeHour() {
        return endTimeHour;
    }

    public int getEndTimeMinute() {
        return endTimeMinute;
    }
}
