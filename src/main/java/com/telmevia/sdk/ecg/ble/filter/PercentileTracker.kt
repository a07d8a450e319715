/*
 * Keeps the last size inserted values sorted, so getValueAt(k) gives the k-th smallest. ages,
 * which move with the values, count the inserts left before each entry becomes the oldest. Each
 * insert overwrites the age-0 entry and shifts it into order.
 */
package com.telmevia.sdk.ecg.ble.filter

class PercentileTracker(private val size: Int) {

    private var started = true
    private val sortedValues = FloatArray(size)
    private val ages = FloatArray(size)

    init {
        var x = this.size
        while (--x >= 0) {
            ages[x] = x.toFloat()
        }
    }

    fun getValueAt(i: Int): Float {
        return this.sortedValues[i]
    }

    fun insert(value: Float) {
        // The first value fills every slot, and later inserts replace those copies one at a time.
        if (started) {
            var i = 0
            var x = this.size
            while (--x >= 0) {
                this.sortedValues[i++] = value
            }
            started = false
            return
        }
        var index = 0
        //老化计数，找出最旧的位置并替换
        var i = this.size
        while (--i >= 0) {
            if (ages[i] != 0.0f) {
                ages[i] = (ages[i]-1.0f)
                continue
            }
            ages[i] = (this.size - 1).toFloat()
            this.sortedValues[i] = value
            index = i
        }
        var min = 0
        var max: Int
        // Comparing with the left neighbour picks the side to search; the end slots have only one
        // side.
        when (index) {
            0 -> {
                min = 1; max = size -1
            }
            size -1 -> {
                min = 0; max = size - 2
            }
            else -> {
                if (this.sortedValues[index - 1] < this.sortedValues[index]) {
                    min = index + 1; max = size - 1
                } else {
                    min = 0; max = index - 1
                }
            }
        }
        var mid = 0
        // The search ends with min at the first entry above value, so equal values go after
        // existing ones.
        while (min <= max){
            mid = (max + min) / 2
            if (value < this.sortedValues[mid]) {
                max = mid - 1
            } else {
                min = mid + 1
            }
        }
        //移动元素并插入新值
        if (mid >= index) {
            val last = min - 1
            while (index < last) {
                var next = index + 1
                this.sortedValues[index] = this.sortedValues[next]
                this.ages[index] = this.ages[next]
                index = next
            }
            this.sortedValues[last] = value
            this.ages[last] = (this.size - 1).toFloat()
            return
        }
        val first = min + 1
        if (first <= index) {
            while (true) {
                val previous = index - 1
                this.sortedValues[index] = this.sortedValues[index - 1]
                this.ages[index] = this.ages[index - 1]
                if (index == first) {
                    break
                }
                index = previous
            }
        }
        this.sortedValues[min] = value
        this.ages[min] = (this.size - 1).toFloat()
    }
}
