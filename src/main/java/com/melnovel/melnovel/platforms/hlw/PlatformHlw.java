/*
 * Binds the HLW ECG device to the shared DecodeHlw instance. Two commands, start and stop, choose
 * a static or dynamic measurement from parms.time and write the SDK-built command bytes to the
 * given characteristic. getDecodeCmd passes every incoming packet to the decoder. Both start and
 * getDecodeCmd store the current device on the decoder first, and the decoder's dynamic handler
 * and outgoing commands depend on it. Results leave through the decoder's notifications, not
 * through a returned decoder.
 */
package com.melnovel.melnovel.platforms.hlw;

import android.bluetooth.BluetoothGattCharacteristic;

import com.melnovel.melnovel.core.abstracts.CheckSign;
import com.melnovel.melnovel.core.abstracts.DecodeCmd;
import com.melnovel.melnovel.core.abstracts.Platforms;
import com.melnovel.melnovel.core.abstracts.ServiceUdid;
import com.melnovel.melnovel.core.enums.CmdType;
import com.melnovel.melnovel.core.interfaces.BleInterface;
import com.melnovel.melnovel.core.interfaces.CmdInterface;
import com.melnovel.melnovel.core.models.Cmd;
import com.melnovel.melnovel.core.models.ParmsModel;
import com.melnovel.melnovel.core.tools.ByteTool;
import com.melnovel.melnovel.core.tools.Logs;
import com.melnovel.melnovel.protocols.ble.BleDevice;
import com.telmevia.sdk.ecg.biz.DynamciEcgBiz;
import com.telmevia.sdk.ecg.biz.StaticEcgBiz;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class PlatformHlw extends Platforms {
    /**
     * Created eagerly; building it fetches the DecodeHlw instance, whose class load initialises
     * the ECG SDK.
     */
    private static final PlatformHlw INSTANCE = new PlatformHlw();

    public static PlatformHlw getInstance() {
        return INSTANCE;
    }

    private final DecodeHlw decode;

    private PlatformHlw() {
        decode = DecodeHlw.getInstance();
    }

    @Override
    public String sortName() {
        return "Hlw";
    }

    @Override
    public ServiceUdid getServiceUdid() {
        return ServiceHlw.getInstance();
    }

    /**
     * A time of 0 makes either command do nothing. Any other value up to 180, negatives included,
     * selects the static path, and anything above 180 selects the dynamic one.
     */
    public List<Cmd> supportCmds = Arrays.asList(
            new Cmd(UUID.fromString("550e8400-e29b-41d4-a716-446655440000"), CmdType.start, "开始测量", new CmdInterface() {
                @Override
                public void send(BleDevice currentDevice,BluetoothGattCharacteristic characteristic, ParmsModel parms) {
                    decode.currentDevice = currentDevice;
                    int time = parms.time;

                    // A start is ignored unless the last reported measurement state is 0, and
                    // isHandStop is then left as it was.
                    if (decode.state == 0 && time != 0) {
                        if (time <= 180) { // 静态
                            // The static length is set before startMeasure builds the command
                            // bytes.
                            StaticEcgBiz.setLength(time);

                            byte[] data = decode.staticBiz.startMeasure();
                            characteristic.setValue(data);
                            currentDevice.getGatt().writeCharacteristic(characteristic);
                        } else { // 动态
                            // Times from 86400 (24 * 60 * 60) upward pick mode 5 and shorter ones
                            // pick mode 6: 3600 gives 6, 86400 gives 5.
                            DynamciEcgBiz.setMeasureMode(time >= 24 * 60 * 60 ? 5 : 6);
                            // A hand-stopped static measurement still has its manager registered.
                            decode.staticBiz.release();

                            // getDynamicBiz reads decode.currentDevice, which this method assigned
                            // at its start.
                            byte[] data = decode.getDynamicBiz().startMeasure();
                            characteristic.setValue(data);
                            currentDevice.getGatt().writeCharacteristic(characteristic);
                        }

                        // Re-enables the decoder's notifications after an earlier hand stop.
                        decode.isHandStop = false;
                    }
                }
            }),

            new Cmd(UUID.fromString("550e8401-e29b-41d4-a716-446655440000"), CmdType.result, "终止测量", new CmdInterface() {
                @Override
                public void send(BleDevice currentDevice,BluetoothGattCharacteristic characteristic, ParmsModel parms) {
                    // The dynamic path relies on decode.currentDevice having been set by an
                    // earlier start or packet, since this command does not set it.
                    int time = parms.time;

                    if (time == 0) return;

                    if (time <= 180) { // 静态
                        byte[] data = decode.staticBiz.stopMeasure();
                        characteristic.setValue(data);
                        currentDevice.getGatt().writeCharacteristic(characteristic);

                        // Silences the decoder's publishing callbacks until the next accepted
                        // start.
                        decode.isHandStop = true;
                    } else { // 动态
                        // No characteristic write happens here; the dynamic handler is asked to
                        // start receiving history instead.
                        decode.getDynamicBiz().startReceiveHistory();
                    }
                }
            })
    );

    @Override
    public BleInterface getBleInterface() {
        return BleInterface.noUsed;
    }

    @Override
    public CheckSign getCheckSign() {
        return CheckSign.noUsed;
    }

    /**
     * Logs the packet in hex and sets the device before setRaws, because getDynamicBiz reads it.
     * It always returns null.
     */
    @Override
    public DecodeCmd getDecodeCmd(BleDevice currentDevice, BluetoothGattCharacteristic characteristic,byte[] value) {
        Logs.print(String.format("HLW接收到数据信息: %s", ByteTool.bytesToHex(value)));
        decode.currentDevice = currentDevice;
        decode.setRaws(value);

        return null;
    }
}
