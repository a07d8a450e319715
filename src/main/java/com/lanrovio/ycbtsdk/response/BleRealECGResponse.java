package com.lanrovio.ycbtsdk.response;

import java.util.HashMap;

/**
 * Real-time ECG data and the ECG-derived values 1776/1777.
 */
public interface BleRealECGResponse {

    void onRealECGResponse(int dataType, HashMap dataMap);
}
