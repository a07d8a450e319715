package cn.galvilio.icdevicemanager.model.other;

/**
 * Maps the product id a partner device advertises (service data FE95) to the SDK's device type.
 */
public class ICDeviceMangerMIDeviceMap {
    public int productId;
    public ICConstant.ICDeviceType type;
    public ICConstant.ICDeviceCommunicationType communicationType;
    public int subType;
    public int otherFlag;
}
