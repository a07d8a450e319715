package com.lanrovio.ycbtsdk;

import com.lanrovio.ycbtsdk.core.ECGJniCallbackDispatcher;

import java.util.List;

/**
 * R-peak detection on the real-time ECG samples (0x0605). A peak is a local maximum above half of
 * the slowly decaying maximum, at least 250 ms after the previous one; a higher one within those
 * 250 ms replaces the previous one (a bump before the first R, while the maximum is still being
 * learnt, gives way to the R peak). Each RR interval goes to
 * ECGJniCallbackDispatcher as type 3 (RR in ms) and type 4 (heart rate per minute). The sample rate
 * is taken to be 250 Hz.
 */
public class AITools {

    private static final int SAMPLE_RATE = 250;
    private static final int REFRACTORY = SAMPLE_RATE / 4;

    private static AITools sInstance;

    private float mMax;
    private int mPrev;
    private int mPrev2;
    private long mIndex;
    private long mLastPeak;
    private int mPeak;

    public static synchronized AITools getInstance() {
        if (sInstance == null) {
            sInstance = new AITools();
        }
        return sInstance;
    }

    /**
     * Starts a new measurement.
     */
    public synchronized void init() {
        mMax = 0;
        mPrev = 0;
        mPrev2 = 0;
        mIndex = 0;
        mLastPeak = -1;
        mPeak = 0;
    }

    public synchronized void addEcgData(List<Integer> samples) {
        for (int sample : samples) {
            mMax = Math.max(sample, mMax * 0.998f);
            long peak = mIndex - 1;
            if (mIndex >= 2 && mPrev > mPrev2 && mPrev >= sample && mPrev > mMax / 2 && (mLastPeak < 0 || peak - mLastPeak >= REFRACTORY || mPrev > mPeak)) {
                if (mLastPeak >= 0 && peak - mLastPeak >= REFRACTORY) {
                    float rr = (peak - mLastPeak) * 1000f / SAMPLE_RATE;
                    ECGJniCallbackDispatcher.getInstance().jniCallback(3, rr);
                    ECGJniCallbackDispatcher.getInstance().jniCallback(4, 60000f / rr);
                }
                mLastPeak = peak;
                mPeak = mPrev;
            }
            mPrev2 = mPrev;
            mPrev = sample;
            mIndex++;
        }
    }
}
