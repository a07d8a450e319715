/*
 * Callback contract for Bluetooth LE events; only canUsed and onConnectionStateChange must be
 * implemented, and every other callback defaults to doing nothing. The shared noUsed instance
 * reports itself unusable and returns true for every connection change.
 */
package com.melnovel.melnovel.core.interfaces;

import com.melnovel.melnovel.protocols.ble.BleDevice;

import java.util.List;
import java.util.UUID;

public interface BleInterface {
    /**
     * Holds no state, so this one instance can be shared by every holder.
     */
    BleInterface noUsed = new BleInterface() {
        @Override
        public boolean canUsed() {
            return false;
        }

        @Override
        public boolean onConnectionStateChange(BleDevice bleDevice, boolean isConnect) {
            return true;
        }
    };

    /**
     * Pairs a characteristic UUID with an int state, as passed in lists to
     * onCharacteristicsDiscovered; both are fixed at construction.
     */
    class BleInterfaceCD {
        public BleInterfaceCD(UUID characteristic, int state) {
            this.characteristic = characteristic;
            this.state = state;
        }

        public final UUID characteristic;
        public final int state;
    }

    boolean canUsed();

    boolean onConnectionStateChange(BleDevice bleDevice, boolean isConnect);

    default void onServicesDiscovered(BleDevice bleDevice, final List<UUID> serviceIds) {
    }

    default void onCharacteristicsDiscovered(BleDevice bleDevice, UUID serviceId,
            final List<BleInterfaceCD> characteristics) {
    }

    default void onCharacteristicUploadData(BleDevice bleDevice, UUID serviceId,
            UUID characteristicId, byte[] data) {
    }

    default void onUpdateNotificationState(BleDevice bleDevice, UUID serviceId,
            UUID characteristic, boolean isEnabled, boolean result) {
    }

    default void onUploadRssi(BleDevice bleDevice, int rssi) {
    }

    default void onMtuChanged(BleDevice bleDevice, int mtu, boolean status) {
    }

    default void onCharacteristicWrite(BleDevice bleDevice, UUID serviceId,
            UUID characteristic, boolean status) {
    }

    default void onDescriptorWrite(BleDevice bleDevice, UUID id, boolean status) {
    }
}
