package com.lanrovio.ycbtsdk.jl;

import android.bluetooth.BluetoothDevice;

import com.jieli.jl_rcsp.impl.WatchOpImpl;

/**
 * The JieLi watch operator of the connected watch.
 */
public class WatchManager extends WatchOpImpl {

    private static final WatchManager INSTANCE = new WatchManager();

    private BluetoothDevice mConnectedDevice;

    public static WatchManager getInstance() {
        return INSTANCE;
    }

    /**
     * The watch the SDK talks to, null while none is connected.
     */
    public BluetoothDevice getConnectedDevice() {
        return mConnectedDevice;
    }

    public void setConnectedDevice(BluetoothDevice device) {
        mConnectedDevice = device;
    }
}
