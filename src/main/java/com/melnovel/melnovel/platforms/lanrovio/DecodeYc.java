/*
 * Bridges raw BLE notifications to the lanrovio SDK and turns the SDK's callbacks into Notify
 * events. setRaws stores the sending device in _current and passes the bytes to the SDK parser.
 * The parser then calls onDataResponse for command replies and history, or onRealDataResponse for
 * live readings. Both callbacks tag what they publish with _current, so each event carries
 * whichever device last called setRaws. Until the first setRaws call, _current is null.
 */
package com.melnovel.melnovel.platforms.lanrovio;

import android.bluetooth.BluetoothGattCharacteristic;

import com.melnovel.melnovel.Notify;
import com.melnovel.melnovel.core.enums.CmdType;
import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.models.Check;
import com.melnovel.melnovel.core.models.ErrorObj;
import com.melnovel.melnovel.core.models.NotifyResp;
import com.melnovel.melnovel.core.tools.Logs;
import com.melnovel.melnovel.protocols.ble.BleDevice;
import com.lanrovio.ycbtsdk.YCBTSupport;
import com.lanrovio.ycbtsdk.bean.AIDataBean;
import com.lanrovio.ycbtsdk.response.BleAIDiagnosisResponse;
import com.lanrovio.ycbtsdk.response.BleDataResponse;
import com.lanrovio.ycbtsdk.response.BleRealDataResponse;
import com.lanrovio.ycbtsdk.response.BleRealECGResponse;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

/**
 * Single receiver for every lanrovio SDK callback. Results go out through Notify, tagged with
 * _current.
 */
public class DecodeYc implements BleDataResponse, BleRealDataResponse, BleRealECGResponse, BleAIDiagnosisResponse {

    /**
     * Created eagerly, so every command callback and every setRaws call share this one instance
     * and its _current field.
     */
    private static final DecodeYc INSTANCE = new DecodeYc();
    public static DecodeYc getInstance() {
        return INSTANCE;
    }


    /**
     * Overwritten on each setRaws call with no per-device bookkeeping, so when several devices
     * feed bytes, a reply is tagged with the latest one.
     */
    private BleDevice _current;

    private DecodeYc(){}

    /**
     * The device is stored before the bytes go to the SDK, so callbacks raised while these bytes
     * are parsed read this device. charOrDesc supplies only its UUID to the parser.
     */
    public void setRaws(BleDevice device, BluetoothGattCharacteristic charOrDesc, byte[] raws){
        _current = device;
        YCBTSupport.getInstance().onReceiveData(raws, charOrDesc.getUuid());
    }

    @Override
    public void onDataResponse(int i, float v, HashMap hashMap) {
        // A nonzero code is looked up in ErrorYc._ycErrors, and unknown codes fall back to
        // ErrorObj.noFound. The error is sent as a map under CmdType.error, but the outer response
        // still reports success.
        if(i != 0){
            ErrorObj err = ErrorYc._ycErrors.getOrDefault(i, ErrorObj.noFound);
            NotifyResp.BleNotifyData data = new NotifyResp.BleNotifyData<>(_current, new byte[0], CmdType.error, err.toMap());
            Notify.getSingle().onNext(new NotifyResp<>(true,"获取成功", NotifyType.deviceData, data));
            return;
        }
        if(hashMap == null){
            // Success with no payload publishes the table entry for code 0 as a CmdType.message.
            // Here the ErrorObj itself is sent, not its map.
            ErrorObj err = ErrorYc._ycErrors.getOrDefault(0, ErrorObj.noFound);
            NotifyResp.BleNotifyData data = new NotifyResp.BleNotifyData<>(_current, new byte[0], CmdType.message, err);
            Notify.getSingle().onNext(new NotifyResp<>(true,"获取成功", NotifyType.deviceData, data));
            return;
        }
        // A reply without a "data" key yields an empty list, so listeners still get a testHistory
        // event with no records.
        List<HashMap<String, Object>> xdatas = (List<HashMap<String, Object>>) hashMap.getOrDefault("data", Collections.emptyList());
        NotifyResp.BleHistoryData historyData = new NotifyResp.BleHistoryData<>(_current, new Check("历史记录", 243) , xdatas);
        Notify.getSingle().onNext(new NotifyResp<>(true,"获取成功", NotifyType.testHistory, historyData));
    }

    @Override
    public void onRealDataResponse(int type, HashMap hashMap) {
        // Null payloads are dropped without any event.
        if(hashMap == null) return;
        var xdata = new HashMap<String, Object>();
        CmdType ct = CmdType.message;
        if(type == 1546){ // body temperature data
            // The two parts are joined with a dot as ints, so tempInteger 36 and tempFloat 5 give
            // "36.5".
            xdata.put("temp", ((int) hashMap.get("tempInteger")) + "." + ((int) hashMap.get("tempFloat")));
            xdata.put("checkCode", "241");
            xdata.put("check", "动态体温");
            ct = CmdType.countDown;
        } else if ( type == 1541) {
            // Each sample is divided by 100 and formatted with a decimal point whatever the
            // default locale, so 1234 becomes "12.34".
            xdata.put("ecgData", String.join(",", ((List<Integer>) hashMap.get("data")).stream().map(i -> String.format(Locale.US, "%.2f", i / 100.0)).collect(Collectors.toList())) );
            ct = CmdType.countDown;
        } else if (type == 1776){ // HRV data  ----
            Object hrv = hashMap.get("data");
            // When "data" is missing or 0.0, nothing is added, but the event is still published
            // with an empty map and CmdType.message.
            if(hrv != null && (float)hashMap.get("data") != 0) {
                xdata.put("hrv", (int)(float)hashMap.get("data"));
                ct = CmdType.message;
            }
        } else if (type == 1777){ // RR data    ----
            float rr = (float) hashMap.get("data");
            xdata.put("rr", rr);
            ct = CmdType.message;
        } else if (type == 1539){ // Blood pressure data
            // Each value is turned into a String with toString, unlike heart rate (1537), which
            // keeps the Integer.
            String sbp = hashMap.get("bloodSBP").toString();
            String dbp = hashMap.get("bloodDBP").toString();
            String heart = hashMap.get("heartValue").toString();
            ct = CmdType.message;
            xdata.put("heartRate", heart);
            xdata.put("diastolic", dbp);
            xdata.put("systolic", sbp);
        } else if (type == 1537){ // Heart data ---
            Integer hr = (Integer) hashMap.get("heartValue");
            ct = CmdType.message;
            xdata.put("heartRate", hr);
        } else if (type == 1538){ // SPoz
            Integer spoz = (Integer) hashMap.get("bloodOxygenValue");
            ct = CmdType.countDown;
            xdata.put("spoz", spoz);
        } else if (type == 1536){ // Steps data   ---
            // The whole SDK map is copied as it is. An empty map adds nothing and is still
            // published, with CmdType.message.
            if(hashMap != null && hashMap.size() > 0) {
                ct = CmdType.countDown;
                xdata.putAll(hashMap);
            }
        }else{
            // Any other type returns here, so it never reaches Notify.
            return; // exclude
        }
        NotifyResp.BleNotifyData data = new NotifyResp.BleNotifyData<>(_current, new byte[0], ct, xdata);
        Notify.getSingle().onNext(new NotifyResp<>(true,"获取成功", NotifyType.deviceData, data));
    }

    @Override
    public void onRealECGResponse(int i, HashMap hashMap) {
       // Real-time ECG data through this callback is only logged; nothing is published.
       Logs.print(hashMap.toString());
    }

    @Override
    public void onAIDiagnosisResponse(AIDataBean aiDataBean) {

    }
}
