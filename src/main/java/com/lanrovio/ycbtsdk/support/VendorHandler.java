package com.lanrovio.ycbtsdk.support;

import com.lanrovio.ycbtsdk.AITools;
import com.lanrovio.ycbtsdk.YCBTSupport;
import com.lanrovio.ycbtsdk.core.YCBTClientImpl;
import com.lanrovio.ycbtsdk.core.YCSendBean;
import com.lanrovio.ycbtsdk.response.BleDataResponse;
import com.lanrovio.ycbtsdk.support.core.MessageCenterCallback;
import com.lanrovio.ycbtsdk.utils.ByteUtil;
import com.lanrovio.ycbtsdk.utils.DeviceSupportFunctionUtil;
import com.lanrovio.ycbtsdk.utils.SPUtil;
import com.lanrovio.ycbtsdk.utils.YCBTLog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Parses what the watch sends and routes it.
 *
 * Frames, both ways, as Formatter writes them: type BE16 | total length LE16 | payload | CRC-16 LE
 * over all preceding bytes. A frame may span several notifications: bytes are collected per
 * characteristic until the declared length is there; what is collected is dropped when the link goes
 * down or comes up. A frame whose CRC does not match is dropped.
 *
 * Payload layouts (the SDK does not tell them; these are the plainest that give the callers what
 * they read). Multi-byte values are little-endian, all map values are Integer unless said.
 * - Reply: a frame of the queue head's type. Payload [status][data...]; the status is handed to the
 *   caller as the code (0 success). Without data (a plain ack) or with a nonzero status the map is
 *   null. Data replies:
 *   - 0x05xx health history and 0x07xx collected lists: [status][record size][records...], a record
 *     being a 4-byte time in seconds since 2000-01-01 followed by its value bytes; "data" = list of
 *     {"time": Long Unix seconds, "values": List of the value bytes}.
 *   - 0x0201 support functions: [status][bitmap...]; kept in DeviceSupportFunctionUtil; "data" =
 *     [{"functions": List of the numbers of the set bits}].
 *   - 0x020B screen info: [status][count] -> "count".
 *   - 0x021B chip scheme: [status][scheme] -> "chipScheme", kept in SPUtil.
 *   - 0x7E00 UI upgrade state: [status][total length 4][offset 4][checksum 2] -> "uiFileTotalLen",
 *     "uiFileOffset", "uiFileCheckSum".
 *   - any other type: "data" = [{"values": List of the data bytes}].
 * - Real-time push, types 0x06xx, to the real-time listeners: 0x0600 [steps 2][distance 2][calories 2]
 *   -> "sportStep", "sportDistance", "sportCalorie"; 0x0601 [heart rate] -> "heartValue"; 0x0602
 *   [SpO2] -> "bloodOxygenValue"; 0x0603 [systolic][diastolic][heart rate] -> "bloodSBP", "bloodDBP",
 *   "heartValue"; 0x0605 ECG samples, signed 2 bytes each in 0.01 mV -> "data" = List (also to the
 *   ECG listener and AITools); 0x060A [integer part][fraction digit] -> "tempInteger", "tempFloat";
 *   other types -> "data" = List of the bytes. A push shorter than its fields is dropped.
 * - Block request of a dial download (0x0901) or UI upgrade (0x7E02): [offset 4][length 2]; answered
 *   at once with a frame of the same type carrying those bytes of the file in YCBTClientImpl.
 * - Anything else: "data" = List of the bytes, to the device-to-app listener.
 */
class VendorHandler {

    private final MessageCenterCallback mCallback;
    private NotifyRealDataListener mListener;
    private final Map<UUID, ByteArrayOutputStream> mBuffers = new HashMap<>();

    VendorHandler(MessageCenterCallback callback) {
        mCallback = callback;
    }

    void registerNotifyRealDataListener(NotifyRealDataListener listener) {
        mListener = listener;
    }

    void clearBuffers() {
        synchronized (mBuffers) {
            mBuffers.clear();
        }
    }

    void handleReceivedData(byte[] data, UUID uuid) {
        List<byte[]> frames = new ArrayList<>();
        synchronized (mBuffers) {
            ByteArrayOutputStream buffer = mBuffers.computeIfAbsent(uuid, k -> new ByteArrayOutputStream());
            buffer.write(data, 0, data.length);
            byte[] all = buffer.toByteArray();
            int start = 0;
            while (all.length - start >= 4) {
                int length = u16(all, start + 2);
                if (length < 6) {
                    // no frame starts here: drop what was collected
                    start = all.length;
                    break;
                }
                if (all.length - start < length) {
                    break;
                }
                frames.add(Arrays.copyOfRange(all, start, start + length));
                start += length;
            }
            buffer.reset();
            buffer.write(all, start, all.length - start);
        }
        for (byte[] frame : frames) {
            int end = frame.length - 2;
            if (ByteUtil.crc16_compute(frame, end) != u16(frame, end)) {
                YCBTLog.e("CRC error, frame dropped: " + ByteUtil.byteToString(frame));
                continue;
            }
            handleFrame(((frame[0] & 0xff) << 8) | (frame[1] & 0xff), Arrays.copyOfRange(frame, 4, end));
        }
    }

    private void handleFrame(int type, byte[] payload) {
        if ((type >> 8) == 0x06) {
            handlePush(type, payload);
            return;
        }
        YCSendBean head = mCallback.getFirstItem();
        if (head != null && head.dataType == type) {
            // read before the queue moves on: frontQueue sets the next command's response
            BleDataResponse response = mCallback.getSendingDataResponse();
            if (head.isSending()) {
                mCallback.popQueue();
            } else {
                // the command this answers was replaced at the head before it was answered
                mCallback.frontQueue();
            }
            if (response != null) {
                int code = payload.length > 0 ? payload[0] & 0xff : 0;
                response.onDataResponse(code, 0f, code == 0 && payload.length > 1 ? replyMap(type, payload) : null);
            }
            return;
        }
        if ((type == 0x0901 || type == 0x7E02) && payload.length >= 6) {
            byte[] file = YCBTClientImpl.getWatchDialDownloadData();
            int offset = u32(payload, 0);
            if (file != null && offset < file.length) {
                mCallback.sendHighPriorityMessageDirect(type, Arrays.copyOfRange(file, offset, Math.min(file.length, offset + u16(payload, 4))));
            }
            return;
        }
        if (mListener != null) {
            mListener.onDataResponse(type, bytesMap(payload));
        }
    }

    private HashMap<String, Object> replyMap(int type, byte[] p) {
        HashMap<String, Object> map = new HashMap<>();
        List<HashMap<String, Object>> list = new ArrayList<>();
        if ((type >> 8) == 0x05 || (type >> 8) == 0x07) {
            int size = p[1] & 0xff;
            for (int i = 2; size > 4 && i + size <= p.length; i += size) {
                HashMap<String, Object> record = new HashMap<>();
                record.put("time", YCBTSupport.SecFrom30Year + (u32(p, i) & 0xFFFFFFFFL));
                record.put("values", unsigned(p, i + 4, i + size));
                list.add(record);
            }
        } else if (type == 0x0201) {
            byte[] bitmap = Arrays.copyOfRange(p, 1, p.length);
            DeviceSupportFunctionUtil.setSupportFunction(bitmap);
            List<Integer> functions = new ArrayList<>();
            for (int bit = 0; bit < bitmap.length * 8; bit++) {
                if ((bitmap[bit / 8] & (1 << (bit % 8))) != 0) {
                    functions.add(bit);
                }
            }
            list.add(new HashMap<>(Collections.singletonMap("functions", functions)));
        } else if (type == 0x020B) {
            map.put("count", p[1] & 0xff);
            return map;
        } else if (type == 0x021B) {
            SPUtil.setChipScheme(p[1] & 0xff);
            map.put("chipScheme", p[1] & 0xff);
            return map;
        } else if (type == 0x7E00 && p.length >= 11) {
            map.put("uiFileTotalLen", u32(p, 1));
            map.put("uiFileOffset", u32(p, 5));
            map.put("uiFileCheckSum", u16(p, 9));
            return map;
        } else {
            list.add(new HashMap<>(Collections.singletonMap("values", unsigned(p, 1, p.length))));
        }
        map.put("data", list);
        return map;
    }

    private void handlePush(int type, byte[] p) {
        HashMap<String, Object> map = new HashMap<>();
        int need = type == 0x0600 ? 6 : type == 0x0603 ? 3 : type == 0x060A ? 2 : type == 0x0601 || type == 0x0602 ? 1 : 0;
        if (p.length < need) {
            YCBTLog.e("short push dropped: " + Integer.toHexString(type));
            return;
        }
        switch (type) {
            case 0x0600:
                map.put("sportStep", u16(p, 0));
                map.put("sportDistance", u16(p, 2));
                map.put("sportCalorie", u16(p, 4));
                break;
            case 0x0601:
                map.put("heartValue", p[0] & 0xff);
                break;
            case 0x0602:
                map.put("bloodOxygenValue", p[0] & 0xff);
                break;
            case 0x0603:
                map.put("bloodSBP", p[0] & 0xff);
                map.put("bloodDBP", p[1] & 0xff);
                map.put("heartValue", p[2] & 0xff);
                break;
            case 0x060A:
                map.put("tempInteger", p[0] & 0xff);
                map.put("tempFloat", p[1] & 0xff);
                break;
            case 0x0605:
                List<Integer> samples = new ArrayList<>();
                for (int i = 0; i + 1 < p.length; i += 2) {
                    samples.add((int) (short) u16(p, i));
                }
                map.put("data", samples);
                break;
            default:
                map = bytesMap(p);
        }
        if (mListener != null) {
            mListener.onRealDataResponse(type, map);
        }
        if (type == 0x0605) {
            if (mListener != null) {
                mListener.onEcgRealDataResponse(type, map);
            }
            AITools.getInstance().addEcgData((List<Integer>) map.get("data"));
        }
    }

    private static HashMap<String, Object> bytesMap(byte[] p) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("data", unsigned(p, 0, p.length));
        return map;
    }

    private static List<Integer> unsigned(byte[] p, int from, int to) {
        List<Integer> values = new ArrayList<>();
        for (int i = from; i < to; i++) {
            values.add(p[i] & 0xff);
        }
        return values;
    }

    private static int u16(byte[] p, int i) {
        return (p[i] & 0xff) | ((p[i + 1] & 0xff) << 8);
    }

    private static int u32(byte[] p, int i) {
        return u16(p, i) | (u16(p, i + 2) << 16);
    }
}
