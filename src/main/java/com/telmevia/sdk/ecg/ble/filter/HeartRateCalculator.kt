package com.telmevia.sdk.ecg.ble.filter

import com.helowin.sdk.JniHelper

class HeartRateCalculator {

    companion object Factory{

    }

    private val buffer: IntArray = IntArray(2500)
    private var first = true

    /**
     * Rounds the first 2500 entries of ecg, which must hold at least that many. The last flag is
     * true only on this instance's first call.
     */
    fun calculate(ecg: FloatArray, given: Int): Int {
        //心率计算
        var i = 2500
        while (true) {
            i -= 1
            if (i < 0) {
                break
            }
            buffer[i] = Math.round(ecg[i])
        }
        if (this.first) {
            this.first = false
            return JniHelper.cal_Hr(buffer,0,0,true)
        }
        return JniHelper.cal_Hr(buffer, 0,0,false)
    }

}
