package com.sysanex.sdk.utils;

public class TimeIntervalConverterForNordicBased {

    /**
     * Seconds for indices 0 to 7. This table has 0.1 and lacks 0.3 and 15, so index 1 is 0.2 here
     * but 0.3 in TimeIntervalConverter.
     */
    public static float[] INTERVAL_ARRAY = {0.1f, 0.2F, 0.5F, 1.0F, 2.0F, 5.0F, 10.0F, 20.0F};

    /**
     * Convert integer index to actual time interval value in unit of seconds.
     *
     * @param index The index to be converted to actual time interval value.
     * @return The corresponding time interval in the unit of seconds.
     */
    public static float convertIndexToTimeInterval(int index) {
        // An index outside 0 to 7 throws ArrayIndexOutOfBoundsException.
        return INTERVAL_ARRAY[index];
    }

    /**
     * Convert time interval value to index value to be able to set BLE advertising HZ.
     *
     * @param timeInterval The time interval in the unit of seconds used to obtain the Index.
     * @return The corresponding index of the supplied time interval.
     */
    public static int convertTimeIntervalToIndex(float timeInterval) {
        int length = INTERVAL_ARRAY.length;
        for (int i = 0; i < length; i++) {
            // Exact float equality: 0.1F gives 0, while 0.3F, absent here, gives -1.
            if (timeInterval == INTERVAL_ARRAY[i]) {
                return i;
            }
        }
        return -1;
    }
}
