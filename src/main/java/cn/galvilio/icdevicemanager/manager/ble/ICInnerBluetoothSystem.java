/*
 * Wraps the Android Bluetooth LE stack for the rest of the SDK: scanning, advertising, GATT
 * connections and characteristic access, with devices keyed by their address string. Caller
 * requests check the adapter and the _gatts map, then either start an asynchronous GATT operation
 * or return early, usually after reporting failure to _bleDelegate. The platform callbacks built
 * in refreshBluetooth later report the outcome of started operations to the same delegate.
 * initBluetooth must run first, because it sets the adapter that every other method uses.
 * setNotify also ties together a per-device lock in _indicateMap, a worker thread and a timeout
 * timer, so that a descriptor write becomes a single notification-state report.
 */
package cn.galvilio.icdevicemanager.manager.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.ParcelUuid;
import android.util.Log;

import cn.galvilio.icdevicemanager.ICBluetoothSystem;
import cn.galvilio.icdevicemanager.common.ICLoggerHandler;
import cn.galvilio.icdevicemanager.common.ICThreadManager;
import cn.galvilio.icdevicemanager.common.ICTimer;
import cn.galvilio.icdevicemanager.model.other.ICConstant;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Also acts as the adapter-state delegate of the broadcast receiver it registers in initBluetooth.
 */
public class ICInnerBluetoothSystem extends ICBluetoothSystem implements ICBluetoothStateBroadcastReceiver.BluetoothStateDelegate {
    private final String MODULE_NAME = "ICBluetoothSystem";
    private BluetoothManager _bleManager = null;
    private BluetoothAdapter _bleAdapter = null;
    private BluetoothAdapter.LeScanCallback _leScanCallback;
    private ScanCallback _scanCallback;
    private ICBluetoothStateBroadcastReceiver _bleStateReceiver;
    private BluetoothGattCallback _gattCallback;
    /**
     * Open GATT client per device address, filled by connnect and emptied only by closeGatt. Every
     * per-device operation looks its connection up here and fails when the address is absent.
     */
    private HashMap<String, BluetoothGatt> _gatts = new HashMap<>();
    /**
     * Pending descriptor-write lock per device address for setNotify. A successful connection
     * change, disConnnect or a newer setNotify removes the entry and releases the lock, so the
     * waiting worker ends without reporting.
     */
    HashMap<String, ICBleHandlerLock> _indicateMap = new HashMap<>();

    /**
     * Recreated by refreshBluetooth on every adapter state change, and null until initBluetooth
     * gets that far.
     */
    private BluetoothLeScanner _bleScanner;

    public ICInnerBluetoothSystem(Context context) {
        super(context);
    }

    @Override
    public void initBluetooth(ICBluetoothDelegate bleDelegate) {
        // The receiver is registered before the availability check below, so adapter state
        // broadcasts still reach onBleState when BLE turns out to be unavailable.
        super.initBluetooth(bleDelegate);
        _bleStateReceiver = new ICBluetoothStateBroadcastReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        _context.registerReceiver(_bleStateReceiver, filter);

        _bleManager = (BluetoothManager)_context.getSystemService(Context.BLUETOOTH_SERVICE);
        // Without a BluetoothManager the adapter, scanner and callbacks all stay null, so
        // initialisation stops here after logging.
        if (_bleManager == null) {
            ICLoggerHandler.logError(MODULE_NAME,"ble not support");
            Log.e(MODULE_NAME,"ble not support");
            return;
        }
        _bleAdapter = _bleManager.getAdapter();

        // Kept across re-initialisation. stopAdvertising clears it and startAdvertising fetches it
        // again.
        if (_bleAdv == null) {
            _bleAdv = _bleAdapter.getBluetoothLeAdvertiser();
        }

        // Builds the scanner and callbacks, then onBleState reports the current adapter state to
        // the delegate and builds them a second time.
        refreshBluetooth();
        onBleState(_bleAdapter.getState());
    }

    @Override
    public void deInit() {
        super.deInit();
        // The receiver is unregistered only if one was registered, and the field is cleared so
        // that a second deInit skips it.
        if (_bleStateReceiver != null) {
            if (_context != null) {
                _context.unregisterReceiver(_bleStateReceiver);
            } else {
                ICLoggerHandler.logError(MODULE_NAME,"context is null, receiver can not unregister!!!!");
                Log.e("ICDeviceManagerSDK","context is null, receiver can not unregister!!!!");
            }

            _bleStateReceiver = null;
        }
        // _bleScanner may be null if initBluetooth stopped early. The exception is logged so that
        // the timer teardown below still runs.
        try {
            _bleScanner.stopScan(_scanCallback);
        }catch (Exception e) {
            ICLoggerHandler.logError(MODULE_NAME,"scan error, " + e.getMessage());
        }

        // Stopping every pending setNotify timer keeps a timeout from reporting to the delegate
        // after teardown.
        try {
            for(ICTimer timer : _timeOutList.values()) {
                if (timer != null) {
                    timer.stop();
                }
            }
            _timeOutList.clear();
        }catch (Exception e) {
            ICLoggerHandler.logError(MODULE_NAME,"timeout clear error, " + e.getMessage());
        }
    }

    /**
     * Recreates the scanner, scan callback and GATT callback. Connections opened earlier keep the
     * callback instance that was passed to connectGatt, but both instances read the same enclosing
     * fields, so their reports reach the current delegate.
     */
    private void refreshBluetooth() {
        Log.i(MODULE_NAME, "refresh bluetooth");
        _bleScanner = _bleAdapter.getBluetoothLeScanner();
        _scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                BluetoothDevice device = result.getDevice();
                String deviceName = result.getScanRecord().getDeviceName();
                List<ParcelUuid> uuids = result.getScanRecord().getServiceUuids();
                byte[] scanRecord = result.getScanRecord().getBytes();
                // When the advertisement carries no name, the name cached for the device is used
                // instead. If reading that name throws, the advertised null or empty value is
                // passed on.
                if (deviceName == null || deviceName.length() == 0) {
                    try {
                        deviceName = device.getName();
                    } catch ( Exception e) {
                        ICLoggerHandler.logError(MODULE_NAME,"get name error, " + e.getMessage());
                    }
                }
                if (_bleDelegate != null) {
                    _bleDelegate.onScanResult(device.getAddress(),
                            deviceName,
                            uuids,
                            scanRecord, result.getRssi());
                }
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                super.onBatchScanResults(results);
            }

            @Override
            public void onScanFailed(int errorCode) {
                Log.e(MODULE_NAME, "scan device failed " + errorCode);
                super.onScanFailed(errorCode);
            }
        };

        // 连接回调
        _gattCallback = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                // Events are ignored while no adapter is set.
                if (_bleAdapter == null) {
                    return;
                }
                String identifier = gatt.getDevice().getAddress();
                ICConstant.ICDeviceConnectState resultState = ICConstant.ICDeviceConnectState.ICDeviceConnectStateDisconnected;
                if (status == BluetoothGatt.GATT_SUCCESS) {

                    // Any successful state change, whether connected or disconnected, removes and
                    // releases this device's pending setNotify lock. The worker then finds no
                    // entry and reports nothing, and the timer that is still running reports
                    // failure after BLE_DEFAULT_TIMEOUT_TIME.
                    try {
                        if (_indicateMap.containsKey(identifier)) {
                            ICBleHandlerLock lock = _indicateMap.get(identifier);
                            _indicateMap.remove(identifier);
                            if (lock != null) {
                                lock.notifyLock();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // Only final states reach the delegate. The intermediate connecting and
                    // disconnecting states return without a report.
                    if (newState == BluetoothGatt.STATE_CONNECTED) {
                        resultState = ICConstant.ICDeviceConnectState.ICDeviceConnectStateConnected;
                    } else if (newState == BluetoothGatt.STATE_CONNECTING) {
                        return;
                    } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                        resultState = ICConstant.ICDeviceConnectState.ICDeviceConnectStateDisconnected;
                    } else if (newState == BluetoothGatt.STATE_DISCONNECTING) {
                        return;
                    }
                } else {
                    // A failed status is reported as disconnected after the connection is torn
                    // down. The closed GATT stays in _gatts until closeGatt removes it.
                    gatt.disconnect();
                    gatt.close();
                }

                _bleDelegate.onConnectionStateChange(gatt.getDevice().getAddress(),
                        resultState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                // A null list marks a failed discovery, while an empty list means discovery
                // succeeded but found no services.
                ArrayList<String> serviceUuids = null;
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    serviceUuids = new ArrayList<>();
                    for (BluetoothGattService service : gatt.getServices()) {
                        serviceUuids.add(service.getUuid().toString());
                    }
                }
                _bleDelegate.onServicesDiscovered(gatt.getDevice().getAddress(), serviceUuids);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                // The value is copied so the delegate holds its own array, apart from later
                // changes to the characteristic's buffer. The read status is not examined, so the
                // delegate gets whatever value the characteristic holds.
                byte []value = characteristic.getValue();
                if (value != null) {
                    value = Arrays.copyOf(value, value.length);
                }

                String serviceUuid = characteristic.getService().getUuid().toString();
                String characteristicUuid = characteristic.getUuid().toString();

                _bleDelegate.onCharacteristicUploadData(gatt.getDevice().getAddress(),
                        serviceUuid,
                        characteristicUuid,
                        value);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

                if (status != BluetoothGatt.GATT_SUCCESS) {
                    // Refresh the GATT cache through the hidden refresh() method
                    try {
                        Method localMethod = gatt.getClass().getMethod("refresh");
                        localMethod.invoke(gatt);
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
                // Reflection errors are only printed, and the write result is still reported: true
                // only for GATT_SUCCESS.
                String serviceUuid = characteristic.getService().getUuid().toString();
                String characteristicUuid = characteristic.getUuid().toString();
                _bleDelegate.onCharacteristicWrite(gatt.getDevice().getAddress(),
                        serviceUuid,
                        characteristicUuid,
                        status == BluetoothGatt.GATT_SUCCESS);
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                // Notifications and indications arrive here and go to the same delegate method as
                // reads, with the value copied for the same reason.
                byte []value = characteristic.getValue();
                if (value != null) {
                    value = Arrays.copyOf(value, value.length);
                }

                String serviceUuid = characteristic.getService().getUuid().toString();
                String characteristicUuid = characteristic.getUuid().toString();
                _bleDelegate.onCharacteristicUploadData(gatt.getDevice().getAddress(),
                        serviceUuid,
                        characteristicUuid,
                        value);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                super.onDescriptorWrite(gatt, descriptor, status);
                // The delegate receives the UUID of the characteristic that owns the descriptor,
                // not the descriptor's own UUID.
                String characteristicUuid = descriptor.getCharacteristic().getUuid().toString();
                boolean success = status == BluetoothGatt.GATT_SUCCESS;
                String identifier = gatt.getDevice().getAddress();
                ICLoggerHandler.logInfo(identifier, "onDescriptorWrite " + status);

                // The lock is released with the write's status but the map entry stays. The
                // setNotify worker reports that status only while its entry is still present.
                ICBleHandlerLock lock = _indicateMap.get(identifier);
                if (lock != null) {
                    lock.isSuccess = success;
                    lock.notifyLock();
                }
                ICLoggerHandler.logInfo(identifier, "onDescriptorWriteEEE " + status);
                _bleDelegate.onDescriptorWrite(identifier, characteristicUuid, success);
            }

            @Override
            public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
                // 0 stands for a failed read, the same value readRSSI reports when it cannot start
                // one.
                int rssiValue = 0;
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    rssiValue = rssi;
                }

                _bleDelegate.onUploadRssi(gatt.getDevice().getAddress(), rssiValue);
            }

            @Override
            public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
                super.onMtuChanged(gatt, mtu, status);

                // An MTU of 0 marks failure. On success the negotiated value is passed on.
                mtu = status == BluetoothGatt.GATT_SUCCESS ? mtu : 0;

                _bleDelegate.onMtuChanged(gatt.getDevice().getAddress(), mtu, status == BluetoothGatt.GATT_SUCCESS);
            }
        };
    }

    /**
     * Also called once from initBluetooth with the adapter's current state. The scanner and
     * callbacks are rebuilt after each call, so they follow the adapter's current state.
     */
    public void onBleState(int state) {
        ICConstant.ICBleState bleState = getBleState(state);
        ICLoggerHandler.logInfo(MODULE_NAME,"ble state changed %d",state);
        if (_bleDelegate != null) {
            _bleDelegate.onBleState(bleState);
        }
        refreshBluetooth();
    }



    /**
     * Opens a direct connection (autoConnect false), and the outcome arrives later in
     * onConnectionStateChange. A repeated call for the same address replaces the map entry without
     * closing the earlier GATT.
     */
    public void connnect(String identifier) {
        BluetoothDevice device = _bleAdapter.getRemoteDevice(identifier);
        if (device == null) {
            ICLoggerHandler.logWarn(MODULE_NAME,"connect fail, device is null");
            return;
        }

        BluetoothGatt gatt = device.connectGatt(_context, false, _gattCallback);
        _gatts.put(identifier, gatt);
    }

    /**
     * Starts the disconnect, which the delegate hears of through onConnectionStateChange. A
     * pending setNotify wait is released first so its worker ends without reporting. The GATT
     * stays in _gatts, so closeGatt is still needed to free it.
     */
    public void disConnnect(String identifier) {
        BluetoothDevice device = _bleAdapter.getRemoteDevice(identifier);
        if (device == null) {
            ICLoggerHandler.logWarn(MODULE_NAME,"disconnect fail, device is null");
            return;
        }

        if (!_gatts.containsKey(identifier)) {
            return;
        }

        BluetoothGatt gatt = _gatts.get(identifier);
        try {
            if (_indicateMap.containsKey(identifier)) {
                ICBleHandlerLock lock = _indicateMap.get(identifier);
                _indicateMap.remove(identifier);
                lock.notifyLock();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        gatt.disconnect();
    }

    /**
     * Frees the client and forgets the address. After that, reads, writes and the other per-device
     * calls fail at the _gatts check until connnect runs again.
     */
    public void closeGatt(String identifier) {
        BluetoothDevice device = _bleAdapter.getRemoteDevice(identifier);
        if (device == null) {
            ICLoggerHandler.logWarn(MODULE_NAME,"close fail, device is null");
            return;
        }

        if (!_gatts.containsKey(identifier)) {
            ICLoggerHandler.logWarn(MODULE_NAME,"close fail, no this device");
            return;
        }

        BluetoothGatt gatt = _gatts.get(identifier);
        _gatts.remove(identifier);
        gatt.close();
    }



    /**
     * Results arrive through onServicesDiscovered. Unknown devices return without any report.
     */
    public void discoverServices(String identifier) {
        BluetoothDevice device = _bleAdapter.getRemoteDevice(identifier);
        if (device == null) {
            return;
        }

        if (!_gatts.containsKey(identifier)) {
            return;
        }

        BluetoothGatt gatt = _gatts.get(identifier);
        gatt.discoverServices();
    }

    /**
     * Works from the services already discovered, so discoverServices must have completed first;
     * until then getService returns null and the delegate receives a null list. Unlike the other
     * GATT requests, this report is synchronous.
     */
    public void discoverCharacteristics(String identifier, String serviceUuid) {
        BluetoothDevice device = _bleAdapter.getRemoteDevice(identifier);
        if (device == null) {
            return;
        }

        if (!_gatts.containsKey(identifier)) {
            return;
        }

        BluetoothGatt gatt = _gatts.get(identifier);
        BluetoothGattService service = gatt.getService(UUID.fromString(serviceUuid));
        if (service == null) {
            _bleDelegate.onCharacteristicsDiscovered(identifier, serviceUuid, null);
            return;
        }

        List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
        ArrayList<ICOPBleCharacteristic> opCharacteristics = new ArrayList<>();
        for (BluetoothGattCharacteristic ch :
                characteristics) {
            // Only the UUID and the raw property bit mask are copied; for example, 0x12 means read
            // plus notify.
            ICOPBleCharacteristic icopBleCharacteristic = new ICOPBleCharacteristic();
            icopBleCharacteristic.characteristicUuid = ch.getUuid().toString();
            icopBleCharacteristic.property = ch.getProperties();
            opCharacteristics.add(icopBleCharacteristic);
        }

        _bleDelegate.onCharacteristicsDiscovered(identifier, serviceUuid, opCharacteristics);
    }

    /**
     * When the read starts, the value arrives later through onCharacteristicRead. Every other path
     * reports a null value at once.
     */
    public void readData(String identifier, String serviceUuid, String characteristicUuid) {
        BluetoothDevice device = _bleAdapter.getRemoteDevice(identifier);
        if (device == null) {
            _bleDelegate.onCharacteristicUploadData(identifier, serviceUuid, characteristicUuid, null);
            return;
        }

        if (!_gatts.containsKey(identifier)) {
            _bleDelegate.onCharacteristicUploadData(identifier, serviceUuid, characteristicUuid, null);
            return;
        }

        BluetoothGatt gatt = _gatts.get(identifier);
        BluetoothGattService service = gatt.getService(UUID.fromString(serviceUuid));
        if (service == null) {
            _bleDelegate.onCharacteristicUploadData(identifier, serviceUuid, characteristicUuid, null);
            return;
        }

        //获取蓝牙通讯的特征值
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(characteristicUuid));
        if (characteristic != null) {
            // Example: a notify-only characteristic has properties 0x10, and 0x10 & 0x02 is 0, so
            // no read is attempted and null is reported.
            if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
                if (gatt.readCharacteristic(characteristic)) {
                    return;
                }
            }
        }

        _bleDelegate.onCharacteristicUploadData(identifier, serviceUuid, characteristicUuid, null);
    }

    /**
     * Mirrors readData: a started write is reported through onCharacteristicWrite, and any earlier
     * failure reports false immediately. The write goes out with the characteristic's current
     * write type.
     */
    public void writeData(String identifier, String serviceUuid, String characteristicUuid, byte []data, ICOPBleWriteDataType writeDataType) {
        BluetoothDevice device = _bleAdapter.getRemoteDevice(identifier);
        if (device == null) {
            _bleDelegate.onCharacteristicWrite(identifier, serviceUuid, characteristicUuid, false);
            return;
        }

        if (!_gatts.containsKey(identifier)) {
            _bleDelegate.onCharacteristicWrite(identifier, serviceUuid, characteristicUuid, false);
            return;
        }

        BluetoothGatt gatt = _gatts.get(identifier);

        BluetoothGattService service = gatt.getService(UUID.fromString(serviceUuid));
        if (service == null) {
            _bleDelegate.onCharacteristicWrite(identifier, serviceUuid, characteristicUuid, false);
            return;
        }

        //获取蓝牙通讯的特征值
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(characteristicUuid));
        if (characteristic != null) {
            // Either write property is enough: 0x08 for write with response or 0x04 for write
            // without response.
            if (((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0 ||
                    (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0)) {

                characteristic.setValue(data);
                if (gatt.writeCharacteristic(characteristic)) {
                    return;
                }
            }
        }

        _bleDelegate.onCharacteristicWrite(identifier, serviceUuid, characteristicUuid, false);
    }

    /**
     * Enables or disables notifications or indications on one characteristic, and reports the
     * outcome through onUpdateNotificationState, either synchronously or from the worker or timer
     * set up below.
     */
    public void setNotify(String identifier, String serviceUuid, String characteristicUuid, boolean isNotify) {
        BluetoothDevice device = _bleAdapter.getRemoteDevice(identifier);
        if (device == null) {
            _bleDelegate.onUpdateNotificationState(identifier, serviceUuid, characteristicUuid, isNotify, false);
            return;
        }

        if (!_gatts.containsKey(identifier)) {
            _bleDelegate.onUpdateNotificationState(identifier, serviceUuid, characteristicUuid, isNotify, false);
            return;
        }

        BluetoothGatt gatt = _gatts.get(identifier);

        BluetoothGattService service = gatt.getService(UUID.fromString(serviceUuid));
        if (service == null) {
            _bleDelegate.onUpdateNotificationState(identifier, serviceUuid, characteristicUuid, isNotify, false);
            return;
        }

        //获取蓝牙通讯的特征值
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(characteristicUuid));
        if (characteristic != null) {
            if (((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0 ||
                    (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0)) {
                // Armed first, so that a descriptor write that never gets a callback still ends in
                // a failure report. Because the timer is keyed by device, a second setNotify on
                // the same device replaces it, and the earlier request loses its timeout.
                addToTimeOutCheckList(identifier, new ICTimer.ICTimerCallBack() {
                    @Override
                    public void onCallBack() {
                        ICLoggerHandler.logInfo(identifier, "set notify timeout, characteristic:%s",characteristicUuid);
                        _bleDelegate.onUpdateNotificationState(identifier, serviceUuid, characteristicUuid, isNotify, false);
                    }
                });
                // This only changes local delivery. The remote device starts sending only after
                // its client configuration descriptor is written below.
                boolean enable = gatt.setCharacteristicNotification(characteristic, isNotify);
                boolean descriptorWritten = false;
                if (enable) {
                    // Only the client configuration descriptor (0x2902) of the characteristic is
                    // written with the enable or disable value.
                    List<BluetoothGattDescriptor> descriptorList = characteristic.getDescriptors();
                    if (descriptorList != null && descriptorList.size() > 0) {
                        for(BluetoothGattDescriptor descriptor : descriptorList) {
                            if (!UUID.fromString("00002902-0000-1000-8000-00805f9b34fb").equals(descriptor.getUuid())) {
                                continue;
                            }
                            byte []enableByteArray = null;
                            //启用或关闭该特征上的通知。
                            //判断该特征是通知还是指示
                            if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                                enableByteArray = isNotify ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
                            }
                            if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0) {
                                enableByteArray = isNotify ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
                            }

                            descriptor.setValue(enableByteArray);
                            // descriptorWritten is set even when writeDescriptor returns false. In
                            // that case no onDescriptorWrite arrives and the timer reports
                            // failure.
                            gatt.writeDescriptor(descriptor);
                            descriptorWritten = true;
                        }
                    }
                }

                // The worker below reports the status of the descriptor write.
                if (descriptorWritten) {
                    String key = gatt.getDevice().getAddress();
                    ICBleHandlerLock lock = new ICBleHandlerLock();
                    // Only one pending descriptor write per device is tracked. An older lock is
                    // removed and released, so its worker exits without reporting and this
                    // request's worker takes over.
                    if (_indicateMap.containsKey(key)) {
                        ICLoggerHandler.logWarn(identifier, "already last indicate key");
                        ICBleHandlerLock oldLock = _indicateMap.get(key);
                        _indicateMap.remove(key);
                        if (oldLock != null) {
                            oldLock.notifyLock();
                        }
                    }
                    _indicateMap.put(key, lock);

                    // Wait for the descriptor write (or disconnect) to release the lock before reporting.
                    // The waiting thread ends once released, whether or not it reports.
                    Handler handler = ICThreadManager.shared().addWorkThread("ICIndicateMapHandler-" + key);
                    // The dedicated thread blocks in waitLock and then quits its looper. The map
                    // check and the report run on another work thread.
                    ICThreadManager.shared().runOnWorkThread(handler, () -> {
                        lock.waitLock();
                        handler.getLooper().quitSafely();
                        ICThreadManager.shared().runOnWorkThread(() -> {
                            // If the entry is absent, a disconnect, connection change or newer
                            // request has already claimed this wait, so this worker reports
                            // nothing and leaves the timer alone.
                            if (_indicateMap.containsKey(key)) {
                                ICThreadManager.shared().removeWorkThread("ICIndicateMapHandler-" + key);
                                _indicateMap.remove(key);
                                // Cancels the timeout so that the delegate gets only this report.
                                delTimeOutCheckList(identifier);
                                if (lock.isSuccess) {
                                    ICLoggerHandler.logInfo(identifier, "set notify success");
                                    _bleDelegate.onUpdateNotificationState(identifier, serviceUuid, characteristicUuid, isNotify, true);
                                    return;
                                }
                                ICLoggerHandler.logWarn(identifier, "set notify error");
                                _bleDelegate.onUpdateNotificationState(identifier, serviceUuid, characteristicUuid, isNotify, false);
                            }
                        });
                    });

                    return;
                }

                // With no client configuration descriptor there is nothing to wait for, so the
                // result is reported at once.
                delTimeOutCheckList(identifier);
                // Example: setCharacteristicNotification returns false, so no descriptor is
                // written, the warning is logged and the final line reports false.
                if (enable) {
                    ICLoggerHandler.logInfo(identifier,"set notify success");
                    _bleDelegate.onUpdateNotificationState(identifier, serviceUuid, characteristicUuid, isNotify, true);
                    return;
                }
                ICLoggerHandler.logWarn(identifier,"set notify error");
            }
        }

        // Reached for a missing characteristic, for one with neither notify (0x10) nor indicate
        // (0x20), or after a failed setCharacteristicNotification.
        _bleDelegate.onUpdateNotificationState(identifier, serviceUuid, characteristicUuid, isNotify, false);
    }

    /**
     * The result arrives in onMtuChanged. Only the early failures report here, with the requested
     * value and false. A false return from requestMtu produces no report.
     */
    public void requestMtu(String identifier, int mtu) {
        BluetoothDevice device = _bleAdapter.getRemoteDevice(identifier);
        if (device == null) {
            _bleDelegate.onMtuChanged(identifier, mtu, false);
            return;
        }

        if (!_gatts.containsKey(identifier)) {
            _bleDelegate.onMtuChanged(identifier, mtu, false);
            return;
        }

        BluetoothGatt gatt = _gatts.get(identifier);

        gatt.requestMtu(mtu);
    }

    /**
     * The value arrives in onReadRemoteRssi. Early failures report 0.
     */
    public void readRSSI(String identifier) {
        BluetoothDevice device = _bleAdapter.getRemoteDevice(identifier);
        if (device == null) {
            _bleDelegate.onUploadRssi(identifier, 0);
            return;
        }

        if (!_gatts.containsKey(identifier)) {
            _bleDelegate.onUploadRssi(identifier, 0);
            return;
        }

        BluetoothGatt gatt = _gatts.get(identifier);

        gatt.readRemoteRssi();
    }

    public void startScan(List<String> uuids){
        super.startScan(uuids);

        // A null or empty list builds no filters, so every advertising device is reported. With
        // several UUIDs, a device matching any one of them is reported.
        UUID[] uuidArr = new UUID[0];
        if (uuids != null && uuids.size() > 0) {
            uuidArr = new UUID[uuids.size()];
            for (int i = 0; i < uuids.size(); i++) {
                // A malformed UUID string throws IllegalArgumentException here, outside the try
                // below. Example: one valid string gives exactly one service-UUID filter.
                uuidArr[i] = UUID.fromString(uuids.get(i));
            }
        }

        //过滤对象数组
        List<ScanFilter> filters = new ArrayList<ScanFilter>();
        int count = uuidArr.length;
        for (int i = 0; i < count; i++) {
            UUID uuid = uuidArr[i];
            filters.add(new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(uuid.toString())).build());
        }
        // Low-latency mode scans at the highest duty cycle, favouring fast discovery over battery.
        ScanSettings scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();

        try {

            // Results go to whichever _scanCallback is current at this moment. Exceptions, such as
            // from a null scanner, are logged at info level, and no failure reaches the delegate.
            _bleScanner.startScan(filters,scanSettings, _scanCallback);
        } catch (Exception e) {
            ICLoggerHandler.logInfo(MODULE_NAME,"start scan exception: " +  e.getLocalizedMessage());
        }
    }

    public void stopScan(){
        super.stopScan();

        if (_bleScanner != null) {
            // Must be given the same callback instance that started the scan.
            _bleScanner.stopScan(_scanCallback);
        }
    }


    /**
     * Callback of the last startAdvertising call. stopAdvertising passes it to stop that
     * advertisement.
     */
    private AdvertiseCallback _advCallback;
    private BluetoothLeAdvertiser _bleAdv;

    /**
     * _bleAdv is cleared here. startAdvertising fetches it again while it is null.
     */
    public void stopAdvertising() {
        if (_bleAdv != null) {
            _bleAdv.stopAdvertising(_advCallback);
            _bleAdv = null;
        }
    }

    /**
     * Advertises the given service UUIDs as a non-connectable beacon at high transmit power. A
     * timeout of 0 keeps it running until stopAdvertising. The payload carries the transmit power
     * level but not the device name.
     */
    public void startAdvertising(List<ParcelUuid> uuids) {
        AdvertiseSettings.Builder builder = new AdvertiseSettings.Builder();
        builder.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY);
        builder.setConnectable(false);
        builder.setTimeout(0);
        builder.setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH);

        AdvertiseSettings settings = builder.build();


        AdvertiseData.Builder datas = new AdvertiseData.Builder();
        datas.setIncludeDeviceName(false);
        datas.setIncludeTxPowerLevel(true);

        for (ParcelUuid parcelUuid : uuids) {
            datas.addServiceUuid(parcelUuid);
        }

        AdvertiseData data = datas.build();

        // Start results are not passed on, so callers cannot learn whether advertising began.
        _advCallback = new AdvertiseCallback() {
            @Override
            public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                super.onStartSuccess(settingsInEffect);
            }

            @Override
            public void onStartFailure(int errorCode) {

            }
        };
        // Fetched again after stopAdvertising has cleared it.
        if (_bleAdv == null) {
            _bleAdv = _bleAdapter.getBluetoothLeAdvertiser();
        }
        _bleAdv.startAdvertising(settings, data, _advCallback);
    }

    /**
     * Pending setNotify timers, one per device address.
     */
    private HashMap<String, ICTimer> _timeOutList = new HashMap<>();
    /**
     * Delay passed to ICTimer.create before a pending setNotify is reported as failed.
     */
    private static final Integer BLE_DEFAULT_TIMEOUT_TIME = 7000;
    /**
     * Replaces any timer already pending for the device, so at most one timeout per address is
     * active.
     */
    private void addToTimeOutCheckList(String identifier, ICTimer.ICTimerCallBack callBack) {
        if (isExistTimeOutCheckList(identifier)) {
            delTimeOutCheckList(identifier);
        }

        ICTimer timer = ICTimer.create(BLE_DEFAULT_TIMEOUT_TIME, new ICTimer.ICTimerCallBack() {
            @Override
            public void onCallBack() {
                // The timer removes its own entry before invoking the callback, so the callback
                // and later calls find no stale timer for this device.
                ICTimer timer = _timeOutList.get(identifier);
                timer.stop();
                _timeOutList.remove(identifier);

                if (callBack != null) {
                    callBack.onCallBack();
                }
            }
        });

        _timeOutList.put(identifier, timer);
        timer.start();
    }
    /**
     * An entry whose value is null counts as absent.
     */
    private boolean isExistTimeOutCheckList(String identifier) {
        if (!_timeOutList.containsKey(identifier)) {
            return false;
        }

        ICTimer timer = _timeOutList.get(identifier);
        return timer != null;
    }
    /**
     * Missing or null entries are ignored, so a repeat call for the same device does nothing.
     */
    private void delTimeOutCheckList(String identifier) {
        if (!_timeOutList.containsKey(identifier)) {
            return;
        }

        ICTimer timer = _timeOutList.get(identifier);
        if (timer != null) {
            timer.stop();

            _timeOutList.remove(identifier);
        }
    }

    /**
     * Only STATE_ON maps to powered on. Transitional states such as STATE_TURNING_ON (11) and
     * STATE_TURNING_OFF (13) are reported as powered off, the same as STATE_OFF.
     */
    private ICConstant.ICBleState getBleState(int state) {
        ICConstant.ICBleState bleState = ICConstant.ICBleState.ICBleStatePoweredOff;
        if (BluetoothAdapter.STATE_ON == state) {
            bleState = ICConstant.ICBleState.ICBleStatePoweredOn;
        } else if (BluetoothAdapter.STATE_OFF == state) {
            bleState = ICConstant.ICBleState.ICBleStatePoweredOff;
        }
        return bleState;
    }
}
