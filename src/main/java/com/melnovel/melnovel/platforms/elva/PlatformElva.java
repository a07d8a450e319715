/*
 * Registers a platform under the short name "Elva" that supplies none of its parts: the BLE
 * interface, service list, sign check and decoder getters each return null, so nothing here
 * connects to or decodes a device.
 */
package com.melnovel.melnovel.platforms.elva;

import android.bluetooth.BluetoothGattCharacteristic;

import com.melnovel.melnovel.core.abstracts.CheckSign;
import com.melnovel.melnovel.core.abstracts.DecodeCmd;
import com.melnovel.melnovel.core.abstracts.Platforms;
import com.melnovel.melnovel.core.abstracts.ServiceUdid;
import com.melnovel.melnovel.core.interfaces.BleInterface;
import com.melnovel.melnovel.protocols.ble.BleDevice;

public class PlatformElva extends Platforms {

    @Override
    public String sortName() {
        return "Elva";
    }

    @Override
    public BleInterface getBleInterface() {
        return null;
    }

    @Override
    public ServiceUdid getServiceUdid() {
        return null;
    }

    @Override
    public CheckSign getCheckSign() {
        return null;
    }

    /**
     * Ignores the device, characteristic and packet it is given and yields no decoder.
     */
    @Override
    public DecodeCmd getDecodeCmd(BleDevice currentDevice, BluetoothGattCharacteristic characteristic, byte[] value) {
        return null;
    }
}
