/*
 * Drives the lanrovio watch platform over a fake BLE peripheral under Robolectric, checking the
 * exact bytes written to the command characteristic and the notifications the platform raises in
 * reply. connect builds the fake watch with command, bulk-in and bulk-out characteristics, records
 * deviceData and testHistory notifications into got, and waits until the app has subscribed to
 * bulk-out. send and answer then alternate: send issues a check command and waits for a running
 * total of captured frames, and answer pushes a watch reply and waits for a running total of
 * notifications. Both frames and got grow across a whole test, so every index is cumulative.
 */
package com.melnovel.melnovel.platforms.lanrovio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.lanrovio.ycbtsdk.support.core.Formatter;
import com.melnovel.melnovel.FakePeripheral;
import com.melnovel.melnovel.Melnovel;
import com.melnovel.melnovel.core.enums.CmdType;
import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.models.AdvertisementData;
import com.melnovel.melnovel.core.models.NotifyResp;
import com.melnovel.melnovel.core.models.ParmsModel;
import com.melnovel.melnovel.protocols.ble.BleDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class PlatformYcTest {
    static final UUID SERVICE = UUID.fromString("be940000-7333-be46-b7ae-689e71722bd5");
    static final UUID CMD = UUID.fromString("be940001-7333-be46-b7ae-689e71722bd5");
    static final UUID BULK_IN = UUID.fromString("be940002-7333-be46-b7ae-689e71722bd5");
    /**
     * Bulk-out indicates to the app; connect waits for its CCCD, and the temperature frames are
     * pushed on it.
     */
    static final UUID BULK_OUT = UUID.fromString("be940003-7333-be46-b7ae-689e71722bd5");

    /** What the app wrote to the command characteristic. */
    final List<byte[]> frames = Collections.synchronizedList(new ArrayList<>());
    /**
     * Notifications recorded since connect, in arrival order; answer reads it by a 1-based running
     * total.
     */
    List<NotifyResp> got;
    FakePeripheral watch;
    BleDevice device;

    void connect(String mac) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        Melnovel.getSingle().setContext(app);
        // Recording starts before the device connects, so notifications raised during connection
        // are captured too.
        got = FakePeripheral.record(NotifyType.deviceData, NotifyType.testHistory);
        watch = new FakePeripheral(mac);
        watch.offer(SERVICE, CMD, BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_INDICATE);
        watch.offer(SERVICE, BULK_IN, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
        BluetoothGattCharacteristic out = watch.offer(SERVICE, BULK_OUT, BluetoothGattCharacteristic.PROPERTY_INDICATE);
        // The write callback fills frames while the test thread polls its size, which is why
        // frames is a synchronized list.
        watch.onWrite = (ch, bytes) -> {
            if (ch.getUuid().equals(CMD)) frames.add(bytes);
        };
        device = new BleDevice(mac, "M5-0001", new AdvertisementData(Map.of("kCBAdvDataLocalName", "M5-0001")));
        device.connect();
        watch.accept(device);
        // Returns once the app has written the bulk-out CCCD, waiting up to 5 s, so each test
        // starts with subscriptions in place.
        FakePeripheral.waitFor(() -> out.getDescriptor(FakePeripheral.CCCD).getValue() != null, 5000);
    }

    /**
     * Payload ints are narrowed to bytes, so 0xFB goes out as the byte 0xFB; the Formatter adds
     * type, length and CRC, as traced at the 0x0112 frame below.
     */
    static byte[] frame(int type, int... payload) {
        byte[] p = new byte[payload.length];
        for (int i = 0; i < p.length; i++) p[i] = (byte) payload[i];
        return new Formatter().formatData(type, p);
    }

    /**
     * The command number fills the two hex digits after 550e84: cmd(0x12) gives
     * 550e8412-e29b-41d4-a716-446655440000.
     */
    static UUID cmd(int n) {
        return UUID.fromString(String.format("550e84%02x-e29b-41d4-a716-446655440000", n));
    }

    /**
     * framesAfter is the total number of captured frames to wait for, not an increment.
     */
    void send(int check, int cmd, ParmsModel parms, int framesAfter) {
        device.send(check, cmd(cmd), parms);
        FakePeripheral.waitFor(() -> frames.size() == framesAfter, 5000);
    }

    /** The watch answers on the command characteristic; waits for the n-th notification. */
    NotifyResp answer(byte[] frame, int n) {
        watch.notify(CMD, frame);
        FakePeripheral.waitFor(() -> got.size() >= n, 5000);
        return got.get(n - 1);
    }

    /**
     * The cast assumes a BleNotifyData payload; history notifications carry BleHistoryData and are
     * read directly instead.
     */
    static CmdType step(NotifyResp resp) {
        return ((NotifyResp.BleNotifyData<?, ?>) resp.data).step;
    }

    static Map<?, ?> data(NotifyResp resp) {
        return (Map<?, ?>) ((NotifyResp.BleNotifyData<?, ?>) resp.data).data;
    }

    @Test
    public void settingsAreAckedOrRefusedAndAnUnansweredCommandTimesOut() {
        connect("C8:47:8C:00:05:01");
        // discovery gives each writable characteristic its own write type
        assertEquals(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, watch.find(CMD).getWriteType());
        assertEquals(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, watch.find(BULK_IN).getWriteType());
        ParmsModel parms = new ParmsModel();
        parms.langType = 1;
        // 语言设置: type 0x0112, length 7, payload [1], CRC-16/CCITT-FALSE little-endian
        send(240, 2, parms, 1);
        // Traced: type 0x0112 as 01 12, length 07 00 counting all seven bytes (2 type, 2 length, 1
        // payload, 2 CRC), payload 01, then the two CRC bytes.
        assertArrayEquals(new byte[]{0x01, 0x12, 0x07, 0x00, 0x01, 0x23, (byte) 0xD8}, frames.get(0));
        // A zero status byte in the reply is an acknowledgement, surfaced as a message step.
        NotifyResp ack = answer(frame(0x0112, 0), 1);
        assertEquals(NotifyType.deviceData, ack.notifyType);
        assertEquals(CmdType.message, step(ack));

        // 设置用户信息 sends age, sex, height, weight of the current (default) user; the watch refuses it
        send(240, 0x0a, parms, 2);
        assertArrayEquals(frame(0x0103, 65, 0, 170, 70), frames.get(1));
        // Status 0xFB comes back as an error whose code is the decimal string 251.
        NotifyResp refused = answer(frame(0x0103, 0xFB), 2);
        assertEquals(CmdType.error, step(refused));
        assertEquals("251", data(refused).get("code"));

        // 寻找手表 is never answered: sent again twice at 3 s, then -1; the queued 屏幕亮度 goes next
        send(240, 6, parms, 3);
        // The brightness command is queued behind the unanswered find command rather than written
        // at once.
        device.send(240, cmd(0x12), parms);
        // Three 3 s steps of the main looper: two resends of the find frame, then the timeout that
        // fails it and frees the queue.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
        // Six frames are one language, one user info, three find and one brightness; three
        // notifications are the ack, the refusal and the timeout.
        FakePeripheral.waitFor(() -> frames.size() == 6 && got.size() == 3, 5000);
        assertArrayEquals(frame(0x0300, 1, 10, 10), frames.get(3));
        assertArrayEquals(frame(0x0300, 1, 10, 10), frames.get(4));
        assertEquals(CmdType.error, step(got.get(2)));
        assertEquals("224", data(got.get(2)).get("code"));
        assertArrayEquals(frame(0x0114, 3), frames.get(5));

        // the link drops in the middle of the 屏幕亮度 reply; after the app reconnects replies are read again
        // (the app reconnects itself: Robolectric answers a reconnect at once, inside the drop's callback)
        watch.notify(CMD, Arrays.copyOfRange(frame(0x0114, 0), 0, 3));
        boolean reconnect = Melnovel.getSingle().bleConfig.reconnect;
        // Automatic reconnect is off only for the drop and restored before the manual connect
        // below.
        Melnovel.getSingle().bleConfig.reconnect = false;
        watch.drop();
        Melnovel.getSingle().bleConfig.reconnect = reconnect;
        device.connect();
        // The seventh frame overall; its full ack must parse as the fourth notification, which
        // holds only if the three stale bytes did not prefix it.
        send(240, 2, parms, 7);
        assertEquals(CmdType.message, step(answer(frame(0x0112, 0), 4)));
    }

    @Test
    public void historySportTemperatureAndEcgReachNotify() {
        connect("C8:47:8C:00:05:02");
        ParmsModel parms = new ParmsModel();
        // 同步数据 of data type 2 (0x0506): two records of a 4-byte time since 2000 and 4 values
        parms.dataType = 2;
        send(243, 0, parms, 1);
        assertArrayEquals(frame(0x0506), frames.get(0));
        // After the two leading bytes come two records: time bytes 1,0,0,0 with values 72,1,2,3,
        // then 61,0,0,0 with 75,4,5,6.
        NotifyResp history = answer(frame(0x0506, 0, 8, 1, 0, 0, 0, 72, 1, 2, 3, 61, 0, 0, 0, 75, 4, 5, 6), 1);
        assertEquals(NotifyType.testHistory, history.notifyType);
        List<?> records = ((NotifyResp.BleHistoryData<?>) history.data).data;
        assertEquals(2, records.size());
        // Time 1 read little-endian plus the 946684800 s offset for 2000 gives 946684801.
        assertEquals(946684801L, ((Map<?, ?>) records.get(0)).get("time"));
        assertEquals(Arrays.asList(75, 4, 5, 6), ((Map<?, ?>) records.get(1)).get("values"));

        // 获取运动类型 answers locally
        device.send(244, cmd(0), parms);
        FakePeripheral.waitFor(() -> got.size() == 2, 5000);
        assertEquals(CmdType.result, step(got.get(1)));
        assertEquals(StaticYc._sportTypes, ((NotifyResp.BleNotifyData<?, ?>) got.get(1).data).data);

        // 运动实时数据 on, then live sport data
        parms.sportRealOpen = true;
        send(244, 3, parms, 2);
        assertArrayEquals(frame(0x0309, 1, 0, 2), frames.get(1));
        assertEquals(CmdType.message, step(answer(frame(0x0309, 0), 3)));
        // Step bytes D2 04 read little-endian are 0x04D2 = 1234.
        NotifyResp sport = answer(frame(0x0600, 0xD2, 0x04, 100, 0, 50, 0), 4);
        assertEquals(CmdType.countDown, step(sport));
        assertEquals(1234, data(sport).get("sportStep"));

        // temperature: a frame with a bad CRC is dropped, a frame split over two notifications is joined
        byte[] bad = frame(0x060A, 37, 0);
        // Flipping the low bit of the last CRC byte makes the frame fail its check, so it adds no
        // notification.
        bad[bad.length - 1] ^= 1;
        watch.notify(BULK_OUT, bad);
        byte[] temp = frame(0x060A, 36, 5);
        // Split after three bytes; the halves must be joined into one reading.
        watch.notify(BULK_OUT, Arrays.copyOfRange(temp, 0, 3));
        watch.notify(BULK_OUT, Arrays.copyOfRange(temp, 3, temp.length));
        FakePeripheral.waitFor(() -> got.size() == 5, 5000);
        NotifyResp t = got.get(4);
        assertEquals(CmdType.countDown, step(t));
        // Integer part 36 and tenths 5 give the string 36.5.
        assertEquals("36.5", data(t).get("temp"));

        // ECG: start, then samples with an R peak every 200 samples (0.8 s at 250 Hz), each after a
        // P wave 30 samples before it
        send(242, 0, parms, 3);
        assertArrayEquals(frame(0x0302), frames.get(2));
        assertEquals(CmdType.message, step(answer(frame(0x0302, 0), 6)));
        // 900 payload bytes are read as 450 two-byte samples, matching the 450 fields asserted
        // below.
        int[] samples = new int[900];
        // i takes 40, 240 and 440: R peaks at those samples and P waves at 10, 210 and 410, each
        // set in the first byte of its sample.
        for (int i = 40; i < 450; i += 200) {
            samples[2 * (i - 30)] = 15;
            samples[2 * i] = 100;
        }
        // a default locale with a decimal comma leaves the samples comma-separated
        Locale locale = Locale.getDefault();
        // Germany formats decimals with a comma, so the split yields exactly 450 fields only if
        // every sample is written with a dot.
        Locale.setDefault(Locale.GERMANY);
        NotifyResp ecg;
        try {
            ecg = answer(frame(0x0605, samples), 7);
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals(CmdType.countDown, step(ecg));
        assertTrue(((String) data(ecg).get("ecgData")).startsWith("0.00,"));
        assertEquals(450, ((String) data(ecg).get("ecgData")).split(",").length);
        FakePeripheral.waitFor(() -> got.size() == 11, 5000);
        List<Object> derived = new ArrayList<>();
        for (NotifyResp resp : got.subList(7, 11)) {
            derived.addAll(data(resp).values());
        }
        // Two intervals of 200 samples at 250 Hz are 800 ms each, and 60000 / 800 = 75 per minute.
        assertEquals(Arrays.asList(800f, 75, 800f, 75), derived);
    }
}
