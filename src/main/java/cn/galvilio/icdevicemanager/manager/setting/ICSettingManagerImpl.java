/*
 * Lazily created singleton that carries no settings state of its own.
 */
package cn.galvilio.icdevicemanager.manager.setting;

import cn.galvilio.icdevicemanager.ICDeviceManagerSettingManager;

/**
 * The SDK's setting manager; deInit drops it.
 */
public class ICSettingManagerImpl implements ICDeviceManagerSettingManager {
    private static ICSettingManagerImpl _instance;

    public static synchronized ICSettingManagerImpl shared() {
        if (_instance == null) {
            _instance = new ICSettingManagerImpl();
        }
        return _instance;
    }

    /**
     * The next shared() builds a new instance, while references already handed out keep the old
     * one.
     */
    public void deInit() {
        synchronized (ICSettingManagerImpl.class) {
            _instance = null;
        }
    }
}
