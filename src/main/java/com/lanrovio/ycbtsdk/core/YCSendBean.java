package com.lanrovio.ycbtsdk.core;

import com.lanrovio.ycbtsdk.response.BleDataResponse;
import com.lanrovio.ycbtsdk.utils.ByteUtil;

import java.util.concurrent.atomic.AtomicLong;

/**
 * One queued command. The queue is kept sorted in this order: the command already sent first (its
 * reply pops it), then higher sendPriority, then arrival.
 */
public class YCSendBean implements Comparable<YCSendBean> {

    private static final AtomicLong sCounter = new AtomicLong();

    public int groupType;
    public int dataType;
    public int sendPriority;
    public boolean dataSendFinish;
    public BleDataResponse mDataResponse;

    private byte[] mData;
    private boolean mSending;
    private final long mOrder = sCounter.getAndIncrement();

    public YCSendBean(byte[] data, int priority, BleDataResponse callback) {
        mData = data;
        sendPriority = priority;
        mDataResponse = callback;
    }

    /**
     * The payload to send; from now on the command counts as sent.
     */
    public byte[] willSendFrame() {
        mSending = true;
        return mData;
    }

    public boolean isSending() {
        return mSending;
    }

    public void collectStopReset() {
        dataSendFinish = false;
    }

    public void resetGroup(int dataType, byte[] data) {
        this.dataType = dataType;
        mData = data;
    }

    @Override
    public int compareTo(YCSendBean other) {
        if (mSending != other.mSending) {
            return mSending ? -1 : 1;
        }
        if (sendPriority != other.sendPriority) {
            return other.sendPriority - sendPriority;
        }
        return Long.compare(mOrder, other.mOrder);
    }

    @Override
    public String toString() {
        return "YCSendBean{type=0x" + Integer.toHexString(dataType) + ", group=" + groupType + ", priority=" + sendPriority
                + ", sending=" + mSending + ", data=" + ByteUtil.byteToString(mData) + "}";
    }
}
