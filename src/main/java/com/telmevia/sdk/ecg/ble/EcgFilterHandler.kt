/*
 * Filters ECG frames on a dedicated background looper thread. Each posted array is scaled, has its
 * baseline removed, goes through the processor and feeds the heart-rate tracker, and is then
 * overwritten with the filtered values. Frames reach the listener, on that thread, only after
 * three warm-up frames.
 */
package com.telmevia.sdk.ecg.ble

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.telmevia.sdk.ecg.ble.filter.BaselineRemover
import com.telmevia.sdk.ecg.ble.filter.EcgProcessor
import com.telmevia.sdk.ecg.ble.filter.HeartRateTracker
import com.telmevia.sdk.ecg.ble.filter.ScaleTracker

class EcgFilterHandler(private val listener: Listener?) : Handler.Callback {
    private var frameCount = 0
    private val scaler = ScaleTracker()
    private var warmingUp = true
    private val processor = EcgProcessor()
    private val baselineRemover = BaselineRemover(100, 25)
    private val statistics = HeartRateTracker()
    private val handlerThread = HandlerThread("TAG")
    private val handler: Handler

    init {
        handlerThread.start()
        handler = Handler(handlerThread.looper, this)
    }

    /**
     * Frames already posted are still filtered and delivered before the thread ends.
     */
    fun quit() {
        handlerThread.quitSafely()
    }

    fun getHeartRate(): Int {
        return statistics.getHeartRate()
    }

    fun postFrame(seq: Int, fs: FloatArray) {
        // Both message arguments carry seq. The array is later overwritten on the filter thread,
        // so the caller must not reuse it after posting.
        handler.obtainMessage(0, seq, seq, fs).sendToTarget()
    }

    override fun handleMessage(msg: Message): Boolean {
        for ((i, temp) in (msg.obj as FloatArray).withIndex()) {
            val value = scaler.scale(temp)
            val output = baselineRemover.remove(value)
            val processed = processor.process(output)
            statistics.addSample(processed)
            (msg.obj as FloatArray)[i] = processed
        }

        if (!warmingUp && listener != null) {
            listener.onEcgData(msg.arg1, msg.obj as FloatArray)
            return true
        }
        // Counts only undelivered frames. Frames 1 to 3 are filtered but dropped, the third clears
        // warmingUp, and frame 4 is the first delivered.
        if (++frameCount > 2) {
            warmingUp = false
        }
        return true
    }

    interface Listener {
        fun onEcgData(seq: Int, temp: FloatArray)
    }
}
