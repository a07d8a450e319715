package com.lanrovio.ycbtsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's saved settings.
 */
public class SPUtil {

    private static SharedPreferences sPrefs;

    public static void init(Context context) {
        sPrefs = context.getSharedPreferences("ycbtsdk", Context.MODE_PRIVATE);
    }

    /**
     * The chip scheme the watch last reported, 0 when unknown.
     */
    public static int getChipScheme() {
        return sPrefs == null ? 0 : sPrefs.getInt("chipScheme", 0);
    }

    public static void setChipScheme(int chipScheme) {
        if (sPrefs != null) {
            sPrefs.edit().putInt("chipScheme", chipScheme).apply();
        }
    }
}
