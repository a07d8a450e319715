package cn.galvilio.icdevicemanager.notify.worker.model.publish;

import cn.galvilio.icdevicemanager.model.device.ICDevice;
import cn.galvilio.icdevicemanager.model.other.ICConstant;

import java.util.List;

/**
 * Devices to add, remove or upgrade, with the callback or firmware file that goes with the request.
 */
public class ICWPManagerDevicesModel extends ICWPBaseModel {
    public List<ICDevice> devices;
    public ICConstant.ICAddDeviceCallBack addCallback;
    public ICConstant.ICRemoveDeviceCallBack removeCallback;
    public String filepath;
    public ICConstant.ICOTAMode mode;
}
