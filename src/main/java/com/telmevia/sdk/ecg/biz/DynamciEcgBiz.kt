/*
 * Connects the device's BLE data managers to an app-supplied DynamicEcgCallback. Construction
 * creates a DynamicEcgManager for the companion measureMode, and startReceiveHistory creates an
 * EcgHistoryManager for sn. Both managers report back through this class, which reposts nearly
 * every event onto the main looper before calling the app. Raw notification bytes enter through
 * onNotify and go to the shared BleDispatcher, while startMeasure and stopMeasure only build
 * command bytes for the caller to send.
 */
package com.telmevia.sdk.ecg.biz

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.telmevia.sdk.ecg.ble.BleDispatcher
import com.telmevia.sdk.ecg.ble.DynamicEcgManager
import com.telmevia.sdk.ecg.ble.EcgCommands
import com.telmevia.sdk.ecg.ble.EcgHistoryManager
import com.telmevia.sdk.ecg.ble.interfaces.HistoryManagerCallback
import com.telmevia.sdk.ecg.ble.interfaces.ManagerCallback
import com.telmevia.sdk.ecg.bean.EcgBean
import com.telmevia.sdk.ecg.prefs.CachedPreferences
import com.telmevia.sdk.ecg.prefs.EcgStore

class DynamciEcgBiz(private val sn: String, private var callback: DynamicEcgCallback):
    ManagerCallback, HistoryManagerCallback{

    private var mData24Manager: DynamicEcgManager? = null
    private var mHistoryDataManager: EcgHistoryManager? = null
    private val mHandler = Handler(Looper.getMainLooper())

    init {
         // measureMode is read once here, so changing it later affects what startMeasure builds
         // but not this manager.
         mData24Manager = DynamicEcgManager(checkMeasureMode(measureMode), this)

    }


    /**
     * Only modes 2 and 5 pass through; any other value, say 3, becomes 2.
     */
    private fun checkMeasureMode(mode: Int): Int {
        if (mode == 2 ||
            mode == 5) {
            return mode
        }
        return 2
    }

    /**
     * Each manager is unregistered and dropped, so a second call finds both null and does nothing.
     */
    fun closeConnect() {
        if (mData24Manager != null) {
            mData24Manager?.unregister()
            mData24Manager = null
        }
        if (mHistoryDataManager != null) {
            mHistoryDataManager?.unregister()
            mHistoryDataManager = null
        }

    }

    override fun onDone(ecgBean: EcgBean?) {
        mHandler.post {
            callback.onDone(ecgBean)
        }
    }

    override fun onEcgData(seq: Int, data: FloatArray) {
        mHandler.post {
            callback?.onEcgData(seq, data)
        }
    }

    override fun onMeasureState(state: Int) {
        mHandler.post {
            callback?.onMeasureState(state)
        }
    }

    /**
     * sum drives the cache-clear percentage and isFirst marks the first seq 0. Nothing in this
     * class resets either, so both carry over for the object's lifetime.
     */
    private var sum = -1;
    private var isFirst = true

    override fun onNoEcgData(
        seq: Int,
        eng: Int,
        leadoff: Int,
        hr: Int,
        temp: Int
    ) {
        mHandler.post {
            callback.onNoEcgData(seq, eng, leadoff, hr, temp)
        }
        // Trace: the first seq 0 only clears isFirst. The second sets sum to 100 and reports
        // "(0%)", and the third reports "(1%)". Once sum falls to 0, the hint is "" from then on.
        if (seq == 0) {
            if (isFirst) {
                isFirst = false
            } else {
                // 缓存清除进度：首次 seq 为 0 时跳过，之后从 100 递减
                if (sum == -1) {
                    sum = 100
                } else if (sum > 0) sum --
                mHandler.post{
                    callback?.onCacheClear(if (sum > 0) "(" + (100 - sum) + "%)" else "")
                }
            }
        }
    }

    /**
     * Unlike the other events, this one is not posted to mHandler, so the app gets it on whatever
     * thread calls in.
     */
    override fun onReceiving(
        seq: Int,
        percent: String?,
        remainTime: String?,
        index: Int,
        max: Int
    ) {
        callback.onReceiving(seq, percent, remainTime, index, max)
    }

    override fun onSendCMD(cmdData: ByteArray?) {
        mHandler.post {
            callback?.onSendCMD(cmdData)
        }
    }

    override fun onStartMeasure(startTime: Long) {
        mHandler.post {
            callback?.onStartMeasure(startTime)
        }
    }

    override fun onStopMeasure() {
        mHandler.post {
            callback?.onStopMeasure()
        }
    }

    override fun onVersion(equVersion: String) {
        mHandler.post {
            callback?.onVersion(equVersion)
        }
    }

    fun onNotify(value: ByteArray?) {
        // If obtainInstance() returns null, the bytes are dropped.
        BleDispatcher.obtainInstance()?.enqueueBytes(value)
    }

    /**
     * An earlier history manager is unregistered first, so this instance holds at most one.
     */
    fun startReceiveHistory() {
        if (mHistoryDataManager != null) {
            mHistoryDataManager?.unregister()
            mHistoryDataManager = null
        }
        Log.i("tag_ble", "DynamicEcgBiz >> 开始接收历史数据 ")
        mHistoryDataManager = EcgHistoryManager(sn, this)
    }

    /**
     * Only returns the command bytes; sending them is up to the caller.
     */
    fun startMeasure() : ByteArray {
        Log.i("tag_ble", "DynamicEcgBiz >> 开始测量 mData24Manager: $mData24Manager")
        EcgStore.saveEcgLengths(0,0)
        // Mode 5 requests status instead of starting. Every other value, whether or not
        // checkMeasureMode would accept it, builds the start-device command.
        return if (measureMode == 2) {
            EcgCommands.buildStartDevice()
        } else if (measureMode == 5) {
            EcgCommands.buildStatusRequest()
        } else {
            EcgCommands.buildStartDevice()
        }
    }

    fun stopMeasure() : ByteArray {
        Log.i("tag_ble", "DynamicEcgBiz >> 停止测量 mData24Manager: $mData24Manager")
        return EcgCommands.buildStopMeasure()
    }

    companion object {

        @JvmStatic
        fun getSn(): String? {
            return CachedPreferences.getInstance().getString("DYNAMIC_DEV_SN", null)
        }

        @JvmStatic
        fun putSn(sn: String) {
            CachedPreferences.getInstance().edit().putString("DYNAMIC_DEV_SN", sn).commit()
        }

        @JvmStatic
        fun getMac(): String? {
            return CachedPreferences.getInstance().getString("DYNAMIC_DEV_MAC", null)
        }

        @JvmStatic
        fun putMac(sn: String) {
            CachedPreferences.getInstance().edit().putString("DYNAMIC_DEV_MAC", sn).commit()
        }

        /**
         * Shared by all instances and read in init and startMeasure, so it should be set before
         * constructing this class.
         */
        @JvmStatic
        var measureMode = 2
    }


}
