/*
 * Keeps one shared list of ECG callbacks with no duplicates, and passes each (type, value) pair
 * given to jniCallback to every registered callback in the order they were added.
 */
package com.lanrovio.ycbtsdk.core;

import java.util.ArrayList;
import java.util.List;

public class ECGJniCallbackDispatcher {

    private static ECGJniCallbackDispatcher sInstance;
    private List<ECGJniCallback> ecgJniCallbacks = new ArrayList<>();

    private ECGJniCallbackDispatcher() {
    }

    /**
     * Creates the single instance on first use. It is synchronized so that simultaneous first
     * calls still create only one.
     */
    public static synchronized ECGJniCallbackDispatcher getInstance() {
        
        if (sInstance == null) {
            sInstance = new ECGJniCallbackDispatcher();
        }
        return sInstance;
    }

    public void addEcgJniCallback(ECGJniCallback ecgJniCallback) {
        if (null == ecgJniCallback) {
            return;
        }
        // contains compares with equals, so a callback equal to one already registered is ignored
        // and receives each pair only once.
        if (ecgJniCallbacks.contains(ecgJniCallback)) {
            return;
        }
        this.ecgJniCallbacks.add(ecgJniCallback);
    }

    public void removeEcgJniCallback(ECGJniCallback ecgJniCallback) {
        this.ecgJniCallbacks.remove(ecgJniCallback);
    }

    /**
     * If no callbacks are registered, the pair is dropped.
     */
    public void jniCallback(int type, float value) {
        for (ECGJniCallback callback : ecgJniCallbacks) {
            callback.onEcgJniCallback(type, value);
        }
    }
}
