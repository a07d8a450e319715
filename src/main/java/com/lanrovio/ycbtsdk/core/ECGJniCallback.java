package com.lanrovio.ycbtsdk.core;

/**
 * @param type 3: RR interval in ms, 4: heart rate
 */
public interface ECGJniCallback {

    void onEcgJniCallback(int type, float value);
}
