/*
 * Carries the settings as public fields, apart from the partner-device table, which is reached
 * through getMIDevices.
 */
package cn.galvilio.icdevicemanager.model.other;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings handed to initMgr / initMgrWithConfig.
 */
public class ICDeviceManagerConfig {
    public Context context;
    public ICConstant.ICSDKMode sdkMode;
    public boolean is_fill_adc;
    public int rssiRefreshSpeed;
    public int textFontSize;
    public int textImageHeight;
    private final List<ICDeviceMangerMIDeviceMap> _miDevices = new ArrayList<>();

    /**
     * Returns the held list itself, not a copy, so entries are added by calling add on the result;
     * the field is final and is never replaced.
     */
    public List<ICDeviceMangerMIDeviceMap> getMIDevices() {
        return _miDevices;
    }
}
