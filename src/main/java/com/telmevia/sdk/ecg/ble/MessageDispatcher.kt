/*
 * Feeds each device message into the live ECG path. In mode 0 it first appends the message to the
 * temp file. It then parses the status header, reports it, and posts the 125 samples to the filter
 * thread, whose filtered frames return through onEcgData on that thread.
 */
package com.telmevia.sdk.ecg.ble

import com.telmevia.sdk.ecg.bean.MessageBean
import java.nio.ByteBuffer
import java.nio.ByteOrder

class MessageDispatcher(private val mode: Int, private val callback: Callback) : EcgFilterHandler.Listener {
    private var fileWriter: MessageFileWriter? = null
    private val handler = EcgFilterHandler(this)

    fun processMessage(mb: MessageBean) {
        // 模式 0 和 3 创建写入器, 只有模式 0 把消息写入临时文件
        if (mode == 0 || mode == 3) {
            if (fileWriter == null) {
                fileWriter = MessageFileWriter()
            }
            if (mode == 0) {
                fileWriter!!.writeMessage(mb)
            }
        }

        val buffer = ByteBuffer.wrap(mb.param).order(ByteOrder.LITTLE_ENDIAN)
        try {
            // Masking reads the battery byte as unsigned, e.g. byte -56 gives 200.
            val bat = buffer.get().toInt() and 255
            val leadoff = buffer.get()
            val rr = buffer.get()
            val moving = buffer.getShort()
            val temp = buffer.getShort()
            val step = buffer.getInt()
            // hr
            val hr = handler.getHeartRate()

            // Halving seq gives one index per message pair, e.g. seq 10 and 11 both report 5. This
            // status is sent even if sample parsing then fails.
            callback.onNoEcgData(mb.seq / 2, bat, leadoff.toInt(), hr, temp.toInt())

            // A new array is needed per message, since the filter thread overwrites it.
            val ecgSamples = FloatArray(125)
            for (i in 0 until 125) {
                ecgSamples[i] = buffer.short.toFloat()
            }
            handler.postFrame(mb.seq, ecgSamples)
        } catch (th: Throwable) {
            th.printStackTrace()
        }
    }

    /**
     * Closes the temp file and ends the filter thread; called once the owning manager is done.
     */
    fun release() {
        fileWriter?.close()
        handler.quit()
    }

    override fun onEcgData(seq: Int, temp: FloatArray) {
        callback.onEcgData(seq, temp)
    }

    interface Callback {
        fun onEcgData(seq: Int, temp: FloatArray)
        fun onNoEcgData(seq: Int, bat: Int, leadoff: Int, hr: Int, temp: Int)
    }
}
