/*
 * Supplies the Tmd device's parts to the shared Platforms base: a fixed service list, a checksum
 * signer, and a DecodeTmd built per incoming packet from the device and raw data, with the
 * characteristic ignored. One eager singleton holds the shared ServiceTmd and CheckSignTMD, and
 * reqBattry writes a fixed battery request frame to the given device.
 */
package com.melnovel.melnovel.platforms.tmd;

import android.bluetooth.BluetoothGattCharacteristic;

import com.melnovel.melnovel.core.abstracts.CheckSign;
import com.melnovel.melnovel.core.abstracts.DecodeCmd;
import com.melnovel.melnovel.core.abstracts.Platforms;
import com.melnovel.melnovel.core.abstracts.ServiceUdid;
import com.melnovel.melnovel.core.interfaces.BleInterface;
import com.melnovel.melnovel.protocols.ble.BleDevice;

public class PlatformTmd extends Platforms {
    private static final PlatformTmd instance = new PlatformTmd();

    private PlatformTmd() {
    }

    public static PlatformTmd getSingle(){
        return instance;
    }
    //region Abstract members
    final ServiceTmd serviceTmd = new ServiceTmd();
    final CheckSignTMD checkSignTmd = new CheckSignTMD();

    @Override
    public ServiceUdid getServiceUdid() {
        return serviceTmd;
    }

    @Override
    public CheckSign getCheckSign() {
        return checkSignTmd;
    }

    @Override
    public DecodeCmd getDecodeCmd(BleDevice bleDevice, BluetoothGattCharacteristic bluetoothGattCharacteristic, byte[] data) {
        // A new decoder per call, so each packet gets its own DecodeTmd object.
        return new DecodeTmd(bleDevice,data);
    }
    @Override
    public BleInterface getBleInterface() {
        return BleInterface.noUsed;
    }

    @Override
    public String sortName() {
        return "Tmd";
    }

    //endregion

    /**
     * 获取电量
     * @param bleDevice
     */
    public void reqBattry(BleDevice bleDevice){
        // The frame is a fixed literal, passed to send exactly as listed with the flag set to
        // true.
        byte[] bytes = {(byte) 0xAA,0x55,0x04,0x20,0x00,0x00,0x20};
        bleDevice.send(bytes,true);
    }
}
