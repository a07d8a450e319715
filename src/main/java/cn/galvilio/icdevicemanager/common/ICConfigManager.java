/*
 * Process-wide settings holder reached through shared(). It stores the app context, a list of
 * ICDeviceMangerMIDeviceMap entries looked up by product id, and the service UUIDs; deInit
 * discards it so the next shared() starts from defaults.
 */
package cn.galvilio.icdevicemanager.common;

import android.content.Context;

import cn.galvilio.icdevicemanager.model.other.ICConstant;
import cn.galvilio.icdevicemanager.model.other.ICDeviceMangerMIDeviceMap;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's settings as given by the app's config, plus the service UUIDs the SDK talks to.
 */
public class ICConfigManager {
    private static ICConfigManager _instance;

    public ICConstant.ICSDKMode sdkMode;
    public boolean is_fill_adc;
    public int rssiRefreshSpeed;
    public int textFontSize;
    public int textImageHeight;
    private Context _context;
    private final List<ICDeviceMangerMIDeviceMap> _miDevices = new ArrayList<>();
    private List<String> _services = new ArrayList<>();

    public static synchronized ICConfigManager shared() {
        if (_instance == null) {
            _instance = new ICConfigManager();
        }
        return _instance;
    }

    public static synchronized void deInit() {
        _instance = null;
    }

    public void setContext(Context context) {
        _context = context;
    }

    public Context getContext() {
        return _context;
    }

    public void addMIDevice(ICDeviceMangerMIDeviceMap device) {
        _miDevices.add(device);
    }

    /**
     * Linear search that returns the first entry added with this productId, or null; a later
     * duplicate is never found.
     */
    public ICDeviceMangerMIDeviceMap getMIDeviceByProductId(int productId) {
        for (ICDeviceMangerMIDeviceMap device : _miDevices) {
            if (device.productId == productId) {
                return device;
            }
        }
        return null;
    }

    public void setServices(List<String> services) {
        // Copies the list, so later changes to the caller's list do not reach here; getServices
        // hands back this copy itself, not a new one.
        _services = new ArrayList<>(services);
    }

    public List<String> getServices() {
        return _services;
    }
}
