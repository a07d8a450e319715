package com.lanrovio.ycbtsdk.utils;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

public class ByteUtil {

    /**
     * CRC-16/CCITT-FALSE (poly 0x1021, init 0xFFFF, no reflection, no final xor) over the first len
     * bytes.
     */
    public static int crc16_compute(byte[] data, int len) {
        int crc = 0xFFFF;
        for (int i = 0; i < len; i++) {
            crc ^= (data[i] & 0xff) << 8;
            for (int b = 0; b < 8; b++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }

    /**
     * Hex, one byte per pair, separated by spaces.
     */
    public static String byteToString(byte[] data) {
        if (data == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X ", b & 0xff));
        }
        return sb.toString().trim();
    }

    /**
     * The longest prefix of text whose UTF-8 form fits in maxBytes.
     */
    public static String getData(String text, int maxBytes) {
        int end = 0;
        int bytes = 0;
        while (end < text.length()) {
            int cp = text.codePointAt(end);
            int size = new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8).length;
            if (bytes + size > maxBytes) {
                break;
            }
            bytes += size;
            end += Character.charCount(cp);
        }
        return text.substring(0, end);
    }

    /**
     * 4 bytes, little-endian, so a 2-byte slice takes the low half.
     */
    public static byte[] fromInt(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    public static byte[] byteMerger(byte[] first, byte[] second) {
        byte[] merged = new byte[first.length + second.length];
        System.arraycopy(first, 0, merged, 0, first.length);
        System.arraycopy(second, 0, merged, first.length, second.length);
        return merged;
    }

    /**
     * Message payload (0x0308), layout chosen here: type | title length | title | message, all
     * UTF-8, the message cut so that the whole fits in maxLen bytes.
     */
    public static byte[] stringToByte(String title, String message, int maxLen, int type) {
        byte[] titleBytes = getData(title, Math.max(0, Math.min(255, maxLen - 2))).getBytes(StandardCharsets.UTF_8);
        byte[] messageBytes = getData(message, Math.max(0, maxLen - 2 - titleBytes.length)).getBytes(StandardCharsets.UTF_8);
        return byteMerger(new byte[]{(byte) type, (byte) titleBytes.length}, byteMerger(titleBytes, messageBytes));
    }

    /**
     * Number push payload (0x0332), layout chosen here: phone in phoneLen bytes and content in
     * contentLen bytes (UTF-8, zero-padded), vip, the count of touch entries, then the values of each
     * entry in key order, one byte each.
     */
    public static byte[] pdNumberToByte(String phone, int phoneLen, String content, int contentLen, List<HashMap<String, Integer>> touchNumList, int vip) {
        byte[] head = new byte[phoneLen + contentLen + 2];
        byte[] phoneBytes = getData(phone, phoneLen).getBytes(StandardCharsets.UTF_8);
        byte[] contentBytes = getData(content, contentLen).getBytes(StandardCharsets.UTF_8);
        System.arraycopy(phoneBytes, 0, head, 0, phoneBytes.length);
        System.arraycopy(contentBytes, 0, head, phoneLen, contentBytes.length);
        head[phoneLen + contentLen] = (byte) vip;
        head[phoneLen + contentLen + 1] = (byte) touchNumList.size();
        for (HashMap<String, Integer> touch : touchNumList) {
            for (Integer value : new TreeMap<>(touch).values()) {
                head = byteMerger(head, new byte[]{(byte) (int) value});
            }
        }
        return head;
    }
}
