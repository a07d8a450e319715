/*
 * Receives device events: ECG batches, status without ECG, the device version, measurement start,
 * stop and state, and a final result that may be null.
 */
package com.telmevia.sdk.ecg.ble.interfaces

import com.telmevia.sdk.ecg.bean.EcgBean

interface ManagerCallback {
    //心电数据
    fun onEcgData(seq: Int, buffer: FloatArray)
    //无心电数据
    fun onNoEcgData(seq: Int, eng: Int, leadoff: Int, hr: Int, temp: Int)
    //设备版本
    fun onVersion(equVersion: String)
    //开始测量
    fun onStartMeasure(startTime: Long)
    //停止测量
    fun onStopMeasure()
    //测量状态
    fun onMeasureState(state: Int)
    //测量结果数据
    fun onDone(ecgBean: EcgBean?)
}
