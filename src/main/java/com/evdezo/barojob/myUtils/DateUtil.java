/*
 * Formats a Unix time given in seconds, multiplied by 1000 for Date, with SimpleDateFormat in the
 * default time zone; the first overload uses yyyy.MM.dd HH:mm:ss and the second the caller's
 * pattern.
 */
package com.evdezo.barojob.myUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
    public static String longToFormat(long millisecond)
    {
        //포맷팅 정의
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        //포맷팅 적용
        String datetime = formatter.format(new Date(millisecond*1000));

        return datetime;
    }

    public static String longToFormat(long millisecond, String strFormat)
    {
        //포맷팅 정의
        SimpleDateFormat formatter = new SimpleDateFormat(strFormat);
        //포맷팅 적용
        String datetime = formatter.format(new Date(millisecond*1000));

        return datetime;
    }
}
