/*
 * Callback interface registered with the vendor handler; each method carries a data type and a map
 * for one kind of listener.
 */
package com.lanrovio.ycbtsdk.support;

import java.util.HashMap;

interface NotifyRealDataListener {

    void onDataResponse(int dataType, HashMap dataMap);

    void onEcgRealDataResponse(int dataType, HashMap dataMap);

    void onRealDataResponse(int dataType, HashMap dataMap);


}
