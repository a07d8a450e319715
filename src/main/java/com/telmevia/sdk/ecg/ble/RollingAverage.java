/*
 * Keeps a fixed-size ring of samples with a running sum, so averaging needs no loop.
 */
package com.telmevia.sdk.ecg.ble;

//This class returns a rolling average of the most recent samples, each capped at 1000

class RollingAverage {

    protected long[] samples;
    protected final int capacity;
    long sum = 0;
    int index = 0;
    boolean filled = true;

    public RollingAverage(int capacity) {
        this.capacity = capacity;
        samples = new long[capacity];
    }

    public long getAverage() {
        // Until index first wraps, only index slots hold samples, so divide by that count; with
        // none it returns 0.
        if(filled){
            if(index==0)
                return 0;
            return sum / index;
        }else{
            return sum / capacity;
        }
    }

    public void addSample(long s) {

        sum = sum - samples[index];
        // Clamping limits one long gap, such as 5000 ms, to 1000.
        if(s>1000)
            s=1000;

        samples[index] = s;
        sum = sum + s;

        index++;
        if (index == capacity) {
            if(filled){
                filled = false;
            }
            index = 0;
        }

    }

}
