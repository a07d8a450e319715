/*
 * Tests a meter on the TMD platform end to end against a FakePeripheral standing in for the
 * hardware. Before each test the app scans, picks up the advertised meter, connects, and waits
 * until reads and writes are ready. The tests then check four things: the link notifications,
 * saving devices to JSON and restoring them, the signed frames written to the meter, and how
 * frames notified on FFF4 decode into Notify maps. Notify, Devices and Melnovel are singletons
 * shared across tests, so setup resets them first. Written frames are read back from
 * meter.written, and results come from lists filled by FakePeripheral.record listeners.
 */
package com.melnovel.melnovel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnovel.melnovel.core.configs.BleConfig;
import com.melnovel.melnovel.core.enums.BleProcess;
import com.melnovel.melnovel.core.enums.CmdType;
import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.models.Check;
import com.melnovel.melnovel.core.models.NotifyResp;
import com.melnovel.melnovel.core.models.ParmsModel;
import com.melnovel.melnovel.core.tools.Products;
import com.melnovel.melnovel.platforms.tmd.CheckSignTMD;
import com.melnovel.melnovel.platforms.tmd.PlatformTmd;
import com.melnovel.melnovel.protocols.ble.BleDevice;
import com.melnovel.melnovel.protocols.ble.Devices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ConnectAndTmdTest {
    /**
     * FFF0 is the meter's service; the app writes commands to FFF1 and the meter answers through
     * notifications on FFF4.
     */
    static final UUID FFF0 = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    static final UUID FFF1 = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    static final UUID FFF4 = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");

    private FakePeripheral meter;
    private BleDevice device;
    private List<NotifyResp> links;

    @Before
    public void connectAMeter() {
        // The singletons outlive each test, so listeners and devices left by an earlier test are
        // cleared before new ones are registered.
        Notify.getSingle().clear();
        Devices.getSingle().initDevices(new ArrayList<>());
        // The 10 is the scan timer in seconds, long enough that the scan is still running when the
        // advertisement arrives.
        Melnovel.getSingle().bleConfig = new BleConfig(10);
        Melnovel.getSingle().setContext(RuntimeEnvironment.getApplication());
        // Without these permissions scan() registers no scan callback, so the advertisement would
        // reach nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        meter = new FakePeripheral("11:22:33:44:55:10");
        meter.offer(FFF0, FFF1, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
        meter.offer(FFF0, FFF4, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        // Listeners are registered before scan() and connect() so that no notification sent during
        // setup is missed.
        List<NotifyResp> found = FakePeripheral.record(NotifyType.searchDevices);
        links = FakePeripheral.record(NotifyType.deviceLink);
        Melnovel.getSingle().scan();
        meter.advertise("Y917-10", null);
        // Scan results and link changes are posted to the main looper, so it must run before found
        // holds the device list.
        shadowOf(Looper.getMainLooper()).idle();
        device = ((List<BleDevice>) found.get(0).data).get(0);
        meter.accept(device);
        device.connect();
        // Both conditions are needed: the device has to reach rwIsOk, and the listeners have to
        // have received the linked and rwIsOk notifications that the first test reads as links 0
        // and 1.
        FakePeripheral.waitFor(() -> device.getBleProcess() == BleProcess.rwIsOk && links.size() >= 2, 5000);
    }

    /**
     * Records notifications of one type while the meter sends the frames. For deviceData it
     * returns each notification's map; for history it returns the first record of each
     * notification's list.
     */
    private List<Map<String, Object>> deliver(NotifyType type, byte[]... frames) {
        List<NotifyResp> got = FakePeripheral.record(type);
        for (byte[] frame : frames) meter.notify(FFF4, frame);
        shadowOf(Looper.getMainLooper()).idle();
        return got.stream().map(r -> type == NotifyType.deviceData
                ? (Map<String, Object>) ((NotifyResp.BleNotifyData) r.data).data
                : (Map<String, Object>) ((NotifyResp.BleHistoryData) r.data).data.get(0)).collect(Collectors.toList());
    }

    /**
     * Takes ints so bytes such as 0xAA need no casts, then lets CheckSignTMD append its signature,
     * exactly as the app signs its own writes.
     */
    private static byte[] signed(int... bytes) {
        byte[] raw = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) raw[i] = (byte) bytes[i];
        return new CheckSignTMD().sign(raw);
    }

    @Test
    public void connectingMovesTheDeviceToBindsAndTheLinkFollowsTheDevice() {
        assertEquals(BleProcess.linked, ((NotifyResp.BleLink) links.get(0).data).process);
        assertEquals(BleProcess.rwIsOk, ((NotifyResp.BleLink) links.get(1).data).process);
        assertEquals(device, Devices.getSingle().getDeviceWithMac(meter.mac));

        int before = links.size();
        // After the drop the link reports unlink and then linked again, so the device reconnects
        // by itself. Only the first two new entries are checked.
        meter.drop();
        shadowOf(Looper.getMainLooper()).idle();
        List<BleProcess> after = links.subList(before, links.size()).stream().map(l -> ((NotifyResp.BleLink) l.data).process).collect(Collectors.toList());
        assertEquals(List.of(BleProcess.unlink, BleProcess.linked), after.subList(0, 2));

        // Devices: to JSON and back, then initDevices connects the restored ones; allAction(false)
        // disconnects them; delWithMac drops one whatever the case of the MAC.
        Melnovel.getSingle().bleConfig = new BleConfig(10, Melnovel.getSingle().bleConfig.pattern, false);
        Gson gson = new Gson();
        String json = gson.toJson(List.of(device));
        // The restored device has to keep its model, its MAC and its manufacturer data, because
        // initDevices reconnects from those fields alone.
        List<BleDevice> restored = gson.fromJson(json, new TypeToken<List<BleDevice>>() {}.getType());
        assertEquals("Y917-10", restored.get(0).getModel());
        assertEquals(meter.mac, restored.get(0).getMac());
        assertArrayEquals(device.advertisementData.getkCBAdvDataManufacturerData(), restored.get(0).advertisementData.getkCBAdvDataManufacturerData());
        Devices.getSingle().initDevices(new ArrayList<>(restored));
        assertEquals(BleProcess.linked, restored.get(0).getBleProcess());
        Devices.getSingle().allAction(false);
        assertEquals(BleProcess.unlink, restored.get(0).getBleProcess());
        // The MAC is passed in lower case, so the lookup has to ignore case for the device to be
        // removed.
        Devices.getSingle().delWithMac(meter.mac.toLowerCase());
        assertNull(Devices.getSingle().getDeviceWithMac(meter.mac));
    }

    @Test
    public void commandsAreWrittenSigned() {
        assertEquals(List.of("心电"), Products.supportChecks(new BleDevice("11:22:33:44:55:11", "HLW-1", adv("HLW-1"))).stream().map(c -> c.name).collect(Collectors.toList()));
        assertEquals(List.of("体脂"), Products.supportChecks(new BleDevice("11:22:33:44:55:12", "E263-1", adv("E263-1"))).stream().map(c -> c.name).collect(Collectors.toList()));
        BleDevice scale = new BleDevice("11:22:33:44:55:13", "MY_SCALE", adv("MY_SCALE"));
        assertEquals(List.of("体脂"), Products.supportChecks(scale).stream().map(c -> c.name).collect(Collectors.toList()));
        assertEquals(com.melnovel.melnovel.platforms.welland.PlatformWl.getSingle(), scale.getPlatform());
        // The meter's Y917 model supports 17 checks. The next lines use the second check and its
        // second command.
        assertEquals(17, Products.supportChecks(device).size());

        Check glucose = Products.supportChecks(device).get(1);
        device.send(glucose.handwareCode, glucose.getCmds().get(1).id, new ParmsModel());
        byte[] timing = meter.written.get(meter.written.size() - 1);
        // Byte 3 of the written frame is the command, 36 (0x24). Byte 5 carries the current year
        // in two digits, for example 26 in 2026.
        assertEquals(36, timing[3]);
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) % 100, timing[5]);
        assertTrue(new CheckSignTMD().check(timing));

        PlatformTmd.getSingle().reqBattry(device);
        assertArrayEquals(signed(0xAA, 0x55, 0x04, 0x20, 0x00, 0x00, 0x20), meter.written.get(meter.written.size() - 1));
        // Both assertions compare against the same written frame, so for this battery request the
        // signature is the two trailing bytes 0x00 0x40.
        assertArrayEquals(new byte[]{(byte) 0xAA, 0x55, 0x04, 0x20, 0x00, 0x00, 0x20, 0x00, 0x40}, meter.written.get(meter.written.size() - 1));

        byte[] corrupted = signed(0xAA, 0x55, 0x05, 0x24, 0x01, 0x00);
        // Byte 4 is changed after signing, so check has to recompute the signature and reject the
        // frame.
        corrupted[4] = 0x02;
        assertFalse(new CheckSignTMD().check(corrupted));
    }

    @Test
    public void aPrefixAtTheEndOfSplitDataStartsAnEmptySegment() {
        // The data ends with the prefix, so the split returns three segments, the last of which is
        // only the two prefix bytes.
        List<byte[]> segments = com.melnovel.melnovel.core.tools.ByteTool.splitWithPrefix(new byte[]{(byte) 0xAA, 0x55, 0x01, (byte) 0xAA, 0x55}, new byte[]{(byte) 0xAA, 0x55});
        assertEquals(3, segments.size());
        assertArrayEquals(new byte[]{(byte) 0xAA, 0x55}, segments.get(2));
    }

    @Test
    public void historyIsAskedForByItsWholeIndex() {
        ParmsModel parms = new ParmsModel();
        parms.historyIndex = 0x0102;
        device.send(1, UUID.fromString("550e8403-e29b-41d4-a716-446655440000"), parms);
        // historyIndex 0x0102 is written as its two bytes 0x01 0x02 at the end of the frame, high
        // byte first, so the index is never cut to one byte.
        assertArrayEquals(signed(0xAA, 0x55, 0x09, 0x22, 0x01, 0x01, 0x01, 0x03, 0x01, 0x02), meter.written.get(meter.written.size() - 1));
    }

    @Test
    public void aFailedConnectionWith257IsRetriedOnAFreshClient() {
        android.bluetooth.BluetoothGatt failed = device.getGatt();
        // Reporting status 257 with STATE_DISCONNECTED has to make the device open a new gatt
        // client rather than reuse the failed one.
        shadowOf(failed).getGattCallback().onConnectionStateChange(failed, 257, android.bluetooth.BluetoothProfile.STATE_DISCONNECTED);
        assertTrue(failed != device.getGatt());
    }

    private static com.melnovel.melnovel.core.models.AdvertisementData adv(String name) {
        return new com.melnovel.melnovel.core.models.AdvertisementData(Map.of("kCBAdvDataLocalName", name));
    }

    @Test
    public void meterFramesDecodeToTheirNotifications() {
        // Six frames but five notifications: the assertions on indexes 3 and 4 show that the bare
        // 0x88 0x0F frame publishes nothing.
        List<Map<String, Object>> data = deliver(NotifyType.deviceData,
                signed(0xAA, 0x55, 0x0A, 0x88, 0x0F, 0x78, 0x00, 0x50, 0x48, 0x00),
                signed(0xAA, 0x55, 0x0C, 0x88, 0x01, 0x39, 0x30, 0x84, 0x03, 0xFA, 0x00, 0x00, 0x10),
                signed(0xAA, 0x55, 0x1E, 0x88, 0x04, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                        0x00, 0x7D, 0x00, 0x96, 0x01, 0xE0, 0x01, 0x80, 0x01, 0x22),
                signed(0xAA, 0x55, 0x08, 0x8B, 0x01, 0x00, 0x00, 0x02, 0x10),
                signed(0xAA, 0x55, 0x05, 0x88, 0x0F),
                signed(0xAA, 0x55, 0x06, 0x20, 0x00, 0x5A));
        assertEquals(5, data.size());
        // The blood pressure payload 0x78 0x50 0x48 reads as 120, 80 and 72.
        assertEquals("120", data.get(0).get("systolic"));
        assertEquals("80", data.get(0).get("diastolic"));
        assertEquals("72", data.get(0).get("pulse"));
        assertEquals("50.0", data.get(1).get("value"));
        assertEquals("血糖", data.get(1).get("stripName"));
        assertEquals("1.25", String.valueOf(data.get(2).get("hdl")));
        assertEquals("4.8", String.valueOf(data.get(2).get("tc")));
        assertEquals("2", data.get(3).get("code"));
        // The battery frame's payload 0x5A is 90.
        assertEquals("90", data.get(4).get("battery"));

        List<Map<String, Object>> history = deliver(NotifyType.testHistory,
                signed(0xAA, 0x55, 0x11, 0x22, 0x0F, 0x01, 0x02, 0x00, 0x00, 0x05, 0x06, 0x07, 0x08, 0x09, 0x82, 0x00, 0x55, 0x40, 0x00));
        assertEquals("用户 1", history.get(0).get("machine_user"));
        // 0x82 in the history record is 130, the systolic value of the stored reading.
        assertEquals("130", ((Map<String, Object>) history.get(0).get("check_data")).get("systolic"));
        Calendar recorded = Calendar.getInstance();
        // history_timestrmp is in seconds, hence the multiplication before it goes into the
        // Calendar. The record's 0x05 0x06 come out as May 6.
        recorded.setTimeInMillis((Long) history.get(0).get("history_timestrmp") * 1000);
        assertEquals(Calendar.MAY, recorded.get(Calendar.MONTH));
        assertEquals(6, recorded.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void historyOverviewAndChTemperatureReadTheirPayload() {
        List<Map<String, Object>> data = deliver(NotifyType.deviceData,
                // two users: 1 synced and 2 unsynced records, then 3 and 4
                signed(0xAA, 0x55, 0x0D, 0x21, 0x00, 0x02, 0x01, 0x00, 0x02, 0x00, 0x03, 0x00, 0x04, 0x00),
                // a C-reactive protein meter's temperature, 0x0123
                signed(0xAA, 0x55, 0x06, 0x8A, 0x09, 0x23, 0x01));
        // Each count is two bytes, low byte first, so 0x01 0x00 gives 1. The users are named by
        // their position from 0.
        assertEquals("[{\"name\":\"用户 0\",\"synced\":1,\"unSync\":2},{\"name\":\"用户 1\",\"synced\":3,\"unSync\":4}]",
                new Gson().toJson(data.get(0).get("historyOV")));
        // The temperature bytes 0x23 0x01 are read low byte first as 0x0123, which is 291.
        assertEquals("291", data.get(1).get("temp"));
    }
}
