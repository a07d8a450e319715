/*
 * initHandler must run before anything else here. It stores the system that the scan subscription
 * and deInit use, subscribes to ICBlePublishEvent, and only then makes this object the system's
 * delegate. Posting each callback to the single work thread keeps the events and worker calls in
 * arrival order. Scan results the manager does not recognise are dropped, and RSSI and MTU reports
 * go no further than this class. Notification setup advances through onNotifyDone, which
 * onDescriptorWrite and onUpdateNotificationState share between them.
 */
package cn.galvilio.icdevicemanager.manager.ble;

import android.os.ParcelUuid;

import cn.galvilio.icdevicemanager.ICBluetoothSystem;
import cn.galvilio.icdevicemanager.ICDeviceManager;
import cn.galvilio.icdevicemanager.common.ICThreadManager;
import cn.galvilio.icdevicemanager.manager.worker.ICWorkerManager;
import cn.galvilio.icdevicemanager.model.device.ICScanDeviceInfo;
import cn.galvilio.icdevicemanager.model.other.ICConstant;
import cn.galvilio.icdevicemanager.notify.ICNotificationCenter;
import cn.galvilio.icdevicemanager.notify.ble.ICBlePublishEvent;
import cn.galvilio.icdevicemanager.notify.ble.model.ICBleUploadEvent;
import cn.galvilio.icdevicemanager.notify.ble.model.publish.ICBlePScanModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUScanDeviceModel;
import cn.galvilio.icdevicemanager.notify.ble.model.upload.ICBleUStateModel;

import java.util.List;

/**
 * Owns the Bluetooth system. It carries out the manager's scan requests, and as the system's
 * delegate it moves every callback onto the work thread: adapter state and scanned devices go
 * to the manager as ICBleUploadEvent, everything about a connected device to ICWorkerManager.
 */
public class ICBleHandler implements ICBluetoothSystem.ICBluetoothDelegate {
    /**
     * Created on the first shared() and dropped by deInit, both under the class lock.
     */
    private static ICBleHandler _instance;
    private ICBluetoothSystem _system;

    public static synchronized ICBleHandler shared() {
        if (_instance == null) {
            _instance = new ICBleHandler();
        }
        return _instance;
    }

    public void initHandler(ICBluetoothSystem system) {
        _system = system;
        ICNotificationCenter.subscribe(ICBlePublishEvent.class, event -> {
            ICBlePublishEvent e = (ICBlePublishEvent) event;
            // Any type other than StartScan is taken as a stop request.
            if (e.type == ICBlePublishEvent.ICBlePublishEventType.ICBlePublishEventTypeStartScan) {
                // The model is cast to ICBlePScanModel, and its services list goes to startScan as
                // is.
                _system.startScan(((ICBlePScanModel) e.model).services);
            } else {
                _system.stopScan();
            }
        });
        // Registering last means the subscription and _system are in place before the system can
        // report anything through this delegate.
        system.initBluetooth(this);
    }

    public ICBluetoothSystem getSystem() {
        return _system;
    }

    public void deInit() {
        if (_system != null) {
            // Null-checked because deInit may run without initHandler ever having set a system.
            _system.deInit();
        }
        synchronized (ICBleHandler.class) {
            _instance = null;
        }
    }

    private void run(ICThreadManager.ICThreadTask task) {
        // All callbacks share this one queue, so a connection change, for example, is handled
        // before data that arrived after it.
        ICThreadManager.shared().runOnWorkThread(task);
    }

    @Override
    public void onBleState(ICConstant.ICBleState state) {
        run(() -> {
            ICBleUStateModel model = new ICBleUStateModel();
            model.state = state;
            ICNotificationCenter.post(ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeStateChanged, model));
        });
    }

    @Override
    public void onScanResult(String macAddr, String name, List<ParcelUuid> uuids, byte[] scanRecord, int rssi) {
        run(() -> {
            // Returns null for an advertisement the manager does not accept, and such a device is
            // not published.
            ICScanDeviceInfo info = ICDeviceManager.shared().getScanDevice(macAddr, name, uuids, rssi, scanRecord);
            if (info == null) {
                return;
            }
            ICBleUScanDeviceModel model = new ICBleUScanDeviceModel();
            model.broadcastName = info.name;
            model.rssi = info.rssi;
            model.macAddr = info.macAddr;
            model.services = info.services;
            model.type = info.type;
            model.communication_type = info.communicationType;
            model.deviceFlag = info.deviceFlag;
            model.st_no = info.st_no;
            model.nodeId = info.nodeId;
            model.deviceFuns = info.deviceFunctions;
            // The manager derives the sub type again from these numbers, so they are put back.
            switch (info.subType) {
                case ICDeviceSubTypeHeight:
                    model.deviceSubType = 3;
                    break;
                case ICDeviceSubTypeEightElectrode:
                    model.deviceSubType = 4;
                    break;
                case ICDeviceSubTypeEightElectrode2:
                    model.deviceSubType = 8;
                    // Only this sub type also fills pole and freqCount.
                    model.pole = 8;
                    model.freqCount = 2;
                    break;
                case ICDeviceSubTypeScaleDual:
                    model.deviceSubType = 10;
                    break;
                case ICDeviceSubTypeColor:
                    model.deviceSubType = 11;
                    // For this sub type the device functions are not passed on.
                    model.deviceFuns = null;
                    break;
                case ICDeviceSubTypeNewScale:
                    model.deviceSubType = 12;
                    break;
                case ICDeviceSubTypeLightEffect:
                    model.deviceSubType = 1;
                    break;
                case ICDeviceSubTypeBaseSt:
                    model.deviceSubType = 5;
                    break;
                case ICDeviceSubTypeRopeS2:
                    // This case sets subType rather than deviceSubType.
                    model.subType = 0xEFFFFFFF;
                    break;
                // Other sub types leave deviceSubType as the model was created.
                default:
                    break;
            }
            ICNotificationCenter.post(ICBleUploadEvent.create(ICBleUploadEvent.ICBleUploadEventType.ICBleUploadEventTypeScanDevice, model));
        });
    }

    @Override
    public void onConnectionStateChange(String macAddr, ICConstant.ICDeviceConnectState state) {
        // Connection changes go to the worker with the state unchanged.
        run(() -> ICWorkerManager.shared().onConnectionStateChange(macAddr, state));
    }

    @Override
    public void onServicesDiscovered(String macAddr, List<String> services) {
        run(() -> ICWorkerManager.shared().onServicesDiscovered(macAddr, services));
    }

    @Override
    public void onCharacteristicsDiscovered(String macAddr, String serviceUuid, List<ICBluetoothSystem.ICOPBleCharacteristic> characteristics) {
        // The discovered characteristics go on with their service UUID, unlike data and write
        // results.
        run(() -> ICWorkerManager.shared().onCharacteristicsDiscovered(macAddr, serviceUuid, characteristics));
    }

    @Override
    public void onCharacteristicUploadData(String macAddr, String serviceUuid, String characteristicUuid, byte[] data) {
        // Only the MAC address and the data go on. The service and characteristic UUIDs are
        // dropped, as they are for writes.
        run(() -> ICWorkerManager.shared().onCharacteristicUploadData(macAddr, data));
    }

    @Override
    public void onCharacteristicWrite(String macAddr, String serviceUuid, String characteristicUuid, boolean isSuccess) {
        run(() -> ICWorkerManager.shared().onCharacteristicWrite(macAddr, isSuccess));
    }

    @Override
    public void onDescriptorWrite(String macAddr, String characteristicUuid, boolean isSuccess) {
        // The SDK's own system also reports a failed write through onUpdateNotificationState,
        // which goes on then; an app's system reports it here alone.
        if (isSuccess || !(_system instanceof ICInnerBluetoothSystem)) {
            // Trace on the SDK's system: a failed write skips this call, and
            // onUpdateNotificationState then calls onNotifyDone once. A successful write calls it
            // here, once.
            run(() -> ICWorkerManager.shared().onNotifyDone(macAddr));
        }
    }

    @Override
    public void onUpdateNotificationState(String macAddr, String serviceUuid, String characteristicUuid, boolean isNotify, boolean isSuccess) {
        // A failed switch (on the SDK's own system also one whose descriptor write failed) goes
        // on to the next characteristic here; any other at its descriptor write.
        if (!isSuccess) {
            run(() -> ICWorkerManager.shared().onNotifyDone(macAddr));
        }
    }

    /**
     * RSSI reports end here; nothing is forwarded.
     */
    @Override
    public void onUploadRssi(String macAddr, int rssi) {
    }

    /**
     * MTU results end here as well.
     */
    @Override
    public void onMtuChanged(String macAddr, int mtu, boolean isSuccess) {
    }
}
