/*
 * Exercises the pelmetix analyser platform and its cs2300 SDK against a device file named by the
 * cs2300.device system property, whose key=value lines give the id and battery level the SDK
 * reports. The first test runs a check through PlatformPelmetix, reads the battery level with and
 * without the file, and filters Wi-Fi scan results. The second calls the SDK directly to show that
 * dispose waits for a check already submitted.
 */
package com.melnovel.melnovel.platforms.pelmetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import cn.pelmetix.cs2300library.WBCCheckCallBack;
import cn.pelmetix.cs2300library.cs2300SDK;
import cn.pelmetix.cs2300library.model.errMsg;
import cn.pelmetix.cs2300library.model.exportSample;

import com.melnovel.melnovel.FakePeripheral;
import com.melnovel.melnovel.Melnovel;
import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.models.NotifyResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class PlatformPelmetixTest {
    @Test
    public void analyserAnswersFromItsDeviceAndTheExpiryCheckHolds() throws Exception {
        File device = File.createTempFile("cs2300", ".dev");
        Files.writeString(device.toPath(), "id=PMX-CS2300-0001\nsoc=87\n");
        // The SDK reads this path, so the battery and reset results below depend on the temp file
        // existing.
        System.setProperty("cs2300.device", device.getPath());
        Application app = RuntimeEnvironment.getApplication();
        Melnovel.getSingle().setContext(app);
        List<NotifyResp> got = FakePeripheral.record(NotifyType.deviceData);
        PlatformPelmetix pelmetix = PlatformPelmetix.getInstance();

        pelmetix.startCheck();
        // Polls up to 500 × 10 ms, idling the main looper so posted notifications reach got.
        for (int i = 0; i < 500 && got.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, got.size());
        assertFalse(got.get(0).success);
        // The check fails with an errMsg carrying 311, and the analyser reports FREE afterwards.
        assertEquals(311, ((errMsg) ((NotifyResp.BleNotifyData) got.get(0).data).data).getCode());
        assertEquals("FREE", pelmetix.queryState());

        assertEquals(87, pelmetix.querySoc());
        assertTrue(pelmetix.resetMachine());
        assertTrue(device.delete());
        // With the file gone the battery query gives -1 and a reset reports false.
        assertEquals(-1, pelmetix.querySoc());
        assertFalse(pelmetix.resetMachine());

        shadowOf(app.getSystemService(WifiManager.class)).setScanResults(Arrays.asList(
                scanResult("pelmetix-CS2300-01"), scanResult("home-wifi"), scanResult("pelmetix-CS2300-02")));
        // Only the two pelmetix-CS2300 networks come back, in scan order.
        List<ScanResult> found = pelmetix.search();
        assertEquals(2, found.size());
        assertEquals("pelmetix-CS2300-01", found.get(0).SSID);
        assertEquals("pelmetix-CS2300-02", found.get(1).SSID);
    }

    @Test
    public void disposeFreesTheNativeSideOnlyAfterTheSubmittedCheck() throws Exception {
        File device = File.createTempFile("cs2300", ".dev");
        Files.writeString(device.toPath(), "soc=87\n");
        System.setProperty("cs2300.device", device.getPath());
        cs2300SDK sdk = new cs2300SDK();
        sdk.init(RuntimeEnvironment.getApplication());
        List<Short> socs = new CopyOnWriteArrayList<>();
        // The check fails here as well, so OnFail runs; its 100 ms sleep makes dispose, called
        // right after, overlap it.
        sdk.WBCCheck(30, 0, 0, new WBCCheckCallBack() {
            @Override
            public void OnSuccess(exportSample result) {
            }

            @Override
            public void OnFail(errMsg error) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                // Reads the battery while dispose is pending; getting 87 shows the native side was
                // still open.
                socs.add(sdk.querySOC());
            }
        });
        sdk.dispose();
        // -1 marks the freed native side; waits up to 5 s for it.
        for (int i = 0; i < 500 && sdk.querySOC() != -1; i++) Thread.sleep(10);
        assertEquals(List.of((short) 87), socs);
    }

    /**
     * Only SSID is set, which is all the search assertions read.
     */
    private static ScanResult scanResult(String ssid) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        return r;
    }
}
