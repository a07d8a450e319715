/*
 * Covers two things: an EcgMessageBean round trip through Java serialization, and
 * XObjectInput.readFully over a stream that returns at most one byte per read. Each part writes a
 * known sequence, reads it back, and checks that a value written afterwards still comes out
 * intact. That proves each read took exactly its own bytes.
 */
package com.telmevia.sdk.ecg.bean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class BeanSerializationTest {

    @Test
    public void readsBackWhatWasWritten() throws Exception {
        // a bean with 100 samples, then the next object in the stream
        EcgMessageBean bean = new EcgMessageBean(3, 100);
        // Samples 0..99, so a shift or truncation shows up as a mismatch.
        for (int i = 0; i < 100; i++) bean.ecg_data[i] = (byte) i;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(bean);
            // A second object after the bean: if the bean's read took too few or too many bytes,
            // reading "next" would fail.
            out.writeObject("next");
        }
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        assertArrayEquals(bean.ecg_data, ((EcgMessageBean) in.readObject()).ecg_data);
        assertEquals("next", in.readObject());

        // readFully fills the range even when the stream hands out one byte per read
        bytes.reset();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            // Four raw bytes go into block data, then an int right after them.
            out.write(new byte[]{1, 2, 3, 4});
            out.writeInt(5);
        }
        // Caps every bulk read at one byte, so readFully has to loop to fill its range.
        InputStream trickle = new FilterInputStream(new ByteArrayInputStream(bytes.toByteArray())) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 1));
            }
        };
        XObjectInput xin = new XObjectInput(new ObjectInputStream(trickle));
        byte[] got = new byte[6];
        // Offset 1 and length 4 put 1..4 into indices 1..4, leaving indices 0 and 5 at zero.
        xin.readFully(got, 1, 4);
        assertArrayEquals(new byte[]{0, 1, 2, 3, 4, 0}, got);
        // Reading 5 next confirms readFully took exactly four bytes.
        assertEquals(5, xin.readInt());
    }
}
