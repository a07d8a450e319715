package cn.galvilio.icdevicemanager.notify.ble.model.upload;

import cn.galvilio.icdevicemanager.model.other.ICConstant;

/**
 * The adapter state the Bluetooth handler reports.
 */
public class ICBleUStateModel {
    public ICConstant.ICBleState state;
}
