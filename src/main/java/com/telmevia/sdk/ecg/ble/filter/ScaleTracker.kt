/*
 * Divides samples by a percentage copied from the shared reference at creation or reset, so a
 * reference of 200 halves them.
 */
package com.telmevia.sdk.ecg.ble.filter

class ScaleTracker {

    private var scale: Int = reference

    companion object {
        private var reference = 100

        //设置幅缩系数
        fun setReference(value: Int) {
            reference = value
        }
    }

    fun scale(i: Float): Float {
        return (i * 100.0f) / scale
    }

    fun reset() {
        scale = reference
    }
}
