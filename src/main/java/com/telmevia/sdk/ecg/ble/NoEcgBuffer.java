/*
 * Collects the non-ECG part of a download: each chunk before the last is copied into its 150-byte
 * slot of bodyData, the last is kept whole, and once buildRequest finds nothing missing both are
 * written to a temp file named from the take time. A complete temp file found at construction
 * marks the buffer saved, after which putChunk ignores input and buildRequest returns an empty
 * list.
 */
package com.telmevia.sdk.ecg.ble;

import com.telmevia.sdk.ecg.bean.MessageBean;
import com.telmevia.sdk.ecg.prefs.EcgStore;
import com.telmevia.sdk.ecg.prefs.FileStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.BitSet;

/**
 *  非心电数据
 */

public class NoEcgBuffer {
    public byte[] bodyData;
    public byte[] lastChunk;
    public final int totalCount;
    public BitSet received;
    public int receivedCount;
    boolean saved = false;
    public long timestamp = EcgStore.getTktm();

    /**
     * totalCount must be at least 1, since loadFromFile sizes bodyData as (totalCount - 1) * 150.
     */
    public NoEcgBuffer(int totalCount) {
        this.totalCount = totalCount;
        loadFromFile();
    }

    public void putChunk(int seq, byte[] data) {
        if (this.saved) {
            return;
        }
        if (seq < 0 || seq >= this.totalCount || data == null) {
            return;
        }
        // A non-last chunk longer than the space left from its slot is dropped before it is
        // counted.
        if (seq < this.totalCount - 1 && data.length > this.bodyData.length - seq * 150) {
            return;
        }
        if (!this.received.get(seq)) {
            this.received.set(seq);
            this.receivedCount++;
        }
        if (seq < this.totalCount - 1) {
            System.arraycopy(data, 0, this.bodyData, seq * 150, data.length);
        } else {
            // The last chunk is kept apart from the fixed slots and written after bodyData, so its
            // own length ends the file.
            this.lastChunk = data;
        }
    }

    public byte[] buildRequest() {
        ArrayList<Integer> missing = new ArrayList<>();
        if (!this.saved) {
            for (int i = 0; i < this.totalCount; i++) {
                if (!this.received.get(i)) {
                    missing.add(i);
                    if (missing.size() >= 40) {
                        break;
                    }
                }
            }
            if (missing.size() == 0) {
                saveToFile();
            }
        }
        // Command 0x24 here is the same code whose replies update routes to handleRetransmit.
        return new MessageBean((byte) 0x24, 0, FileStorage.INSTANCE.encodeIntList(missing), (byte) 0).toBytes();
    }

    public File getTempFile() {
        return FileStorage.INSTANCE.getTempFile(this.timestamp + ".t");
    }

    public void loadFromFile() {
        File file = getTempFile();
        if (file.exists()) {
            int fileLength = (int) file.length();
            // A file that fills exactly totalCount 150-byte chunks counts as complete: with 10
            // chunks, 1400 bytes gives ceil(1400/150) = 10. In that case received and bodyData
            // stay null.
            int fileSegmentCount = FileStorage.INSTANCE.ceilDiv(fileLength, 150);
            if (fileSegmentCount == this.totalCount) {
                this.receivedCount = this.totalCount;
                this.saved = true;
                return;
            }
        }
        this.received = new BitSet(this.totalCount);
        this.bodyData = new byte[(this.totalCount - 1) * 150];
    }

    public void saveToFile() {
        FileOutputStream fw = null;
        try {
            try {
                fw = new FileOutputStream(getTempFile());
                if (this.bodyData != null) {
                    fw.write(this.bodyData);
                }
                if (this.lastChunk != null) {
                    fw.write(this.lastChunk);
                }
                // saved becomes true only after both writes succeed; an IOException leaves it
                // false, so the next buildRequest with nothing missing writes the file again.
                this.saved = true;
                if (fw != null) {
                    try {
                        fw.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (IOException e2) {
                e2.printStackTrace();
                if (fw != null) {
                    try {
                        fw.close();
                    } catch (IOException e22) {
                        e22.printStackTrace();
                    }
                }
            }
        } catch (Throwable th) {
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e23) {
                    e23.printStackTrace();
                }
            }
            throw th;
        }
    }
}
