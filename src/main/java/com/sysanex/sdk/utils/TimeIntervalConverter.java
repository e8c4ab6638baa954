package com.sysanex.sdk.utils;

/**
 * This class is for setting the beacon device's advertising interval.
 * It would be simple using index value rather than real value. For example, if you want to set
 * advertising interval as 500ms, You can just call convert function and pass 2.
 *
 */
public class TimeIntervalConverter {

    /**
     * Values are seconds, for indices 0 to 8. The same index means a different interval in
     * TimeIntervalConverterForNordicBased.
     */
    public static float[] INTERVAL_ARRAY = {0.2F, 0.3F, 0.5F, 1.0F, 2.0F, 5.0F, 10.0F, 15.0F, 20.0F};

    /**
     * Convert index to time interval.
     *
     * @param index index
     * @return real time interval value.
     */
    public static float convertIndexToTimeInterval(int index) {
        // An index outside 0 to 8 throws ArrayIndexOutOfBoundsException.
        return INTERVAL_ARRAY[index];
    }

    /**
     * Convert time interval value to index value to be able to set BLE advertising HZ.
     *
     * @param timeInterval value that you want to set BLE advertisment HZ to.
     * @return index value for the value that you passes.
     */
    public static int convertTimeIntervalToIndex(float timeInterval) {
        int length = INTERVAL_ARRAY.length;
        for (int i = 0; i < length; i++) {
            // Exact float equality: 0.5F gives 2, but 0.4F or a computed 0.49999 gives -1.
            if (timeInterval == INTERVAL_ARRAY[i]) {
                return i;
            }
        }
        return -1;
    }
}
