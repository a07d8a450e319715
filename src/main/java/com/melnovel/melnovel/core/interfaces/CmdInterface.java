/*
 * Single-method contract for sending a command with its parameters to a device through a given
 * characteristic.
 */
package com.melnovel.melnovel.core.interfaces;

import android.bluetooth.BluetoothGattCharacteristic;

import com.melnovel.melnovel.core.models.ParmsModel;
import com.melnovel.melnovel.protocols.ble.BleDevice;

public interface CmdInterface {
    void send(BleDevice bleDevice, BluetoothGattCharacteristic ptX, ParmsModel parms);
}
