/*
 * Follows a dynamic measurement through the device's state packets. It registers with the
 * BleDispatcher singleton when built and takes only cmd 0x22 packets. State-1 packets go to a
 * MessageDispatcher, which hands decoded samples back through the Callback methods, and these
 * forward them to the ManagerCallback. Everything runs on the dispatcher's handler thread, and the
 * manager keeps receiving packets until unregister is called.
 */
package com.telmevia.sdk.ecg.ble

import android.os.Message
import android.util.Log
import com.telmevia.sdk.ecg.bean.MessageBean
import com.telmevia.sdk.ecg.biz.StaticEcgBiz
import com.telmevia.sdk.ecg.ble.interfaces.ManagerCallback
import com.telmevia.sdk.ecg.prefs.EcgStore
import java.util.Observable
import java.util.Observer

/**
 * Description: 动态心电数据接收管理
 */
class DynamicEcgManager(measureMode: Int, callback: ManagerCallback) : Observer, MessageDispatcher.Callback {
    private var collector: MessageDispatcher? = null
    private var callback: ManagerCallback
    private var testType: Int
    private var lastState = -1
    fun unregister() {
        BleDispatcher.obtainInstance()!!.removeObserver(this)
        collector?.release()
    }

    private fun handleState(mb: MessageBean) {
        // The first state-1 packet creates the collector. The start time is saved and reported
        // only when that packet's seq is 0, so joining partway through a measurement reports no
        // start.
        if (mb.state.toInt() == 1) {
            if (collector == null) {
                collector = MessageDispatcher(testType, this)
                if (mb.seq == 0) {
                    Log.i("tag_ble", "动态心电开始采集 >>")
                    val time = System.currentTimeMillis()
                    EcgStore.saveStaticTktm(time)
                    callback.onStartMeasure(time)
                }
            }
            Log.i("tag_ble", "动态心电采集中 >> seq: " + mb.seq)
            collector?.processMessage(mb)
        } else if (mb.state.toInt() == 2) { // 停止状态，避免重复回调
            // Because only a previous state of -1 or 1 allows it, a run of state-2 packets reports
            // stop once.
            if (lastState == -1 || lastState == 1) {
                callback.onStopMeasure()
            }
        }
        callback.onMeasureState(mb.state.toInt())
        lastState = mb.state.toInt()
    }

    override fun onEcgData(seq: Int, temp: FloatArray) {
        callback.onEcgData(seq, temp)
    }

    override fun onNoEcgData(seq: Int, bat: Int, leadoff: Int, hr: Int, temp: Int) {
        callback.onNoEcgData(seq, bat, leadoff, hr, temp)
    }

    override fun update(o: Observable, arg: Any) {
        // While a static measurement is streaming, every packet is ignored here.
        if (StaticEcgBiz.isMeasure) return
        val msg = arg as Message
        if (msg.what == 0) {
            val mb = msg.obj as MessageBean
            if (mb.cmd.toInt() == 0x22) {
                handleState(mb)
            }
        }
    }

    init {
        lastState = -1
        this.testType = measureMode
        this.callback = callback
        BleDispatcher.obtainInstance()!!.addObserver(this)
        EcgStore.saveEcgLengths(0, 0)
    }
}
