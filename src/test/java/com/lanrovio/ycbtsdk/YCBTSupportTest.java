/*
 * Runs YCBTSupport against a sender lambda that records each characteristic and byte write, with
 * replies injected through onReceiveData. prepare must run first: it builds the singleton,
 * registers the sender and marks the link connected. Replies are framed with the SDK's own
 * Formatter, and ack answers the n-th write by echoing its two-byte command type with a status
 * byte 0 and optional data. Callbacks are stored in answers as code and map pairs and read by
 * index.
 */
package com.lanrovio.ycbtsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.lanrovio.ycbtsdk.bean.ContactsBean;
import com.lanrovio.ycbtsdk.response.BleDataResponse;
import com.lanrovio.ycbtsdk.support.core.Formatter;
import com.melnovel.melnovel.FakePeripheral;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/** The SDK as an app uses it directly, with the test as sender and watch. */
@RunWith(RobolectricTestRunner.class)
public class YCBTSupportTest {
    /**
     * Command characteristic; every injected reply is delivered as if it came from it.
     */
    static final UUID CMD = UUID.fromString("be940001-7333-be46-b7ae-689e71722bd5");
    /**
     * Second characteristic, the one native dial blocks are written to.
     */
    static final UUID BULK_IN = UUID.fromString("be940002-7333-be46-b7ae-689e71722bd5");

    final List<Object[]> writes = Collections.synchronizedList(new ArrayList<>());
    final List<Object[]> answers = Collections.synchronizedList(new ArrayList<>());
    /**
     * The value argument is dropped; only the code and the map are kept.
     */
    final BleDataResponse callback = (code, value, map) -> answers.add(new Object[]{code, map});
    YCBTSupport sdk;

    void prepare() {
        YCBTSupport.prepare(RuntimeEnvironment.getApplication());
        sdk = YCBTSupport.getInstance();
        sdk.registerSender((service, ch, data) -> writes.add(new Object[]{ch, data}));
        // Marks the link as up, so writes go out as soon as each call is made.
        sdk.updateConnectState(true);
    }

    static byte[] frame(int type, int... payload) {
        byte[] p = new byte[payload.length];
        for (int i = 0; i < p.length; i++) p[i] = (byte) payload[i];
        // Uses the same Formatter as the SDK, so the expected bytes match the written frames
        // exactly.
        return new Formatter().formatData(type, p);
    }

    /** Waits for the n-th write and answers it with status 0 and the given data. */
    void ack(int n, int... data) {
        FakePeripheral.waitFor(() -> writes.size() >= n, 5000);
        // The first two bytes of a sent frame are its command type, high byte first; 03 28 gives
        // 0x0328.
        byte[] sent = (byte[]) writes.get(n - 1)[1];
        // payload[0] stays 0 as the status byte, and the data follows from index 1.
        int[] payload = new int[data.length + 1];
        System.arraycopy(data, 0, payload, 1, data.length);
        sdk.onReceiveData(frame(((sent[0] & 0xff) << 8) | (sent[1] & 0xff), payload), CMD);
    }

    @Test
    public void contactsGoByQueueOrToTheJieLiWatchByChipScheme() {
        prepare();
        Application app = RuntimeEnvironment.getApplication();
        // chip scheme 0: switch on, one frame per contact, switch off; only the last has a callback
        sdk.appNewPushContacts(app, List.of(new ContactsBean(1, "Ann", "123")), callback);
        // Each write is acked in turn; ack(n) first waits until at least n writes exist.
        ack(1);
        ack(2);
        ack(3);
        FakePeripheral.waitFor(() -> answers.size() == 1, 5000);
        // The contact frame is the second write: id 1, two lengths of 3, then the number and then
        // the name.
        assertArrayEquals(frame(0x0328, 1, 3, 3, '1', '2', '3', 'A', 'n', 'n'), (byte[]) writes.get(1)[1]);
        assertEquals(0, answers.get(0)[0]);
        assertNull(answers.get(0)[1]);

        // the watch reports chip scheme 3: contacts now go through the JieLi watch and read back
        sdk.getChipScheme(callback);
        // Answers the chip-scheme query with data byte 3.
        ack(4, 3);
        assertEquals(3, ((HashMap<?, ?>) answers.get(1)[1]).get("chipScheme"));
        sdk.appNewPushContacts(app, List.of(new ContactsBean(1, "Ann", "123"), new ContactsBean(2, "Bob", "456")), callback);
        sdk.getDeviceContacts(app, callback);
        // Still four writes, because with chip scheme 3 the push and the read send no frames, and
        // their callbacks arrive before these lines run.
        assertEquals(4, writes.size());
        assertEquals(0, answers.get(2)[0]);
        List<?> contacts = (List<?>) ((HashMap<?, ?>) answers.get(3)[1]).get("data");
        assertEquals("Bob", ((ContactsBean) contacts.get(1)).name);
        assertEquals("456", ((ContactsBean) contacts.get(1)).number);
    }

    @Test
    public void fileDataAndRealTimeIntervalsGoOutWhole() {
        prepare();
        // a name shorter than 16 bytes is padded with zeros before the offset
        sdk.getFileData("a.bin", 0x0102, callback);
        // Name bytes padded to 16, then 0x0102 as four bytes low first: 02 01 00 00.
        assertArrayEquals(frame(0x0707, 'a', '.', 'b', 'i', 'n', 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 1, 0, 0), (byte[]) writes.get(0)[1]);
        ack(1);
        // 5 minutes are 300 s, two bytes low first
        sdk.appRealAllDataFromDevice(1, 5, callback);
        // The call leads to six commands, writes 2 to 7, each acked in turn.
        for (int n = 2; n <= 7; n++) ack(n);
        // The first and fifth interval frames: the second byte steps from 1 to 5, followed by 300
        // as 2C 01.
        assertArrayEquals(frame(0x0309, 1, 1, 0x2C, 0x01), (byte[]) writes.get(2)[1]);
        assertArrayEquals(frame(0x0309, 1, 5, 0x2C, 0x01), (byte[]) writes.get(6)[1]);
    }

    @Test
    public void dialsInstallSetAndDeleteOnTheJieLiWatchAndTransferOnBlockRequests() throws Exception {
        prepare();
        File dial = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dial_a.bin");
        Files.write(dial.toPath(), new byte[]{1, 2, 3});
        sdk.jlWatchDialDownload(dial.getPath(), false, callback);
        // The first callback reports progress 0; the last one has code 0 and no map.
        assertEquals(0f, ((HashMap<?, ?>) answers.get(0)[1]).get("progress"));
        Object[] done = answers.get(answers.size() - 1);
        assertEquals(0, done[0]);
        assertNull(done[1]);
        answers.clear();
        sdk.jlWatchDialSetCurrent("dial_a.bin", callback);
        assertTrue(((HashMap<?, ?>) answers.get(0)[1]).get("data").toString().contains("dial_a.bin"));
        sdk.jlWatchDialDelete("dial_a.bin", callback);
        sdk.jlWatchDialSetCurrent("dial_a.bin", callback);
        // Setting the installed dial succeeds, deleting it succeeds, and setting the deleted dial
        // fails with -1.
        assertEquals(Arrays.asList(0, 0, -1), Arrays.asList(answers.get(0)[0], answers.get(1)[0], answers.get(2)[0]));
        // a dial file that cannot be read fails the transfer and is not installed
        sdk.jlWatchDialDownload(new File(dial.getParent(), "dial_b.bin").getPath(), false, callback);
        sdk.jlWatchDialSetCurrent("dial_b.bin", callback);
        // The transfer of the unreadable dial_b ends with code 1, and setting it as current fails
        // with -1.
        assertEquals(Arrays.asList(1, -1), Arrays.asList(answers.get(answers.size() - 2)[0], answers.get(answers.size() - 1)[0]));

        // native dial transfer: the watch asks for blocks (offset, length), each answered on char 0002
        byte[] file = new byte[3000];
        for (int i = 0; i < file.length; i++) file[i] = (byte) i;
        answers.clear();
        // Starts the native transfer; its command is acked and answered with code 0 before any
        // block is requested.
        sdk.watchDialDownload(1, file, 0, 0, 1024, callback);
        ack(1);
        FakePeripheral.waitFor(() -> answers.size() == 1, 5000);
        assertEquals(0, answers.get(0)[0]);
        // a queued query still awaiting its reply is not written again after a block goes out
        sdk.getFileCount(callback);
        // Block request: offset 00 00 00 00 low first, then length 00 04, which is 1024, so the
        // first block sent is bytes 0 to 1023.
        sdk.onReceiveData(frame(0x0901, 0, 0, 0, 0, 0, 4), CMD);
        FakePeripheral.waitFor(() -> writes.size() == 3, 5000);
        // Offset 00 08 00 00 is 2048 with length 1024, but the block is cut at the end of the
        // file, giving 952 bytes.
        sdk.onReceiveData(frame(0x0901, 0, 8, 0, 0, 0, 4), CMD);
        FakePeripheral.waitFor(() -> writes.size() == 4, 5000);
        // Lets real time and 50 ms of main-looper time pass so any resend would occur; the count
        // must still be four.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(4, writes.size());
        // Only now is the queued query answered, giving the second callback.
        ack(2);
        assertEquals(2, answers.size());
        // Blocks go to BULK_IN, not to the command characteristic.
        assertEquals(BULK_IN, writes.get(2)[0]);
        assertArrayEquals(new Formatter().formatData(0x0901, Arrays.copyOfRange(file, 0, 1024)), (byte[]) writes.get(2)[1]);
        assertArrayEquals(new Formatter().formatData(0x0901, Arrays.copyOfRange(file, 2048, 3000)), (byte[]) writes.get(3)[1]);
    }
}
