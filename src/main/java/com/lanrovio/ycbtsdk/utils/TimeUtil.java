package com.lanrovio.ycbtsdk.utils;

import java.util.Calendar;

/**
 * Time payload of 0x0100, layout chosen here: year LE16, month (1-12), day, hour, minute, second,
 * weekday (0 = Monday ... 6 = Sunday), in local time.
 */
public class TimeUtil {

    public static byte[] makeBleTime() {
        return makeBleTime(System.currentTimeMillis() / 1000);
    }

    /**
     * @param seconds Unix time in seconds
     */
    public static byte[] makeBleTime(long seconds) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(seconds * 1000);
        int year = c.get(Calendar.YEAR);
        return new byte[]{(byte) year, (byte) (year >> 8), (byte) (c.get(Calendar.MONTH) + 1), (byte) c.get(Calendar.DAY_OF_MONTH),
                (byte) c.get(Calendar.HOUR_OF_DAY), (byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND),
                (byte) ((c.get(Calendar.DAY_OF_WEEK) + 5) % 7)};
    }
}
