/*
 * Drives ICDeviceManager and ICInnerBluetoothSystem end to end on Robolectric's shadow Bluetooth
 * stack, with FakePeripheral supplying the adapter, the CCCD UUID and a polling waitFor. The first
 * test runs one long sequence against the shared manager: refused adds, a scan fed with hand-built
 * advertisement bytes, an add with GATT setup, a dropped RSSI report, a firmware upgrade, removal
 * and the log file. Later steps rely on the state earlier ones leave, so their order matters.
 * Delegate calls are captured by a dynamic proxy as strings in calls, and add and remove codes
 * collect in answers, which is read by index.
 */
package cn.galvilio.icdevicemanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.ParcelUuid;

import com.melnovel.melnovel.FakePeripheral;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import cn.galvilio.icdevicemanager.manager.ble.ICInnerBluetoothSystem;
import cn.galvilio.icdevicemanager.model.device.ICDevice;
import cn.galvilio.icdevicemanager.model.device.ICScanDeviceInfo;
import cn.galvilio.icdevicemanager.model.other.ICConstant;
import cn.galvilio.icdevicemanager.model.other.ICDeviceManagerConfig;
import cn.galvilio.icdevicemanager.notify.ICNotificationCenter;
import cn.galvilio.icdevicemanager.notify.worker.ICWUploadEvent;

@RunWith(RobolectricTestRunner.class)
public class ICDeviceManagerTest {
    /**
     * Service FFB0, used both in the scan advertisements and as the discoverable GATT service;
     * characteristics FFB1 (write) and FFB2 (notify) sit under it.
     */
    private static final UUID SERVICE = UUID.fromString("0000ffb0-0000-1000-8000-00805f9b34fb");
    /**
     * Synchronized because the SDK reports from its own threads while the test thread polls. Each
     * entry is the method name plus Arrays.toString of its arguments, for example
     * onInitFinish[true].
     */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    /**
     * Builds an ICDevice that holds only a MAC; null or malformed values are passed on unchanged
     * to exercise the parameter checks.
     */
    private static ICDevice device(String mac) {
        ICDevice d = new ICDevice();
        d.macAddr = mac;
        return d;
    }

    private static void advertise(BluetoothAdapter adapter, String mac, byte[] adv) {
        // RSSI -60 and timestamp 0 are fixed. The record is parsed from raw AD structures, each
        // made of a length byte, a type byte and data.
        ScanResult result = new ScanResult(adapter.getRemoteDevice(mac), ScanRecord.parseFromBytes(adv), -60, 0);
        // Iterates over a copy, so the loop is not disturbed if a callback changes the registered
        // callbacks.
        for (ScanCallback callback : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    @Test
    public void ownBluetoothScansAddsUpgradesAndRemovesDevices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Declares BLE support on the shadow package manager before the manager is initialised.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = FakePeripheral.adapter();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        ICDeviceManager mgr = ICDeviceManager.shared();
        // Every delegate call, whatever its method, is recorded as a string and answered with
        // null.
        mgr.setDelegate((ICDeviceManagerDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ICDeviceManagerDelegate.class}, (proxy, method, args) -> {
                    calls.add(method.getName() + Arrays.toString(args));
                    return null;
                }));
        String mac = "C8:47:8C:00:56:78";
        List<Object> answers = Collections.synchronizedList(new ArrayList<>());

        // before init an add is refused; a device without a MAC always is
        mgr.addDevice(device(mac), (d, code) -> answers.add(code));
        ICDeviceManagerConfig config = new ICDeviceManagerConfig();
        config.context = app;
        mgr.initMgrWithConfig(config);
        // Init finishes asynchronously and reports through onInitFinish; waitFor polls for up to
        // 5000 ms.
        FakePeripheral.waitFor(() -> calls.contains("onInitFinish[true]"), 5000);
        // A two-octet address is refused with the parameter-error code even after init.
        mgr.addDevice(device("12:34"), (d, code) -> answers.add(code));
        FakePeripheral.waitFor(() -> answers.size() == 2, 5000);
        // Codes arrive in call order: the add made before init first, then the malformed MAC.
        assertEquals(Arrays.asList(ICConstant.ICAddDeviceCallBackCode.ICAddDeviceCallBackCodeFailedAndSDKNotInit,
                ICConstant.ICAddDeviceCallBackCode.ICAddDeviceCallBackCodeFailedAndDeviceParamError), answers);

        // scan: a scale advertising service FFB0 and manufacturer data AC 24 (fat scale, eight electrodes)
        List<ICScanDeviceInfo> found = Collections.synchronizedList(new ArrayList<>());
        mgr.scanDevice(found::add);
        FakePeripheral.waitFor(() -> !shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty(), 5000);
        // Manufacturer data 4C 00 02 15 with no FFB0 service; the later wait for exactly one entry
        // shows this record is never reported.
        advertise(adapter, "11:22:33:44:55:66", new byte[]{2, 1, 6, 5, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15});
        // Four AD structures: flags 06; a 16-bit service list holding FFB0 little-endian (B0 FF);
        // the complete name "E263" (type 9); and manufacturer data AC 24 followed by the MAC
        // reversed, where 78 56 00 8C 47 C8 reads back as C8:47:8C:00:56:78.
        advertise(adapter, mac, new byte[]{2, 1, 6, 3, 3, (byte) 0xB0, (byte) 0xFF, 5, 9, 'E', '2', '6', '3',
                9, (byte) 0xFF, (byte) 0xAC, 0x24, 0x78, 0x56, 0x00, (byte) 0x8C, 0x47, (byte) 0xC8});
        // Waiting for exactly one entry also confirms that the first advertisement was not
        // reported.
        FakePeripheral.waitFor(() -> found.size() == 1, 5000);
        ICScanDeviceInfo info = found.get(0);
        assertEquals(mac, info.macAddr);
        assertEquals("E263", info.name);
        assertEquals(ICConstant.ICDeviceType.ICDeviceTypeFatScale, info.type);
        assertEquals(ICConstant.ICDeviceCommunicationType.ICDeviceCommunicationTypeConnect, info.communicationType);
        assertEquals(ICConstant.ICDeviceSubType.ICDeviceSubTypeEightElectrode, info.subType);
        // broadcast BM15 scales: manufacturer data BC, then the temperature byte (0: no sensor), no services
        advertise(adapter, "BC:00:00:00:00:01", new byte[]{2, 1, 6, 7, (byte) 0xFF, (byte) 0xBC, 25, 0, 0, 0, 0});
        advertise(adapter, "BC:00:00:00:00:02", new byte[]{2, 1, 6, 7, (byte) 0xFF, (byte) 0xBC, 0, 0, 0, 0, 0});
        FakePeripheral.waitFor(() -> found.size() == 3, 5000);
        assertEquals(ICConstant.ICDeviceType.ICDeviceTypeFatScaleWithTemperature, found.get(1).type);
        assertEquals(ICConstant.ICDeviceType.ICDeviceTypeFatScale, found.get(2).type);
        assertEquals(ICConstant.ICDeviceCommunicationType.ICDeviceCommunicationTypeBroadcast, found.get(1).communicationType);
        assertEquals(ICConstant.ICDeviceCommunicationType.ICDeviceCommunicationTypeBroadcast, found.get(2).communicationType);
        // FFB0 with 16 bytes of manufacturer data that end in AC 26: the head is moved to the front
        advertise(adapter, "AC:26:00:00:00:03", new byte[]{2, 1, 6, 3, 3, (byte) 0xB0, (byte) 0xFF, 17, (byte) 0xFF,
                1, 2, 3, 4, 5, 6, 7, 8, 0x03, 0x00, 0x00, 0x00, 0x26, (byte) 0xAC, (byte) 0xAC, 0x26});
        FakePeripheral.waitFor(() -> found.size() == 4, 5000);
        assertEquals(ICConstant.ICDeviceType.ICDeviceTypeFatScale, found.get(3).type);
        assertEquals(ICConstant.ICDeviceSubType.ICDeviceSubTypeEightElectrode, found.get(3).subType);
        mgr.stopScan();

        // add: the SDK connects, finds the service, switches notifications on
        ICDevice scale = device(mac);
        // Both the success code and an open GATT client must appear before the fake services can
        // be attached to that GATT.
        mgr.addDevice(scale, (d, code) -> answers.add(code));
        FakePeripheral.waitFor(() -> answers.size() == 3
                && !shadowOf(adapter.getRemoteDevice(mac)).getBluetoothGatts().isEmpty(), 5000);
        assertEquals(ICConstant.ICAddDeviceCallBackCode.ICAddDeviceCallBackCodeSuccess, answers.get(2));
        // The SDK's first GATT for this MAC; the service built below, with FFB1 write and FFB2
        // notify, is what it will discover.
        BluetoothGatt gatt = shadowOf(adapter.getRemoteDevice(mac)).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(UUID.fromString("0000ffb1-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic weight = new BluetoothGattCharacteristic(UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        // The descriptor's value stays null until the SDK writes it, which is what the wait below
        // detects.
        BluetoothGattDescriptor cccd = new BluetoothGattDescriptor(FakePeripheral.CCCD, BluetoothGattDescriptor.PERMISSION_WRITE);
        weight.addDescriptor(cccd);
        service.addCharacteristic(write);
        service.addCharacteristic(weight);
        shadowOf(gatt).addDiscoverableService(service);
        // Lets the shadow accept setCharacteristicNotification for FFB2.
        shadowOf(gatt).allowCharacteristicNotification(weight);
        // Reports the link as connected, after which the SDK discovers services and enables
        // notifications, as the wait below confirms.
        shadowOf(gatt).notifyConnection(mac);
        FakePeripheral.waitFor(() -> cccd.getValue() != null, 5000);
        // ENABLE_NOTIFICATION_VALUE is 01 00, the standard CCCD value for notifications.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, cccd.getValue());

        // an RSSI report of the connected scale while the app has no delegate set is dropped
        FakePeripheral.waitFor(() -> calls.stream().anyMatch(c -> c.startsWith("onDeviceConnectionChanged")), 5000);
        ICDeviceManagerDelegate delegate = mgr.getDelegate();
        // With no delegate set, posting the RSSI event must not throw; the step passes if the main
        // looper runs it without an error.
        mgr.setDelegate(null);
        ICNotificationCenter.post(ICWUploadEvent.create(ICWUploadEvent.ICWUploadEventType.ICWUploadEventTypeUploadRSSI, scale, -70));
        // Runs the posted event on the main looper now, while the delegate is still null.
        shadowOf(Looper.getMainLooper()).idle();
        mgr.setDelegate(delegate);

        // upgrade: 50 bytes of firmware in 20-byte writes, progress to the delegate
        File firmware = File.createTempFile("firmware", ".bin");
        firmware.deleteOnExit();
        // Bytes valued 0 to 49, so the content of each write can be traced back to its offset.
        byte[] image = new byte[50];
        for (int i = 0; i < image.length; i++) image[i] = (byte) i;
        Files.write(firmware.toPath(), image);
        // The third argument is null; progress is read from the delegate calls instead.
        mgr.upgradeDevice(scale, firmware.getPath(), null);
        FakePeripheral.waitFor(() -> calls.stream().anyMatch(c -> c.contains("Success, 100")), 5000);
        // With 20-byte writes over 50 bytes, 20 bytes sent gives 40, 40 bytes gives 80, and the
        // last 10 bytes finish with success at 100.
        assertEquals(Arrays.asList(
                "onReceiveUpgradePercent[ICDevice{" + mac + "}, ICUpgradeStatusUpgrading, 40]",
                "onReceiveUpgradePercent[ICDevice{" + mac + "}, ICUpgradeStatusUpgrading, 80]",
                "onReceiveUpgradePercent[ICDevice{" + mac + "}, ICUpgradeStatusSuccess, 100]"),
                calls.stream().filter(c -> c.startsWith("onReceiveUpgradePercent")).collect(java.util.stream.Collectors.toList()));
        // The final write holds bytes 40 to 49, the 10-byte remainder.
        assertArrayEquals(Arrays.copyOfRange(image, 40, 50), shadowOf(gatt).getLatestWrittenBytes());

        // remove: answered, and a device without a MAC is refused
        mgr.removeDevice(device(null), (d, code) -> answers.add(code));
        mgr.removeDevice(scale, (d, code) -> answers.add(code));
        FakePeripheral.waitFor(() -> answers.size() == 5, 5000);
        assertEquals(Arrays.asList(ICConstant.ICRemoveDeviceCallBackCode.ICRemoveDeviceCallBackCodeFailedAndDeviceParamError,
                ICConstant.ICRemoveDeviceCallBackCode.ICRemoveDeviceCallBackCodeSuccess), answers.subList(3, 5));

        // the SDK's log lines also land in its log folder
        assertTrue(new String(Files.readAllBytes(new File(mgr.getLogPath(), "sdk.log").toPath())).contains(" I ICDMGR: SDK Init Finish!"));
    }

    /**
     * Uses ICInnerBluetoothSystem directly, without the manager, with a proxy delegate that
     * records each callback into got.
     */
    @Test
    public void innerBluetoothSystemStopsScanAdvertisesAgainAndReportsNotifyState() {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = FakePeripheral.adapter();
        List<String> got = Collections.synchronizedList(new ArrayList<>());
        ICBluetoothSystem.ICBluetoothDelegate delegate = (ICBluetoothSystem.ICBluetoothDelegate) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{ICBluetoothSystem.ICBluetoothDelegate.class}, (proxy, method, args) -> {
                    got.add(method.getName() + Arrays.toString(args));
                    return null;
                });

        // Bluetooth off: there is no scanner, and stopping the scan is quiet
        shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF);
        // Keeps the shadow from offering a scanner while the adapter is off; the three calls below
        // pass if none of them throws.
        shadowOf(adapter).setBleScanAlwaysAvailable(false);
        ICInnerBluetoothSystem off = new ICInnerBluetoothSystem(app);
        off.initBluetooth(delegate);
        off.stopScan();
        off.deInit();

        // advertising starts again after a stop
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        ICInnerBluetoothSystem sys = new ICInnerBluetoothSystem(app);
        sys.initBluetooth(delegate);
        List<ParcelUuid> uuids = Collections.singletonList(new ParcelUuid(SERVICE));
        // Start, stop, start: the assertion reads the last advertising data, which must come from
        // the second start.
        sys.startAdvertising(uuids);
        sys.stopAdvertising();
        sys.startAdvertising(uuids);
        assertEquals(uuids, shadowOf(adapter.getBluetoothLeAdvertiser()).getLastAdvertisingData().getServiceUuids());

        // notifications: only the client configuration descriptor is written, and a write the
        // scale refuses is reported as a failure
        String mac = "C8:47:8C:00:56:79";
        UUID weightUuid = UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb");
        // Opens a GATT for this MAC, which is fetched from the shadow on the next line.
        sys.connnect(mac);
        BluetoothGatt gatt = shadowOf(adapter.getRemoteDevice(mac)).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic weight = new BluetoothGattCharacteristic(weightUuid,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        BluetoothGattDescriptor cccd = new BluetoothGattDescriptor(FakePeripheral.CCCD, BluetoothGattDescriptor.PERMISSION_WRITE);
        // A user description descriptor (2901), added before the CCCD, so a write aimed at the
        // first descriptor would hit the wrong one.
        BluetoothGattDescriptor description = new BluetoothGattDescriptor(UUID.fromString("00002901-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE);
        weight.addDescriptor(description);
        weight.addDescriptor(cccd);
        service.addCharacteristic(weight);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(weight);
        sys.discoverServices(mac);
        // The CCCD write happens within this call, so the assertions right after it need no wait.
        sys.setNotify(mac, SERVICE.toString(), weightUuid.toString(), true);
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, cccd.getValue());
        assertNull(description.getValue());
        // Simulates the peripheral answering the CCCD write with GATT_FAILURE.
        shadowOf(gatt).getGattCallback().onDescriptorWrite(gatt, cccd, BluetoothGatt.GATT_FAILURE);
        FakePeripheral.waitFor(() -> got.stream().anyMatch(c -> c.startsWith("onUpdateNotificationState")), 5000);
        // The report lists the MAC, the service, the characteristic, the requested state true and
        // the success flag false.
        assertTrue(got.contains("onUpdateNotificationState[" + mac + ", " + SERVICE + ", " + weightUuid + ", true, false]"));
        sys.deInit();
    }
}
