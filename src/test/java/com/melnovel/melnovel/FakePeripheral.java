package com.melnovel.melnovel;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Looper;

import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.interfaces.NotifyInterface;
import com.melnovel.melnovel.core.models.NotifyResp;
import com.melnovel.melnovel.protocols.ble.BleDevice;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;

/**
 * Test helper that plays a BLE peripheral through Robolectric's Bluetooth shadows: it advertises to a
 * running scan, offers its services, accepts the app's connection, records and answers the app's
 * writes, and sends notifications. It also records every Notify message, so tests read results as
 * the app does.
 */
public class FakePeripheral {
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String mac;
    public final List<byte[]> written = Collections.synchronizedList(new ArrayList<>());
    /** Called on each write of the app with the characteristic and its bytes; a test answers here. */
    public BiConsumer<BluetoothGattCharacteristic, byte[]> onWrite = (ch, bytes) -> {};
    private final List<BluetoothGattService> _services = new ArrayList<>();
    private BluetoothGatt _gatt;

    public FakePeripheral(String mac) {
        this.mac = mac;
    }

    public static BluetoothAdapter adapter() {
        return RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter();
    }

    /** Every Notify message of the given types, in order, kept by listeners registered here. */
    public static List<NotifyResp> record(NotifyType... types) {
        List<NotifyResp> got = Collections.synchronizedList(new ArrayList<>());
        for (NotifyType type : types) {
            Notify.getSingle().listen(new NotifyInterface() {
                @Override
                public NotifyType getType() {
                    return type;
                }

                @Override
                public void message(NotifyResp resp) {
                    got.add(resp);
                }
            });
        }
        return got;
    }

    /** Runs the main looper until the condition holds (background threads post to it). */
    public static void waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The advertisement of this peripheral: a complete local name and manufacturer data. */
    public ScanResult advertisement(String name, byte[] manufacturerData) {
        ByteArrayOutputStream adv = new ByteArrayOutputStream();
        adv.write(new byte[]{2, 1, 6}, 0, 3);
        if (name != null) {
            byte[] n = name.getBytes(StandardCharsets.UTF_8);
            adv.write(n.length + 1);
            adv.write(9);
            adv.write(n, 0, n.length);
        }
        if (manufacturerData != null) {
            adv.write(manufacturerData.length + 1);
            adv.write(0xFF);
            adv.write(manufacturerData, 0, manufacturerData.length);
        }
        BluetoothDevice device = adapter().getRemoteDevice(mac);
        return new ScanResult(device, ScanRecord.parseFromBytes(adv.toByteArray()), -50, System.nanoTime());
    }

    /** Delivers the advertisement to every running scan. */
    public void advertise(String name, byte[] manufacturerData) {
        ScanResult result = advertisement(name, manufacturerData);
        for (ScanCallback callback : new ArrayList<>(shadowOf(adapter().getBluetoothLeScanner()).getScanCallbacks())) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** Adds a characteristic (and its service); notify/indicate ones get a 0x2902 descriptor. */
    public BluetoothGattCharacteristic offer(UUID service, UUID characteristic, int properties) {
        BluetoothGattService gattService = _services.stream().filter(s -> s.getUuid().equals(service)).findFirst().orElse(null);
        if (gattService == null) {
            gattService = new BluetoothGattService(service, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            _services.add(gattService);
        }
        BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(characteristic, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
            ch.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        gattService.addCharacteristic(ch);
        return ch;
    }

    /**
     * Makes ready to accept the app's connection: the services are offered and writes recorded. Call
     * it before BleDevice.connect(), which Robolectric's gatt answers at once; where the app has
     * already connected, the link is reported again so that discovery finds the services.
     */
    public BluetoothGatt accept(BleDevice bleDevice) {
        _gatt = bleDevice.getGatt();
        ShadowBluetoothGatt shadow = shadowOf(_gatt);
        for (BluetoothGattService service : _services) {
            shadow.addDiscoverableService(service);
            for (BluetoothGattCharacteristic ch : service.getCharacteristics()) {
                shadow.allowCharacteristicNotification(ch);
            }
        }
        BluetoothGattCallback app = shadow.getGattCallback();
        shadow.setGattCallback(new Relay(app));
        if (shadow.isConnected()) shadow.notifyConnection(mac);
        return _gatt;
    }

    /** The link drops, as the device reports it. */
    public void drop() {
        shadowOf(_gatt).notifyDisconnection(mac);
    }

    /** Sends bytes from the device on a notify characteristic. */
    public void notify(UUID characteristic, byte[] value) {
        BluetoothGattCharacteristic ch = find(characteristic);
        ch.setValue(value);
        shadowOf(_gatt).getGattCallback().onCharacteristicChanged(_gatt, ch, value);
    }

    public BluetoothGattCharacteristic find(UUID characteristic) {
        for (BluetoothGattService service : _services) {
            BluetoothGattCharacteristic ch = service.getCharacteristic(characteristic);
            if (ch != null) return ch;
        }
        throw new IllegalArgumentException("not offered: " + characteristic);
    }

    /** Forwards every callback to the app and records each write the app makes first. */
    private final class Relay extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Relay(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic ch, int status) {
            byte[] bytes = shadowOf(gatt).getLatestWrittenBytes();
            written.add(bytes);
            app.onCharacteristicWrite(gatt, ch, status);
            onWrite.accept(ch, bytes);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic ch, byte[] value, int status) {
            app.onCharacteristicRead(gatt, ch, value, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic ch, byte[] value) {
            app.onCharacteristicChanged(gatt, ch, value);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            app.onMtuChanged(gatt, mtu, status);
        }
    }
}
