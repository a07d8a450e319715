/*
 * Tracks the median of the last size ints. Flagged slots form an upper group of size/2, the rest
 * form a lower group, and median is the lower group's largest value. An update that puts a value
 * on the wrong side moves one slot across and rescans the window.
 */
package com.telmevia.sdk.ecg.ble.filter

class SlidingExtremum(private val size: Int = 251) {
    private var head = 0
    //当前中值
    private var median = 0
    //中值所在位置
    private var medianIndex: Int = size shr 1
    private val buffer = IntArray(size)
    //是否属于较大的一半
    private val boolBuffer = BooleanArray(size)

    init {
        for (i in 0 until size) {
            // With size 251, 125 slots start in the upper group and 126 in the lower group, all
            // holding 0.
            boolBuffer[i] = i < medianIndex
        }
    }

    fun update(value: Int): Int {
        buffer[head] = value
        if(boolBuffer[head]){
            // The slot joins the lower group, the old median slot joins the upper group, and the
            // lower maximum is found again.
            if(value < median){
                boolBuffer[head] = false
                boolBuffer[medianIndex] = true
                median = value
                medianIndex = head
                for (x in buffer.indices){
                    val cur = buffer[x]
                    if (!boolBuffer[x] && cur > median) {
                        medianIndex = x
                        median = cur
                    }
                }
            }
        }else{
            if(value > median){
                boolBuffer[head] = true
                median = value
                medianIndex = head
                for (x in buffer.indices) {
                    val cur = buffer[x]
                    if (boolBuffer[x] && cur < median) {
                        medianIndex = x
                        median = cur
                    }
                }
                boolBuffer[medianIndex] = false
            }else if(head == medianIndex && median != value ){
                median = value
                for (x in buffer.indices){
                    val cur = buffer[x]
                    if (!boolBuffer[x] && cur > median) {
                        medianIndex = x
                        median = cur
                    }
                }
            }
        }
        head++
        if(head == this.size){
            head = 0
        }
        return median
    }
}
