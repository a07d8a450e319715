/*
 * Public entry point to the support layer. Each instance builds its own manager in an instance
 * initializer and forwards every call to it unchanged. The manager class is package-private, so
 * outside code reaches the queue, connection, MTU and listener logic only through these methods.
 * Every new wrapper creates a manager that calls addEcgJniCallback on the dispatcher singleton.
 */
package com.lanrovio.ycbtsdk.support;

import com.lanrovio.ycbtsdk.core.YCSendBean;
import com.lanrovio.ycbtsdk.response.BleDeviceToAppDataResponse;
import com.lanrovio.ycbtsdk.response.BleRealDataResponse;
import com.lanrovio.ycbtsdk.response.BleRealECGResponse;
import com.lanrovio.ycbtsdk.support.core.SupportSender;

import java.util.UUID;

public final class YCBTSupportManagerWrapper {
    private YCBTSupportManagerImpl mManager;

    {
        mManager = new YCBTSupportManagerImpl();
    }

    public void commandEnqueue(YCSendBean sendBean){
        mManager.commandEnqueue(sendBean);
    };

    public void onReceiveData(byte[] data, UUID uuid) {
        mManager.onReceiveData(data, uuid);
    }

    public void registerDeviceToAppListener(BleDeviceToAppDataResponse listener){
        mManager.registerDeviceToAppListener(listener);
    };

    public void registerEcgDataListener(BleRealECGResponse listener){
        mManager.registerEcgDataListener(listener);
    }

    public void registerRealDataListener(BleRealDataResponse listener){
        mManager.registerRealDataListener(listener);
    };

    public void registerSender( SupportSender sender ) {
        mManager.registerSender( sender );
    }


    public void updateConnectState(boolean isConnected){
        mManager.updateConnectState( isConnected );
    };

    public void updateMtu(int mtu) {
        mManager.updateMtu( mtu );
    }

}
