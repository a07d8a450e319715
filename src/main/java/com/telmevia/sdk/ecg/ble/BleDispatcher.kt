/*
 * Turns BLE notification bytes into parsed packets and passes them to observers. enqueueBytes
 * posts each non-empty chunk to a handler on its own HandlerThread, so chunks are parsed one at a
 * time in arrival order and notifications go out from that thread. The main PacketParser is kept
 * across chunks because a packet can span several of them. A pending parser tries a chunk that
 * starts with '[' as a new packet while the main one is still mid-packet. Info packets (cmd 0x23)
 * are consumed here, and all others go out as Message what 0.
 */
package com.telmevia.sdk.ecg.ble

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.telmevia.sdk.ecg.bean.MessageBean
import com.telmevia.sdk.ecg.ble.filter.ScaleTracker
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Observer
import java.util.UUID

/**
 * Description: 接收设备经 BLE 发来的数据并分发
 */
class BleDispatcher private constructor() : Handler.Callback {
    private var handler: Handler? = null
    private val observable = NotifierObservable()
    private var parser = PacketParser()
    private var pendingParser: PacketParser? = null

    companion object {
        var instance: BleDispatcher? = null
        private val BATTERY_SERVICE_UUID =
            UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb") // 无功能
        private val BATTERY_LEVEL_UUID =
            UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb") // 无功能
        private val ECG_SERVICE_UUID =
            UUID.fromString("01ff0100-ba5e-f4ee-5ca1-eb1e5e4b1ce1") // 无功能
        private val ECG_DATA_UUID =
            UUID.fromString("01ff0101-ba5e-f4ee-5ca1-eb1e5e4b1ce1")

        @JvmStatic
        fun obtainInstance(): BleDispatcher? {
            if (instance == null) {
                instance = BleDispatcher()
            }
            return instance
        }

    }

    fun addObserver(o: Observer) {
        observable.addObserver(o)
    }

    fun enqueueBytes(b: ByteArray?) {
        if (b != null && b.isNotEmpty()) {
            handler?.obtainMessage(0, b)?.sendToTarget()
        }
    }

    fun removeObserver(o: Observer) {
        observable.deleteObserver(o)
    }

    override fun handleMessage(msg: Message): Boolean {
        if (msg.what == 0) {
            val bytes = msg.obj as ByteArray
            if (bytes.isEmpty()) {
                return true
            }
            // A pending parser's packet is taken only when the chunk ends exactly on its ']'. The
            // main parser's packets are dispatched wherever they end in the chunk.
            val last = bytes.size - 1
            if (last < 0) {
                return true
            }
            var i: Int
            var mb: MessageBean?
            if (parser.getState() != 0 && bytes[0].toInt() == '['.code) {
                pendingParser = PacketParser()
                i = 0
                while (i < last) {
                    pendingParser!!.feed(bytes[i], i)
                    i++
                }
                mb = pendingParser!!.feed(bytes[last], last)
                if (mb != null) {
                    parser = pendingParser as PacketParser
                    pendingParser = null
                    dispatch(mb)
                    return true
                }
            }
            // Otherwise the pending parser keeps taking the chunks that follow, under the same
            // last-byte rule, while the main parser also reads each of them below.
            if (pendingParser != null && bytes[0].toInt() != '['.code) {
                i = 0
                while (i < last) {
                    pendingParser!!.feed(bytes[i], i)
                    i++
                }
                mb = pendingParser!!.feed(bytes[last], last)
                if (mb != null) {
                    parser = pendingParser as PacketParser
                    pendingParser = null
                    dispatch(mb)
                    return true
                }
            }
            // A packet that ends mid-chunk is dispatched at once, and the next one may start right
            // after its ']', so the index is counted from there.
            i = 0
            var start = 0
            while (i < last) {
                mb = parser.feed(bytes[i], i - start)
                if (mb != null) {
                    start = i + 1
                    pendingParser = null
                    dispatch(mb)
                }
                i++
            }
            mb = parser.feed(bytes[last], last - start)
            if (mb != null) {
                pendingParser = null
                dispatch(mb)
            }
            return true
        }
        return true
    }

    private fun dispatch(mb: MessageBean) {
        // Info packets never reach observers as what 0.
        if (mb.cmd.toInt() == 0x23) {
            handleInfoCommand(mb)
        } else {
            observable.notifyObservers(Message.obtain(null, 0, mb))
        }
    }

    private fun handleInfoCommand(mb: MessageBean) {
        // param is read little-endian: one skipped short, the scale short, then four version
        // bytes.
        val wrap = ByteBuffer.wrap(mb.param).order(ByteOrder.LITTLE_ENDIAN)
        wrap.short
        val scale = wrap.short
        if (scale > 0) {
            val ref = scale.toInt()
            ScaleTracker.setReference(ref)
            observable.notifyObservers(Message.obtain(null, 3))
        }
        // Only the version read is guarded, so a param that ends before the four version bytes
        // logs the exception after any scale notice has been sent.
        try {
            val version = wrap.get().toString() + "." + wrap.get() + "." + wrap.get() + "." + wrap.get()
            observable.notifyObservers(Message.obtain(null, 4, version))
        } catch (ignored: Throwable) {
            ignored.printStackTrace()
        }
    }

    init {
        val mHandlerThread = HandlerThread("TAG")
        mHandlerThread.start()
        this.handler = Handler(mHandlerThread.looper, this)
    }
}
