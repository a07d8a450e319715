/*
 * Tests Melnovel's start-up and scanning with Robolectric Bluetooth shadows and FakePeripheral
 * advertisements. setContext reports the adapter state after a two-second delay and again on each
 * state-change broadcast. The scan publishes matching devices to searchDevices once each, needs
 * the scan and connect permissions, and stops after the BleConfig timer. One test adds Notify
 * listeners while another thread keeps delivering messages, and another restarts a scan and turns
 * Bluetooth off mid-scan, expecting no exception.
 */
package com.melnovel.melnovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import com.melnovel.melnovel.core.configs.BleConfig;
import com.melnovel.melnovel.core.enums.BleState;
import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.models.NotifyResp;
import com.melnovel.melnovel.protocols.ble.BleDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartAndScanTest {
    @Test
    public void startReportsTheAdapterStateAfterTwoSecondsAndOnEachChange() {
        shadowOf(FakePeripheral.adapter()).setEnabled(true);
        List<NotifyResp> states = FakePeripheral.record(NotifyType.bleState);
        Melnovel.getSingle().setContext(RuntimeEnvironment.getApplication());

        // At 1.9 s nothing has been reported yet; after 200 ms more the first state, on, arrives,
        // which places the report between 1.9 and 2.1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertTrue(states.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(BleState.on, states.get(0).data);

        // The broadcast alone, with no call into the app, must make it report off.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BleState.off, states.get(1).data);

        // The scan: matching names reach searchDevices once each, the rest are dropped, and the
        // scan stops after scanTimer seconds. It needs the Bluetooth scan and connect permissions.
        Melnovel.getSingle().bleConfig = new BleConfig(3);
        // Without the permissions granted this scan registers no callback, which the next
        // assertion checks.
        Melnovel.getSingle().scan();
        assertTrue(shadowOf(FakePeripheral.adapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        List<NotifyResp> found = FakePeripheral.record(NotifyType.searchDevices);
        Melnovel.getSingle().scan();
        FakePeripheral meter = new FakePeripheral("11:22:33:44:55:01");
        meter.advertise("Y917-01", null);
        // The same advertisement twice must still list the meter once.
        meter.advertise("Y917-01", null);
        // The name here does not match, but the manufacturer data does, and that data becomes the
        // model.
        new FakePeripheral("11:22:33:44:55:02").advertise("HLW", "E5100YC-8001".getBytes(StandardCharsets.US_ASCII));
        new FakePeripheral("11:22:33:44:55:03").advertise("XYZ-9", null);
        // An advertisement with no name is dropped even though its manufacturer data has the same
        // form as the one before.
        new FakePeripheral("11:22:33:44:55:04").advertise(null, "E5100YC-8002".getBytes(StandardCharsets.US_ASCII));
        shadowOf(Looper.getMainLooper()).idle();

        List<BleDevice> list = (List<BleDevice>) found.get(found.size() - 1).data;
        // Two notifications, one for each new device, with the last one carrying the whole list.
        assertEquals(2, found.size());
        assertEquals(2, list.size());
        assertEquals("Y917-01", list.get(0).getModel());
        assertEquals("E5100YC-8001", list.get(1).getModel());

        assertEquals(1, shadowOf(FakePeripheral.adapter().getBluetoothLeScanner()).getScanCallbacks().size());
        // BleConfig(3) set the timer to 3 s, so after that much looper time the scan callback is
        // gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(shadowOf(FakePeripheral.adapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }

    @Test
    public void listenersComeAndGoWhileADeviceThreadNotifies() throws InterruptedException {
        Notify.getSingle().clear();
        // Failures on the delivering thread would not fail the test by themselves, so they are
        // collected here and asserted at the end.
        List<Throwable> failed = new java.util.concurrent.CopyOnWriteArrayList<>();
        java.util.concurrent.CountDownLatch delivering = new java.util.concurrent.CountDownLatch(1);
        java.util.concurrent.atomic.AtomicBoolean done = new java.util.concurrent.atomic.AtomicBoolean();
        Thread device = new Thread(() -> {
            try {
                while (!done.get()) {
                    Notify.getSingle().onNext(new NotifyResp(NotifyType.bleState, BleState.on));
                    delivering.countDown();
                }
            } catch (Throwable t) {
                failed.add(t);
            }
        });
        device.start();
        // Listeners are added only once delivery is under way, so that registering overlaps with
        // onNext.
        delivering.await();
        // Each record call adds a listener while the thread notifies. The loop stops early if the
        // thread has died from an exception.
        for (int i = 0; i < 3000 && device.isAlive(); i++) FakePeripheral.record(NotifyType.deviceData);
        done.set(true);
        device.join();
        // The thousands of listeners registered here would otherwise stay on the singleton for
        // later tests.
        Notify.getSingle().clear();
        assertTrue(failed.toString(), failed.isEmpty());
    }

    @Test
    public void aNewScanRestartsTheTimerAndBluetoothOffDuringAScanIsNoCrash() {
        shadowOf(FakePeripheral.adapter()).setEnabled(true);
        Melnovel.getSingle().setContext(RuntimeEnvironment.getApplication());
        Melnovel.getSingle().bleConfig = new BleConfig(3);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        Melnovel.getSingle().scan();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // At the 2-second mark the second scan restarts the timer. Two seconds later, 4 s after
        // the first scan, one callback is still registered, so the first timer no longer applies
        // and the second scan added no extra callback.
        Melnovel.getSingle().scan();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, shadowOf(FakePeripheral.adapter().getBluetoothLeScanner()).getScanCallbacks().size());

        // Bluetooth goes off (no BLE-only scanning) before the timer's stop; then stop and scan are tapped
        shadowOf(FakePeripheral.adapter()).setBleScanAlwaysAvailable(false);
        shadowOf(FakePeripheral.adapter()).setEnabled(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Melnovel.getSingle().stop();
        Melnovel.getSingle().scan();
    }
}
