/*
 * Each sample feeds a 25-point MeanFilter, and the window's centre value and mean go to
 * PeakDetector, whose output is returned.
 */
package com.telmevia.sdk.ecg.ble.filter

class EcgProcessor {

    private val baseline = MeanFilter()
    private val peakDetector = PeakDetector()

    fun process(value: Float): Float {
        val mean = baseline.add(value)
        val center = baseline.getCenterValue()
        return peakDetector.detect(center, mean)
    }

}
