/*
 * Keeps a running sum of the last size ints and returns it shifted right by 8, which is the mean
 * only when size is 256.
 */
package com.telmevia.sdk.ecg.ble.filter

class MovingAverage(private val size: Int = 256) {
    private var head = 0
    private val buffer = IntArray(size)

    //总值
    private var sum = 0

    fun push(value: Int): Int {
        sum -= buffer[head]
        sum += value
        buffer[head] = value
        head++
        if (head == this.size) {
            head = 0
        }
        return sum shr 8
    }
}
