package com.helowin.sdk;

import java.util.Arrays;

/**
 * Stand-in for the ECG vendor's native heart-rate library (JNI). Only cal_Hr is called: it finds
 * the R peaks of 250 Hz samples and returns the heart rate in bpm, or 0 when there is none.
 */
public class JniHelper {

    /**
     * ecg from index start on; lead and first (reset of the native state) are not needed here.
     * Peaks: |first difference| above half its maximum, 250 ms apart at least; rate from the
     * median RR interval, 0 below 3 peaks or outside 30..240 bpm.
     */
    public static int cal_Hr(int[] ecg, int start, int lead, boolean first) {
        int n = ecg.length - start - 1;
        if (n < 2) {
            return 0;
        }
        int[] d = new int[n];
        int max = 0;
        for (int i = 0; i < n; i++) {
            d[i] = Math.abs(ecg[start + i + 1] - ecg[start + i]);
            max = Math.max(max, d[i]);
        }
        if (max == 0) {
            return 0;
        }
        int[] peaks = new int[n];
        int count = 0;
        for (int i = 0; i < n; i++) {
            if (d[i] > max / 2 && (count == 0 || i - peaks[count - 1] >= 62)) {
                peaks[count++] = i;
            }
        }
        if (count < 3) {
            return 0;
        }
        int[] rr = new int[count - 1];
        for (int i = 1; i < count; i++) {
            rr[i - 1] = peaks[i] - peaks[i - 1];
        }
        Arrays.sort(rr);
        int bpm = Math.round(60f * 250 / rr[rr.length / 2]);
        return bpm < 30 || bpm > 240 ? 0 : bpm;
    }
}
