/*
 * Downloads a recorded session from the device in two parts, non-ECG chunks and ECG segments, and
 * merges them into one output file. update takes dispatcher messages and routes 0x12, 0x21, 0x26
 * and 0x24 replies to handlers that size the two buffers, store each incoming piece, feed a
 * ProgressTracker and answer retransmit requests with lists of missing seqs. The counts saved in
 * EcgStore and the on-disk caches let restoreSavedState resume after a restart. When the ECG
 * buffer finds nothing missing it calls onComplete, which merges the parts and reports through the
 * callback's onDone.
 */
package com.telmevia.sdk.ecg.ble;

import android.os.Message;
import android.util.Log;

import com.telmevia.sdk.ecg.bean.EcgBean;
import com.telmevia.sdk.ecg.bean.MessageBean;
import com.telmevia.sdk.ecg.ble.interfaces.HistoryManagerCallback;
import com.telmevia.sdk.ecg.prefs.EcgStore;
import com.telmevia.sdk.ecg.prefs.FileStorage;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Observable;
import java.util.Observer;

/**
 *  根据硬件返回的 非心电长度、心电长度，接收文件
 */
public class EcgHistoryManager implements Observer, EcgSegmentBuffer.CompletionListener {
    private String deviceId;
    private EcgSegmentBuffer ecgBuffer;
    private NoEcgBuffer noEcgBuffer;
    private HistoryManagerCallback callback;
    private ProgressTracker progress;
    private boolean waiting;
    /**
     * Set by the constructor's background thread once restoreSavedState returns; until then update
     * drops every message.
     */
    private boolean initialized = false;
    /**
     * Set when a state-100 receive reply arrives; it stops update from sending the identify
     * command and lets restoreSavedState restart a download at seq 0.
     */
    private boolean deviceHasData = false;
    /**
     * True while an identify command is outstanding, so later dispatcher messages don't send
     * another; cleared by a state-100 or 0x12 reply.
     */
    private boolean checkSent;

    /**
     * Registers for dispatcher messages before restoring state on a separate thread; messages
     * arriving meanwhile are dropped because initialized is still false.
     */
    public EcgHistoryManager(String id, HistoryManagerCallback callback) {
        this.deviceId = id;
        this.callback = callback;
        BleDispatcher.obtainInstance().addObserver(this);
        new Thread(() -> {
            if (!initialized) {
                restoreSavedState();
                initialized = true;
            }
        }).start();
    }


    /**
     * Divides a byte length by 5, truncating, to get seconds: 9002 bytes gives 1800.
     */
    private long computeDuration(long length) {
        long duration = (long) (length / 5d);
        Log.i("tag_ble", ">> 监测时长(秒): " + duration);
        return duration;
    }

    /**
     * State 4 only sizes the buffers from the packed seq. State 100 also records that the device
     * has data, then either restores saved state (seq -1) or sizes the buffers and asks for data
     * from seq 0. Other states are ignored.
     */
    private void handleReceiveState(MessageBean msg) {
        if (msg.getState() != 100) {
            if (msg.getState() == 4) {
                if (waiting) {
                    waiting = false;
                }
                initBuffers(msg.getSeq());
            }
        } else {
            deviceHasData = true;
            if (checkSent) {
                checkSent = false;
            }
            int seq = msg.getSeq();
            if (seq == -1) {
                restoreSavedState();
                return;
            }
            boolean hasData = initBuffers(seq);
            if (hasData) {
                if (!waiting) {
                    Log.i("tag_ble", "发送：接收数据指令");
                    callback.onSendCMD(EcgCommands.INSTANCE.buildSetParam(0));
                }
            }
        }
    }

    /**
     * State 0 asks for missing non-ECG chunks and any other state asks for missing ECG segments.
     * An ECG request with nothing missing starts the merge instead. A request for a part that has
     * no buffer is not answered.
     */
    private void handleRetransmit(MessageBean msg) {
        if (msg.getState() == 0) {
            if (noEcgBuffer == null) {
                return;
            }
            Log.i("tag_ble", "发送：补传历史丢失的seq: " + msg.getSeq() + "，状态: " + "补传非心电");
            callback.onSendCMD(noEcgBuffer.buildRequest());
        } else {
            // After a restart the ECG buffer may not exist yet, so it is rebuilt from the stored
            // ECG count and refilled from the message cache before gaps are listed.
            if (ecgBuffer == null) {
                int length = EcgStore.getEcgLength();
                if (length != 0) {
                    ecgBuffer = new EcgSegmentBuffer(length, this);
                    ecgBuffer.replayCache();
                } else {
                    return;
                }
            }
            Log.i("tag_ble", "发送：补传历史丢失的seq: " + msg.getSeq() + "，状态: " + "补传心电");
            // The first time nothing is missing, buildMissingRequest starts the merge on its own
            // thread, so this reply can go out while onComplete runs.
            callback.onSendCMD(ecgBuffer.buildMissingRequest());
        }
    }

    /**
     * State 0 payloads go to the non-ECG buffer and state 1 payloads to the ECG buffer; each is
     * dropped while its buffer is null, and onReceiving fires only when the tracker reports a
     * change.
     */
    private void handleDataMessage(MessageBean msg) {
        if (msg.getState() == 0) {
            if (noEcgBuffer == null) {
                return;
            }
            noEcgBuffer.putChunk(msg.getSeq(), msg.getParam());
            Log.i("tag_ble", "接收：24小时非心电数据, 状态: 非心电数据，  seq: " + msg.getSeq());
            if (progress == null) {
                return;
            }
            progress.recordProgress(noEcgBuffer.receivedCount);
            progress.formatRemaining();
            if (progress.hasChanged()) {
                if (callback != null) {
                    callback.onReceiving(msg.getSeq(),
                            progress.formatPercent(),
                            progress.formatRemaining(),
                            progress.progress,
                            progress.total);
                }
            }
        } else if (msg.getState() == 1) {
            if (ecgBuffer == null) {
                return;
            }
            ecgBuffer.onReceived(msg.getSeq(), msg);
            Log.i("tag_ble", "接收：24小时心电数据, 状态: 心电数据， seq: " + msg.getSeq());
            if (progress == null) {
                return;
            }
            // ECG progress counts every non-ECG chunk as received: with 40 non-ECG chunks and 100
            // ECG segments stored, the tracker gets 140.
            progress.recordProgress(noEcgBuffer.totalCount + ecgBuffer.receivedCount);
            Log.e("TAG", " +index " + progress.progress + "noEcgmax = " + noEcgBuffer.totalCount + " size = " + ecgBuffer.receivedCount + " max = " + progress.total
                    + "seq = " + msg.getSeq());
            progress.formatRemaining();
            if (progress.hasChanged()) {
                if (callback != null) {
                    callback.onReceiving(msg.getSeq(),
                            progress.formatPercent(),
                            progress.formatRemaining(),
                            progress.progress,
                            progress.total);
                }
            }
        }
    }


    /**
     * Builds the output file from the temp file and sourceBytes, then clears the stored counts
     * whether or not that worked, so a later restoreSavedState won't resume this session. Returns
     * null on failure or any Throwable.
     */
    public synchronized EcgBean mergeEcgFile(File ecgTemp, byte[] sourceBytes) {
        long tktm = EcgStore.getTktm();
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(tktm);
        Log.i("tag_ble", " %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%% 开始合并24小时ECG文件 开始测量时间: " + date);
        boolean checkPass = false;
        try {
            // The duration comes from the temp file's length alone, read before the copy;
            // sourceBytes add nothing to it.
            long tempLength = (int) ecgTemp.length();
            File output = FileStorage.INSTANCE.getZipFile(date);
            int retry = 0;
            // retry reaches 6 after the sixth failed attempt, so there are at most six; the output
            // is deleted before each so every attempt starts with no file.
            while (!checkPass) {
                output.delete();
                checkPass = FileStorage.INSTANCE.copyFileWithTail(output, ecgTemp, sourceBytes);
                retry++;
                if (retry > 5) {
                    break;
                }
            }
            long duration = computeDuration(tempLength);
            EcgStore.saveEcgLengths(0, 0);
            if (checkPass) {
                EcgBean ecgInfo = new EcgBean();
                ecgInfo.setTakeTime(String.valueOf(tktm));
                ecgInfo.setLength(String.valueOf(duration));
                ecgInfo.setUserNo("xxx");
                ecgInfo.setMode(String.valueOf(5));
                ecgInfo.setTotalTime(duration);
                ecgInfo.setFilePath(output.getAbsolutePath());
                // The ECG message cache is deleted off the caller's thread, and only after a
                // successful merge.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ecgBuffer.discard();
                    }
                }).start();
                Log.i("tag_ble", " %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%% 合并成功 24小时ECG文件 ------ 总时长(秒): " + duration + " %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%% ");
                return ecgInfo;
            } else {
                return null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Returns false, sends onDone(null) and stops observing when either count is zero. Otherwise
     * buffers are created only when one is null, so a repeated state message keeps progress
     * already made; unlike the 0x12 path, the ECG cache is not replayed here.
     */
    public boolean initBuffers(int i) {
        // bits 16-29: non-ECG seq count; bits 0-15 with bits 31 (x2) and 30 (x1) as high part: ECG seq count
        int noEcgLength = (i & 0x3fff0000) >> 16;
        int highPart = 0;
        if ((i & 0x80000000) != 0) {
            highPart = 2;
        }
        if ((0x40000000 & i) != 0) {
            highPart = highPart + 1;
        }
        // Example: 0xC0050010 sets both high bits (highPart 3), giving 5 non-ECG and 16 + 3*65536
        // = 196624 ECG seqs.
        int ecgLength = (i & 0xffff) + highPart * 65536;
        Log.i("tag_ble", "接收：开始接收历史，**********************************************************  非心电seq总数: " + noEcgLength + " 心电seq总数: " + ecgLength + " ********************************************************** ");
        if (noEcgLength == 0 || ecgLength == 0) {
            Log.e("tag_ble", "心电数据为空或过短");
            if (callback != null) {
                callback.onDone(null);
            }
            unregister();
            return false;
        }
        if (noEcgBuffer == null || ecgBuffer == null || progress == null) {
            Log.i("tag_ble", "init>> noEcgLength =  " + noEcgLength + " EcgLength = " + ecgLength);
            progress = new ProgressTracker(noEcgLength + ecgLength);
            noEcgBuffer = new NoEcgBuffer(noEcgLength);
            EcgStore.saveEcgLengths(noEcgLength, ecgLength);
            ecgBuffer = new EcgSegmentBuffer(ecgLength, this);
        }
        return true;
    }

    public void unregister() {
        BleDispatcher.obtainInstance().removeObserver(this);
    }

    /**
     * Resumes from the counts saved in EcgStore. A missing or empty temp file restarts at seq 0,
     * because only saveToFile writes it, and only once no non-ECG chunk is missing.
     */
    public void restoreSavedState() {
        int noEcgLength = EcgStore.getNoEcgLength();
        Log.i("tag_ble", "saveInit>> noEcgLength =  " + noEcgLength);
        if (noEcgLength != 0) {
            noEcgBuffer = new NoEcgBuffer(noEcgLength);
            if (!noEcgBuffer.getTempFile().exists() || noEcgBuffer.getTempFile().length() == 0) {
                Log.i("tag_ble", "发送：接收数据指令");
                callback.onSendCMD(EcgCommands.INSTANCE.buildSetParam(0));
                return;
            }
            int length = EcgStore.getEcgLength();
            Log.i("tag_ble", "saveInit>> EcgLength =  " + length);
            if (length != 0) {
                progress = new ProgressTracker(noEcgLength + length);
                ecgBuffer = new EcgSegmentBuffer(length, this);
                if (noEcgBuffer.getTempFile().exists()) {
                    ecgBuffer.replayCache();
                }
                if (progress != null) {
                    progress.progress = noEcgBuffer.receivedCount + ecgBuffer.receivedCount;
                }
                // getSeqCount is the highest stored seq plus one. If it equals the ECG count, a
                // synthetic state-1 retransmit lists the gaps or starts the merge; otherwise the
                // device continues from that seq, e.g. 1000 segments with seq 499 stored resume at
                // 500.
                if (ecgBuffer.getSeqCount() == length) {
                    MessageBean msg = new MessageBean();
                    msg.setState((byte) 1);
                    handleRetransmit(msg);
                } else {
                    Log.i("tag_ble", "发送：接收数据指令");
                    callback.onSendCMD(EcgCommands.INSTANCE.buildSetParam(ecgBuffer.getSeqCount()));
                }
            } else {
                // A saved non-ECG count without an ECG count is abandoned: the counts are cleared
                // and onDone gets null.
                EcgStore.saveEcgLengths(0, 0);
                callback.onDone(null);
            }
        } else if (deviceHasData) {
            Log.i("tag_ble", "发送：接收数据指令");
            callback.onSendCMD(EcgCommands.INSTANCE.buildSetParam(0));
        }
    }

    /**
     * Runs on the thread buildMissingRequest starts; hands the merge result, possibly null, to
     * onDone.
     */
    @Override
    public void onComplete() {
        EcgBean ecgBean = mergeEcgFile(noEcgBuffer.getTempFile(), ecgBuffer.data);
        if (callback != null) {
            callback.onDone(ecgBean);
        }
    }


    @Override
    public void update(Observable o, Object arg) {
        if (!initialized) {
            return;
        }
        Message msg = (Message) arg;
        if (msg.what == 0) {
            // Any message, whatever its command, sends the identify command until the device
            // confirmed data, a non-ECG buffer exists or an identify is already pending.
            if (!deviceHasData && noEcgBuffer == null && !checkSent) {
                checkSent = true;
                Log.i("tag_ble", "发送：检查设备有无数据指令");
                callback.onSendCMD(EcgCommands.INSTANCE.buildIdentify(deviceId));
            }
            MessageBean bean = (MessageBean) msg.obj;
            byte cmd = bean.getCmd();
            if (bean.getCmd() == 0x12) {
                // The 0x12 payload holds 18 leading bytes, then the non-ECG and ECG counts as
                // little-endian ints.
                ByteBuffer buffer = ByteBuffer.wrap(bean.getParam()).order(ByteOrder.LITTLE_ENDIAN);
                byte[] bytes = new byte[18];
                buffer.get(bytes);
                int noEcgLength = buffer.getInt();  // 非心电长度
                int ecgLength = buffer.getInt();
                Log.e("tag_ble", "0x12 noEcgLength = " + (noEcgLength) + " ecgLength = " + (ecgLength));
                // The upper bounds keep count*150, count*200 and the tracker's sum within int
                // range; an ECG count above 10737418 is rejected.
                if (noEcgLength <= 0 || ecgLength <= 0
                        || noEcgLength > Integer.MAX_VALUE / 150 || ecgLength > Integer.MAX_VALUE / 200
                        || noEcgLength > Integer.MAX_VALUE - ecgLength) {
                    Log.e("tag_ble", "心电数据为空或过短");
                    if (callback != null) {
                        callback.onDone(null);
                    }
                    unregister();
                    return;
                }
                // Unlike initBuffers, this always replaces the buffers and replays the cached ECG
                // messages, so segments stored before a restart count again.
                progress = new ProgressTracker(noEcgLength + ecgLength);
                noEcgBuffer = new NoEcgBuffer(noEcgLength);
                EcgStore.saveEcgLengths(noEcgLength, ecgLength);
                ecgBuffer = new EcgSegmentBuffer(ecgLength, this);
                ecgBuffer.replayCache();  // 重放旧文件
                if (checkSent) {
                    checkSent = false;
                }
                if (!waiting) {
                    Log.i("tag_ble", "发送：接收数据指令");
                    callback.onSendCMD(EcgCommands.INSTANCE.buildSetParam(0));
                }
            } else if (cmd == 0x21) {
                handleReceiveState(bean);
            } else if (cmd == 0x26) {
                handleDataMessage(bean);
            } else if (cmd == 0x24) {
                handleRetransmit(bean);
            }
        }
    }
}
