/*
 * Subtracts a trend from integer samples: SlidingExtremum's running median over 251 values is
 * averaged over 256 values by MovingAverage, then taken from the input of 253 calls earlier, so
 * the first 253 calls read 0.
 */
package com.telmevia.sdk.ecg.ble.filter

class EcgFilterChain {
    private var index = 0
    private val averager = MovingAverage()
    private val extremes = SlidingExtremum()
    private val history = IntArray(254)

    /**
     * 过滤开始
     */
    fun filter(value: Int): Int {

        //取滑动中值
        val median = extremes.update(value)

        //平均值滑动
        val mean = averager.push(median)

        // 放置数据
        history[index] = value
        index++
        if(index == 254){
            index = 0
        }
        //这个是值过滤 过滤前数据 减去 平均值滑动
        return history[index] - mean
    }
}
