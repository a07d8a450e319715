/*
 * Serializes outgoing commands through one queue. pushQueue adds a YCSendBean and sorts the queue;
 * if the queue is idle, frontQueue formats the head's next frame and writes it on the first
 * characteristic. The head stays queued, and mQueueSendState blocks further sends, until popQueue
 * removes it; popQueue then sorts again and sends the next head. Timers on an Android Handler
 * resend or fail the head, and a separate ECG timer resends the head.
 * sendHighPriorityMessageDirect bypasses the queue on a new thread and clears
 * isGattWriteCallBackFinish, which holds queue sends back until a delayed check sets it again.
 */
package com.lanrovio.ycbtsdk.support.core;

import android.os.Handler;

import com.lanrovio.ycbtsdk.core.YCSendBean;
import com.lanrovio.ycbtsdk.response.BleDataResponse;
import com.lanrovio.ycbtsdk.utils.SPUtil;
import com.lanrovio.ycbtsdk.utils.YCBTLog;

import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class SupportMessageCenter{

    private static final String TAG = "Support ===> ";

    private final SupportSender mSender;

    /**
     * True from the moment the head frame is written until popQueue or resetQueue. While it is
     * set, pushQueue only queues the command and does not send.
     */
    private AtomicBoolean mQueueSendState = new AtomicBoolean();
    private boolean deviceIsConnected = false;
    public boolean isOta = false;
    public boolean isForceOta = false;
    /**
     * Response of the head command. It is set on every frontQueue attempt, even when nothing is
     * sent, and the timeout runnables report to it.
     */
    private BleDataResponse sendingDataResponse;

    private Handler mTimeOutHandler;

    private CopyOnWriteArrayList<YCSendBean> mSendQueue;

    private int mMtu;
    private final Formatter formatter = new Formatter();

    private final UUID serviceUuid;
    private final UUID char1Uuid;
    private final UUID char2Uuid;


    /**
     * Writes on char2 when asked, otherwise on char1. If a direct write has left
     * isGattWriteCallBackFinish false, it schedules the check 20 ms later that sets the flag again
     * and restarts the queue.
     */
    private void realSendData(byte[] data, boolean isChar2) {
        UUID chUuid = char1Uuid;
        if ( isChar2 ){
            chUuid = char2Uuid;
        }
        mSender.sendData( serviceUuid, chUuid, data);
        if (!isGattWriteCallBackFinish){
            mTimeOutHandler.postDelayed(noReactCheckRunnable, 20);
        }
    }

    private void sendData(byte[] data){
        realSendData( data, false);
    }



    /**
     * False while a direct high-priority write is in progress. During that time frontQueue refuses
     * to send, and popQueue only marks the head finished.
     */
    private boolean isGattWriteCallBackFinish = true;

    /**
     * Runs 20 ms after a write made while the flag was false. It sets the flag again, then either
     * performs the pop that popQueue deferred or, if the queue is idle, sends the head that was
     * held back.
     */
    private final Runnable noReactCheckRunnable = new Runnable() {
        @Override
        public void run() {
            isGattWriteCallBackFinish = true;
            if (mSendQueue != null && mSendQueue.size() > 0) {
                if (mSendQueue.get(0).dataSendFinish) {
                    //如果实际发送回调结束标志为true 则继续往下发，执行出队入队操作
                    popQueue();
                } else if (!mQueueSendState.get()) {
                    // Only a head that was held back during the direct write is sent now; one
                    // already sent keeps waiting for its reply.
                    frontQueue();
                }
            }
        }
    };


    /**
     * Sends the head's next frame without removing the head, and does nothing on an empty queue.
     */
    public void frontQueue(){
        synchronized( this ) {
            YCBTLog.e("frontQueue ");
            if (mSendQueue.size() > 0) {
                YCSendBean sendBean = mSendQueue.get(0);

                String errorStr = "";
                try {
                    //把要发送数据的JNI回调传递过去
                    sendingDataResponse = sendBean.mDataResponse;
                    if ( isGattWriteCallBackFinish ) {
                        byte[] tWillSendFrame = sendBean.willSendFrame();
                        if ( null != tWillSendFrame && deviceIsConnected ) {
                            mQueueSendState.set(true);
                            //第一次发送已经开始建立链接 把当前数据状态设置为true占用队列 后续不能成功建立 假超时放开队列
                            if ( sendBean.groupType == 1 ||
                                    sendBean.groupType == 8 ||
                                    sendBean.groupType == 9 ||
                                    sendBean.groupType == 12
                            ) {
                                // Group types 1, 8, 9 and 12 get a 3 s timeout and type 3 gets 30
                                // s; any pending timeout is cancelled first. Other group types get
                                // no timeout, so the queue stays busy until popQueue or
                                // resetQueue.
                                mTimeOutHandler.removeCallbacks(mTimeRunnable);
                                mTimeOutHandler.postDelayed(mTimeRunnable, 3000);
                            }
                            if (sendBean.groupType == 3) {
                                mTimeOutHandler.removeCallbacks(mTimeRunnable);
                                mTimeOutHandler.postDelayed(mTimeRunnable, 30000);
                            }

                            sendData(formatter.formatData( sendBean.dataType, tWillSendFrame));
                            return;
                        } else if ( null != tWillSendFrame ) {
                            //设备已经断连
                            YCBTLog.e("tWillSendFrame != null");
                            // The head is discarded without its response being called, and
                            // popQueue moves on to the next command.
                            popQueue();
                            return;
                        } else {
                            // A head with no frame left stays at the front, and mQueueSendState is
                            // left as it was; the case is only logged.
                            errorStr = "tWillSendFrame == null";
                        }
                    } else {
                        errorStr = "frontQueue isGattWriteCallBackFinish == " + isGattWriteCallBackFinish;
                    }
                    YCBTLog.e(errorStr);
                } catch (Exception e) {
                    e.printStackTrace();
                    YCBTLog.e(e.getMessage());
                }
            }
        }
    }

    /**
     * Returns null for an empty queue instead of throwing.
     */
    public YCSendBean getFirstItem() {
        return mSendQueue.isEmpty() ? null : mSendQueue.get(0);
    }

    public int getQueueSize() {
        CopyOnWriteArrayList<YCSendBean> queue = this.mSendQueue;
        if (queue != null) {
            return queue.size();
        }
        return 0;
    }

    public BleDataResponse getSendingDataResponse() {
        return sendingDataResponse;
    }


    private boolean isRecvRealEcging;

    public boolean isNeedStopCollect() {
        // stop when any queued command after the current one has a higher priority
        boolean isNeed = false;
        // Index 0 is skipped because it is the current command. For example, priorities [1, 1, 2]
        // give true and [3, 1] give false.
        for (int i = 1; i < this.mSendQueue.size(); i++) {
            if (this.mSendQueue.get(i).sendPriority > 1) {
                isNeed = true;
                break;
            }
        }
        YCBTLog.e("是否需要停止当前 " + isNeed);
        return isNeed;
    }

    public void pause() {
    }

    /**
     * Removes the head only when no direct write is pending; otherwise it marks the head
     * dataSendFinish and noReactCheckRunnable repeats the pop later. After removing the head it
     * cancels the timeout, clears the busy flag and sorts the queue. It then starts the next
     * command unless real-time ECG is being received.
     */
    public void popQueue(){
        synchronized ( this ) {
            if (this.mSendQueue.size() > 0) {
                YCBTLog.e("popQueue Gatt写回调 " + this.isGattWriteCallBackFinish);
                if (this.isGattWriteCallBackFinish) {
                    removeTimeout();
                    this.mSendQueue.remove(0);
                    this.mQueueSendState.set(false);
                    Collections.sort(mSendQueue);

                    YCBTLog.e("排序后 " + this.mSendQueue);

                    YCBTLog.e("popQueue 队列剩余大小 " + this.mSendQueue.size() + " " + this.mSendQueue + " 实时测试 " + this.isRecvRealEcging + " mQueueSendState " + this.mQueueSendState);
                    if (!this.isRecvRealEcging) {
                        frontQueue();
                    }
                } else {
                    this.mSendQueue.get(0).dataSendFinish = true;
                }
            }
        }
    }

    /**
     * When real-time ECG is not being received, a group-11 command first removes every queued
     * group-10 command. The copy-on-write list iterates over a snapshot, so removing during the
     * loop is allowed. Sending starts only if nothing is in flight and ECG is not being received.
     */
    public void pushQueue(YCSendBean sendBean){
        YCBTLog.e( "pushQueue isRecvRealEcging=" + isRecvRealEcging + " sendBean.groupType=" + sendBean.groupType + " mSendQueue.size()=" + mSendQueue.size());
        if (sendBean.groupType == 11 && !isRecvRealEcging) {
            for (YCSendBean next : this.mSendQueue) {
                if (next.groupType == 10) {
                    try {
                        YCBTLog.e("把开始ECG指令从队列移除");
                        mSendQueue.remove(next);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        mSendQueue.add(sendBean);

        Collections.sort(mSendQueue);

        YCBTLog.e("pushQueue 队列大小 " + this.mSendQueue.size());
        if (!this.mQueueSendState.get() && !isRecvRealEcging) {
            frontQueue();
        }
    }

    public void removeEcgTimeout() {
        this.mTimeOutHandler.removeCallbacks(this.mEndEcgTestOut);
    }

    public void removeTimeout() {
        this.mTimeOutHandler.removeCallbacks(this.mTimeRunnable);
        this.mEndTimeOutCount = 0;
    }

    /**
     * Clears every flag that blocks sending and the pending command timeout, so the next pushQueue
     * starts immediately. Queued commands are discarded without their responses being called.
     */
    public void resetQueue(){
        YCBTLog.e( TAG + "resetQueue");
        removeTimeout();
        mQueueSendState.set(false);
        isRecvRealEcging = false;
        isGattWriteCallBackFinish = true;
        if (mSendQueue == null) {
            mSendQueue = new CopyOnWriteArrayList<>();
        }
        mSendQueue.clear();
    }

    /**
     * Sorts the queue and sends the head even when mQueueSendState is set, so it can resend the
     * current command.
     */
    public void resume() {
        YCBTLog.e("stop 排序前 " + this.mSendQueue);
        Collections.sort(mSendQueue);
        YCBTLog.e("stop 排序后 " + this.mSendQueue);
        frontQueue();
    }

    /**
     * Formats on the caller's thread and clears the flag before writing on a new thread. Type 2561
     * goes out at once on char2. Other types wait 30 ms, then use char2 for 2305, or for 32258
     * when SPUtil.getChipScheme() is not 0, and char1 otherwise. The frame is not queued and gets
     * no timeout.
     */
    public void sendHighPriorityMessageDirect(int dataType, byte[] data) {
        byte[] formattedData = formatter.formatData( dataType, data);
        isGattWriteCallBackFinish = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (dataType == 2561) {
                    realSendData(formattedData, true);
                } else {
                    try {
                        Thread.sleep(30);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (dataType == 2305 || (SPUtil.getChipScheme() != 0 && dataType == 32258)) {
                        realSendData(formattedData, true);
                    } else {
                        realSendData(formattedData, false);
                    }
                }
            }
        }).start();
    }


    /**
     * Counts consecutive expiries for the current head; removeTimeout resets it to 0.
     */
    private int mEndTimeOutCount;
    /**
     * Fires when the head gets no reply in time. A group-3 head fails at once with code -1. Any
     * other head is reset with collectStopReset and resent on counts 1 and 2, and on count 3 its
     * response gets -1. After either failure the head is popped.
     */
    private Runnable mTimeRunnable = new Runnable() {
        @Override
        public void run() {
            mEndTimeOutCount++;
            if (!mSendQueue.isEmpty()) {
                YCBTLog.e("重发 " + SupportMessageCenter.this.mEndTimeOutCount + " " + SupportMessageCenter.this.mSendQueue.get(0));
            }

            if (!mSendQueue.isEmpty() && mSendQueue.get(0).groupType == 3) {
                if (sendingDataResponse != null) {
                    try {
                        sendingDataResponse.onDataResponse(-1, 0.0f, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (mEndTimeOutCount < 3) {
                if (mSendQueue != null && mSendQueue.size() > 0) {
                    mSendQueue.get(0).collectStopReset();
                }
                frontQueue();
                return;
            } else {
                if (sendingDataResponse != null) {
                    try {
                        sendingDataResponse.onDataResponse(-1, 0.0f, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            popQueue();
            mEndTimeOutCount = 0;
        }
    };

    private int mEndEcgTimeOutCount;
    /**
     * Every 2.5 s, on each of the first three expiries, the head is regrouped as type 770 with
     * payload {0} and resent. On the fourth, ECG reception is marked over, the response gets code
     * 1 and the head is popped; clearing isRecvRealEcging first lets popQueue start the next
     * command. With an empty queue the runnable only counts and does not post itself again.
     */
    private final Runnable mEndEcgTestOut = new Runnable() {
        @Override
        public void run() {
            mEndEcgTimeOutCount++;
            YCBTLog.e("实时ECG结束超时,重发 " + mEndEcgTimeOutCount);
            if (mEndEcgTimeOutCount > 3) {
                isRecvRealEcging = false;
                mTimeOutHandler.removeCallbacks(mEndEcgTestOut);
                if (sendingDataResponse != null) {
                    sendingDataResponse.onDataResponse( 1, 0.0f, null);
                }
                mEndEcgTimeOutCount = 0;
                popQueue();
            } else if (mSendQueue.isEmpty()) {
            } else {
                mSendQueue.get(0).resetGroup(770, new byte[]{0});
                frontQueue();
                mTimeOutHandler.removeCallbacks(mEndEcgTestOut);
                mTimeOutHandler.postDelayed(mEndEcgTestOut, 2500);
            }
        }
    };

    public SupportMessageCenter(SupportSender sender){
        mSendQueue = new CopyOnWriteArrayList<>();
        // The no-argument Handler binds to the Looper of the constructing thread, so this class
        // must be built on a thread with a Looper, and its timeouts run on that thread.
        mTimeOutHandler = new Handler();
        mSender = sender;
        serviceUuid = UUID.fromString("be940000-7333-be46-b7ae-689e71722bd5");
        char1Uuid = UUID.fromString("be940001-7333-be46-b7ae-689e71722bd5");
        char2Uuid = UUID.fromString("be940002-7333-be46-b7ae-689e71722bd5");
    }

    /**
     * Read only by frontQueue; while it is false, frontQueue discards heads that still have frames
     * to send.
     */
    public void updateConnectState( boolean isConnected ) {
        this.deviceIsConnected = isConnected;
    }

    public void updateMtu( int mtu ) {
        this.mMtu = mtu;
    }
}
