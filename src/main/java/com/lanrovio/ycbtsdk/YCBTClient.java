package com.lanrovio.ycbtsdk;

import com.lanrovio.ycbtsdk.utils.SPUtil;

public class YCBTClient {

    /**
     * The chip scheme the watch last reported (0x021B), 0 when unknown.
     */
    public static int getChipScheme() {
        return SPUtil.getChipScheme();
    }
}
