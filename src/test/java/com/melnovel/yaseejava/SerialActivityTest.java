/*
 * Runs SerialActivity against a pseudo-terminal pair made by the external socat tool. The
 * library's serial node is pointed at one end, while the test reads and writes the other end as
 * the meter. It checks the 7-byte probe sent when the screen opens, answers it, sends a result
 * frame, and waits for the decoded value in the on-screen log. The finally block resets the serial
 * config and stops socat even when an assertion fails.
 */
package com.melnovel.yaseejava;

import static com.melnovel.melnovel.FakePeripheral.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.melnovel.melnovel.Melnovel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SerialActivityTest {
    @Test
    public void theScreenProbesTheMeterAndLogsItsFrames() throws Exception {
        // the meter sits on the far end of a pseudo-terminal pair
        File dir = Files.createTempDirectory("pty").toFile();
        // Needs socat on the PATH; raw mode with echo off keeps the bytes unchanged and stops the
        // app's writes from coming back to it.
        Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + dir + "/app", "pty,raw,echo=0,link=" + dir + "/meter").start();
        try {
            // socat creates the link files on its own schedule, so the test waits for both before
            // opening them.
            waitFor(() -> new File(dir, "app").exists() && new File(dir, "meter").exists(), 5000);
            FileInputStream fromApp = new FileInputStream(new File(dir, "meter"));
            // The meter end is opened twice, once to read what the app sends and once to answer.
            FileOutputStream toApp = new FileOutputStream(new File(dir, "meter"));
            Melnovel.getSingle().setContext(RuntimeEnvironment.getApplication());
            // For a temp dir /tmp/pty1 this gives "../tmp/pty1/app"; it must be set before the
            // activity is built, since opening the screen already uses the port.
            Melnovel.getSingle().serialConfig.nodeFile = ".." + dir.getAbsolutePath() + "/app";

            ActivityController<SerialActivity> controller = Robolectric.buildActivity(SerialActivity.class).setup();
            SerialActivity screen = controller.get();
            TextView log = screen.findViewById(R.id.serial_data_show);
            // opening the screen probes the meter
            waitFor(() -> available(fromApp) >= 7, 5000);
            byte[] probe = new byte[7];
            fromApp.read(probe);
            assertArrayEquals(new byte[]{(byte) 0xAA, 0x55, 0x04, (byte) 0x81, (byte) 0xFF, 0x01, (byte) 0x80}, probe);

            // the meter answers, then sends a 三合一 result: 血糖 900 mg/dL/18 = 50.0
            toApp.write(new byte[]{(byte) 0xAA, 0x55, 0x04, (byte) 0x81, (byte) 0xFF, 0x01, (byte) 0x80});
            toApp.write(new byte[]{(byte) 0xAA, 0x55, 0x0C, (byte) 0x88, 0x01, 0x39, 0x30, (byte) 0x84, 0x03, (byte) 0xFA, 0x00, 0x00, 0x10, 0x02, (byte) 0x83});
            // Flushed so both frames reach the pty before the wait starts.
            toApp.flush();
            waitFor(() -> log.getText().toString().contains("result"), 5000);
            assertTrue(log.getText().toString(), log.getText().toString().contains("\"value\":\"50.0\""));
            controller.destroy();
        } finally {
            // Restores the serial config so later tests don't use the deleted pty path.
            Melnovel.getSingle().setSerialConfig(false, null);
            socat.destroy();
        }
    }

    /**
     * Turns the checked IOException into a RuntimeException so available() can be called inside
     * the waitFor condition lambda.
     */
    private static int available(FileInputStream in) {
        try {
            return in.available();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
