/*
 * Groups the SDK's callback interfaces and enums in one class. Several enums map numbers to
 * constants by declaration order, so inserting or reordering constants changes how numbers are
 * read. Numbers outside the range give null or a default constant, never an exception.
 */
package cn.galvilio.icdevicemanager.model.other;

import cn.galvilio.icdevicemanager.model.device.ICDevice;

/**
 * Callback interfaces and enums shared by the SDK.
 */
public class ICConstant {

    public interface ICAddDeviceCallBack {
        void onCallBack(ICDevice device, ICAddDeviceCallBackCode code);
    }

    public interface ICRemoveDeviceCallBack {
        void onCallBack(ICDevice device, ICRemoveDeviceCallBackCode code);
    }

    /**
     * ICWorkerManager reports Success for every device it is asked to add; it does not produce the
     * failure codes.
     */
    public enum ICAddDeviceCallBackCode {
        ICAddDeviceCallBackCodeSuccess,
        ICAddDeviceCallBackCodeFailedAndDeviceParamError,
        ICAddDeviceCallBackCodeFailedAndSDKNotInit
    }

    public enum ICRemoveDeviceCallBackCode {
        ICRemoveDeviceCallBackCodeSuccess,
        ICRemoveDeviceCallBackCodeFailedAndDeviceParamError,
        ICRemoveDeviceCallBackCodeFailedAndSDKNotInit
    }

    public enum ICConfigWifiState {
        ICConfigWifiStateSuccess,
        ICConfigWifiStateWifiConnecting,
        ICConfigWifiStateServerConnecting,
        ICConfigWifiStateWifiConnectFail,
        ICConfigWifiStateServerConnectFail,
        ICConfigWifiStatePasswordFail,
        ICConfigWifiStateFail
    }

    public enum ICDeviceCommunicationType {
        ICDeviceCommunicationTypeConnect,
        ICDeviceCommunicationTypeBroadcast
    }

    public enum ICDeviceFunction {
        ICDeviceFunctionEightElectrode,
        ICDeviceFunctionWiFi;

        /**
         * The function of a bit in the advertised function flags: bit n is the n-th function,
         * null for a bit this SDK has no function for.
         */
        public static ICDeviceFunction valueOf(int bit) {
            // Example: bit 0 gives EightElectrode, bit 1 gives WiFi, and bit 2 or a negative bit
            // gives null. This int overload sits beside the enum's built-in valueOf(String).
            return bit >= 0 && bit < values().length ? values()[bit] : null;
        }
    }

    public enum ICDeviceSubType {
        ICDeviceSubTypeDefault,
        ICDeviceSubTypeHeight,
        ICDeviceSubTypeEightElectrode,
        ICDeviceSubTypeEightElectrode2,
        ICDeviceSubTypeScaleDual,
        ICDeviceSubTypeColor,
        ICDeviceSubTypeNewScale,
        ICDeviceSubTypeLightEffect,
        ICDeviceSubTypeLightAndSound,
        ICDeviceSubTypeBaseSt,
        ICDeviceSubTypeRopeS2
    }

    public enum ICDeviceType {
        ICDeviceTypeFatScale,
        ICDeviceTypeFatScaleWithTemperature,
        ICDeviceTypeWeightScale,
        ICDeviceTypeKitchenScale,
        ICDeviceTypeRuler,
        ICDeviceTypeBalance,
        ICDeviceTypeSkip,
        ICDeviceTypeHR,
        ICDeviceTypeUnKnown
    }

    public enum ICKitchenScaleUnit {
        ICKitchenScaleUnitG;

        public static ICKitchenScaleUnit value(int v) {
            // Any number outside the constants, negative or too large, gives G, so the result is
            // never null.
            return v >= 0 && v < values().length ? values()[v] : ICKitchenScaleUnitG;
        }
    }

    public enum ICRulerUnit {
        ICRulerUnitInch
    }

    /**
     * Has no constants, so a field of this type can only be null.
     */
    public enum ICRulerMeasureMode {
    }

    public enum ICBleState {
        ICBleStatePoweredOff,
        ICBleStatePoweredOn,
        ICBleStateUnknown
    }

    /**
     * ICWorkerManager treats every state other than Connected as a disconnect.
     */
    public enum ICDeviceConnectState {
        ICDeviceConnectStateConnected,
        ICDeviceConnectStateDisconnected
    }

    public enum ICSDKMode {
        ICSDKModeCompetitive
    }

    /**
     * Has no constants, so the mode field of a request can only be null.
     */
    public enum ICOTAMode {
    }

    /**
     * During an upgrade, Upgrading is sent once for each confirmed chunk before the last, then
     * Success or Fail once.
     */
    public enum ICUpgradeStatus {
        ICUpgradeStatusUpgrading,
        ICUpgradeStatusSuccess,
        ICUpgradeStatusFail
    }

    public enum ICWeightUnit {
        ICWeightUnitKg,
        ICWeightUnitLb;

        public static ICWeightUnit valueOf(int v) {
            // Example: 1 gives Lb; 0, -1 or 7 give Kg.
            return v >= 0 && v < values().length ? values()[v] : ICWeightUnitKg;
        }
    }

    public enum ICMeasureStep {
        ICMeasureStepMeasureWeightData,
        ICMeasureStepAdcResult,
        ICMeasureStepMeasureOver
    }

    public enum ICSexType {
        ICSexTypeMale
    }

    public enum ICPeopleType {
        ICPeopleTypeNormal
    }
}
