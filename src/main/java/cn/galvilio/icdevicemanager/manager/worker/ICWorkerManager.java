/*
 * Keeps one record per added device and moves it through a chain of callbacks: an add request
 * connects, onConnectionStateChange starts service discovery, onServicesDiscovered starts
 * characteristic discovery, and onCharacteristicsDiscovered fills the notify queue that
 * onNotifyDone then drains one switch per call. Requests arrive as ICWPublishEvent and user
 * changes as ICGPublishEvent through ICNotificationCenter. The public on* methods are the entry
 * points for Bluetooth callbacks, and every result leaves as an ICWUploadEvent. The records map
 * and the current user are the state these methods share. An upgrade can start only after
 * characteristic discovery has set a write characteristic.
 */
package cn.galvilio.icdevicemanager.manager.worker;

import android.bluetooth.BluetoothGattCharacteristic;

import cn.galvilio.icdevicemanager.ICBluetoothSystem;
import cn.galvilio.icdevicemanager.common.ICConfigManager;
import cn.galvilio.icdevicemanager.common.ICLoggerHandler;
import cn.galvilio.icdevicemanager.manager.algorithms.ICBodyFatAlgorithmsImpl;
import cn.galvilio.icdevicemanager.manager.ble.ICBleHandler;
import cn.galvilio.icdevicemanager.model.data.ICWeightData;
import cn.galvilio.icdevicemanager.model.device.ICDevice;
import cn.galvilio.icdevicemanager.model.device.ICUserInfo;
import cn.galvilio.icdevicemanager.model.other.ICConstant;
import cn.galvilio.icdevicemanager.notify.ICNotificationCenter;
import cn.galvilio.icdevicemanager.notify.global.ICGPublishEvent;
import cn.galvilio.icdevicemanager.notify.worker.ICWPublishEvent;
import cn.galvilio.icdevicemanager.notify.worker.ICWUploadEvent;
import cn.galvilio.icdevicemanager.notify.worker.model.publish.ICWPManagerDevicesModel;
import cn.galvilio.icdevicemanager.notify.worker.model.upload.ICWUDeviceOperateModel;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Runs the added devices, on the work thread: connects each one, discovers the first of its
 * services the SDK knows (ICConfigManager.getServices), switches on notifications of that
 * service's notify/indicate characteristics one at a time (the next after the descriptor write
 * of the previous), decodes what the device sends and posts it to the manager.
 *
 * Frame of a connected scale, one notification:
 *   byte 0     flags, bit 0 = the weight is stable
 *   bytes 1-2  weight in 0.01 kg, unsigned, little-endian
 *   bytes 3-4  impedance in ohms, little-endian, 0 = none (may be left out)
 * A stable reading gets the body-fat figures of the current user (the last UpdateUserInfo).
 *
 * Upgrade: the firmware file is written in chunks of 20 bytes to the first writable
 * characteristic of the device's service, each after the previous write is confirmed; progress
 * goes to the manager as {type 5, status, percent}.
 */
public class ICWorkerManager {
    /**
     * Tag passed to ICLoggerHandler with each warning of this class.
     */
    private static final String MODULE_NAME = "ICWorker";
    /**
     * Bytes per firmware write; the last chunk holds whatever is left, so a 50-byte file goes out
     * as 20, 20 and 10 bytes.
     */
    private static final int OTA_CHUNK_SIZE = 20;
    /**
     * Built lazily by shared() and cleared by deInit; a later shared() call then builds and
     * subscribes a new instance.
     */
    private static ICWorkerManager _instance;
    /**
     * Keyed by key(mac), so callbacks that report the same address in another letter case find the
     * same record. An entry lives from its add request to its delete request, across disconnects.
     */
    private final HashMap<String, Record> _records = new HashMap<>();
    /**
     * Stays null until an UpdateUserInfo event arrives, and is passed as is to the body-fat
     * calculation.
     */
    private ICUserInfo _userInfo;

    /**
     * service, writeCharacteristic and notifyQueue describe the current connection and are reset
     * when it drops; firmware is non-null while an upgrade is under way, and setting it to null
     * ends the upgrade.
     */
    private static class Record {
        ICDevice device;
        /**
         * Starts as Disconnected so the first Connected report passes the duplicate-state check in
         * onConnectionStateChange.
         */
        ICConstant.ICDeviceConnectState state = ICConstant.ICDeviceConnectState.ICDeviceConnectStateDisconnected;
        String service;
        /**
         * UUIDs of characteristics still waiting for their notification switch, sent from the
         * front of the list.
         */
        final List<String> notifyQueue = new ArrayList<>();
        /**
         * Set only while null, so within one connection the first writable characteristic found
         * keeps the role.
         */
        String writeCharacteristic;
        byte[] firmware;
        /**
         * Index of the next firmware byte to send; writeNextChunk moves it forward before writing,
         * so when a write is confirmed it counts the bytes already sent.
         */
        int firmwareOffset;
    }

    private ICWorkerManager() {
        // ICNotificationCenter.subscribe returns without registering while the center is not
        // initialised, so shared() must first run after initCenter, or this instance receives no
        // requests.
        ICNotificationCenter.subscribe(ICWPublishEvent.class, event -> onPublish((ICWPublishEvent) event));
        // Only UpdateUserInfo is kept; the other global event types are ignored here.
        ICNotificationCenter.subscribe(ICGPublishEvent.class, event -> {
            ICGPublishEvent e = (ICGPublishEvent) event;
            if (e.type == ICGPublishEvent.ICGPublishEventType.ICGPublishEventTypeUpdateUserInfo) {
                _userInfo = (ICUserInfo) e.model;
            }
        });
    }

    /**
     * synchronized so two threads calling at the same moment cannot build two instances, each with
     * its own subscriptions.
     */
    public static synchronized ICWorkerManager shared() {
        if (_instance == null) {
            _instance = new ICWorkerManager();
        }
        return _instance;
    }

    /**
     * Only clears the reference; the next shared() call creates a new instance that starts with no
     * records.
     */
    public void deInit() {
        synchronized (ICWorkerManager.class) {
            _instance = null;
        }
    }

    /**
     * Locale.US keeps the upper-casing independent of the device language, e.g.
     * "aa:bb:cc:dd:ee:ff" becomes "AA:BB:CC:DD:EE:FF".
     */
    private static String key(String mac) {
        return mac.toUpperCase(Locale.US);
    }

    private static ICBluetoothSystem system() {
        return ICBleHandler.shared().getSystem();
    }

    private static void post(ICWUploadEvent.ICWUploadEventType type, ICDevice device, Object model) {
        ICNotificationCenter.post(ICWUploadEvent.create(type, device, model));
    }

    private void onPublish(ICWPublishEvent event) {
        // The cast expects every worker request to carry an ICWPManagerDevicesModel; each device
        // in its list is handled on its own.
        ICWPManagerDevicesModel model = (ICWPManagerDevicesModel) event.model;
        for (ICDevice device : model.devices) {
            Record r = _records.get(key(device.macAddr));
            switch (event.type) {
                case ICWPublishEventTypeAddDevices:
                    // Adding an address that is already known reuses its record, so the connection
                    // state and queues are kept and only the device object is replaced.
                    if (r == null) {
                        r = new Record();
                        _records.put(key(device.macAddr), r);
                    }
                    r.device = device;
                    ICWUDeviceOperateModel added = new ICWUDeviceOperateModel();
                    added.addCallback = model.addCallback;
                    added.addCode = ICConstant.ICAddDeviceCallBackCode.ICAddDeviceCallBackCodeSuccess;
                    // Success is posted before connect is called, so the add callback does not
                    // wait for the device to connect.
                    post(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeDeviceOperate, device, added);
                    system().connnect(device.macAddr);
                    break;
                case ICWPublishEventTypeDeleteDevices:
                    // The record is removed first, so the disconnect report that follows finds no
                    // record and posts no DisConnected event.
                    _records.remove(key(device.macAddr));
                    system().disConnnect(device.macAddr);
                    ICWUDeviceOperateModel removed = new ICWUDeviceOperateModel();
                    removed.removeCallback = model.removeCallback;
                    removed.removeCode = ICConstant.ICRemoveDeviceCallBackCode.ICRemoveDeviceCallBackCodeSuccess;
                    post(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeDeviceOperate, device, removed);
                    break;
                case ICWPublishEventTypeAddOTADevices:
                    // r is null for an address that was never added; startUpgrade then reports the
                    // failure.
                    startUpgrade(r, device, model.filepath);
                    break;
                case ICWPublishEventTypeDeleteOTADevices:
                    if (r != null) {
                        // Only the firmware is dropped; onCharacteristicWrite ignores the
                        // confirmation of the chunk still in flight, so the upgrade stops without
                        // a status report.
                        r.firmware = null;
                    }
                    break;
            }
        }
    }

    public void onConnectionStateChange(String mac, ICConstant.ICDeviceConnectState state) {
        Record r = _records.get(key(mac));
        // A repeated report of the same state is ignored, so each change posts Connected or
        // DisConnected once.
        if (r == null || r.state == state) {
            return;
        }
        r.state = state;
        if (state == ICConstant.ICDeviceConnectState.ICDeviceConnectStateConnected) {
            post(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeConnected, r.device, null);
            system().discoverServices(r.device.macAddr);
            return;
        }
        // Any state other than Connected counts as a drop; clearing the connection data makes the
        // next connect run the whole discovery chain again.
        r.service = null;
        r.writeCharacteristic = null;
        r.notifyQueue.clear();
        // An upgrade cut off by the drop is reported as failed with percent 0, not with the
        // percent it had reached.
        if (r.firmware != null) {
            r.firmware = null;
            postUpgrade(r.device, ICConstant.ICUpgradeStatus.ICUpgradeStatusFail, 0);
        }
        post(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeDisConnected, r.device, null);
    }

    public void onServicesDiscovered(String mac, List<String> services) {
        Record r = _records.get(key(mac));
        if (r == null || services == null) {
            return;
        }
        // The device's list order decides: its first service that matches any known service,
        // ignoring case, is taken, and the rest are not checked.
        for (String found : services) {
            for (String known : ICConfigManager.shared().getServices()) {
                if (known.equalsIgnoreCase(found)) {
                    // The UUID is stored as the device reported it, because later calls for this
                    // device pass it back.
                    r.service = found;
                    system().discoverCharacteristics(r.device.macAddr, found);
                    return;
                }
            }
        }
        // Without a known service no characteristic discovery starts, so the device stays
        // connected but delivers no data.
        ICLoggerHandler.logWarn(MODULE_NAME, "%s has no known service: %s", mac, services);
    }

    public void onCharacteristicsDiscovered(String mac, String service, List<ICBluetoothSystem.ICOPBleCharacteristic> characteristics) {
        Record r = _records.get(key(mac));
        if (r == null || characteristics == null) {
            return;
        }
        // Cleared so that a repeated discovery does not queue the same switches twice.
        r.notifyQueue.clear();
        for (ICBluetoothSystem.ICOPBleCharacteristic c : characteristics) {
            // A characteristic with both notify and write properties fills both roles.
            if ((c.property & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
                r.notifyQueue.add(c.characteristicUuid);
            }
            if (r.writeCharacteristic == null && (c.property & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                r.writeCharacteristic = c.characteristicUuid;
            }
        }
        // Sends the first switch directly; each later one goes out on a further onNotifyDone call.
        onNotifyDone(mac);
    }

    /**
     * The previous notification switch is done: the next characteristic goes out.
     */
    public void onNotifyDone(String mac) {
        Record r = _records.get(key(mac));
        if (r == null || r.notifyQueue.isEmpty()) {
            return;
        }
        // Takes the head of the queue, so switches go out in the order the characteristics were
        // listed; an empty queue ends the chain.
        system().setNotify(r.device.macAddr, r.service, r.notifyQueue.remove(0), true);
    }

    public void onCharacteristicUploadData(String mac, byte[] data) {
        Record r = _records.get(key(mac));
        // Frames shorter than 3 bytes hold no complete weight and are dropped.
        if (r == null || data == null || data.length < 3) {
            return;
        }
        ICWeightData d = new ICWeightData();
        d.isStabilized = (data[0] & 1) != 0;
        // The shift binds before |, so byte 2 is the high byte: bytes 0x10 and 0x27 give 0x2710 =
        // 10000, which is 100.00 kg.
        d.weight_kg = ((data[1] & 0xff) | (data[2] & 0xff) << 8) / 100.0;
        // Impedance needs both bytes, so a 3- or 4-byte frame gets 0; bytes 0xF4 and 0x01 give 500
        // ohms.
        d.imp = data.length >= 5 ? (data[3] & 0xff) | (data[4] & 0xff) << 8 : 0;
        d.electrode = 4;
        if (d.isStabilized) {
            // If the algorithm returns null, the raw reading is posted without body-fat figures.
            ICWeightData withFat = ICBodyFatAlgorithmsImpl.shared().reCalcBodyFatWithWeightData(d, _userInfo);
            if (withFat != null) {
                d = withFat;
            }
        }
        // Unstable readings are posted too, with weight and impedance only.
        post(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, r.device, d);
    }

    private void startUpgrade(Record r, ICDevice device, String filepath) {
        // A record without a write characteristic has not finished characteristic discovery, so
        // there is nothing to write to.
        if (r == null || r.writeCharacteristic == null) {
            ICLoggerHandler.logWarn(MODULE_NAME, "upgrade %s failed, device not ready", device.macAddr);
            postUpgrade(device, ICConstant.ICUpgradeStatus.ICUpgradeStatusFail, 0);
            return;
        }
        try {
            // The whole file is read into memory before the first write.
            r.firmware = Files.readAllBytes(new File(filepath).toPath());
        } catch (IOException e) {
            ICLoggerHandler.logWarn(MODULE_NAME, "upgrade %s failed, %s", device.macAddr, e.getMessage());
            postUpgrade(device, ICConstant.ICUpgradeStatus.ICUpgradeStatusFail, 0);
            return;
        }
        // Resetting to 0 means a new request during a running upgrade starts the file again.
        r.firmwareOffset = 0;
        writeNextChunk(r);
    }

    /**
     * Expects firmware to be non-null; for an empty file the chunk is empty and the offset stays
     * 0.
     */
    private void writeNextChunk(Record r) {
        int end = Math.min(r.firmwareOffset + OTA_CHUNK_SIZE, r.firmware.length);
        byte[] chunk = Arrays.copyOfRange(r.firmware, r.firmwareOffset, end);
        r.firmwareOffset = end;
        // Writes with response so that each chunk leads to the onCharacteristicWrite call that
        // sends the next one.
        system().writeData(r.device.macAddr, r.service, r.writeCharacteristic, chunk, ICBluetoothSystem.ICOPBleWriteDataType.ICOPBleWriteDataTypeResponse);
    }

    public void onCharacteristicWrite(String mac, boolean isSuccess) {
        Record r = _records.get(key(mac));
        // Confirmations that arrive while no upgrade runs are ignored.
        if (r == null || r.firmware == null) {
            return;
        }
        // Integer division: for a 50-byte file, confirmations at offsets 20 and 40 give 40 and 80.
        // An empty file counts as 100 so nothing is divided by zero.
        int percent = r.firmware.length == 0 ? 100 : r.firmwareOffset * 100 / r.firmware.length;
        if (!isSuccess) {
            r.firmware = null;
            postUpgrade(r.device, ICConstant.ICUpgradeStatus.ICUpgradeStatusFail, percent);
        } else if (r.firmwareOffset >= r.firmware.length) {
            r.firmware = null;
            postUpgrade(r.device, ICConstant.ICUpgradeStatus.ICUpgradeStatusSuccess, 100);
        } else {
            // Upgrading is reported before the next chunk is sent.
            postUpgrade(r.device, ICConstant.ICUpgradeStatus.ICUpgradeStatusUpgrading, percent);
            writeNextChunk(r);
        }
    }

    /**
     * The progress map is posted with the UploadData type, the same type that carries weight
     * readings.
     */
    private static void postUpgrade(ICDevice device, ICConstant.ICUpgradeStatus status, int percent) {
        HashMap<String, Object> progress = new HashMap<>();
        progress.put("type", 5);
        progress.put("status", status);
        progress.put("percent", percent);
        post(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadData, device, progress);
    }
}
