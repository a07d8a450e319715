package cn.galvilio.icdevicemanager.common;

/**
 * Holder of the SDK's cached state; deInit drops it.
 */
public class ICCacheManager {
    private static ICCacheManager _instance;

    public static synchronized ICCacheManager shared() {
        if (_instance == null) {
            _instance = new ICCacheManager();
        }
        return _instance;
    }

    public void deInit() {
        synchronized (ICCacheManager.class) {
            _instance = null;
        }
    }
}
