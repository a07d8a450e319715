/*
 * Callback contract the app implements to receive what the SDK learns: the init outcome, the
 * Bluetooth adapter state, connection changes of devices and of their nodes, and readings, history
 * records, and unit and mode changes for the device kinds the data types name. Every callback
 * except onInitFinish and onBleState carries the ICDevice it concerns. It holds no state and needs
 * no call order of its own.
 */
package cn.galvilio.icdevicemanager;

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

import java.util.List;

/**
 * What the SDK reports to the app, always on the main thread.
 */
public interface ICDeviceManagerDelegate {
    void onInitFinish(boolean bSuccess);

    void onBleState(ICConstant.ICBleState bleState);

    void onDeviceConnectionChanged(ICDevice device, ICConstant.ICDeviceConnectState state);

    /**
     * Like onDeviceConnectionChanged, but for one node of the device, which nodeId tells apart.
     */
    void onNodeConnectionChanged(ICDevice device, int nodeId, ICConstant.ICDeviceConnectState state);

    void onReceiveRSSI(ICDevice device, int rssi);

    /**
     * ext is typed Object, so a receiver has to check its class before casting it.
     */
    void onReceiveBattery(ICDevice device, int battery, Object ext);

    void onReceiveUpgradePercent(ICDevice device, ICConstant.ICUpgradeStatus status, int percent);

    void onReceiveWeightData(ICDevice device, ICWeightData data);

    void onReceiveWeightUnitChanged(ICDevice device, ICConstant.ICWeightUnit unit);

    /**
     * data is typed Object beside the step, so a receiver checks its class before casting.
     */
    void onReceiveMeasureStepData(ICDevice device, ICConstant.ICMeasureStep step, Object data);

    void onReceiveDeviceInfo(ICDevice device, ICDeviceInfo deviceInfo);

    void onReceiveSkipData(ICDevice device, ICSkipData data);

    void onReceiveCoordData(ICDevice device, ICCoordData data);

    void onReceiveConfigWifiResult(ICDevice device, ICConstant.ICConfigWifiState state);

    void onReceiveDebugData(ICDevice device, int type, Object data);

    void onReceiveWeightHistoryData(ICDevice device, ICWeightHistoryData data);

    void onReceiveRulerMeasureModeChanged(ICDevice device, ICConstant.ICRulerMeasureMode mode);

    void onReceiveRulerData(ICDevice device, ICRulerData data);

    /**
     * Shares ICRulerData with onReceiveRulerData; which of the two is called is the only thing
     * that marks a record as history.
     */
    void onReceiveRulerHistoryData(ICDevice device, ICRulerData data);

    void onReceiveRulerUnitChanged(ICDevice device, ICConstant.ICRulerUnit unit);

    /**
     * Same pairing as the ruler callbacks: ICSkipData arrives live through onReceiveSkipData and
     * as history here.
     */
    void onReceiveHistorySkipData(ICDevice device, ICSkipData data);

    void onReceiveHR(ICDevice device, int hr);

    void onReceiveKitchenScaleUnitChanged(ICDevice device, ICConstant.ICKitchenScaleUnit unit);

    void onReceiveKitchenScaleData(ICDevice device, ICKitchenScaleData data);

    void onReceiveDeviceLightSetting(ICDevice device, Object setting);

    void onReceiveWeightCenterData(ICDevice device, ICWeightCenterData data);

    void onReceiveUserInfo(ICDevice device, ICUserInfo userInfo);

    void onReceiveUserInfoList(ICDevice device, List<ICUserInfo> userInfos);
}
