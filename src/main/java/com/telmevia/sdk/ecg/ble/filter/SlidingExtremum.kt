package com.telmevia.sdk.ecg.ble.filter

/**
 * This is a running median over the last size values. The whole buffer is rescanned whenever a
 * value crosses between halves.
 */
class SlidingExtremum(private val size: Int = 251) {
    private var head = 0
    //当前中值
    private var median = 0
    //中值所在位置
    private var state: Int = size shr 1
    private val buffer = IntArray(size)
    //是否属于较大的一半
    private val boolBuffer = BooleanArray(size)

    init {
        val count = size
        for (i in 0 until count) {
            // The first size/2 slots are flagged as the upper half. For example, 125 of 251 are
            // flagged, leaving 126 below with the median at slot 125.
            boolBuffer[i] = i < state
        }
    }

    fun update(value: Int): Int {
        buffer[head] = value
        if(boolBuffer[head]){
            if(value < median){
                boolBuffer[head] = false
                boolBuffer[state] = true
                median = value
                state = head
                for (x in buffer.indices){
                    val cur = buffer[x]
                    if (!boolBuffer[x] && cur > median) {
                        state = x
                        median = cur
                    }
                }
            }
        }else{
            val e1 = median
            if(value > e1){
                boolBuffer[head] = true
                median = value
                state = head
                for (x in buffer.indices) {
                    val cur = buffer[x]
                    if (boolBuffer[x] && cur < median) {
                        state = x
                        median = cur
                    }
                }
                boolBuffer[state] = false
            }else if(head == state && e1 != value ){
                median = value
                for (x in buffer.indices){
                    val cur = buffer[x]
                    if (!boolBuffer[x] && cur > median) {
                        state = x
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
