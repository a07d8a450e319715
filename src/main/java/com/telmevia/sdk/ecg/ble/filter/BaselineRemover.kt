/*
 * Removes a slow baseline: each sample passes through a median over firstM samples, those medians
 * pass through a median over secondM, and the result is subtracted from the input delayed by
 * (firstM+secondM)/2 samples.
 */
package com.telmevia.sdk.ecg.ble.filter

// 基线纠正
class BaselineRemover(firstM: Int, secondM: Int) {
    private val delay: FloatArray
    private val first: PercentileTracker
    private val second: PercentileTracker
    private var started = true
    private var index = 0
    private var firstSize: Int = firstM
    private var secondSize: Int = secondM
    /**
     * For example, firstM 200 and secondM 600 give a 400-sample delay line.
     */
    private val length: Int = (firstSize + secondSize) shr 1

    init {
        this.first = PercentileTracker(this.firstSize)
        this.second = PercentileTracker(this.secondSize)
        this.delay = FloatArray(this.length)
    }

    fun remove(sample: Float): Float {
        this.first.insert(sample)
        val value = this.first.getValueAt(this.firstSize shr 1)
        this.second.insert(value)
        val baseline = this.second.getValueAt(this.secondSize shr 1)
        if (this.started) {
            this.started = false
            // Filling the delay line with the first sample makes the first length outputs equal
            // that sample minus the baseline, not zero minus the baseline.
            this.delay.fill(sample)
        }
        val delayed = this.delay[this.index]
        this.delay[this.index] = sample
        this.index++
        if (this.index >= this.length) {
            this.index = 0
        }
        return delayed - baseline
    }
}
