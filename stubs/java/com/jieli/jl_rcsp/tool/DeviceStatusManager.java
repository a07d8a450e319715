// Stand-in for the JieLi RCSP library (not on Maven Central): answers the stand-in watch's screen
// size (WatchOpImpl).
package com.jieli.jl_rcsp.tool;

import android.bluetooth.BluetoothDevice;

import com.jieli.jl_rcsp.impl.WatchOpImpl;
import com.jieli.jl_rcsp.model.response.ExternalFlashMsgResponse;

public class DeviceStatusManager {

    private static final DeviceStatusManager INSTANCE = new DeviceStatusManager();

    public static DeviceStatusManager getInstance() {
        return INSTANCE;
    }

    public ExternalFlashMsgResponse getExtFlashMsg(BluetoothDevice device) {
        return new ExternalFlashMsgResponse(WatchOpImpl.SCREEN_WIDTH, WatchOpImpl.SCREEN_HEIGHT);
    }
}
