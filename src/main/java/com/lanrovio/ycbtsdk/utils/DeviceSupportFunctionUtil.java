package com.lanrovio.ycbtsdk.utils;

/**
 * The function bitmap the watch answered to 0x0201: function "n" is bit n (byte n / 8, lowest bit
 * first).
 */
public class DeviceSupportFunctionUtil {

    private static byte[] sFunctions = new byte[0];

    public static void setSupportFunction(byte[] functions) {
        sFunctions = functions;
    }

    public static boolean isHasSupportFunction(String function) {
        int bit = Integer.parseInt(function);
        return bit >= 0 && bit / 8 < sFunctions.length && (sFunctions[bit / 8] & (1 << (bit % 8))) != 0;
    }
}
