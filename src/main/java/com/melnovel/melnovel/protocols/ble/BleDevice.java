/*
 * Wraps one Bluetooth LE peripheral. It opens a GATT client on demand, handles connection,
 * discovery, read, write and notification events, and pushes link state and decoded data to the
 * app through Notify. A connection runs connect, then onConnectionStateChange, then
 * discoverServices if the platform's BLE interface agrees, then onServicesDiscovered. There a
 * background thread enables reads and notifications and stores the command characteristic in
 * _write, which the first two send overloads write to. Link state lives in _bleProcess and moves
 * from unlink to linked to rwIsOk, and each link change is reported to Devices so its search and
 * bound lists stay in step.
 */
package com.melnovel.melnovel.protocols.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Build;

import com.google.gson.annotations.JsonAdapter;
import com.melnovel.melnovel.Notify;
import com.melnovel.melnovel.Melnovel;
import com.melnovel.melnovel.core.abstracts.DecodeCmd;
import com.melnovel.melnovel.core.abstracts.Device;
import com.melnovel.melnovel.core.abstracts.Platforms;
import com.melnovel.melnovel.core.abstracts.ServiceUdid;
import com.melnovel.melnovel.core.enums.BleProcess;
import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.enums.ProtocolType;
import com.melnovel.melnovel.core.interfaces.DecodeInterface;
import com.melnovel.melnovel.core.models.AdvertisementData;
import com.melnovel.melnovel.core.models.BleService;
import com.melnovel.melnovel.core.models.Check;
import com.melnovel.melnovel.core.models.Cmd;
import com.melnovel.melnovel.core.models.NotifyResp;
import com.melnovel.melnovel.core.models.ParmsModel;
import com.melnovel.melnovel.core.tools.BleDeviceTypeAdapter;
import com.melnovel.melnovel.core.tools.ByteTool;
import com.melnovel.melnovel.core.tools.Logs;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * JSON conversion of this type goes through BleDeviceTypeAdapter instead of Gson's field
 * reflection.
 */
@JsonAdapter(BleDeviceTypeAdapter.class)
public class BleDevice extends Device {

    /**
     * Filled by the constructors from the advertisement. getModel prefers it over the device's own
     * name.
     */
    private String _modelName;

    /**
     * Shared by all instances and overwritten with whichever device most recently reported
     * STATE_CONNECTED.
     */
    public static BleDevice current = null;

    public final BluetoothDevice device;

    /**
     * Moves to linked on connect and to rwIsOk once a writable characteristic is set up.
     * Disconnects and failed links reset it to unlink.
     */
    private BleProcess _bleProcess = BleProcess.unlink;

    /**
     * Filled lazily by getPlatform and kept for the life of this object.
     */
    private Platforms _platform;

    public final AdvertisementData advertisementData;


    /**
     * Builds a device from a MAC string rather than a scan result. The model name is taken from
     * the advertisement before any lookup, so it is set even when an existing BluetoothDevice is
     * reused.
     */
    @SuppressLint("MissingPermission")
    public BleDevice(String mac, String name, AdvertisementData advertisementData) {
        this.protocolType = ProtocolType.ble;

        // An invalid MAC is only logged; construction goes on with it.
        if(!BluetoothAdapter.checkBluetoothAddress(mac)){
            Logs.print("MAC地址不对");
        }

        this.advertisementData = advertisementData;

        _modelName = this.advertisementData.getkCBAdvDataLocalName();

        if(_modelName.isEmpty()){
            _modelName = name;
        }

        // Reusing the BluetoothDevice already held by Devices for this MAC skips creating a second
        // handle for the same peripheral.
        BleDevice dv = Devices.getSingle().getDeviceWithMac(mac);

        if(dv != null && dv.device != null){
            device = dv.device;
            return;
        }

        // API 33 and later ask for an LE device with a public address type. Older APIs take the
        // default adapter's getRemoteDevice.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            device = Ble.getBluetoothManager().getAdapter().getRemoteLeDevice(mac,BluetoothDevice.ADDRESS_TYPE_PUBLIC);
        }else{
            device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        }
    }

    /**
     * Used for scan results. The model name comes from Platforms.tranName, which combines the
     * advertised local name and the manufacturer data.
     */
    public BleDevice(BluetoothDevice device, AdvertisementData advertisementData) {
        this.device = device;
        this.advertisementData = advertisementData;

        _modelName = Platforms.tranName(advertisementData.getkCBAdvDataLocalName(),advertisementData.getkCBAdvDataManufacturerData());

        this.protocolType = ProtocolType.ble;
    }

    /**
     * The single GATT client for this device. getGatt creates it, and disConnect clears it.
     */
    private BluetoothGatt _gatt;

    /**
     * Assigned only on the discovery thread, when a writable characteristic flagged isCmd is
     * found. Until then it is null, so the send overloads that use it depend on discovery having
     * finished.
     */
    private BluetoothGattCharacteristic _write;

    /**
     * connectGatt itself starts a connection attempt, with autoConnect false and LE transport. Any
     * later call returns the same client until disConnect clears it. Every event for this device
     * arrives in _gattCallBack.
     */
    public BluetoothGatt getGatt() {
        if (_gatt == null) {
            _gatt = device.connectGatt(Melnovel.getSingle().getContext(), false, _gattCallBack, BluetoothDevice.TRANSPORT_LE);
        }

        return _gatt;
    }

    /**
     * On a fresh device, getGatt already begins connecting and connect() is then called on the new
     * client. Exceptions are only logged.
     */
    public void connect() {
        try {
            getGatt().connect();
        } catch (Exception e) {
            Logs.print(e.toString());
        }
    }

    public void disConnect() {
        // Without a client there is nothing to close; getGatt would open one.
        if (_gatt == null) return;

        // The state is reset before the link is torn down, so getBleProcess reads unlink from here
        // on.
        setBleProcess(BleProcess.unlink);
        getGatt().disconnect();
        getGatt().close();

        // Runs while _gatt is still set. After the null assignment, refreshDeviceCache's getGatt
        // call would open a new client instead.
        refreshDeviceCache();

        // Clearing the field makes the next getGatt or connect build a fresh client.
        _gatt = null;
    }

    /**
     * Data is signed only when the caller asks for it and the platform's checkSign reports itself
     * in use; otherwise the raw bytes go out. The write uses whatever write type discovery set on
     * _write.
     */
    public void send(byte[] data,boolean signData){
        if(signData && getPlatform().getCheckSign().getUsed()){
            _write.setValue(getPlatform().getCheckSign().sign(data));
        }else{
            _write.setValue(data);
        }
        getGatt().writeCharacteristic(_write);
    }

    /**
     * Looks up a command by comparing UUID strings among the commands of a Check built from
     * checkKey. A command with a customAction is handed this device, _write and the parameters.
     * Otherwise its unsigned bytes go through send with signing requested, so whether they are
     * signed still depends on the platform.
     */
    public void send(Integer checkKey, UUID uuid, ParmsModel parmsModel){
        //获取没有签名的指令.
        Cmd cmd = new Check("",checkKey).getCmds().stream().filter(action-> action.id.toString().equals(uuid.toString())).findFirst().orElse(null);

        if(cmd == null){
            Logs.print("指令发送失败!");
            return;
        }
        if(cmd.customAction != null){
            //交给自定义的方法来执行!
            cmd.customAction.send(this, this._write, parmsModel);
        }else {
            //执行签名发送.
            send(cmd.unsign, true);
        }
    }

    /**
     * Writes to any service and characteristic by UUID on the discovered services, forcing
     * write-with-response. The data is logged in hex before the lookup.
     */
    public void send(UUID service, UUID characteristics, byte[] data) {
        Logs.print("发送的数据(16): " + ByteTool.bytesToHex(data));
        BluetoothGattCharacteristic mCharacteristics = getGatt().getService(service).getCharacteristic(characteristics);

        mCharacteristics.setValue(data);

        mCharacteristics.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

        getGatt().writeCharacteristic(mCharacteristics);
    }

    public BleProcess getBleProcess() {
        return _bleProcess;
    }

    @Override
    public String getModel() {
        // Example: with no model name and a device name of "ABC-1234", the text before the first
        // dash, "ABC", is returned. With neither name available, the result is an empty string.
        if (_modelName != null) {
            return _modelName;
        }

        if (device.getName() != null) {
            return device.getName().split("-")[0];
        }

        return "";
    }

    public String getMac() {
        return device.getAddress();
    }

    @Override
    public Platforms getPlatform() {
        // The first call resolves the platform from this device, and later calls reuse it, even if
        // the model name changes afterwards.
        if (_platform == null) {
            _platform = Platforms.getPlatform(this);
        }

        return _platform;
    }

    /**
     * Package-private, so only code in this package can move the link state.
     */
    void setBleProcess(BleProcess process) {
        _bleProcess = process;
    }

    /**
     * Calls BluetoothGatt's hidden refresh method through reflection to drop the cached service
     * table. Failures are only logged. getGatt opens a client if none exists, which is why
     * disConnect calls this before clearing _gatt.
     */
    public void refreshDeviceCache() {
        try {
            Method localMethod = BluetoothGatt.class.getMethod("refresh");
            if (localMethod != null) {
                localMethod.invoke(getGatt());
            }
        } catch (Exception e) {
            Logs.print("清除 Gatt 缓存失败");
        }
    }


    /**
     * Every GATT event for this device lands here, on a binder thread rather than the main thread.
     */
    private final BluetoothGattCallback _gattCallBack = new BluetoothGattCallback() {

        @SuppressLint("MissingPermission")
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            //向外部抛出事件。
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Logs.print("连接成功");
                // Records this device as the most recently connected one before listeners are
                // notified.
                BleDevice.current = BleDevice.this;
                _bleProcess = BleProcess.linked;
                Notify.getSingle().onNext(new NotifyResp<NotifyResp.BleLink>(NotifyType.deviceLink, new NotifyResp.BleLink(BleDevice.this, _bleProcess)));
                //将我的位置进行更新、放置在 Binds 中。
                Devices.getSingle().updateBindDevice(BleDevice.this,true);

                // The platform's BLE interface sees the connect first. Service discovery starts
                // only if it returns true.
                if(getPlatform().getBleInterface().onConnectionStateChange(BleDevice.this,newState == BluetoothProfile.STATE_CONNECTED)){
                    gatt.discoverServices();
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED
                    && !(Melnovel.getSingle().bleConfig.reconnect && (status == 133 || status == BluetoothGatt.GATT_FAILURE))) {
                // A failed connection (133 or 257) arrives disconnected too; when it is to be
                // retried, its own branch below does the retry.
                Logs.print("断开连接");
                _bleProcess = BleProcess.unlink;
                Notify.getSingle().onNext(new NotifyResp<NotifyResp.BleLink>(NotifyType.deviceLink, new NotifyResp.BleLink(BleDevice.this, _bleProcess)));
                //更新 Binds 内 蓝牙的状态.
                Devices.getSingle().updateBindDevice(BleDevice.this,false);
                // A clean disconnect reconnects at once when the reconnect setting is on.
                if (Melnovel.getSingle().bleConfig.reconnect) {
                    connect();
                }
                // The platform is told of the disconnect last, with false as the link flag.
                getPlatform().getBleInterface().onConnectionStateChange(BleDevice.this,newState == BluetoothProfile.STATE_CONNECTED);
            } else if (status == 133) {
                //进行重连处理
                if (Melnovel.getSingle().bleConfig.reconnect) {
                    // Clearing the cached services before the retry keeps a stale service table
                    // from being reused on the new attempt.
                    refreshDeviceCache();
                    connect();
                }
            } else if (status == BluetoothGatt.GATT_FAILURE) {
                Logs.print("连接失败了!!");

                //也需要尝试进行重连.
                if (Melnovel.getSingle().bleConfig.reconnect) {
                    // The client is closed and dropped first, so connect builds a new one through
                    // getGatt instead of retrying on the failed one.
                    disConnect();
                    connect();
                }
            } else {
                // Reached only when newState is neither connected nor disconnected, that is the
                // connecting or disconnecting states, with a status other than 133 or
                // GATT_FAILURE.
                refreshDeviceCache();
                _bleProcess = BleProcess.unlink;
                Notify.getSingle().onNext(new NotifyResp<NotifyResp.BleLink>(NotifyType.deviceLink, new NotifyResp.BleLink(BleDevice.this, _bleProcess)));
                // 当外部指定需要自动重连的时候
                if (Melnovel.getSingle().bleConfig.reconnect) {
                    connect();
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);

            // Discovery results other than GATT_SUCCESS are ignored.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // 获得了 Service 的通道。然后依次向外焕发、并把泛型 给外部使用 才好判定
                Logs.print("获取到了服务内容");
                List<BluetoothGattService> list = gatt.getServices();
                // When the platform's BLE interface is in use, it gets only the service UUIDs and
                // does its own setup, and the built-in walk below is skipped.
                if(getPlatform().getBleInterface().canUsed()){
                    List<UUID> uuids = list.stream().map(ser->ser.getUuid()).collect(Collectors.toList());
                    getPlatform().getBleInterface().onServicesDiscovered(BleDevice.this,uuids);
                    return;
                }

                ServiceUdid serviceUdid = getPlatform().getServiceUdid();
                // Each discovery walks the whole list with its own iterator: the platform's
                // ServiceUdid is shared by all its devices, so two connecting at once would split
                // one position between them.
                java.util.Iterator<BleService> services = serviceUdid.getServices().iterator();
                // The granted MTU arrives later in onMtuChanged. This call does not wait for it.
                gatt.requestMtu(512);

                // Walks the services configured for the platform off the callback thread. The
                // sleeps, 100 ms after a read and 80 ms after a subscription and after each
                // writable characteristic, space the requests out because the stack handles one
                // outstanding GATT operation at a time.
                new Thread(new Runnable() {
                    @SuppressLint("MissingPermission")
                    @Override
                    public void run() {
                        while (services.hasNext()){

                            BleService bleService = services.next();
                            //根据得到的service 进行分析。
                            BluetoothGattService bleService_gatt = gatt.getService(bleService.getUuid());
                            // A configured service the peripheral lacks ends the whole walk, since
                            // return leaves run and the later services are not visited.
                            if(bleService_gatt == null) return;
                            for(BleService.BleCharacteristic bleCharacteristic:bleService.getCharacteristics()){

                                // A configured characteristic missing from the service also ends
                                // the walk through the return below.
                                BluetoothGattCharacteristic characteristic = bleService_gatt.getCharacteristic(bleCharacteristic.getUuid());

                                if(characteristic == null) {
                                    //Melnovel 中，写入和读取仅是比较重要的数据。
                                    return;
                                }

                                // The read result arrives in onCharacteristicRead.
                                boolean readCanUsed = (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) != 0; //判定是否可读取
                                if(readCanUsed){
                                    gatt.readCharacteristic(characteristic);
                                    try {
                                        Thread.sleep(100);
                                    } catch (InterruptedException e) {
                                        throw new RuntimeException(e);
                                    }
                                }

                                // A characteristic that offers both notify and indicate is
                                // subscribed with ENABLE_INDICATION_VALUE, because isIndication
                                // wins the choice below.
                                boolean isIndication =  (characteristic.getProperties()  & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0;
                                //是否需要进行订阅
                                if((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0 || isIndication){
                                    // Enabling locally only routes changes to
                                    // onCharacteristicChanged. The descriptor write is what asks
                                    // the peripheral to send them, and its result comes back in
                                    // onDescriptorWrite.
                                    boolean setNotifySuccess = getGatt().setCharacteristicNotification(characteristic,true);
                                    if(setNotifySuccess){
                                        //开启成功
                                        BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(serviceUdid.getDescr());

                                        if(clientConfig != null){
                                            clientConfig.setValue(isIndication?BluetoothGattDescriptor.ENABLE_INDICATION_VALUE : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                            getGatt().writeDescriptor(clientConfig);
                                        }else {
                                            Logs.print("设置通知失败了!");
                                        }
                                    }
                                    // The pause runs even when enabling failed.
                                    try {
                                        Thread.sleep(80);
                                    } catch (InterruptedException e) {
                                        throw new RuntimeException(e);
                                    }
                                }

                                //这里需要进行写入判定.
                                boolean writeNotType = (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0;
                                boolean writeType = (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0;

                                // Read-only characteristics stop here, so they neither become the
                                // command characteristic nor raise rwIsOk.
                                if(!writeNotType && !writeType){
                                    continue;
                                }
                                // If several writable characteristics are flagged isCmd, the last
                                // one visited is kept.
                                if(bleCharacteristic.isCmd){
                                    _write = characteristic;
                                }
                                // On API 33+ the write type is set on the current characteristic
                                // from its own pts. Any write pt means write with response;
                                // otherwise no response is used. rwIsOk is sent once per writable
                                // characteristic, so listeners may get it several times.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                    // Example: pts of [write] give WRITE_TYPE_DEFAULT, while pts
                                    // with no write entry give WRITE_TYPE_NO_RESPONSE.
                                    List<BleService.BleCharacteristicPt> datas = bleCharacteristic.getPts().stream().filter(pt -> pt == BleService.BleCharacteristicPt.write).collect(Collectors.toList());

                                    boolean needResponse = datas != null && datas.size() > 0;

                                    characteristic.setWriteType(needResponse?BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT:BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                                    _bleProcess = BleProcess.rwIsOk;
                                    Notify.getSingle().onNext(new NotifyResp<NotifyResp.BleLink>(NotifyType.deviceLink, new NotifyResp.BleLink(BleDevice.this, _bleProcess)));
                                }else{
                                    // Below API 33 the characteristic keeps the write type it
                                    // already has, and only the state is raised.
                                    _bleProcess = BleProcess.rwIsOk;
                                    Notify.getSingle().onNext(new NotifyResp<NotifyResp.BleLink>(NotifyType.deviceLink, new NotifyResp.BleLink(BleDevice.this, _bleProcess)));
                                }

                                try {
                                    Thread.sleep(80);
                                }catch (InterruptedException e){
                                    throw new RuntimeException(e);
                                }
                            }
                        }
                    }
                }).start();

            }
        }


        // The API 33 form of the read callback, with the value passed in. Successful reads reach
        // the platform only when its BLE interface is in use; otherwise they are only logged.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            super.onCharacteristicRead(gatt, characteristic, value, status);

            if (status == BluetoothGatt.GATT_SUCCESS) {
                Logs.print(String.format("读取信息:%s -- 状态:%d", value.toString(), status));
                if(getPlatform().getBleInterface().canUsed()){
                    getPlatform().getBleInterface().onCharacteristicUploadData(BleDevice.this,characteristic.getService().getUuid(),characteristic.getUuid(),value);
                }
            }
        }

        // The pre-API 33 form, which takes the value from the characteristic itself and handles it
        // the same way.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);

            if (status == BluetoothGatt.GATT_SUCCESS) {
                Logs.print(String.format("读取信息:%s -- 状态:%d", new String(characteristic.getValue()), status));
                if(getPlatform().getBleInterface().canUsed()){
                    getPlatform().getBleInterface().onCharacteristicUploadData(BleDevice.this,characteristic.getService().getUuid(),characteristic.getUuid(),characteristic.getValue());
                }
            }
        }

        // The write result reaches the platform as a success flag, and only when its BLE interface
        // is in use. In every case the write is only logged here otherwise.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            Logs.print(String.format("Gatt信息:%s -- 状态:%d 数据: %s", gatt.toString(), status, ByteTool.bytesToHex(characteristic.getValue())));
            if(getPlatform().getBleInterface().canUsed()){
                getPlatform().getBleInterface().onCharacteristicWrite(BleDevice.this,characteristic.getService().getUuid(),characteristic.getUuid(),status == BluetoothGatt.GATT_SUCCESS);
            }
        }

        // Incoming notifications and indications. With the platform's BLE interface in use, the
        // raw bytes go there and nothing is decoded.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            byte[] value = characteristic.getValue();
            Logs.print(String.format("数据信息:%s", Arrays.toString(value)));

            if(getPlatform().getBleInterface().canUsed()) {
                getPlatform().getBleInterface().onCharacteristicUploadData(BleDevice.this,characteristic.getService().getUuid(),characteristic.getUuid(),value);
                return;
            }

            // The platform chooses a decoder from the characteristic and bytes. A null decoder
            // means the data is not recognised and is dropped.
            DecodeCmd decodeCmd = getPlatform().getDecodeCmd(BleDevice.this,characteristic, value);

            if(decodeCmd == null) return;

            decodeCmd.getDecodeData(new DecodeInterface() {
                @Override
                public void callBack(Object result) {
                    // The listener gets the raw bytes, the decoder's type and the decoded result
                    // together as deviceData.
                    NotifyResp.BleNotifyData bleNotifyData = new NotifyResp.BleNotifyData<>(BleDevice.this,value,decodeCmd.getType(),result);
                    Notify.getSingle().onNext(new NotifyResp<NotifyResp.BleNotifyData>(NotifyType.deviceData,bleNotifyData));
                }
            });
        }

        @SuppressLint({"MissingPermission", "NewApi"})
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            Logs.print(String.format("onDescriptorWrite"));
            gatt.getDevice().getAddress();
            // The descriptor write result is forwarded whether or not the BLE interface reports
            // itself in use.
            getPlatform().getBleInterface().onDescriptorWrite(BleDevice.this,descriptor.getCharacteristic().getUuid(),status == BluetoothGatt.GATT_SUCCESS);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
            // A failed RSSI read is reported as 0.
            if(status != BluetoothGatt.GATT_SUCCESS) rssi = 0;

            getPlatform().getBleInterface().onUploadRssi(BleDevice.this,rssi);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            // A failed MTU change is reported as mtu 0 with a false flag.
            if(status != BluetoothGatt.GATT_SUCCESS) mtu = 0;
            getPlatform().getBleInterface().onMtuChanged(BleDevice.this,mtu,status == BluetoothGatt.GATT_SUCCESS);
        }
    };
}
