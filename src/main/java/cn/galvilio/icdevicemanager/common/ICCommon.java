package cn.galvilio.icdevicemanager.common;

import java.util.List;

/**
 * Small helpers for log text and bit tests.
 */
public class ICCommon {

    public static String convertArrayToString(List<?> list) {
        return String.valueOf(list);
    }

    /**
     * Upper-case hex, one byte per pair, pairs separated by a space.
     */
    public static String byte2hex(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    public static int GetBit(int value, int bit) {
        return (value >> bit) & 1;
    }
}
