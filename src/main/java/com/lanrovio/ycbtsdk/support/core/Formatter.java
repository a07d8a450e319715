/*
 * Wraps a command payload in a frame: two type bytes, high byte first, then two bytes of total
 * length, the payload, and a two-byte CRC.
 */
package com.lanrovio.ycbtsdk.support.core;

import com.lanrovio.ycbtsdk.utils.ByteUtil;

public class Formatter {
    public byte[] formatData( int dataType, byte[] data ) {
        byte[] frame = new byte[(data.length + 6)];

        frame[0] = (byte) ((dataType >> 8) & 255);
        frame[1] = (byte) (dataType & 255);
        // The length counts the whole frame, header and CRC included, low byte first; a 3-byte
        // payload gives 9, then 0.
        int length = frame.length;
        frame[2] = (byte) (length & 255);
        frame[3] = (byte) ((length >> 8) & 255);
        System.arraycopy(data, 0, frame, 4, frame.length - 6);

        // the CRC occupies the last two bytes
        int crcIndex = frame.length - 2;
        int crc = ByteUtil.crc16_compute( frame, crcIndex);
        frame[crcIndex] = (byte) (crc & 255);
        frame[crcIndex + 1] = (byte) ((crc >> 8) & 255);
        return frame;
    }
}
