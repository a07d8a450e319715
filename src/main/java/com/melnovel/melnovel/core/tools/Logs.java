package com.melnovel.melnovel.core.tools;

import android.util.Log;

public class Logs {
    /**
     * Library log line under one tag.
     */
    public static void print(String message) {
        Log.i("Melnovel", String.valueOf(message));
    }
}
