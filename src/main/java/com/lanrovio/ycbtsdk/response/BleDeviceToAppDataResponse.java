package com.lanrovio.ycbtsdk.response;

import java.util.HashMap;

/**
 * Frames the watch sends on its own that are neither a reply nor a real-time push.
 */
public interface BleDeviceToAppDataResponse {

    void onDataResponse(int dataType, HashMap dataMap);
}
