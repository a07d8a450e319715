/*
 * Passes each result of the legacy LE scan API straight to the owner's delegate, with the device's
 * cached name, raw scan record and RSSI, but no service UUID list.
 */
package cn.galvilio.icdevicemanager.manager.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/**
 * Forwards legacy LE scan results to the owner's bluetooth delegate.
 */
class ICLeScanForwarder implements BluetoothAdapter.LeScanCallback {
    final ICInnerBluetoothSystem owner;

    ICLeScanForwarder(ICInnerBluetoothSystem owner) {
        this.owner = owner;
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        String existName = device.getName();
        // Results are dropped while no delegate is set.
        if (owner._bleDelegate != null) {
            owner._bleDelegate.onScanResult(device.getAddress(), existName, null, scanRecord, rssi);
        }
    }
}
