/*
 * Walks the advertisement structure by structure, files each one by its type into the public lists
 * and map, and skips types it does not know. A null or empty record yields an empty result.
 */
package cn.galvilio.icdevicemanager.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The parts of a raw advertisement (length, type, data structures) the SDK classifies by:
 * manufacturer data (0xFF, kept whole with its company id), 16-bit service data (0x16, keyed by
 * the upper-case UUID, e.g. "FE95") and service UUIDs (16-, 32- and 128-bit lists, as full
 * lower-case UUID strings).
 */
public class ICScanRecord {
    public List<byte[]> manfactureDatas = new ArrayList<>();
    public byte[] manfactureData;
    public Map<String, byte[]> serviceDatas = new HashMap<>();
    public List<String> services = new ArrayList<>();

    public static ICScanRecord parse(byte[] scanRecord) {
        ICScanRecord record = new ICScanRecord();
        int i = 0;
        while (scanRecord != null && i < scanRecord.length) {
            int length = scanRecord[i] & 0xff;
            // A zero length ends the data, since the rest is padding. A length running past the
            // array stops parsing there and keeps what was read before.
            if (length == 0 || i + 1 + length > scanRecord.length) {
                break;
            }
            int type = scanRecord[i + 1] & 0xff;
            int start = i + 2;
            // end is exclusive, because length counts the type byte plus the data. For 03 03 95
            // FE, length 3 gives start i+2 and end i+4, which yields the single UUID
            // 0000fe95-0000-1000-8000-00805f9b34fb.
            int end = i + 1 + length;
            switch (type) {
                case 0x02:
                case 0x03:
                    // Trailing bytes too short for a whole UUID are dropped.
                    for (int p = start; p + 2 <= end; p += 2) {
                        record.services.add(String.format(Locale.US, "0000%04x-0000-1000-8000-00805f9b34fb", readLe(scanRecord, p, 2)));
                    }
                    break;
                case 0x04:
                case 0x05:
                    for (int p = start; p + 4 <= end; p += 4) {
                        record.services.add(String.format(Locale.US, "%08x-0000-1000-8000-00805f9b34fb", readLe(scanRecord, p, 4)));
                    }
                    break;
                case 0x06:
                case 0x07:
                    for (int p = start; p + 16 <= end; p += 16) {
                        StringBuilder sb = new StringBuilder();
                        // 128-bit UUIDs are sent little-endian, so the bytes are printed from the
                        // last one back. A dash follows indices 12, 10, 8 and 6 to give groups of
                        // 8-4-4-4-12 hex digits.
                        for (int k = 15; k >= 0; k--) {
                            sb.append(String.format("%02x", scanRecord[p + k] & 0xff));
                            if (k == 12 || k == 10 || k == 8 || k == 6) {
                                sb.append('-');
                            }
                        }
                        record.services.add(sb.toString());
                    }
                    break;
                case 0x16:
                    if (end - start >= 2) {
                        String key = String.format(Locale.US, "%04X", readLe(scanRecord, start, 2));
                        // A second entry with the same UUID replaces the first.
                        record.serviceDatas.put(key, copy(scanRecord, start + 2, end));
                    }
                    break;
                case 0xFF:
                    record.manfactureDatas.add(copy(scanRecord, start, end));
                    break;
                default:
                    break;
            }
            i = end;
        }
        if (record.manfactureDatas.size() > 0) {
            // Null when there is no manufacturer data; otherwise the first entry.
            record.manfactureData = record.manfactureDatas.get(0);
        }
        return record;
    }

    /**
     * Little-endian: the bytes 95 FE at offset give 0xFE95.
     */
    private static long readLe(byte[] data, int offset, int length) {
        long v = 0;
        for (int k = length - 1; k >= 0; k--) {
            v = v << 8 | (data[offset + k] & 0xff);
        }
        return v;
    }

    private static byte[] copy(byte[] data, int from, int to) {
        byte[] out = new byte[to - from];
        System.arraycopy(data, from, out, 0, out.length);
        return out;
    }
}
