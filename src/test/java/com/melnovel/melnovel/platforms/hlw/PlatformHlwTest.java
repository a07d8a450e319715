package com.melnovel.melnovel.platforms.hlw;

import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.le.ScanResult;

import com.melnovel.melnovel.FakePeripheral;
import com.melnovel.melnovel.Melnovel;
import com.melnovel.melnovel.core.enums.BleProcess;
import com.melnovel.melnovel.core.enums.CmdType;
import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.models.AdvertisementData;
import com.melnovel.melnovel.core.models.NotifyResp;
import com.melnovel.melnovel.core.models.ParmsModel;
import com.melnovel.melnovel.protocols.ble.BleDevice;
import com.telmevia.sdk.ecg.bean.MessageBean;
import com.telmevia.sdk.ecg.prefs.EcgStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

/** The HLW ECG device (check 7) as the app drives it: static and dynamic measurements. */
@RunWith(RobolectricTestRunner.class)
public class PlatformHlwTest {
    static final UUID SERVICE = UUID.fromString("01FF0100-BA5E-F4EE-5CA1-EB1E5E4B1CE1");
    static final UUID DATA = UUID.fromString("01FF0101-BA5E-F4EE-5CA1-EB1E5E4B1CE1");
    static final UUID START = UUID.fromString("550e8400-e29b-41d4-a716-446655440000");
    static final UUID RESULT = UUID.fromString("550e8401-e29b-41d4-a716-446655440000");

    FakePeripheral device;
    BleDevice bleDevice;
    List<NotifyResp> got;
    final Locale locale = Locale.getDefault();

    @Before
    public void connect() {
        Melnovel.getSingle().setContext(RuntimeEnvironment.getApplication());
        device = new FakePeripheral("C0:11:22:33:44:07");
        device.offer(SERVICE, DATA, PROPERTY_WRITE_NO_RESPONSE | PROPERTY_NOTIFY);
        device.offer(UUID.fromString("0000180F-0000-1000-8000-00805F9B34FB"),
                UUID.fromString("00002A19-0000-1000-8000-00805F9B34FB"), PROPERTY_READ | PROPERTY_NOTIFY);
        ScanResult adv = device.advertisement("HLW", "HLW-E5100YC0007".getBytes(StandardCharsets.US_ASCII));
        bleDevice = new BleDevice(adv.getDevice(), new AdvertisementData(adv));
        List<NotifyResp> links = FakePeripheral.record(NotifyType.deviceLink);
        got = FakePeripheral.record(NotifyType.deviceData);
        device.accept(bleDevice);
        bleDevice.connect();
        FakePeripheral.waitFor(() -> links.stream().anyMatch(r -> ((NotifyResp.BleLink) r.data).process == BleProcess.rwIsOk), 5000);
        // the device reports its scale (100) and version
        device.notify(DATA, new MessageBean((byte) 0x23, 0, new byte[]{0, 0, 100, 0, 1, 2, 3, 4}, (byte) 0).toBytes());
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void staticMeasurement() {
        // a default locale with a decimal comma leaves the samples comma-separated
        Locale.setDefault(Locale.GERMANY);
        send(START, 15);
        ByteBuffer start = lastWrite();
        assertEquals(0x21, start.get(1));
        assertEquals(15, start.getInt(2));
        assertEquals(0x00, start.get(8));

        // 15 s at 75 bpm: 30 live packets, then the first one past the length ends it; the first
        // two come in three notifications, the middle one holding the end of 0 and the start of 1
        byte[] p0 = packet(0), p1 = packet(1);
        device.notify(DATA, Arrays.copyOf(p0, 200));
        device.notify(DATA, ByteBuffer.allocate(p0.length - 100).put(p0, 200, p0.length - 200).put(p1, 0, 100).array());
        device.notify(DATA, Arrays.copyOfRange(p1, 100, p1.length));
        FakePeripheral.waitFor(() -> of(CmdType.message).size() == 2, 3000);
        for (int seq = 2; seq <= 30; seq++) {
            live(seq);
        }
        FakePeripheral.waitFor(() -> !of(CmdType.result).isEmpty(), 10000);
        // the measurement's temp file is closed once it is done
        String temp = "temp1/" + EcgStore.getStaticTktm();
        FakePeripheral.waitFor(() -> !isOpen(temp), 3000);
        List<Map<String, Object>> messages = of(CmdType.message);
        assertEquals(30, messages.size());
        assertEquals("0", messages.get(20).get("heartRate"));
        assertEquals("75", messages.get(29).get("heartRate"));
        assertEquals("14", messages.get(29).get("seq"));
        assertEquals(27, of(CmdType.countDown).size());
        assertEquals(125, ((String) of(CmdType.countDown).get(0).get("ecgData")).split(",").length);
        Map<String, Object> result = of(CmdType.result).get(0);
        assertEquals("15", result.get("length"));
        assertEquals("75", result.get("heartRate"));
        File ecg = new File((String) result.get("filePath"));
        assertTrue(ecg.getName().endsWith(".ecg"));
        assertEquals(20 + 15 * (21 + 250 + 250), ecg.length());

        // a stop writes the stop command and cancels the measurement: nothing more is published
        got.clear();
        send(START, 15);
        live(0);
        FakePeripheral.waitFor(() -> of(CmdType.message).size() == 1, 3000);
        send(RESULT, 15);
        assertEquals(0x63, lastWrite().get(8));
        for (int seq = 1; seq <= 20; seq++) {
            device.notify(DATA, packet(seq));
        }
        sleep(1500);
        ShadowLooper.idleMainLooper();
        assertEquals(1, got.size());

        // a dynamic start after the stop: its live packets end no static measurement
        send(START, 7200);
        for (int seq = 21; seq <= 31; seq++) {
            device.notify(DATA, packet(seq));
        }
        sleep(1500);
        ShadowLooper.idleMainLooper();
        assertTrue(of(CmdType.result).isEmpty());
        // the device goes idle again
        device.notify(DATA, new MessageBean((byte) 0x22, 32, null, (byte) 0).toBytes());
        FakePeripheral.waitFor(() -> DecodeHlw.getInstance().state == 0, 3000);
    }

    @Test
    public void dynamicMeasurementDownloadsHistory() throws Exception {
        send(START, 3600);
        ByteBuffer start = lastWrite();
        assertEquals(0x21, start.get(1));
        assertEquals(0x02, start.get(8));

        // the device holds 2 non-ECG chunks and 3 ECG segments; asked for them (0x21, type 4) it sends
        // them, each part ended by a retransmit trigger
        byte[][] noEcg = {fill(150, 1), fill(40, 2)};
        byte[][] ecg = {fill(200, 3), fill(200, 4), fill(200, 5)};
        device.onWrite = (ch, bytes) -> {
            if (bytes[1] == 0x21 && bytes[8] == 0x04) {
                for (int i = 0; i < noEcg.length; i++) device.notify(DATA, new MessageBean((byte) 0x26, i, noEcg[i], (byte) 0).toBytes());
                device.notify(DATA, new MessageBean((byte) 0x24, 0, null, (byte) 0).toBytes());
                for (int i = 0; i < ecg.length; i++) device.notify(DATA, new MessageBean((byte) 0x26, i, ecg[i], (byte) 1).toBytes());
                device.notify(DATA, new MessageBean((byte) 0x24, 0, null, (byte) 1).toBytes());
            }
        };
        send(RESULT, 3600);
        sleep(300);
        // a retransmit trigger for ECG segments before any history is known is not answered
        device.notify(DATA, new MessageBean((byte) 0x24, 0, null, (byte) 1).toBytes());
        // the device announces its history: 2 non-ECG chunks, 3 ECG segments
        device.notify(DATA, new MessageBean((byte) 0x21, (2 << 16) | 3, null, (byte) 100).toBytes());
        FakePeripheral.waitFor(() -> !of(CmdType.result).isEmpty(), 10000);

        File z = new File((String) of(CmdType.result).get(0).get("filePath"));
        assertTrue(z.getName().endsWith(".z"));
        ByteBuffer expected = ByteBuffer.allocate(150 + 40 + 600);
        for (byte[] part : noEcg) expected.put(part);
        for (byte[] part : ecg) expected.put(part);
        assertEquals(ByteBuffer.wrap(expected.array()), ByteBuffer.wrap(java.nio.file.Files.readAllBytes(z.toPath())));
        // the transfer's progress goes out in percent
        List<Map<String, Object>> progress = of(CmdType.callData);
        assertEquals("100", progress.get(progress.size() - 1).get("progress"));
    }

    void send(UUID cmd, int time) {
        ParmsModel parms = new ParmsModel();
        parms.time = time;
        bleDevice.send(7, cmd, parms);
    }

    ByteBuffer lastWrite() {
        return ByteBuffer.wrap(device.written.get(device.written.size() - 1)).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** Sends a live packet and waits until the app has published it (and filtered its samples). */
    void live(int seq) {
        int messages = of(CmdType.message).size(), waves = of(CmdType.countDown).size();
        device.notify(DATA, packet(seq));
        if (seq < 30) {
            FakePeripheral.waitFor(() -> of(CmdType.message).size() > messages
                    && (seq < 3 || of(CmdType.countDown).size() > waves), 3000);
        }
    }

    /** A live packet (0x22, measuring): battery, lead-off, rr, moving, temperature, steps, 125 samples of 75 bpm. */
    static byte[] packet(int seq) {
        ByteBuffer param = ByteBuffer.allocate(261).order(ByteOrder.LITTLE_ENDIAN);
        param.put((byte) 90).put((byte) 0).put((byte) 0).putShort((short) 0).putShort((short) 365).putInt(12);
        for (int i = seq * 125; i < seq * 125 + 125; i++) {
            int k = i % 200;
            param.putShort((short) (200 * Math.sin(i / 150.0) + (k < 5 ? k * 200 : k < 10 ? (10 - k) * 200 : 0)));
        }
        return new MessageBean((byte) 0x22, seq, param.array(), (byte) 1).toBytes();
    }

    List<Map<String, Object>> of(CmdType step) {
        return new ArrayList<>(got).stream().map(r -> (NotifyResp.BleNotifyData) r.data).filter(d -> d.step == step)
                .map(d -> (Map<String, Object>) d.data).collect(Collectors.toList());
    }

    static byte[] fill(int n, int v) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) b[i] = (byte) (v * 31 + i);
        return b;
    }

    /** Whether this process holds a file open whose path ends with name. */
    static boolean isOpen(String name) {
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                if (Files.readSymbolicLink(fd.toPath()).toString().endsWith(name)) return true;
            } catch (IOException e) {
                // closed meanwhile
            }
        }
        return false;
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
