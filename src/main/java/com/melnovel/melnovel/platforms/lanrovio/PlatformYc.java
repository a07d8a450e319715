/*
 * Connects the lanrovio YCBTSupport SDK to the Platforms framework. The singleton registers itself
 * with the SDK as the sender and DecodeYc as the real-time and ECG data listener. Bytes the SDK
 * wants to send go through sendData to the last BleDevice seen in onConnectionStateChange.
 * Incoming characteristic data is handed to DecodeYc by getDecodeCmd. Connection and MTU changes
 * from the BLE layer reach the SDK and WatchManager through the BleInterface built here, and a
 * state change must arrive before the SDK sends anything, since _device starts null.
 */
package com.melnovel.melnovel.platforms.lanrovio;

import android.bluetooth.BluetoothGattCharacteristic;

import com.melnovel.melnovel.Melnovel;
import com.melnovel.melnovel.core.abstracts.CheckSign;
import com.melnovel.melnovel.core.abstracts.DecodeCmd;
import com.melnovel.melnovel.core.abstracts.Platforms;
import com.melnovel.melnovel.core.interfaces.BleInterface;
import com.melnovel.melnovel.protocols.ble.BleDevice;
import com.lanrovio.ycbtsdk.YCBTSupport;
import com.lanrovio.ycbtsdk.jl.WatchManager;
import com.lanrovio.ycbtsdk.support.core.SupportSender;

import java.util.UUID;

public class PlatformYc extends Platforms implements SupportSender {
    /**
     * Built when the class loads, so Melnovel's context must already be set before PlatformYc is
     * first touched.
     */
    private static final PlatformYc INSTANCE = new PlatformYc();

    public static PlatformYc getInstance(){return INSTANCE;}

    @Override
    public ServiceYc getServiceUdid() {
        // A new ServiceYc, with its own service list, is built on each call.
        return new ServiceYc();
    }

    @Override
    public CheckSign getCheckSign() {
        return CheckSign.noUsed;
    }

    @Override
    public DecodeCmd getDecodeCmd(BleDevice device, BluetoothGattCharacteristic characteristic, byte[] data) {
        // Decoding is handled by the SDK listeners; no command object is returned
        DecodeYc.getInstance().setRaws(device, characteristic, data);
        return null;
    }

    @Override
    public BleInterface getBleInterface() {
        return new BleInterface() {
            @Override
            public boolean onConnectionStateChange(BleDevice device, boolean isConnected) {
                // Kept on disconnect too, so sendData still targets the last device passed in
                // here.
                _device = device;
                // Passing null on disconnect clears the device held by WatchManager.
                WatchManager.getInstance().setConnectedDevice(isConnected ? device.device : null);
                YCBTSupport.getInstance().updateConnectState(isConnected);
                return true;
            };
            @Override
            public void onMtuChanged(BleDevice device, int mtu,boolean isSucc) {
                YCBTSupport.getInstance().updateMtu(mtu);
            };
            @Override
            public boolean canUsed() {return false;};
        };
    }

    @Override
    public void sendData(UUID cuuid, UUID suuid, byte[] bytes) {
        // Called by the SDK through SupportSender, so it depends on onConnectionStateChange having
        // set _device first.
        _device.send(cuuid,suuid,bytes);
    }

    private BleDevice _device;
    private PlatformYc() {
        // Runs once, through the INSTANCE field. The SDK is prepared with Melnovel's context
        // before the sender and both listeners are registered on it.
        YCBTSupport.prepare(Melnovel.getSingle().getContext());
        YCBTSupport.getInstance().registerSender(this);
        YCBTSupport.getInstance().appRegisterRealDataListener(DecodeYc.getInstance());
        YCBTSupport.getInstance().registerEcgDataListener(DecodeYc.getInstance());

    }

    @Override
    public String sortName() {
        return "Yc";
    }

}
