/*
 * Checks Crc16 against a known check value and PacketParser on frames built by
 * MessageBean.toBytes. A frame with a corrupted byte must be dropped, and a frame without payload
 * must not keep payload from the frame before it. A second test checks that CachedPreferences
 * keeps a removal across a read made before commit, and that apply() reaches storage. parse feeds
 * one frame, byte by byte, into a fresh parser.
 */
package com.telmevia.sdk.ecg.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.SharedPreferences;

import com.telmevia.sdk.ecg.bean.MessageBean;
import com.telmevia.sdk.ecg.ble.PacketParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class Crc16Test {

    @Test
    public void checksumAndFrameCheck() {
        byte[] check = "123456789".getBytes(StandardCharsets.US_ASCII);
        // 0x29B1 is the standard CRC-16/CCITT-FALSE check value for "123456789", which pins down
        // the polynomial, initial value and bit order the implementation must keep.
        assertEquals((short) 0x29B1, Crc16.INSTANCE.calculate(check, 0, check.length));

        // a frame the device sends passes; the same frame with one param byte off is dropped
        byte[] frame = new MessageBean((byte) 0x26, 7, new byte[]{1, 2, 3, 4, 5}, (byte) 1).toBytes();
        // parse returns what the last byte's feed gave, so a complete valid frame yields the bean.
        MessageBean mb = parse(frame);
        assertNotNull(mb);
        assertEquals(7, mb.getSeq());
        // Flipping the lowest bit of byte 10 must make the frame check fail, so parse returns
        // null.
        frame[10] ^= 1;
        assertNull(parse(frame));

        // a frame without payload after one with payload carries none
        PacketParser parser = new PacketParser();
        for (byte[] f : new byte[][]{new MessageBean((byte) 0x22, 1, new byte[]{9}, (byte) 1).toBytes(),
                new MessageBean((byte) 0x22, 2, null, (byte) 0).toBytes()}) {
            // The index passed to feed restarts at 0 for each frame.
            for (int i = 0; i < f.length; i++) mb = parser.feed(f[i], i);
        }
        assertEquals(2, mb.getSeq());
        // The second frame was built with a null payload and must come out with none.
        assertNull(mb.getParam());
    }

    @Test
    public void removedKeyStaysRemovedAfterCommit() {
        // After a put, remove and commit, a read made between the remove and the commit must not
        // bring the old value back.
        CachedPreferences prefs = new CachedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putString("STATIC_DEV_SN", "A1").commit();
        SharedPreferences.Editor editor = prefs.edit().remove("STATIC_DEV_SN");
        prefs.getString("STATIC_DEV_SN", null); // read between remove and commit
        editor.commit();
        assertNull(prefs.getString("STATIC_DEV_SN", null));

        // apply stores like commit: a fresh instance reads the value from storage
        prefs.edit().putString("STATIC_DEV_MAC", "AA:BB").apply();
        // A new instance has to find the applied value in storage, not in the first instance's
        // cache.
        assertEquals("AA:BB", new CachedPreferences(RuntimeEnvironment.getApplication()).getString("STATIC_DEV_MAC", null));
    }

    /**
     * Returns only the result of feeding the final byte, or null for an empty frame.
     */
    static MessageBean parse(byte[] frame) {
        PacketParser parser = new PacketParser();
        MessageBean mb = null;
        for (int i = 0; i < frame.length; i++) {
            mb = parser.feed(frame[i], i);
        }
        return mb;
    }
}
