/*
 * Connects the send queue, the handler for incoming data and the app's listeners. Outgoing
 * commands go through commandEnqueue into SupportMessageCenter, which writes through
 * SenderWrapper; that wrapper drops writes while disconnected or before registerSender has been
 * called. Incoming bytes go through onReceiveData to VendorHandler. VendorHandler steers the queue
 * through MessageCenterInstructor and is given NotifyRealDataListenerWrapper to reach the weakly
 * held listeners. ECG values from the JNI dispatcher reach the same listeners through jniCallback.
 * Each updateConnectState call clears the buffers and the queue, and a disconnect also restores
 * the default MTU.
 */
package com.lanrovio.ycbtsdk.support;

import com.lanrovio.ycbtsdk.core.ECGJniCallbackDispatcher;
import com.lanrovio.ycbtsdk.core.YCSendBean;
import com.lanrovio.ycbtsdk.response.BleDataResponse;
import com.lanrovio.ycbtsdk.response.BleDeviceToAppDataResponse;
import com.lanrovio.ycbtsdk.response.BleRealDataResponse;
import com.lanrovio.ycbtsdk.response.BleRealECGResponse;
import com.lanrovio.ycbtsdk.support.core.MessageCenterCallback;
import com.lanrovio.ycbtsdk.support.core.SupportMessageCenter;
import com.lanrovio.ycbtsdk.support.core.SupportSender;
import com.lanrovio.ycbtsdk.utils.ByteUtil;
import com.lanrovio.ycbtsdk.utils.YCBTLog;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.UUID;

final class YCBTSupportManagerImpl {

    /**
     * Listeners are held weakly, so registering one does not keep the app object alive; once it is
     * collected, callbacks of that kind are skipped without notice. Each register call replaces
     * the previous listener of its kind.
     */
    private WeakReference<BleDeviceToAppDataResponse> deviceDataResponse;
    private WeakReference<BleRealECGResponse> ecgDataResponse;
    private WeakReference<BleRealDataResponse> realDataListener;

    private boolean isConnected = false;

    /**
     * The default MTU of 23 is restored on every disconnect and pushed to the message center as
     * well.
     */
    private int default_mtu = 23;
    private int mMtu = default_mtu;


    private SupportSender mRealSender;
    private VendorHandler mVendorHandler;
    /**
     * Built with SenderWrapper, so every frame the queue writes must pass the connection and
     * sender check in that wrapper.
     */
    private SupportMessageCenter mMessageCenter = new SupportMessageCenter(new SenderWrapper());


    /**
     * @param type 4: real-time ECG, 3: RR value
     * @param data value reported by the JNI callback
     */
    private void jniCallback(int type, float data) {
        // One map is built per value, and the same map object goes to both the real-data and ECG
        // listeners. For example, type 4 with 0.5 gives code 0, data 0.5 and dataType 1776. Any
        // type other than 3 or 4 is ignored.
        HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("code", 0);
        dataMap.put("data", data);

        // Exceptions from listeners are caught and printed, so none propagates back to the
        // dispatcher. A throw from the real-data listener also skips the ECG listener for that
        // value.
        try {
            switch (type){
                case 4:{
                    //实时Ecg
                    dataMap.put("dataType", 1776);
                    if ( null != realDataListener ) {
                        BleRealDataResponse bleRealDataResponse = realDataListener.get();
                        if ( null != bleRealDataResponse ) {
                            bleRealDataResponse.onRealDataResponse(1776, dataMap);
                        }
                    }
                    if (ecgDataResponse != null) {
                        BleRealECGResponse bleRealECGResponse = ecgDataResponse.get();
                        if (bleRealECGResponse != null) {
                            bleRealECGResponse.onRealECGResponse(1776, dataMap);
                        }
                    }
                }
                break;
                case 3:{
                    //RR数据
                    dataMap.put("dataType", 1777);
                    if ( null != realDataListener ) {
                        BleRealDataResponse bleRealDataResponse = realDataListener.get();
                        if ( null != bleRealDataResponse ) {
                            YCBTLog.e("RR值 " + bleRealDataResponse+" "+dataMap);
                            bleRealDataResponse.onRealDataResponse(1777, dataMap);
                        }
                    }

                    if (ecgDataResponse != null) {
                        BleRealECGResponse bleRealECGResponse = ecgDataResponse.get();
                        if (bleRealECGResponse != null) {
                            YCBTLog.e("RR值 " + bleRealECGResponse+" "+dataMap);
                            bleRealECGResponse.onRealECGResponse(1777, dataMap);
                        }
                    }
                }
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires the vendor handler to the queue and to the listener wrapper, then subscribes
     * jniCallback to the dispatcher singleton.
     */
    YCBTSupportManagerImpl() {
        mVendorHandler = new VendorHandler(new MessageCenterInstructor());
        mVendorHandler.registerNotifyRealDataListener(new NotifyRealDataListenerWrapper());

        ECGJniCallbackDispatcher.getInstance().addEcgJniCallback( this::jniCallback );
    }

    /**
     * Clearing the buffers and the queue on connect means nothing left over from an earlier link
     * is parsed or sent.
     */
    private void onConnect() {
        mVendorHandler.clearBuffers();
        mMessageCenter.resetQueue();
    }

    /**
     * Going through updateMtu, rather than only setting the field, lets the message center see the
     * default MTU too.
     */
    private void onDisconnect() {
        mVendorHandler.clearBuffers();
        mMtu = default_mtu;
        updateMtu(mMtu);
        mMessageCenter.resetQueue();
    }

    /**
     * The message center sorts the queue and starts sending only if nothing is in flight.
     */
    public void commandEnqueue(YCSendBean sendBean){
        mMessageCenter.pushQueue(sendBean);
    };


    /**
     * The raw bytes are logged in full and then passed on unchanged.
     */
    void onReceiveData(byte[] data, UUID uuid) {
        YCBTLog.e("onReceiveData:" + ByteUtil.byteToString(data) + "    uuid:" + uuid);
        mVendorHandler.handleReceivedData(data, uuid);
    }

    public void registerDeviceToAppListener(BleDeviceToAppDataResponse listener){
        this.deviceDataResponse = new WeakReference<>(listener);
    };

    public void registerEcgDataListener(BleRealECGResponse listener){
        this.ecgDataResponse = new WeakReference<>(listener);
    }

    public void registerRealDataListener(BleRealDataResponse listener){
        this.realDataListener = new WeakReference<>(listener);
    };

    void registerSender( SupportSender sender ) {
        mRealSender = sender;
    }


    /**
     * The message center's flag is set before the local one, and then the buffers and queue are
     * reset. Both flags matter: SenderWrapper checks the local one, and the message center's
     * frontQueue checks its own.
     */
    public void updateConnectState(boolean isConnected){
        YCBTLog.e("updateConnectState:" + isConnected);
        mMessageCenter.updateConnectState(isConnected);
        this.isConnected = isConnected;
        if ( isConnected ) {
            onConnect();
        } else {
            onDisconnect();
        }
    };

    /**
     * Stores the MTU here and in the message center; onDisconnect calls this with the default.
     */
    void updateMtu(int mtu) {
        this.mMtu = mtu;
        mMessageCenter.updateMtu(mtu);
    }



    /**
     * Gate between the queue and the real sender: a frame written while disconnected or with no
     * sender registered is logged and dropped, not retried.
     */
    private class SenderWrapper implements SupportSender {
        @Override
        public void sendData(UUID serviceUuid, UUID chUuid, byte[] data) {
            if (!isConnected || mRealSender == null) {
                YCBTLog.d("sendData isConnected:"+isConnected+"   mRealSender:"+mRealSender);
                return;
            }
            YCBTLog.d("sendData :"+ ByteUtil.byteToString(data));
            mRealSender.sendData(serviceUuid, chUuid, data);
        }
    }

    /**
     * Forwards every call unchanged to mMessageCenter, so the vendor handler can drive the queue
     * without holding it.
     */
    private class MessageCenterInstructor implements MessageCenterCallback{
        @Override
        public void frontQueue() {
            mMessageCenter.frontQueue();
        }

        @Override
        public YCSendBean getFirstItem() {
            return mMessageCenter.getFirstItem();
        }

        @Override
        public BleDataResponse getSendingDataResponse() {
            return mMessageCenter.getSendingDataResponse();
        }

        @Override
        public boolean isNeedStopCollect() {
            return mMessageCenter.isNeedStopCollect();
        }

        @Override
        public void pause() {
            mMessageCenter.pause();
        }

        @Override
        public void popQueue() {
            mMessageCenter.popQueue();
        }

        @Override
        public void removeEcgTimeout() {
            mMessageCenter.removeEcgTimeout();
        }

        @Override
        public void removeTimeout() {
            mMessageCenter.removeTimeout();
        }

        @Override
        public void resume() {
            mMessageCenter.resume();
        }

        @Override
        public void sendHighPriorityMessageDirect(int dataType, byte[] data) {
            mMessageCenter.sendHighPriorityMessageDirect(dataType, data);
        }
    }

    /**
     * Each method reads its weak listener and returns quietly if none was registered or it has
     * been collected.
     */
    private class NotifyRealDataListenerWrapper implements NotifyRealDataListener{
        @Override
        public void onDataResponse(int dataType, HashMap dataMap) {
            if ( deviceDataResponse == null ) {
                return;
            }
            BleDeviceToAppDataResponse listener = deviceDataResponse.get();
            if ( null != listener ) {
                listener.onDataResponse( dataType, dataMap);
            }
        }

        @Override
        public void onEcgRealDataResponse(int dataType, HashMap dataMap) {
            if ( ecgDataResponse == null ) {
                return;
            }
            BleRealECGResponse realECGResponse = ecgDataResponse.get();
            if ( null != realECGResponse ) {
                realECGResponse.onRealECGResponse(dataType, dataMap);
            }

        }

        @Override
        public void onRealDataResponse(int dataType, HashMap dataMap) {
            if ( realDataListener == null ) {
                return;
            }
            BleRealDataResponse bleRealDataResponse = realDataListener.get();
            if ( null != bleRealDataResponse ) {
                bleRealDataResponse.onRealDataResponse(dataType, dataMap);
            }
        }
    }
}
