/*
 * Keeps one serial port open and turns its byte stream into decoded device notifications.
 * setConfig opens /dev/<nodeFile> at the current baud rate and starts a read loop on its own
 * HandlerThread. That loop splits the incoming bytes into AA55 segments, decodes each one with
 * DecodeTmd, and publishes it through Notify as deviceData. A "serial_join" broadcast writes a
 * probe frame and arms a one-second debounce. If the debounce is not cleared by a chunk containing
 * AA55 or by "serial_out", the port is reopened at the next baud rate and the probe repeats.
 */
package com.melnovel.melnovel.protocols.serial;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.serialport.SerialPort;
import android.util.Log;

import com.melnovel.melnovel.Notify;
import com.melnovel.melnovel.core.configs.SerialConfig;
import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.interfaces.DecodeInterface;
import com.melnovel.melnovel.core.models.Check;
import com.melnovel.melnovel.core.models.Cmd;
import com.melnovel.melnovel.core.models.NotifyResp;
import com.melnovel.melnovel.core.tools.ByteTool;
import com.melnovel.melnovel.core.tools.Debounce;
import com.melnovel.melnovel.core.tools.HexResult;
import com.melnovel.melnovel.core.tools.Logs;
import com.melnovel.melnovel.core.tools.YLocalBroadcast;
import com.melnovel.melnovel.platforms.tmd.CheckSignTMD;
import com.melnovel.melnovel.platforms.tmd.DecodeTmd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class SerialTool {
    /**
     * The instance is created eagerly, and its constructor registers both broadcast receivers at
     * class load.
     */
    private static final SerialTool instance = new SerialTool();
    private SerialPort serialPort;
    private InputStream inputStream;
    private OutputStream outputStream;
    /**
     * Volatile because the caller's thread writes this flag while the loop on the handler thread
     * reads it.
     */
    private volatile boolean isReading = false;
    private HandlerThread handlerThread;
    private Handler handler;
    private SerialConfig config;
    /**
     * These rates are tried in list order and wrap around; the join receiver's retry moves to the
     * next one.
     */
    private List<Integer> baudRates = Arrays.asList(
            9600,
            115200
    );
    private Integer currentRate = baudRates.get(0);
    private Debounce _debounce = new Debounce();

    private CheckSignTMD checkSignTMD = new CheckSignTMD();

    public static SerialTool getSingle() {
        return instance;
    }

    private SerialTool() {
        // Receivers are registered once here and stay for the life of this singleton.
        listenJoinOut();
    }

    /**
     * Does nothing while a read loop is active, so the port must be closed before a reopen takes
     * effect. Any failure, including a null config, is rethrown as RuntimeException, which both
     * reopen paths catch and log.
     */
    public void setConfig(SerialConfig config) {
        if (isReading) return;
        this.config = config;
        try {
            serialPort = new SerialPort(new File("/dev/" + config.nodeFile), currentRate);
            inputStream = serialPort.getInputStream();
            outputStream = serialPort.getOutputStream();

            // 创建 HandlerThread
            handlerThread = new HandlerThread("melnovel_serial_thread");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());

            startListening((byte[] data) -> {
                Logs.print("收到串口信息: " + ByteTool.bytesToHex(data));
                // Segments reach this point once they are longer than 4 bytes, so a 5-byte segment
                // is still dropped here.
                if (data.length < 6) return;
                DecodeTmd decodeTmd = new DecodeTmd(new SerialDevice("M10"), data);
                decodeTmd.getDecodeData(new DecodeInterface() {
                    @Override
                    public void callBack(Object result) {
                        NotifyResp.BleNotifyData nData = new NotifyResp.BleNotifyData<>(
                                new SerialDevice("M10"),
                                data,
                                decodeTmd.getType(),
                                result
                        );
                        Notify.getSingle().onNext(new NotifyResp<>(NotifyType.deviceData, nData));
                    }
                });
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Finds the command whose id text matches among Check's commands for this version, then writes
     * it signed by a new CheckSignTMD. Unlike send(byte[]), a write failure here is only logged
     * and the port is not reopened.
     */
    public void send(Integer version, UUID id, HashMap<String, Object> param) {
        Cmd cmd = new Check("", version).getCmds().stream().filter(cmd1 -> cmd1.id.toString().equals(id.toString())).findFirst().orElse(null);
        if (cmd == null) {
            Logs.print("指令发送失败!");
            return;
        }
        try {
            // If setConfig has never succeeded, the stream is null and nothing is written.
            if(outputStream != null) {
                outputStream.write(new CheckSignTMD().sign(cmd.unsign));
                outputStream.flush();
            }
        } catch (IOException e) {
            Logs.print("指令发送失败!");
        }
    }

    /**
     * Does nothing until a port is open. If a write fails, it closes the port and reopens it with
     * the last config at the current baud rate.
     */
    public void send(byte[] bytes) {
        if (outputStream == null) return;
        try {
            Logs.print("写入数据: " + ByteTool.bytesToHex(bytes));
            outputStream.write(bytes);
            outputStream.flush();
        } catch (IOException e) {
            Logs.print("写入失败，尝试重新打开串口...");
            // close clears isReading, which setConfig needs so that it does not return early.
            close();
            try {
                setConfig(config);
            } catch (RuntimeException re) {
                Logs.print("重新打开串口失败: " + re.getMessage());
            }
        }
    }

    /**
     * stopListening already closes the streams and port and sets them to null, so the null checks
     * that follow find nothing left to close.
     */
    public void close() {
        try {
            stopListening();
            if (inputStream != null) inputStream.close();
            if (outputStream != null) outputStream.close();
            if (serialPort != null) serialPort.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private void startListening(OnDataReceivedListener handler) {
        // The flag is set before the loop is posted, so the loop's first check sees true.
        isReading = true;
        // The loop reads only the stream it was started on: once stopListening closes it, the
        // read throws and the loop ends, even if a reopen has already set isReading again.
        InputStream in = inputStream;
        this.handler.post(() -> {
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream byteQueue = new ByteArrayOutputStream();
            try {
                while (isReading) {
                    if (in == null) {
                        continue;
                    }
                    // This blocks on the handler thread until data arrives or the stream is
                    // closed.
                    int bytesRead = in.read(buffer);
                    if (bytesRead <= 0) continue;
                    byte[] rawData = new byte[bytesRead];
                    System.arraycopy(buffer, 0, rawData, 0, bytesRead);
                    String rawDataHex = ByteTool.bytesToHex(rawData);
                    Logs.print("收到数据: " + rawDataHex);
                    // Any chunk whose hex text contains AA55 clears the debounce that the join
                    // receiver uses to retry at another baud rate.
                    if (rawDataHex.toUpperCase().contains("AA55")) {
                        _debounce.clear();
                    }
                    byteQueue.write(rawData);
                    HexResult result = ByteTool.findAA55Segments(byteQueue.toByteArray());
                    Logs.print("收到数据: " + ByteTool.bytesToHex(rawData));
                    result.findAllSegments.forEach(segment -> {
                        checkAndSend(segment, handler);
                    });
                    // Only result.afterAA55 is kept. Bytes after the last segment therefore stay
                    // in the queue and join the next chunk.
                    byteQueue.reset();
                    byteQueue.write(result.afterAA55);
                }
            } catch (IOException e) {
                Log.e("SerialPortManager", "Error reading input stream", e);
            }
        });
    }

    /**
     * The order matters. The flag is cleared first, then pending posts are dropped and the thread
     * is quit, and closing the streams last breaks any blocked read.
     */
    private void stopListening() {
        isReading = false;
        try {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            if (handlerThread != null) {
                handlerThread.interrupt();
                handlerThread.quitSafely();
            }
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
            if (serialPort != null) {
                serialPort.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // These are cleared even if a close throws, so the next setConfig starts with fresh
            // objects.
            handlerThread = null;
            inputStream = null;
            outputStream = null;
            serialPort = null;
        }
    }

    private void listenJoinOut() {
        YLocalBroadcast.receiver("serial_join", join);
        YLocalBroadcast.receiver("serial_out", out);
    }

    private BroadcastReceiver join = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logs.print("插入串口");
            // The probe is written at once; if no port is open yet, send drops it.
            send(new byte[]{(byte) 0xAA, (byte) 0x55, (byte) 0x04, (byte) 0x81, (byte) 0xFF, (byte) 0x01, (byte) 0x80});
            _debounce.debounce(new Runnable() {
                @Override
                public void run() {
                    Logs.print("重新设置 波特率");
                    stopListening();
                    // Example: with currentRate 115200, the index becomes 2, which reaches size 2
                    // and wraps to 0, giving 9600. From 9600 the next rate is 115200.
                    Integer index = baudRates.indexOf(currentRate) + 1;
                    currentRate = baudRates.get(index >= baudRates.size() ? 0 : index);
                    try {
                        setConfig(config);
                    } catch (RuntimeException e) {
                        Logs.print("重新打开串口失败: " + e.getMessage());
                    }
                    // Calling onReceive again resends the probe and re-arms the debounce. This
                    // keeps cycling every second until AA55 data arrives or "serial_out" clears
                    // it.
                    onReceive(context, intent);
                }
            }, 1000L);
        }
    };

    private BroadcastReceiver out = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Clearing here stops a pending baud-rate retry once the device is removed.
            _debounce.clear();
        }
    };

    //过滤&分发
    private boolean checkAndSend(byte[] segment, OnDataReceivedListener handler) {
        // Segments of 4 bytes or fewer are skipped; the caller ignores the returned flag.
        if (segment.length <= 4) return false;
        handler.onDataReceived(segment);
        return true;
    }

    private interface OnDataReceivedListener {
        void onDataReceived(byte[] data);
    }
}
