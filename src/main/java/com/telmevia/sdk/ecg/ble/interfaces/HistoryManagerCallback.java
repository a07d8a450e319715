package com.telmevia.sdk.ecg.ble.interfaces;

import com.telmevia.sdk.ecg.bean.EcgBean;

/**
 * 获取历史数据回调
 *
 */

/**
 * A callback-interface for communication between the object that will get the
 * entire ECG file from the device and the HistoryManager that invoked it
 */
public interface HistoryManagerCallback {
    /**
     * Send a multi-byte command to the connected device
     */
    void onSendCMD(byte[] cmd);

    /**
     * Call this to indicate that the file is successfully extracted from the device
     */
    void onDone(EcgBean result);


    /**
     * Carries separate values rather than an EcgBean; onDone delivers the finished file.
     */
    void onReceiving(int seq, String percent, String remainTime, int progress, int total);
}
