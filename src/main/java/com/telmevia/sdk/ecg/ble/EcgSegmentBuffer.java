/*
 * Holds the ECG part of a download as 200-byte slots indexed by seq, records which seqs arrived,
 * and mirrors each received message to a MessageCache so a restart can replay it.
 * buildMissingRequest lists gaps, 40 at most per request, and once none remain calls the
 * CompletionListener's onComplete on a new thread, at most once per instance.
 */
package com.telmevia.sdk.ecg.ble;

import com.telmevia.sdk.ecg.bean.MessageBean;
import com.telmevia.sdk.ecg.prefs.EcgStore;
import com.telmevia.sdk.ecg.prefs.FileStorage;

import java.util.ArrayList;
import java.util.BitSet;

/**
 *  心电数据
 */

public class EcgSegmentBuffer implements MessageCache.MessageListener {
    CompletionListener listener;
    public byte[] data;
    public int segmentCount;
    public int maxSeq;
    public BitSet received;
    public int receivedCount;
    MessageCache fileCache;
    /**
     * Makes replayCache replay the cache at most once per instance.
     */
    boolean replayPending = true;  // 初始化时先不重放旧数据
    private boolean completeNotified = false;

    public EcgSegmentBuffer(int count, CompletionListener listener) {
        this.data = new byte[count * 200];
        this.listener = listener;
        this.segmentCount = count;
        this.received = new BitSet(count);
        this.fileCache = new MessageCache(EcgStore.getTktm(), this);
    }

    /**
     * Seqs outside 0..segmentCount-1 are ignored; a repeated seq overwrites its slot without being
     * counted twice.
     */
    private void storeSegment(int seq, MessageBean msg) {
        if (seq < 0 || seq >= this.segmentCount) {
            return;
        }
        if (this.maxSeq < seq) {
            this.maxSeq = seq;
        }
        if (!this.received.get(seq)) {
            this.received.set(seq);
            this.receivedCount++;
        }
        try {
            System.arraycopy(msg.getParam(), 0, this.data, seq * 200, msg.getParam().length);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void replayCache() {
        if (this.replayPending) {
            this.replayPending = false;
            this.fileCache.replayAll();
        }
    }

    @Override
    public void onMessage(MessageBean msg) {
        storeSegment(msg.getSeq(), msg);
    }

    public void discard() {
        this.fileCache.clear();
    }

    public synchronized boolean onReceived(int seq, MessageBean msg) {
        storeSegment(seq, msg);
        this.fileCache.write(msg);
        return true;
    }

    public byte[] buildMissingRequest() {
        ArrayList<Integer> missing = new ArrayList<>();
        for (int i = 0; i < this.segmentCount; i++) {
            if (!this.received.get(i)) {
                missing.add(i);
                if (missing.size() >= 40) {
                    break;
                }
            }
        }
        // completeNotified keeps later calls from starting the merge again; the request is still
        // built, with an empty list.
        if (missing.size() == 0 && !this.completeNotified) {
            this.completeNotified = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete();
                }
            }).start();
        }
        return new MessageBean((byte) 0x24, 0, FileStorage.INSTANCE.encodeIntList(missing), (byte) 1).toBytes();
    }

    /**
     * maxSeq starts at 0, so this returns 1 both before any segment and after only seq 0.
     */
    public int getSeqCount() {
        return this.maxSeq + 1;
    }

    interface CompletionListener {
        void onComplete();
    }
}
