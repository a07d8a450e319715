/*
 * Adapts the app's own BLE stack to the bluetooth-system interface that ICDeviceManager drives,
 * and receives that SDK's parsed scale readings. Each SDK request, such as connect, scan,
 * discover, read, write, notify or MTU, looks up the BleDevice by MAC in Devices and acts on its
 * BluetoothGatt. Failures detected at once are reported straight back on _bleDelegate, while
 * asynchronous GATT results reach the same delegate through PlatformWl's BleInterface. As the SDK
 * delegate, it keeps the latest weight reading and publishes readings through Notify as deviceData
 * with a command type of countDown or result. useDevice is filled in by PlatformWl after the SDK
 * adds a device, and startScan reports that device.
 */
package com.melnovel.melnovel.platforms.welland;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;

import cn.galvilio.icdevicemanager.ICBluetoothSystem;
import cn.galvilio.icdevicemanager.ICDeviceManagerDelegate;
import cn.galvilio.icdevicemanager.model.data.ICCoordData;
import cn.galvilio.icdevicemanager.model.data.ICKitchenScaleData;
import cn.galvilio.icdevicemanager.model.data.ICRulerData;
import cn.galvilio.icdevicemanager.model.data.ICSkipData;
import cn.galvilio.icdevicemanager.model.data.ICWeightCenterData;
import cn.galvilio.icdevicemanager.model.data.ICWeightData;
import cn.galvilio.icdevicemanager.model.data.ICWeightHistoryData;
import cn.galvilio.icdevicemanager.model.device.ICDevice;
import cn.galvilio.icdevicemanager.model.device.ICDeviceInfo;
import cn.galvilio.icdevicemanager.model.device.ICUserInfo;
import cn.galvilio.icdevicemanager.model.other.ICConstant;

import com.google.gson.Gson;
import com.melnovel.melnovel.Notify;
import com.melnovel.melnovel.core.enums.BleProcess;
import com.melnovel.melnovel.core.enums.CmdType;
import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.models.NotifyResp;
import com.melnovel.melnovel.core.tools.Logs;
import com.melnovel.melnovel.protocols.ble.BleDevice;
import com.melnovel.melnovel.protocols.ble.Devices;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

public class ICBleBridge extends ICBluetoothSystem implements ICDeviceManagerDelegate {

    /**
     * The latest weight reading from either weight callback. PlatformWl's recalculation command
     * reads it and does nothing while it is still null.
     */
    public ICWeightData lastWeightData;
    /**
     * Set by PlatformWl's add-device callback after a successful SDK add and cleared by its remove
     * callback. startScan reports only this device.
     */
    public BleDevice useDevice;

    /**
     * The standard Client Characteristic Configuration descriptor UUID. It is the only descriptor
     * that setNotify writes.
     */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public ICBleBridge(Context context) {
        super(context);
    }

    /**
     * Exposes the SDK's delegate so PlatformWl's BleInterface can forward asynchronous GATT events
     * to it.
     */
    public ICBluetoothSystem.ICBluetoothDelegate getDelegate(){
        return _bleDelegate;
    }

    /**
     * Reports a powered-on adapter right after the superclass setup, without querying the adapter
     * itself.
     */
    @Override
    public void initBluetooth(ICBluetoothDelegate delegate) {
        super.initBluetooth(delegate);
        _bleDelegate.onBleState(ICConstant.ICBleState.ICBleStatePoweredOn);
    }

    /**
     * Opens no connection. It reports the registered device's current state: BleProcess.unlink
     * maps to Disconnected and any other process maps to Connected. An unknown MAC returns without
     * any callback.
     */
    @Override
    public void connnect(String deviceId) {
        Logs.print(String.format("沃莱 - 哪个设备在连接:%s",deviceId));
        final var d = Devices.getSingle().getDeviceWithMac(deviceId);
        if(d==null) return;
        _bleDelegate.onConnectionStateChange(deviceId, (d.getBleProcess() == BleProcess.unlink?ICConstant.ICDeviceConnectState.ICDeviceConnectStateDisconnected:ICConstant.ICDeviceConnectState.ICDeviceConnectStateConnected));
    }

    /**
     * Performs no radio scan. When useDevice is set, it reports that one device with its MAC,
     * model, advertised service UUIDs and manufacturer data. withServices is only logged and
     * passed to super, so when useDevice is null nothing is reported.
     */
    @Override
    public void startScan(List<String> withServices) {
        super.startScan(withServices);
        Logs.print(String.format("沃莱 - 去扫描设备 筛选uuid:%s ",withServices.toString()));
        if(useDevice==null) return;

        _bleDelegate.onScanResult(useDevice.getMac(),useDevice.getModel(),useDevice.advertisementData.getkCBAdvDataServiceUUIDs(),useDevice.advertisementData.getkCBAdvDataManufacturerData(),1);
    }

    /**
     * Only starts GATT discovery. The service list reaches the SDK later through PlatformWl's
     * onServicesDiscovered. An unknown MAC is logged and dropped without a delegate callback.
     */
    @Override
    public void discoverServices(String deviceId) {
        Logs.print(String.format("沃莱 - 服务ID:%s 开始去发现服务", deviceId));
        BleDevice device = Devices.getSingle().getDeviceWithMac(deviceId);
        if(device==null){
            Logs.print("沃莱 - 服务ID:%s 设备为空");
            return;
        }
        device.getGatt().discoverServices();
    }

    /**
     * Answers synchronously from the services the GATT already holds. This requires a registered
     * MAC and a service that has already been discovered, because both are dereferenced directly.
     * Each characteristic becomes an ICOPBleCharacteristic carrying its property bitmask and UUID
     * string.
     */
    @Override
    public void discoverCharacteristics(String deviceId, String serviceId) {
        super.discoverCharacteristics(deviceId, serviceId);
        Logs.print(String.format("沃莱 - 设备:%s 服务ID:%s 开始去发现特征", deviceId,serviceId));
        final var d = Devices.getSingle().getDeviceWithMac(deviceId);
        final var service = d.getGatt().getService(UUID.fromString(serviceId));
        final var result = service.getCharacteristics().stream().map(n->{
            final var r = new ICOPBleCharacteristic();
            r.property = n.getProperties();
            r.characteristicUuid = n.getUuid().toString();
            return r;
        }).collect(Collectors.toList());

        _bleDelegate.onCharacteristicsDiscovered(deviceId,serviceId, result);
    }

    /**
     * A read is issued only when PROPERTY_READ is set. An accepted read delivers its value later
     * through PlatformWl's onCharacteristicUploadData. A characteristic that is not readable, or a
     * read the GATT refuses, is reported at once as an upload with a null value.
     */
    @Override
    public void readData(String deviceId, String serviceId, String characteristicId) {
        super.readData(deviceId, serviceId, characteristicId);
        Logs.print(String.format("沃莱 - 设备:%s 服务ID:%s 开始读取数据", deviceId, serviceId));
        BleDevice d = Devices.getSingle().getDeviceWithMac(deviceId);
        BluetoothGattCharacteristic character = d.getGatt().getService(UUID.fromString(serviceId)).getCharacteristic(UUID.fromString(characteristicId));
        if((character.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ)>0){
            boolean st =  d.getGatt().readCharacteristic(character);
            if(st) return;
        }
        _bleDelegate.onCharacteristicUploadData(deviceId,serviceId,characteristicId,null);
    }

    /**
     * Every write uses WRITE_TYPE_NO_RESPONSE; withResponse is only passed on to super. An
     * accepted write returns with nothing reported here, and a refused write is reported at once
     * as a failed write.
     */
    @Override
    public void writeData(String deviceId, String serviceId, String characteristicId, byte[] data, ICOPBleWriteDataType withResponse) {
        super.writeData(deviceId, serviceId, characteristicId, data, withResponse);
        BleDevice d = Devices.getSingle().getDeviceWithMac(deviceId);
        BluetoothGattCharacteristic character = d.getGatt().getService(UUID.fromString(serviceId)).getCharacteristic(UUID.fromString(characteristicId));
        character.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        character.setValue(data);
        var st = d.getGatt().writeCharacteristic(character);
        if(st) return;
        _bleDelegate.onCharacteristicWrite(deviceId,serviceId,characteristicId,false);

    }

    /**
     * Reports failure at once when the characteristic has neither notify nor indicate, or when
     * setCharacteristicNotification refuses. If the characteristic has no 0x2902 descriptor, st
     * keeps its true value from setCharacteristicNotification, so success is reported.
     */
    @Override
    public void setNotify(String deviceId, String serviceId, String characteristicId, boolean isNotify) {
        super.setNotify(deviceId,serviceId,characteristicId,isNotify);
        Logs.print(String.format("沃莱 - 设备:%s 服务ID:%s 特征ID:%s 开始设置通知", deviceId, serviceId,characteristicId));
        BleDevice d = Devices.getSingle().getDeviceWithMac(deviceId);
        BluetoothGattCharacteristic character = d.getGatt().getService(UUID.fromString(serviceId)).getCharacteristic(UUID.fromString(characteristicId));
        if(((character.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY)<=0) && ((character.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE)<=0)){
            _bleDelegate.onUpdateNotificationState(deviceId,serviceId,characteristicId,isNotify,false);
            return;
        }

        boolean st = d.getGatt().setCharacteristicNotification(character,isNotify);
        if(!st){
            _bleDelegate.onUpdateNotificationState(deviceId,serviceId,characteristicId,isNotify,false);
            return;
        }

        // Only the client configuration descriptor (0x2902) gets the enable or disable value. When
        // both notify and indicate are set, the indicate branch wins because it assigns last.
        // Success is whether that write could be issued; its result comes later through
        // onDescriptorWrite.
        List<BluetoothGattDescriptor> des = character.getDescriptors();
        if(des!=null && des.size()>0){
            for (var dd:des
                 ) {
                if(!dd.getUuid().equals(CCCD)) continue;
                byte[] value = null;
                if((character.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY)>0){
                    value =isNotify? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE:BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
                }
                if((character.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE)>0){
                    value =isNotify? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE:BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
                }
                dd.setValue(value);
                st = d.getGatt().writeDescriptor(dd);
            }
        }
        _bleDelegate.onUpdateNotificationState(deviceId,serviceId,characteristicId,isNotify,st);
 }

    /**
     * Fire and forget: the negotiated size comes back through PlatformWl's onMtuChanged.
     */
    @Override
    public void requestMtu(String deviceId, int size) {
        BleDevice d = Devices.getSingle().getDeviceWithMac(deviceId);
        d.getGatt().requestMtu(size);
    }

    @Override
    public void onInitFinish(boolean bSuccess) {
        Logs.print(String.format("沃莱 - 沃莱SDK 初始化成功"));
    }

    @Override
    public void onBleState(ICConstant.ICBleState bleState) {
        Logs.print(String.format("沃莱 - 蓝牙状态: %s",bleState.name()));
    }

    @Override
    public void onDeviceConnectionChanged(ICDevice device, ICConstant.ICDeviceConnectState state) {
        Logs.print(String.format("沃莱 - 设备: %s 连接状态: %s",device.macAddr,state.name()));
    }

    @Override
    public void onNodeConnectionChanged(ICDevice device, int node, ICConstant.ICDeviceConnectState state) {
        Logs.print(String.format("沃莱 - 设备: %s 连接状态: %s",device.macAddr,state.name()));
    }

    @Override
    public void onReceiveRSSI(ICDevice device, int rssi) {

    }

    @Override
    public void onReceiveBattery(ICDevice device, int power, Object otherInfo) {

    }

    @Override
    public void onReceiveUpgradePercent(ICDevice device, ICConstant.ICUpgradeStatus status, int percent) {

    }

    /**
     * Publishes a weight reading. Example: with isStabilized false the map gets step
     * ICMeasureStepMeasureWeightData and the type is countDown; with true it gets
     * ICMeasureStepMeasureOver and the type is result. PlatformWl's recalculation also enters here
     * with its recalculated data.
     */
    @Override
    public void onReceiveWeightData(ICDevice device, ICWeightData weightData) {

        this.lastWeightData = weightData;
        Logs.print(String.format("沃莱 - 设备:%s 数据:%s",device.macAddr, weightData.toString()));
        // Gson turns the reading's fields into a JsonObject, whose values stay JsonElements. The
        // map is copied into a HashMap so the extra keys below can be added to it.
        HashMap<String, Object> exportData = new HashMap<>(new Gson().toJsonTree(weightData).getAsJsonObject().asMap());
        exportData.put("step",weightData.isStabilized? ICConstant.ICMeasureStep.ICMeasureStepMeasureOver.name():ICConstant.ICMeasureStep.ICMeasureStepMeasureWeightData.name());
        exportData.put("check","体脂");
        // A fixed check label and code are attached to every published reading. The measure-step
        // callback attaches the same ones.
        exportData.put("checkCode", String.valueOf(32));
        // A MAC missing from Devices leaves d null, and it is passed on like that.
        var d =Devices.getSingle().getDeviceWithMac(device.macAddr);
        var step = CmdType.countDown;
        if(weightData.isStabilized){
            step = CmdType.result;
        }
        // No raw bytes are attached; the payload is carried by the map alone.
        var bleData = new NotifyResp.BleNotifyData<>(d, new byte[0],step,exportData);
        var data = new NotifyResp<>(true, "获取成功", NotifyType.deviceData, bleData);
        Notify.getSingle().onNext(data);
    }

    @Override
    public void onReceiveWeightUnitChanged(ICDevice device, ICConstant.ICWeightUnit unit) {

    }

    /**
     * data may be any step payload, but only an ICWeightData replaces lastWeightData. data must be
     * non-null for toString, and it must serialize to a JSON object, because getAsJsonObject
     * throws for any other JSON shape.
     */
    @Override
    public void onReceiveMeasureStepData(ICDevice device, ICConstant.ICMeasureStep step, Object data) {
        if (data instanceof ICWeightData) {
            this.lastWeightData = (ICWeightData)data;
        }
        Logs.print(String.format("沃莱 - 设备:%s 状态:%s 数据:%s",device.macAddr, step.name(),data.toString()));
        HashMap<String, Object> exportData = new HashMap<>(new Gson().toJsonTree(data).getAsJsonObject().asMap());
        exportData.put("step",step.name());
        exportData.put("check","体脂");
        exportData.put("checkCode", String.valueOf(32));
        var d =Devices.getSingle().getDeviceWithMac(device.macAddr);
        var type = CmdType.countDown;
        // Only the MeasureOver step is published as result. Every intermediate step, for example a
        // weight-only step, goes out as countDown.
        if(step== ICConstant.ICMeasureStep.ICMeasureStepMeasureOver){
            type = CmdType.result;
        }
        var bleData = new NotifyResp.BleNotifyData<>(d, new byte[0],type,exportData);
        var notifyData = new NotifyResp<>(true, "获取成功", NotifyType.deviceData, bleData);
        Notify.getSingle().onNext(notifyData);
    }

    @Override
    public void onReceiveDeviceInfo(ICDevice device, ICDeviceInfo deviceInfo) {
        Logs.print(String.format("沃莱: device:%s",deviceInfo.toString()));
    }

    @Override
    public void onReceiveSkipData(ICDevice device, ICSkipData skipData) {

    }

    @Override
    public void onReceiveCoordData(ICDevice device, ICCoordData coordData) {

    }

    @Override
    public void onReceiveConfigWifiResult(ICDevice device, ICConstant.ICConfigWifiState wifiState) {

    }

    /**
     * Debug payloads are only logged and never published.
     */
    @Override
    public void onReceiveDebugData(ICDevice device, int type, Object data) {
        Logs.print(String.format("沃莱 - 设备: %s debug信息: %s", device.macAddr,data.toString()));
    }

    /**
     * This and the callbacks that follow are left empty, so history, ruler, skip, heart-rate,
     * kitchen-scale, light, weight-center and user data are dropped.
     */
    @Override
    public void onReceiveWeightHistoryData(ICDevice device, ICWeightHistoryData weightData) {

    }

    @Override
    public void onReceiveRulerMeasureModeChanged(ICDevice device, ICConstant.ICRulerMeasureMode mode) {

    }

    @Override
    public void onReceiveRulerData(ICDevice device, ICRulerData rulerData) {

    }

    @Override
    public void onReceiveRulerHistoryData(ICDevice device, ICRulerData rulerData) {

    }

    @Override
    public void onReceiveRulerUnitChanged(ICDevice device, ICConstant.ICRulerUnit unit) {

    }

    @Override
    public void onReceiveHistorySkipData(ICDevice device, ICSkipData skipData) {

    }

    @Override
    public void onReceiveHR(ICDevice device, int hr) {

    }

    @Override
    public void onReceiveKitchenScaleUnitChanged(ICDevice device, ICConstant.ICKitchenScaleUnit unit) {

    }

    @Override
    public void onReceiveKitchenScaleData(ICDevice device, ICKitchenScaleData data) {

    }

    @Override
    public void onReceiveDeviceLightSetting(ICDevice device, Object setting) {

    }

    @Override
    public void onReceiveWeightCenterData(ICDevice device, ICWeightCenterData weightCenterData) {

    }

    @Override
    public void onReceiveUserInfo(ICDevice device, ICUserInfo userList) {

    }

    @Override
    public void onReceiveUserInfoList(ICDevice device, List<ICUserInfo> userList) {

    }
}
