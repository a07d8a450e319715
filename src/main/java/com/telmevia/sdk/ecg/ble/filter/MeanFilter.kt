/*
 * Holds a ring of the last 25 values with a running sum. add returns their mean, or 0 until 25
 * values have arrived, and getCenterValue returns the middle value of the window.
 */
package com.telmevia.sdk.ecg.ble.filter

class MeanFilter {
    companion object Factory {
    }

    //数组值
    private var buffer = FloatArray(25)

    //数组下标
    private var index = 0

    //总值
    private var sum = 0.0f

    //初始化
    private var filling = true

    /**
     * 获取中间值
     */
    fun getCenterValue(): Float {
        // After add, index holds the oldest value, so 12 slots on is a value with 12 older and 12
        // newer neighbours.
        val index = this.index + 12
        return this.buffer[index % 25]
    }

    /**
     * 添加数值
     */
    fun add(value: Float): Float {

        //减去当前数组值，加上参数
        this.sum = this.sum - this.buffer[this.index] + value
        this.buffer[this.index] = value
        this.index++
        if (this.filling) {
            if (this.index != 25) {
                return 0.0f
            }
            this.filling = false
        }
        if (this.index == 25) {
            this.index = 0
        }
        return this.sum / 25
    }
}
