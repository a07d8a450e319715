/*
 * Runs a static measurement of fixed length. Built with a length and a callback, it registers with
 * the BleDispatcher singleton and acts only on cmd 0x22 packets in state 1. Packets with seq 0 to
 * 2 × length − 1 go to a MessageDispatcher, whose decoded samples come back through the Callback
 * methods. The first seq outside that range ends the measurement: stop is reported, the ECG file
 * is written on a new thread that also calls onDone, and the manager unregisters itself.
 */
package com.telmevia.sdk.ecg.ble

import android.os.Message
import android.util.Log
import com.telmevia.sdk.ecg.bean.EcgBean
import com.telmevia.sdk.ecg.bean.MessageBean
import com.telmevia.sdk.ecg.ble.interfaces.ManagerCallback
import com.telmevia.sdk.ecg.prefs.EcgStore
import java.util.Observable
import java.util.Observer

/**
 * Description: 静态心电数据接收管理
 */
class StaticEcgManager() : Observer, MessageDispatcher.Callback {
    private var collector: MessageDispatcher? = null
    private var recorder: EcgRecorder? = null
    private var length = 60
    private var callback: ManagerCallback? = null
    /**
     * Holds the last positive heart rate seen, which is stored into the finished EcgBean as a
     * string.
     */
    private var heart = 0

    fun unregister() {
        BleDispatcher.obtainInstance()!!.removeObserver(this)
        collector?.release()
    }

    private fun generateEcgFile() {
        val ecgBean: EcgBean? = recorder!!.saveEcgFile()
        ecgBean?.heart = heart.toString()
        Log.i("tag_ble", "静态心电生成文件 >> ")
        callback?.onDone(ecgBean)
    }

    constructor(length: Int, callback: ManagerCallback) : this() {
        this.length = length
        this.callback = callback
        BleDispatcher.obtainInstance()!!.addObserver(this)
    }

    private fun handleState(mb: MessageBean) {
        if (mb.state.toInt() == 1) {
            if (collector == null) {
                collector = MessageDispatcher(0, this)
                if (mb.seq == 0) {
                    Log.i("tag_ble", "静态心电开始采集 >>")
                    val time = System.currentTimeMillis()
                    EcgStore.saveStaticTktm(time)
                    callback?.onStartMeasure(time)
                }
            }
            Log.i("tag_ble", "静态心电采集中 >> seq: " + mb.seq)
            // With the default length of 60, seq 0 to 119 are collected and seq 120 ends the
            // measurement.
            if (mb.seq in 0..length * 2 - 1) {
                collector!!.processMessage(mb)
            } else { // 自己释放
                // recorder doubles as a guard, so further out-of-range packets do not end the
                // measurement twice.
                if (recorder == null) {
                    Log.i("tag_ble", "静态心电停止采集 >>")
                    callback?.onStopMeasure()
                    recorder = EcgRecorder(length)
                    recorder!!.setMaxLength(length)
                    Thread { generateEcgFile() }.start()
                    unregister()
                }
            }
        }
    }

    override fun onEcgData(seq: Int, temp: FloatArray) {
        callback?.onEcgData(seq, temp)
    }

    override fun onNoEcgData(seq: Int, bat: Int, leadoff: Int, hr: Int, temp: Int) {
        if (hr > 0) heart = hr
        callback?.onNoEcgData(seq, bat, leadoff, hr, temp)
    }

    override fun update(o: Observable, arg: Any) {
        val msg = arg as Message
        if (msg.what == 0) {
            val mb = msg.obj as MessageBean
            if (mb.cmd.toInt() == 0x22) {
                handleState(mb)
            }
        }
    }
}
