/*
 * Static byte helpers for device data. They join two bytes into an unsigned 16-bit value, render
 * bytes as UTF-8 or lowercase hex, and walk BLE advertising records to find the
 * manufacturer-specific one. They also split a stream on a two-byte prefix and cut AA 55
 * length-prefixed frames out of a buffer. findAA55Segments returns its three parts in a HexResult.
 */
package com.melnovel.melnovel.core.tools;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ByteTool {

    public static Integer highLow(byte high, byte low) {
        // Masking stops negative bytes from sign-extending: highLow((byte)0x12, (byte)0xAB) gives
        // 0x12AB = 4779.
        return ((high & 0xff) << 8) | (low & 0xff);
    }

    public static String bytesToUtf8(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Two lowercase digits per byte, so {0x0A, (byte)0xFF} gives "0aff" and an empty array gives
     * "".
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder hexBuilder = new StringBuilder();
        for (byte b : bytes) {
            int unsignedByte = b & 0xff;  // 转换为无符号字节
            String hexString = Integer.toHexString(unsignedByte);
            if (hexString.length() == 1) {
                hexBuilder.append('0');  // 保证每个字节都是两位
            }
            hexBuilder.append(hexString);
        }
        return hexBuilder.toString();
    }

    /**
     * Each record is a length byte that counts the type byte plus the data, then the type, then
     * the data. For [0x03, 0xFF, 0x41, 0x42], len is 3, the type is 0xFF, and 2 bytes are copied.
     * Those bytes are decoded with the platform default charset. The result is null when no 0xFF
     * record is found or the record is cut short.
     */
    public static String getManufacturerSpecificString(byte[] advertisingData) {
        int i = 0;
        while (i < advertisingData.length) {
            int len = advertisingData[i] & 0xFF;

            if (i + 1 >= advertisingData.length) {
                // 长度用尽，退出循环
                break;
            }

            int type = advertisingData[i + 1] & 0xFF; // 转换为无符号整型

            if (type == 0xFF) {
                // 制造商特定的数据类型
                if (len < 2 || i + len >= advertisingData.length) {
                    // 长度不足，退出循环
                    break;
                }

                int dataLength = len - 1; // 减去type字节
                byte[] manufacturerSpecificData = new byte[dataLength];
                System.arraycopy(advertisingData, i + 2, manufacturerSpecificData, 0, dataLength);
                return new String(manufacturerSpecificData);
            }

            // A zero length byte still moves the scan forward by one, so the loop always ends.
            i += len + 1; // 移动到下一个数据块 (len字节 + 1个type字节)
        }

        return null; // 未找到制造商特定的数据类型
    }

    /**
     * Only prefix[0] and prefix[1] are matched, but the whole prefix starts every segment, so the
     * prefix needs at least two bytes. With prefix {A,B}, the data {A,B,1,A,B,2} gives [A,B],
     * [A,B,1] and [A,B,2]. The first segment is just the prefix because the data opens with it.
     * Empty data gives a single segment holding the prefix.
     */
    public static ArrayList<byte[]> splitWithPrefix(byte[] originData, byte[] prefix) {
        ArrayList<byte[]> segments = new ArrayList<byte[]>();
        ByteArrayOutputStream currentSegment = new ByteArrayOutputStream();
        currentSegment.write(prefix, 0, prefix.length);  // 初始化当前段落为前缀

        int i = 0;
        for (; i < originData.length - 1; i++) {  // -1 to avoid index out of bounds
            if (originData[i] == prefix[0] && originData[i + 1] == prefix[1]) {
                // 遇到新的前缀，保存当前段落并创建一个新段落
                segments.add(currentSegment.toByteArray());
                currentSegment.reset();
                currentSegment.write(prefix, 0, prefix.length);  // 初始化新段落为前缀
                i++;  // 跳过前缀的第二个字节
            } else {
                // 否则添加当前字节到当前段落
                currentSegment.write(originData[i]);
            }
        }
        // If the last two bytes were a prefix, i ends at the length and nothing more is added:
        // {1,A,B} gives [A,B,1] and [A,B].
        if (i < originData.length) currentSegment.write(originData[originData.length - 1]);  // Add the last byte unless a final prefix took it
        segments.add(currentSegment.toByteArray());  // Add the last segment
        return segments;
    }

    /**
     * A frame is AA 55, a length byte L and then L bytes, L + 3 in all. For AA 55 02 10 20 33, the
     * frame is AA 55 02 10 20, i moves past it to 5, and 33 is returned as the remainder.
     */
    public static HexResult findAA55Segments(byte[] data) {
        if (data == null || data.length < 2) {
            // Null or one-byte input yields no frames; a one-byte array comes back whole as the
            // remainder.
            return new HexResult(new byte[0], new ArrayList<>(), data == null? new byte[0] : data);
        }

        List<byte[]> segments = new ArrayList<>();
        int startOfFirstMatch = -1;
        int i;  // 扫描停止的位置即为剩余数据的起点

        for (i = 0; i < data.length - 2; i++) {
            if (data[i] == (byte) 0xAA && data[i + 1] == (byte) 0x55) {
                if (startOfFirstMatch == -1) {
                    startOfFirstMatch = i;
                }

                if (i + 2 >= data.length) {
                    break;
                }

                int segmentLength = data[i + 2] & 0xFF;
                int segmentEnd = i + 3 + segmentLength - 1;

                // On an incomplete frame, i stays at its header, so the remainder starts with AA
                // 55 and the caller can retry once more bytes arrive.
                if (segmentEnd >= data.length) {
                    break;
                }

                byte[] segment = Arrays.copyOfRange(data, i, segmentEnd + 1);
                segments.add(segment);
                i = segmentEnd;
            }
        }

        byte[] leftData = new byte[0];
        byte[] rightData = new byte[0];

        // Leading bytes are returned only when the first header is not at index 0.
        if (startOfFirstMatch > 0) {
            leftData = Arrays.copyOfRange(data, 0, startOfFirstMatch);  // 使用第一个匹配的起始位置
        }

        if (i < data.length) {
            rightData = Arrays.copyOfRange(data, i, data.length);  // 从扫描停止的位置开始
        }

        return new HexResult(leftData, segments, rightData);
    }
}
