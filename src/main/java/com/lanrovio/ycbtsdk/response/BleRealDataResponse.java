package com.lanrovio.ycbtsdk.response;

import java.util.HashMap;

/**
 * Real-time data pushed by the watch (types 0x06xx) and the ECG-derived values 1776/1777.
 */
public interface BleRealDataResponse {

    void onRealDataResponse(int dataType, HashMap dataMap);
}
