/*
 * Runs one static ECG measurement. startMeasure creates a StaticEcgManager that observes the
 * BleDispatcher singleton, and returns the start command bytes for the caller to write. onNotify
 * pushes each raw BLE notification into that dispatcher, and the manager reports back through the
 * ManagerCallback methods here. Those calls arrive off the main thread, on the dispatcher's
 * handler thread or the file-writing thread, so each is re-posted to the main looper before it
 * reaches StaticEcgCallback. The companion flag isMeasure is read by DynamicEcgManager, which
 * ignores packets while it is true.
 */
package com.telmevia.sdk.ecg.biz

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.telmevia.sdk.ecg.bean.EcgBean
import com.telmevia.sdk.ecg.ble.BleDispatcher
import com.telmevia.sdk.ecg.ble.EcgCommands
import com.telmevia.sdk.ecg.ble.StaticEcgManager
import com.telmevia.sdk.ecg.ble.interfaces.ManagerCallback
import com.telmevia.sdk.ecg.prefs.CachedPreferences

/**
 * 静态心电业务
 */
class StaticEcgBiz(var callback: StaticEcgCallback?) : ManagerCallback {
    private var mDataManager: StaticEcgManager? = null
    private val mHandler = Handler(Looper.getMainLooper())

    fun release() {
        isMeasure = false
        mDataManager?.let {
            mDataManager!!.unregister()
            mDataManager = null
        }
    }

    fun onNotify(value: ByteArray?) {
        BleDispatcher.obtainInstance()?.apply { enqueueBytes(value) }
    }

    override fun onMeasureState(state: Int) {
    }

    override fun onStartMeasure(startTime: Long) {
        mHandler.post {
            callback?.onStartMeasure(startTime)
        }
    }

    override fun onNoEcgData(seq: Int, eng: Int, leadoff: Int, hr: Int, temp: Int) {
        // Setting the flag here, not in startMeasure, lets the dynamic manager keep receiving
        // packets until the device actually streams samples.
        isMeasure = true
        mHandler.post {
            callback?.onNoEcgData(seq, eng, leadoff, hr, temp)
        }
    }

    /**
     * 实时心电数据
     *
     * @param seq  小包顺序号
     * @param data 心电数据
     */
    override fun onEcgData(seq: Int, data: FloatArray) {
        mHandler.post {
            callback?.onEcgData(seq, data)
        }
    }

    override fun onStopMeasure() {
        mHandler.post {
            callback?.onStopMeasure()
        }
    }

    override fun onDone(ecgBean: EcgBean?) {
        isMeasure = false
        // StaticEcgManager calls its own unregister when it starts building the file, so only the
        // reference is dropped here; the next startMeasure then builds a fresh manager.
        mDataManager = null
        mHandler.post {
            callback?.onDone(ecgBean)
        }
    }

    override fun onVersion(equVersion: String) {
        mHandler.post {
            callback?.onVersion(equVersion)
        }
    }

    fun startMeasure(): ByteArray { // 测量数据接收管理
        Log.i("tag_ble", "StaticEcgBiz >> 开始测量 dataManager: $mDataManager")
        if (mDataManager != null) {
            //注销监听
            mDataManager!!.unregister()
            mDataManager = null
        }
        // The same length sets the value in the start command and how many sequence numbers the
        // manager collects: 2 × length, so 120 for the default 60.
        mDataManager = StaticEcgManager(length, this)
        return EcgCommands.buildStartMeasure(length)
    }

    /**
     * Only builds the stop command; the manager stays registered until it finishes or release is
     * called.
     */
    fun stopMeasure(): ByteArray {
        Log.i("tag_ble", "StaticEcgBiz >> 停止测量 dataManager: $mDataManager")
        return EcgCommands.buildStopMeasure()
    }

    companion object {
        var isMeasure = false
        @JvmStatic
        var length = 60
        @JvmStatic
        val mac: String?
            get() = CachedPreferences.getInstance().getString("STATIC_DEV_MAC", null)

        @JvmStatic
        fun putMac(sn: String) {
            CachedPreferences.getInstance().edit().putString("STATIC_DEV_MAC", sn)
                .commit()
        }

        @JvmStatic
        val sn: String?
            get() = CachedPreferences.getInstance().getString("STATIC_DEV_SN", null)

        @JvmStatic
        fun putSn(sn: String) {
            CachedPreferences.getInstance().edit().putString("STATIC_DEV_SN", sn).commit()
        }
    }
}
