package com.lanrovio.ycbtsdk.response;

import java.util.HashMap;

/**
 * Answer to one command: code 0 is success, -1 a timeout or bad argument, other codes come from the
 * watch. The map is null for a plain acknowledgement.
 */
public interface BleDataResponse {

    void onDataResponse(int code, float value, HashMap resultMap);
}
