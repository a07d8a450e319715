/*
 * Takes a centre value and a mean for each sample and keeps the mean and their difference in
 * 128-slot rings. It returns the mean from 125 calls earlier plus a smoothed copy of that call's
 * difference. Near differences above a percentile threshold the weighted 5-point average is used;
 * elsewhere the 15-point average is used.
 */
package com.telmevia.sdk.ecg.ble.filter

class PeakDetector {

    private val samples = FloatArray(128)

    private val diffs = FloatArray(128)

    private val shortAverage = FloatArray(128)

    private val longAverage = FloatArray(128)

    private val percentile = PercentileTracker(250)

    private var runningSum = 0f

    private var readIndex = 0

    private var writeIndex = 125

    /**
     * Phase trails writeIndex by 61, so the +7 edge of the window is already written. It leads
     * readIndex by 64, so outputs use averages that later edits no longer reach.
     */
    private var phase = 64

    /**
     * 尖峰后的保持计数
     */
    private var holdCounter = 0

    companion object Factory {}

    /**
     * 获取阈值
     */
    fun getThreshold(): Float {
        // Index 240 of 250 sorted magnitudes is the 11th largest, and values under 2.0 are raised
        // to 2.0.
        val value = this.percentile.getValueAt(240)
        if (value < 2.0f) {
            return 2.0f
        }
        return value
    }

    fun detect(value: Float, other: Float): Float {
        val sample = this.samples[this.readIndex]
        this.samples[this.writeIndex] = other
        this.diffs[this.writeIndex] = value - other
        this.percentile.insert(Math.abs(this.diffs[this.writeIndex]))
        this.writeIndex++
        if (this.writeIndex == 128) {
            this.writeIndex = 0
        }
        updateLongAverage()
        updateShortAverage()
        this.phase++
        if (this.phase == 128) {
            this.phase = 0
        }
        val percentileValue = this.percentile.getValueAt(240)
        val threshold = if (percentileValue < 2.0f) 2.0f else percentileValue
        // A spike sets a 20-call hold: the next 10 quiet calls use the short average, the next 10
        // use a blend, then the long average resumes.
        val average = if (Math.abs(this.diffs[this.readIndex]) > threshold) {
            this.holdCounter = 20
            this.shortAverage[this.readIndex]
        } else {
            if (this.holdCounter == 0) {
                //取低位数据
                this.longAverage[this.readIndex]
            } else {
                this.holdCounter--
                if (this.holdCounter >= 10) {
                    //取高位数据
                    this.shortAverage[this.readIndex]
                } else {
                    (this.shortAverage[this.readIndex] + this.longAverage[this.readIndex]) / 2
                }
            }
        }
        val result = sample + average
        this.readIndex++
        if (this.readIndex == 128) {
            this.readIndex = 0
        }
        return result
    }

    /**
     * 更新长均线（15点滑动平均）
     */
    fun updateLongAverage() {
        val i = (this.phase - 8) + 128
        // Slides a 15-point sum over phase-7 to phase+7; adding 128 keeps the indices non-negative
        // before masking.
        val f = (this.runningSum - this.diffs[i and 127]) + this.diffs[(i + 15) and 127]
        this.runningSum = f
        this.longAverage[this.phase] = f / 15
    }

    /**
     * 更新短均线（5点加权平均）
     */
    fun updateShortAverage() {
        val phaseTmp = (this.phase - 2) + 128
        val previous = phaseTmp + 1
        val previousIndex = previous and 127
        //平均数
        this.shortAverage[this.phase] = ((((this.diffs[previousIndex] + (this.diffs[(phaseTmp + 2) and 127] * 8))
                + this.diffs[(phaseTmp + 3) and 127])
                + this.diffs[phaseTmp and 127])
                + this.diffs[(phaseTmp + 4) and 127]) / 12
        var threshold: Float = getThreshold()

        //判断阈值
        if (Math.abs(diffs[phase]) > threshold && Math.abs(diffs[previousIndex]) <= threshold) {
            var i = 20
            while (--i >= 0) {
                if (i > 10) {
                    val slot = (previous - i) and 127
                    longAverage[slot] = (longAverage[slot] + shortAverage[slot]) / 2
                } else {
                    val slot = (previous - i) and 127
                    longAverage[slot] = shortAverage[slot]
                }
            }
        }
    }
}
