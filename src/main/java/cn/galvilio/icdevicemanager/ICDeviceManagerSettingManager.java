package cn.galvilio.icdevicemanager;

/**
 * Device settings of the SDK (returned by ICDeviceManager.getSettingManager).
 */
public interface ICDeviceManagerSettingManager {
}
