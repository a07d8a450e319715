/*
 * Base for the Bluetooth layer the SDK calls into. Every operation here is an empty hook, so a
 * subclass overrides the ones it supports and reports results by calling _bleDelegate.
 * initBluetooth must run before any result can be delivered, because it is what sets the delegate.
 * ICBleHandler.initHandler makes that call with itself as the delegate. The context is only stored
 * here, for subclasses to use.
 */
package cn.galvilio.icdevicemanager;

import android.content.Context;
import android.os.ParcelUuid;

import cn.galvilio.icdevicemanager.model.other.ICConstant;

import java.util.List;

/**
 * The Bluetooth layer the SDK drives: the SDK's own (ICInnerBluetoothSystem) or one the app
 * supplies. Every result goes back through _bleDelegate. The base keeps the context and the
 * delegate; operations a subclass does not support do nothing.
 */
public class ICBluetoothSystem {

    /**
     * Callbacks a system raises. Each names the device by MAC address, and onDescriptorWrite alone
     * carries no service UUID.
     */
    public interface ICBluetoothDelegate {
        void onBleState(ICConstant.ICBleState state);

        void onScanResult(String macAddr, String name, List<ParcelUuid> uuids, byte[] scanRecord, int rssi);

        void onConnectionStateChange(String macAddr, ICConstant.ICDeviceConnectState state);

        void onServicesDiscovered(String macAddr, List<String> services);

        void onCharacteristicsDiscovered(String macAddr, String serviceUuid, List<ICOPBleCharacteristic> characteristics);

        void onCharacteristicUploadData(String macAddr, String serviceUuid, String characteristicUuid, byte[] data);

        void onCharacteristicWrite(String macAddr, String serviceUuid, String characteristicUuid, boolean isSuccess);

        void onDescriptorWrite(String macAddr, String characteristicUuid, boolean isSuccess);

        void onUploadRssi(String macAddr, int rssi);

        void onMtuChanged(String macAddr, int mtu, boolean isSuccess);

        void onUpdateNotificationState(String macAddr, String serviceUuid, String characteristicUuid, boolean isNotify, boolean isSuccess);
    }

    /**
     * A characteristic of a discovered service: its UUID and its property bits.
     */
    public class ICOPBleCharacteristic {
        public String characteristicUuid;
        public int property;
    }

    /**
     * Chooses whether writeData asks the peer to acknowledge the write or not.
     */
    public enum ICOPBleWriteDataType {
        ICOPBleWriteDataTypeResponse,
        ICOPBleWriteDataTypeNoResponse
    }

    protected Context _context;
    /**
     * Null until initBluetooth assigns it, and replaced by each later call.
     */
    public ICBluetoothDelegate _bleDelegate;

    public ICBluetoothSystem(Context context) {
        _context = context;
    }

    public void initBluetooth(ICBluetoothDelegate delegate) {
        _bleDelegate = delegate;
    }

    /**
     * Does nothing in the base; ICBleHandler.deInit calls it on the system it owns.
     */
    public void deInit() {
    }

    /**
     * services is the list carried by the manager's start-scan request (ICBlePScanModel.services
     * in ICBleHandler).
     */
    public void startScan(List<String> services) {
    }

    public void stopScan() {
    }

    public void connnect(String macAddr) {
    }

    public void disConnnect(String macAddr) {
    }

    public void discoverServices(String macAddr) {
    }

    public void discoverCharacteristics(String macAddr, String serviceUuid) {
    }

    public void readData(String macAddr, String serviceUuid, String characteristicUuid) {
    }

    public void writeData(String macAddr, String serviceUuid, String characteristicUuid, byte[] data, ICOPBleWriteDataType type) {
    }

    public void setNotify(String macAddr, String serviceUuid, String characteristicUuid, boolean isNotify) {
    }

    public void requestMtu(String macAddr, int mtu) {
    }
}
