package cn.galvilio.icdevicemanager.model.device;

/**
 * Information a device reports about itself.
 */
public class ICDeviceInfo {
    public String firmwareVer;

    @Override
    public String toString() {
        return "ICDeviceInfo{firmwareVer=" + firmwareVer + "}";
    }
}
