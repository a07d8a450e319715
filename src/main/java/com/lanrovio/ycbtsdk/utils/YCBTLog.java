package com.lanrovio.ycbtsdk.utils;

import android.util.Log;

public class YCBTLog {

    private static final String TAG = "YCBT";

    /**
     * Also appended to the SDK's log file.
     */
    public static void e(String msg) {
        Log.e(TAG, msg);
        LogToFileUtils.write(msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
