/*
 * Receives events from DynamciEcgBiz; every method except onReceiving is delivered on the main
 * thread through a Handler.
 */
package com.telmevia.sdk.ecg.biz

import com.telmevia.sdk.ecg.bean.EcgBean

interface DynamicEcgCallback {

    fun onStartMeasure(startTime: Long)

    fun onEcgData(seq: Int, data: FloatArray?)

    fun onNoEcgData(seq: Int, electricity: Int, leadsFail: Int, heartRate: Int, temperature: Int)


    fun onDone(ecgBean: EcgBean?)

    fun onMeasureState(state: Int)

    fun onReceiving(seq: Int, percent: String?, remainTime: String?, index: Int, max: Int)

    fun onVersion(version: String?)

    fun onSendCMD(cmdData: ByteArray?)

    /**
     * hint is "(n%)" while clearing progresses and "" otherwise.
     */
    fun onCacheClear(hint: String)

    fun onStopMeasure()
}
