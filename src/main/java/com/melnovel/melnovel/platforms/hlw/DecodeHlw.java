/*
 * Turns packets from an HLW ECG device into app notifications by passing each one to the ECG SDK
 * and translating the SDK's callbacks. setRaws feeds a packet to the static handler built at
 * construction and makes sure the dynamic handler exists. The SDK then reports back through
 * onSendCMD, which writes commands to currentDevice. It also reports through progress, waveform,
 * status, cache and result callbacks, each of which publishes a NotifyResp on the Notify singleton
 * with check code "7". The single instance shares currentDevice, the measurement state and
 * isHandStop with PlatformHlw's commands, which set them around a measurement. While isHandStop is
 * true, all five publishing callbacks return without publishing.
 */
package com.melnovel.melnovel.platforms.hlw;

import android.util.Log;

import com.melnovel.melnovel.Notify;
import com.melnovel.melnovel.Melnovel;
import com.melnovel.melnovel.core.abstracts.DecodeCmd;
import com.melnovel.melnovel.core.enums.CmdType;
import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.interfaces.DecodeInterface;
import com.melnovel.melnovel.core.models.NotifyResp;
import com.melnovel.melnovel.core.tools.Logs;
import com.melnovel.melnovel.protocols.ble.BleDevice;
import com.telmevia.sdk.ecg.SDKInit;
import com.telmevia.sdk.ecg.bean.EcgBean;
import com.telmevia.sdk.ecg.biz.DynamciEcgBiz;
import com.telmevia.sdk.ecg.biz.DynamicEcgCallback;
import com.telmevia.sdk.ecg.biz.StaticEcgBiz;
import com.telmevia.sdk.ecg.biz.StaticEcgCallback;

import java.util.HashMap;
import java.util.Locale;

public class DecodeHlw extends DecodeCmd implements StaticEcgCallback, DynamicEcgCallback {
    /**
     * Last packet handed to setRaws, returned unchanged by getRaw; null until the first packet
     * arrives.
     */
    private byte[] raws;
    /**
     * Last value reported by onMeasureState; PlatformHlw only starts a measurement while it is 0.
     */
    public int state;
    /**
     * Device that SDK commands are written to and that every notification is tagged with;
     * getDynamicBiz and onSendCMD need it set first.
     */
    public BleDevice currentDevice;
    /**
     * Set by a static stop command and cleared by an accepted start; while true, the notifying
     * callbacks return at once.
     */
    public boolean isHandStop = false;
    /**
     * Eager singleton: loading the class initialises the ECG SDK with the Melnovel context, so Melnovel
     * must be set up first.
     */
    private static final DecodeHlw INSTANCE = new DecodeHlw();
    /**
     * Built lazily by getDynamicBiz and reset to null after a ".z" result, so the next packet
     * builds a fresh one.
     */
    private DynamciEcgBiz _dynamicBiz;

    /**
     * Private and never reassigned here, so getType always reports unknown.
     */
    private CmdType _cmdType = CmdType.unknown;
    /**
     * Likewise never filled, so getDecodeData always hands back an empty map.
     */
    private HashMap<String, String> _cmdObj = new HashMap<String, String>();
    /**
     * Created once with this object as its callback; PlatformHlw calls its start, stop and release
     * directly.
     */
    final StaticEcgBiz staticBiz;

    /**
     * The SDK is initialised before the static handler is built on top of it.
     */
    DecodeHlw() {
        SDKInit.INSTANCE.init(Melnovel.getSingle().getContext());
        staticBiz = new StaticEcgBiz(this);
    }

    public static DecodeHlw getInstance() {
        return INSTANCE;
    }

    @Override
    public byte[] getRaw() {
        return raws;
    }

    /**
     * Every packet is queued once on the dispatcher both handlers observe. The dynamic handler is
     * created first if needed, so currentDevice must already be set.
     */
    public void setRaws(byte[] value) {
        raws = value;
        getDynamicBiz();
        staticBiz.onNotify(value);
    }

    @Override
    public CmdType getType() {
        return _cmdType;
    }

    @Override
    public void getDecodeData(DecodeInterface decode) {
        decode.callBack(_cmdObj);
    }

    /**
     * The SDK's start and stop notices are accepted but produce no notification.
     */
    @Override
    public void onStartMeasure(long time) {

    }

    @Override
    public void onStopMeasure() {

    }

    /**
     * On first use, reads the manufacturer data from the current device's advertisement and takes
     * the 15 bytes after its first 0xFF byte. It decodes them with the platform default charset as
     * the serial the dynamic handler is created with. If that data holds no 0xFF, extractFromFF
     * returns null and building the string throws NullPointerException.
     */
    public DynamciEcgBiz getDynamicBiz() {
        if (_dynamicBiz == null) {
            byte[] value = currentDevice.advertisementData.getkCBAdvDataManufacturerData();
            byte[] extractedData = extractFromFF(value, 15);
            String sn = new String(extractedData);
            _dynamicBiz = new DynamciEcgBiz(sn, this);
        }
        return _dynamicBiz;
    }

    /**
     * Returns the numBytes bytes right after the first 0xFF byte. With 20 input bytes, 0xFF at
     * index 2 and numBytes 15, it copies indexes 3 to 17; 0xFF at index 5 would need 5 + 1 + 15 =
     * 21 bytes, so it throws. Input shorter than numBytes throws before scanning, and input with
     * no 0xFF gives null.
     */
    private byte[] extractFromFF(byte[] input, int numBytes) {
        if (input == null || input.length < numBytes) {
            throw new IllegalArgumentException("Input data is too short");
        }

        for (int i = 0; i < input.length; i++) {
            // Masking turns the signed byte -1 into 255 so it matches 0xFF.
            if ((input[i] & 0xFF) == 0xFF) {  // Check if the current byte is 0xFF
                if (i + 1 + numBytes <= input.length) {
                    byte[] result = new byte[numBytes];
                    System.arraycopy(input, i + 1, result, 0, numBytes);  // Extract numBytes after 0xFF
                    return result;
                } else {
                    throw new IllegalArgumentException("Not enough data after 0xFF to extract " + numBytes + " bytes.");
                }
            }
        }
        return null;
    }

    /**
     * Publishes the final result as CmdType.result. Temperature is added only when non-empty and
     * is parsed to a Double, so non-numeric text throws NumberFormatException. A null bean is
     * reported with a message and a suggestion in place of readings.
     */
    @Override
    public void onDone(EcgBean data) {
        if (isHandStop) return;

        HashMap<String, Object> hash = new HashMap();

        hash.put("check", "心电");
        hash.put("checkCode", "7");

        if (data != null) {
            // A missing length is sent as "0".
            hash.put("length", data.getLength() == null ? "0" : data.getLength());

            hash.put("partWave", "");
            hash.put("heartRate", data.getHeart());

            if (data.getWendu() != null && data.getWendu().length() > 0) {
                hash.put("temperature", Double.valueOf(data.getWendu()));
            }

            if (data.getFilePath() != null) {
                hash.put("filePath", data.getFilePath());

                // A ".z" file closes the dynamic connection and drops the handler, so the next
                // getDynamicBiz call builds a new one from the advertisement.
                if (data.getFilePath().endsWith(".z")) {
                    getDynamicBiz().closeConnect();
                    _dynamicBiz = null;
                }
            }
        }else {
            hash.put("message", "测量时间过短!");
            hash.put("suggestion", "请重新测量! 并保证测量时间大于10 分钟");
        }

        // Notifications carry an empty byte payload; the data travels in the map.
        NotifyResp.BleNotifyData notify = new NotifyResp.BleNotifyData<>(currentDevice, new byte[]{}, CmdType.result, hash);
        NotifyResp<NotifyResp.BleNotifyData> resp = new NotifyResp<NotifyResp.BleNotifyData>(true, "获取成功", NotifyType.deviceData, notify);

        Notify.getSingle().onNext(resp);
    }

    @Override
    public void onVersion(String ver) {
        Logs.print("版本信息: " + ver);
    }

    /**
     * Publishes per-packet status as CmdType.message; the counts go out as decimal strings but the
     * temperature wd stays an Integer.
     */
    @Override
    public void onNoEcgData(int curr, int bat, int ll, int hr, int wd) {
        if (isHandStop) return;
        Logs.print("收到解析到的非实时心电数据");

        HashMap<String, Object> model = new HashMap<>();

        model.put("seq", String.format("%d", curr));
        model.put("battery", String.format("%d", bat));
        model.put("isLeadOff", String.format("%d", ll));
        model.put("heartRate", String.format("%d", hr));
        model.put("temperature", wd);

        model.put("check", "心电");
        model.put("checkCode", "7");

        NotifyResp.BleNotifyData notify = new NotifyResp.BleNotifyData<>(currentDevice, new byte[]{}, CmdType.message, model);
        NotifyResp<NotifyResp.BleNotifyData> resp = new NotifyResp<NotifyResp.BleNotifyData>(true, "获取成功", NotifyType.deviceData, notify);

        Notify.getSingle().onNext(resp);
    }

    @Override
    public void onEcgData(int i, float[] data) {
        if (isHandStop) return;
        Logs.print(String.format("收到心电原始数据: %s", data.toString()));

        StringBuilder builder = new StringBuilder();

        for (float f : data) {
            builder.append(String.format(Locale.US, "%f,", f));
        }
        // With an empty sample array the builder is empty and deleteCharAt(-1) throws
        // StringIndexOutOfBoundsException.
        builder.deleteCharAt(builder.length() - 1);  // 去掉最后一个逗号
        Log.i("tag_ble", builder.toString());

        HashMap<String, String> model = new HashMap<>();

        model.put("ecgData", builder.toString());
        // countNum carries the SDK's index i as a decimal string.
        model.put("countNum", String.format("%d", i));

        model.put("check", "心电");
        model.put("checkCode", "7");

        // Waveform samples go out as countDown, joined with commas at six decimals each with a
        // decimal point whatever the default locale, e.g. 0.5 becomes "0.500000".
        NotifyResp.BleNotifyData notify = new NotifyResp.BleNotifyData<>(currentDevice, new byte[]{}, CmdType.countDown, model);
        NotifyResp<NotifyResp.BleNotifyData> resp = new NotifyResp<NotifyResp.BleNotifyData>(true, "获取成功", NotifyType.deviceData, notify);

        Notify.getSingle().onNext(resp);
    }

    @Override
    public void onMeasureState(int value) {
        state = value;
        Logs.print(String.format("测量状态: %d", value));
    }

    /**
     * Commands the SDK produces are sent straight to currentDevice, so it must be set before the
     * SDK emits any.
     */
    @Override
    public void onSendCMD(byte[] data) {
        Logs.print(String.format("发送指令信息: %s", data.toString()));
        currentDevice.send(data, false);
    }

    /**
     * Publishes receive progress as CmdType.callData, with the remaining-time text in hasTime and
     * the maximum in rr. The percentage uses int arithmetic, so val * 100 wraps once val exceeds
     * 21,474,836.
     */
    @Override
    public void onReceiving(int cmd, String text, String time, int val, int max) {
        if (isHandStop) return;
        Logs.print(String.format("进度文本: %s --- 剩余时间: %s ----- 当前进度值: %d ---- 最大值: %d", text, time, val, max));

        HashMap<String, String> hash = new HashMap();
        hash.put("message", text);
        hash.put("hasTime", time);
        // Whole percent: val 150 and max 300 give "50", val equal to max gives "100". A max of 0
        // throws ArithmeticException.
        hash.put("progress", String.format("%d", val * 100 / max));
        hash.put("rr", String.format("%d", max));
        hash.put("suggestion", "请等待接收数据完毕!");
        hash.put("check", "心电");
        hash.put("checkCode", "7");

        NotifyResp.BleNotifyData notify = new NotifyResp.BleNotifyData<>(currentDevice, new byte[]{}, CmdType.callData, hash);
        NotifyResp<NotifyResp.BleNotifyData> resp = new NotifyResp<NotifyResp.BleNotifyData>(true, "获取成功", NotifyType.deviceData, notify);

        Notify.getSingle().onNext(resp);
    }

    /**
     * Publishes cache-clearing progress as CmdType.message, with the SDK's description as the
     * message.
     */
    @Override
    public void onCacheClear(String description) {
        if (isHandStop) return;

        HashMap<String, String> hash = new HashMap();
        hash.put("message", description);
        hash.put("suggestion", "请等待清理完毕!");
        hash.put("check", "心电");
        hash.put("checkCode", "7");

        NotifyResp.BleNotifyData notify = new NotifyResp.BleNotifyData<>(currentDevice, new byte[]{}, CmdType.message, hash);
        NotifyResp<NotifyResp.BleNotifyData> resp = new NotifyResp<NotifyResp.BleNotifyData>(true, "获取成功", NotifyType.deviceData, notify);

        Notify.getSingle().onNext(resp);
    }
}
