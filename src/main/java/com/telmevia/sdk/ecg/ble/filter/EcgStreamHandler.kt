/*
 * Moves float samples from a producer to a listener through a pipe of sumSize bytes. writeFloats
 * encodes floats little-endian into the pipe and counts the bytes in available. Once more than 80
 * bytes are pending, message 0 starts a loop on the handler's looper thread. That loop reads 10,
 * 20 or 30 floats depending on the backlog, hands them to the listener and repeats every 80 ms
 * until fewer than 80 bytes remain.
 */
package com.telmevia.sdk.ecg.ble.filter

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import java.io.IOException
import java.io.PipedInputStream
import java.io.PipedOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.atomic.AtomicInteger

class EcgStreamHandler(looper: Looper, sumSize: Int): Handler(looper) {
    //管道输入
    private var input: PipedInputStream? = null
    //管道输出
    private var output: PipedOutputStream? = null
    //监听
    private var listener: SampleListener? = null

    // Written by the producer and drained by the handler thread, so it is updated atomically.
    private val available = AtomicInteger()

    companion object Factory{
        fun create(sumSize: Int): EcgStreamHandler{
            // Every call starts a new HandlerThread whose looper runs handleMessage.
            val handlerThread = HandlerThread("tag")
            handlerThread.start()
            val looper = handlerThread.looper
            return EcgStreamHandler(looper, sumSize)
        }
    }

    init {
        // When sumSize unread bytes are pending, write blocks until the handler thread reads.
        input = PipedInputStream(sumSize)
        try {
            output = PipedOutputStream(input)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    fun getAvailable() : Int{
        return available.get()
    }
    //读取数据
    fun read(dst: ByteArray, offset: Int, length: Int): Int {
        try {
            // available counts bytes written but not yet read. It is lowered by the count actually
            // read, which can be less than the requested length.
            val count = this.input!!.read(dst, offset, length)
            if (count > 0) available.addAndGet(-count)
            return count
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return -1
    }

    fun setListener(listener: SampleListener?) {
        this.listener = listener
    }

    fun readFloats(dst: FloatArray) {
        val size = dst.size
        // Each float takes four bytes, so 10 floats request 40 bytes.
        val length = size shl 2
        val bytes = ByteArray(length)
        read(bytes, 0, length)
        val byteBuffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
        for (i in 0 until size) {
            dst[i] = byteBuffer.float
        }
    }

    fun write(src: ByteArray, offset: Int, length: Int) {
        try {
            output!!.write(src, offset, length)
            available.addAndGet(length)
            // hasMessages keeps a second message 0 from being queued while one is pending.
            if (available.get() > 80 && !hasMessages(0)) {
                sendEmptyMessage(0)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    fun writeFloats(src: FloatArray) {
        val length = src.size shl 2
        val allocate = ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN)
        for (s in src) {
            allocate.putFloat(s)
        }
        write(allocate.array(), 0, length)
    }

    override fun handleMessage(msg: Message) {
        var fArr: FloatArray? = null
        val backlog: Int = getAvailable()
        // Thresholds count bytes while batches count floats, so a 600-byte backlog reads 20
        // floats, which is 80 bytes, per tick.
        if (backlog >= 1000) {
            fArr = FloatArray(30)
        } else if (backlog >= 500) {
            fArr = FloatArray(20)
        } else if (backlog >= 80) {
            fArr = FloatArray(10)
        }
        // Below 80 bytes nothing is re-posted, so the loop waits for a later write to restart it.
        if (fArr != null) {
            if(listener != null){
               readFloats(fArr)
                listener!!.onSamples(fArr)
            }
            // At 80 ms per tick, batches of 10, 20 and 30 floats give 125, 250 and 375 floats per
            // second.
            sendEmptyMessageDelayed(0, 80)
        }
    }
}
