/*
 * Runs the welland scale platform over a fake BLE scale under Robolectric. Once the SDK reports
 * Bluetooth enabled, the scale offers one notifying weight characteristic, and raw packets pushed
 * on it must come back as countDown and result notifications with body figures for the current
 * user. A later user change plus check 32 recomputes the last reading, and readings after it
 * follow the new user. figure and step unpack the map and step of each BleNotifyData.
 */
package com.melnovel.melnovel.platforms.welland;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.pm.PackageManager;

import com.google.gson.JsonElement;
import com.melnovel.melnovel.FakePeripheral;
import com.melnovel.melnovel.Melnovel;
import com.melnovel.melnovel.core.configs.User;
import com.melnovel.melnovel.core.enums.CmdType;
import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.models.AdvertisementData;
import com.melnovel.melnovel.core.models.NotifyResp;
import com.melnovel.melnovel.protocols.ble.BleDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import cn.galvilio.icdevicemanager.ICDeviceManager;

@RunWith(RobolectricTestRunner.class)
public class PlatformWlTest {
    private static final UUID SERVICE = UUID.fromString("0000ffb0-0000-1000-8000-00805f9b34fb");
    private static final UUID WEIGHT = UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb");

    private static double figure(NotifyResp resp, String key) {
        // Each map value is a Gson JsonElement, read here as a double.
        return ((JsonElement) ((Map<?, ?>) ((NotifyResp.BleNotifyData<?, ?>) resp.data).data).get(key)).getAsDouble();
    }

    private static CmdType step(NotifyResp resp) {
        return ((NotifyResp.BleNotifyData<?, ?>) resp.data).step;
    }

    @Test
    public void weighingGivesCountDownThenResultWithBodyFatOfTheCurrentUser() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        Melnovel.getSingle().setContext(app);
        List<NotifyResp> got = FakePeripheral.record(NotifyType.deviceData);
        // Waits for the SDK to see Bluetooth as enabled before any device is set up.
        FakePeripheral.waitFor(() -> ICDeviceManager.shared().isBLEEnable(), 5000);

        FakePeripheral scale = new FakePeripheral("C8:47:8C:00:12:34");
        BluetoothGattCharacteristic weight = scale.offer(SERVICE, WEIGHT, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        // A standard user description descriptor beside the CCCD, used to check that only the CCCD
        // gets written.
        BluetoothGattDescriptor label = new BluetoothGattDescriptor(UUID.fromString("00002901-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_READ);
        weight.addDescriptor(label);
        BleDevice device = new BleDevice(scale.mac, "E263-1234", new AdvertisementData(Map.of("kCBAdvDataLocalName", "E263-1234")));
        device.connect();
        scale.accept(device);
        // the SDK discovers the scale's service and switches its notifications on
        BluetoothGattDescriptor cccd = weight.getDescriptor(FakePeripheral.CCCD);
        FakePeripheral.waitFor(() -> cccd.getValue() != null, 5000);
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, cccd.getValue());
        // only the CCCD is written; the user description beside it keeps its value
        assertNull(label.getValue());

        // default user: male, 65 years, 170 cm
        scale.notify(WEIGHT, new byte[]{0, 0x10, 0x1C});                      // 71.84 kg, unsteady
        // 52 1C is 7250 (72.50 kg) and F4 01 is 500 ohm; being stable, it yields the result step.
        scale.notify(WEIGHT, new byte[]{1, 0x52, 0x1C, (byte) 0xF4, 0x01});  // 72.50 kg, stable, 500 ohm
        FakePeripheral.waitFor(() -> got.size() == 2, 5000);
        assertEquals(CmdType.countDown, step(got.get(0)));
        assertEquals(71.84, figure(got.get(0), "weight_kg"), 1e-9);
        assertEquals(CmdType.result, step(got.get(1)));
        // The result carries the very BleDevice that connected.
        assertSame(device, ((NotifyResp.BleNotifyData<?, ?>) got.get(1).data).device);
        assertEquals(72.5, figure(got.get(1), "weight_kg"), 1e-9);
        assertEquals(500, figure(got.get(1), "imp"), 1e-9);
        // BMI 72.5 / 1.70² = 25.09, rounded to 25.1.
        assertEquals(25.1, figure(got.get(1), "bmi"), 1e-9);
        assertEquals(28.9, figure(got.get(1), "bodyFatPercent"), 1e-9);

        // a new user: check 32 "重新测算" recalculates the last reading for them, then new readings follow them
        Melnovel.getSingle().setCurrentUser(new User(1, 30, 0, 180, 80));
        // The recalculation reuses the stored 72.5 kg; only user-dependent figures change, 72.5 /
        // 1.80² = 22.38 giving 22.4.
        device.send(32, UUID.fromString("550e8400-e29b-41d4-a716-446655440000"), null);
        FakePeripheral.waitFor(() -> got.size() == 3, 5000);
        assertEquals(CmdType.result, step(got.get(2)));
        assertEquals(72.5, figure(got.get(2), "weight_kg"), 1e-9);
        assertEquals(22.4, figure(got.get(2), "bmi"), 1e-9);
        assertEquals(17.6, figure(got.get(2), "bodyFatPercent"), 1e-9);

        // 40 1F is 8000 hundredths, 80.00 kg, with zero impedance bytes; 80 / 1.80² = 24.69 gives
        // 24.7.
        scale.notify(WEIGHT, new byte[]{1, 0x40, 0x1F, 0, 0});              // 80.00 kg, stable
        FakePeripheral.waitFor(() -> got.size() == 4, 5000);
        assertEquals(80.0, figure(got.get(3), "weight_kg"), 1e-9);
        assertEquals(24.7, figure(got.get(3), "bmi"), 1e-9);
        assertEquals(20.3, figure(got.get(3), "bodyFatPercent"), 1e-9);
    }
}
