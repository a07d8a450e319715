/*
 * Tests the serial transport against a meter simulated on the far end of a socat pseudo-terminal
 * pair: the test writes meter frames as hex and reads back what the app writes. Frames start aa55,
 * then a length byte counting the bytes after it, as aa550481ff0180 has four. The first test
 * covers probing, decoding of several frame types, joined and split reads, a timing command and
 * closing. The second parks the reader thread through ShadowLog to check a rate switch while it is
 * busy, then removes the meter. got, socat and meter are set per test and released in tearDown.
 */
package com.melnovel.melnovel.protocols.serial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melnovel.melnovel.FakePeripheral;
import com.melnovel.melnovel.Melnovel;
import com.melnovel.melnovel.core.configs.SerialConfig;
import com.melnovel.melnovel.core.enums.CmdType;
import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.models.Check;
import com.melnovel.melnovel.core.models.NotifyResp;
import com.melnovel.melnovel.core.tools.YLocalBroadcast;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** The meter sits on the far end of a socat pseudo-terminal pair. */
@RunWith(RobolectricTestRunner.class)
public class SerialToolTest {
    private List<NotifyResp> got;
    private Process socat;
    private RandomAccessFile meter;

    @After
    public void tearDown() throws Exception {
        // Restores Robolectric logging and closes the serial config before the meter end and socat
        // go away.
        ShadowLog.stream = null;
        Melnovel.getSingle().setSerialConfig(false, null);
        if (meter != null) meter.close();
        if (socat != null) socat.destroy();
    }

    @Test
    public void meterOnTheSerialPortIsProbedDecodedAndClosed() throws Exception {
        File app = pair(), dir = app.getParentFile();
        Melnovel.getSingle().setContext(RuntimeEnvironment.getApplication());
        got = FakePeripheral.record(NotifyType.deviceData);
        SerialConfig cfg = new SerialConfig();
        // a node that does not exist fails to open and is not created
        cfg.nodeFile = Paths.get("/dev").relativize(new File(dir, "ttyNone").toPath()).toString();
        assertThrows(RuntimeException.class, () -> Melnovel.getSingle().setSerialConfig(true, cfg));
        // Opening the missing node throws and must leave no file behind.
        assertFalse(new File(dir, "ttyNone").exists());
        cfg.nodeFile = Paths.get("/dev").relativize(app.toPath()).toString();
        Melnovel.getSingle().setSerialConfig(true, cfg);

        // The join broadcast makes the app write the seven-byte probe aa550481ff0180.
        YLocalBroadcast.push("serial_join");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("aa550481ff0180", read(7));

        write("aa550481ff0180");
        // The probe echoed back is read as power-on with checkCode 255, reported as an unknown
        // step.
        assertEquals("{check=上电, checkCode=255}", sorted(next(CmdType.unknown)));
        write("aa55052401000025");
        assertEquals("{code=0, desc=校时成功, suggestion=校时成功}", sorted(next(CmdType.timing)));
        // 39 30 read little-endian is code 12345, 10 is strip 16 and fa is temp 250.
        write("aa550c880139308403fa0000100283");
        assertEquals("{check=三合一, checkCode=1, code=12345, strip=16, stripName=血糖, temp=250, value=50.0}",
                sorted(next(CmdType.result)));
        write("aa551e8804" + "00".repeat(16) + "007d009601e0018001220579");
        // The sixteen zero bytes are skipped; 007d 0096 01e0 0180 0122 read big-endian are 125,
        // 150, 480, 384 and 290 hundredths: hdl 1.25, tg 1.5, tc 4.8, tc_hdl 3.84 and ldl 2.9.
        assertEquals("{check=血脂, checkCode=4, hdl=1.25, ldl=2.9, tc=4.8, tc_hdl=3.84, tg=1.5}", sorted(next(CmdType.result)));
        // two frames in one write
        write("aa550883013930001000fd" + "aa550687010510009d");
        assertEquals("{check=三合一, checkCode=1, code=12345, strip=16, stripName=血糖}", sorted(next(CmdType.join)));
        assertEquals("{check=三合一, checkCode=1, strip=16, stripName=血糖, value=5}", sorted(next(CmdType.countDown)));
        // half a frame, then the rest
        write("aa5504");
        // Gives the reader time to take the first three bytes on their own before the rest
        // arrives.
        Thread.sleep(200);
        write("81040085");
        assertEquals("{check=血脂, checkCode=4}", sorted(next(CmdType.start)));

        Check check = new Check("", 1);
        // Command index 1 of check 1 writes a 13-byte frame whose sixth byte is the year modulo
        // 100.
        SerialTool.getSingle().send(1, check.getCmds().get(1).id, new HashMap<>());
        int year = Calendar.getInstance().get(Calendar.YEAR) % 100;
        assertTrue(read(13).startsWith(String.format("aa550a2401%02x", year)));

        // After closing, a meter frame must raise nothing within 300 ms.
        Melnovel.getSingle().setSerialConfig(false, cfg);
        write("aa550481ff0180");
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(got.isEmpty());
    }

    @Test
    public void aRateSwitchLeavesOneReaderAndAFailedReopenThrowsNothing() throws Exception {
        File app = pair();
        Melnovel.getSingle().setContext(RuntimeEnvironment.getApplication());
        SerialConfig cfg = new SerialConfig();
        cfg.nodeFile = Paths.get("/dev").relativize(app.toPath()).toString();
        Melnovel.getSingle().setSerialConfig(true, cfg);
        // the reader is still busy with a chunk from the meter when the unanswered probe switches the rate
        CountDownLatch busy = new CountDownLatch(1), release = new CountDownLatch(1);
        Thread[] reader = new Thread[1];
        // Robolectric prints log lines through ShadowLog.stream, so this hook sees what the serial
        // reader thread logs.
        ShadowLog.stream = new PrintStream(OutputStream.nullOutputStream()) {
            @Override
            public void println(String line) {
                // Only the first line from melnovel_serial_thread is held; later lines and other
                // threads pass straight through.
                if (reader[0] != null || !Thread.currentThread().getName().equals("melnovel_serial_thread")) return;
                reader[0] = Thread.currentThread();
                busy.countDown();
                // Interrupts are swallowed so that only release ends the wait.
                while (release.getCount() > 0) {
                    try {
                        release.await();
                    } catch (InterruptedException ignored) {
                    }
                }
            }
        };
        // One byte from the meter gives the reader a chunk to log, which parks it in the hook.
        write("01");
        assertTrue(busy.await(5, TimeUnit.SECONDS));
        YLocalBroadcast.push("serial_join");
        // The probe stays unanswered for a second of looper time, so the rate switches while the
        // old reader is parked.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        release.countDown();
        // the old reader ends instead of reading the reopened port beside the new one
        reader[0].join(3000);
        assertFalse(reader[0].isAlive());

        // the meter goes away: the failed write and the failed reopens throw nothing
        socat.destroy();
        socat.waitFor();
        // With socat gone, the write and the rejoin must not throw out of the test.
        SerialTool.getSingle().send(new byte[]{1});
        YLocalBroadcast.push("serial_join");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /** Starts a socat pseudo-terminal pair; the meter holds the far end. Returns the app's end. */
    private File pair() throws Exception {
        File dir = Files.createTempDirectory("serial").toFile();
        File app = new File(dir, "ttyApp"), far = new File(dir, "ttyMeter");
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + app, "pty,raw,echo=0,link=" + far).start();
        // Waits up to 5 s for socat to create both links.
        for (int i = 0; i < 500 && !(app.exists() && far.exists()); i++) Thread.sleep(10);
        meter = new RandomAccessFile(far, "rw");
        return app;
    }

    /** The next deviceData notification (waiting up to 5 s), checked to be of the given step. */
    private Map<String, Object> next(CmdType step) throws InterruptedException {
        // Polls up to 5 s; if nothing has arrived, remove(0) below fails the test.
        for (int i = 0; i < 500 && got.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Removing the head makes successive calls consume notifications in arrival order.
        NotifyResp.BleNotifyData data = (NotifyResp.BleNotifyData) got.remove(0).data;
        assertTrue(data.device instanceof SerialDevice);
        assertEquals(step, data.step);
        return (Map<String, Object>) data.data;
    }

    private static String sorted(Map<String, Object> map) {
        // Sorted keys make the string comparisons independent of map iteration order.
        return new java.util.TreeMap<>(map).toString();
    }

    private void write(String hex) throws Exception {
        byte[] bytes = new byte[hex.length() / 2];
        // Two hex digits per byte; an odd trailing digit is ignored.
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        meter.write(bytes);
    }

    /** Reads n bytes the app wrote (waiting up to 5 s), as hex. */
    private String read(int n) throws Exception {
        // Blocking reads run on another thread so that get bounds them to 5 s, failing with a
        // TimeoutException.
        return Executors.newSingleThreadExecutor().submit(() -> {
            StringBuilder hex = new StringBuilder();
            for (int i = 0; i < n; i++) hex.append(String.format("%02x", meter.read()));
            return hex.toString();
        }).get(5, TimeUnit.SECONDS);
    }
}
